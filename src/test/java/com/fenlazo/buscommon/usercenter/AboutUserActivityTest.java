/*
 * Opens the about screen without a login and checks the title, the version text, the server's QR
 * code replacing the placeholder, and that the privacy link starts YinsixieyiActivity.
 */
package com.fenlazo.buscommon.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.buscommon.R;
import com.fenlazo.buscommon.StubTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AboutUserActivityTest extends StubTest {
    @Test
    public void showsTheServersQrCodeTheVersionAndThePrivacyLink() throws Exception {
        AboutUserActivity a = Robolectric.buildActivity(AboutUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutUserActivity.class)).setup().get();
        assertEquals("关于我们", ((TextView) a.findViewById(R.id.layout_title)).getText().toString());
        assertEquals("版本：1.0.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        // the placeholder (image_default) is 64 px; the server's QR code, cropped to the view, is 200
        ImageView code = a.findViewById(R.id.code_img);
        // The QR code is loaded from the server in the background, so the test polls until a
        // bitmap 200 px wide is shown.
        assertTrue(idleUntil(() -> code.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 200));

        a.findViewById(R.id.tv_yinsi).performClick();
        // Robolectric only records the started activity, so its class name is all that is checked.
        assertEquals(YinsixieyiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
