/*
 * Thin wrappers over android.util.Log behind one static switch. Builder only flips that switch,
 * ignores its context and affects every later call process-wide. String.valueOf turns a null
 * message into the text null.
 */
package util;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    private static final String TAG = "buscommon";
    private static boolean logEnabled = true;

    public static void info(String tag, String msg) {
        if (logEnabled) Log.i(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        if (logEnabled) Log.d(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        if (logEnabled) Log.w(TAG, String.valueOf(msg));
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }
    }
}
