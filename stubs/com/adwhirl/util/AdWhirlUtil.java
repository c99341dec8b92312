// Stand-in for the AdWhirl utility library, which is not served: NonFatalError writes each
// report to the log.
package com.adwhirl.util;

import android.util.Log;

public class AdWhirlUtil {

    public static class NonFatalError {

        public static void collectReport(Throwable t) {
            Log.w("NonFatalError", t);
        }

        public static void collectReport(String message) {
            Log.w("NonFatalError", message);
        }
    }
}
