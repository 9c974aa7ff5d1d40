/*
 * Stand-in for the Tencent push SDK's XGIOperateCallback (the SDK is not served by any registry
 * here): the callback that registerPush answers through.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
