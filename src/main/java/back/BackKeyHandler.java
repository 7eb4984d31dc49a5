/*
 * Holds its timing in static state, so one two-second window is shared by every activity that
 * calls handle.
 */
package back;

import android.app.Activity;
import android.os.SystemClock;

import util.ToastUtil;

/** A first press of back warns; a second within two seconds leaves. */
public class BackKeyHandler {
    private static final long INTERVAL_MS = 2000;
    /**
     * Starting at minus the interval means the first press never counts as a second press, even
     * when elapsedRealtime is still under two seconds. Resetting to it after finish does the same
     * for the next screen.
     */
    private static long lastPressTime = -INTERVAL_MS;

    public static void handle(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastPressTime < INTERVAL_MS) {
            lastPressTime = -INTERVAL_MS;
            activity.finish();
        } else {
            lastPressTime = now;
            ToastUtil.show(activity, "再按一次退出程序");
        }
    }
}
