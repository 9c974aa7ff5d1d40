/*
 * Stand-in for the Tencent push SDK's XGPushConfig (the SDK is not served by any registry here).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {
    public static void enableDebug(Context context, boolean debug) {
        Log.d("XGPushConfig", "enableDebug: " + debug);
    }
}
