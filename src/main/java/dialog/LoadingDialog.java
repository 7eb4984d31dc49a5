/*
 * A progress dialog built in code that back presses and outside taps cannot close, so the caller
 * must dismiss it.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A dialog with a spinner and its message. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, String message) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp converted to pixels; on a density-3 screen that is 48 pixels of padding on each
        // side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        setCancelable(false);
    }
}
