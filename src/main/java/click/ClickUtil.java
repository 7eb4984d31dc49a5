/*
 * Debounces clicks app-wide with one static timestamp. Every call records its time, even a fast
 * one, so steady rapid clicking keeps reporting fast.
 */
package click;

import android.os.SystemClock;

public class ClickUtil {
    private static final long MIN_INTERVAL_MS = 800;
    private static long lastClickTime = -MIN_INTERVAL_MS;

    /** True for a second click within a short interval of the one before. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < MIN_INTERVAL_MS;
        lastClickTime = now;
        return fast;
    }
}
