/*
 * Stand-in for the Tencent push SDK's XGPushManager (the SDK is not served by any registry here,
 * and there is no push server to register with): the device gets a token of its own, the
 * registration is recorded through RegisterCacheManager, and the callback is told it succeeded.
 */
package com.tencent.android.tpush;

import android.content.Context;

import com.tencent.android.tpush.register.RegisterCacheManager;

import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = UUID.randomUUID().toString();
        RegisterCacheManager cache = RegisterCacheManager.getInstance();
        cache.saveRfhdData(context, -1, null, null, null, (short) -1, token, 0, null);
        cache.markRegisterSucceed(context);
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }
}
