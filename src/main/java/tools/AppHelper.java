/*
 * A process-wide singleton. getContext returns null until init runs, and a later init replaces the
 * stored context.
 */
package tools;

import android.content.Context;

/** Holds the application context for code that has none at hand. */
public class AppHelper {
    private static final AppHelper INSTANCE = new AppHelper();
    private Context context;

    public static AppHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
