/*
 * Stand-in for the Tencent push SDK's TLogger (the SDK is not served by any registry here):
 * writes to android.util.Log.
 */
package com.tencent.android.tpush.logging;

import android.util.Log;

public class TLogger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
