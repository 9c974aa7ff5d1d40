/*
 * Delivers a response body to a SuccessCallback when run; the HTTP code posts it to
 * HttpUtils.mainHandler so onSuccess runs on that handler's thread.
 */
package app.core;

import app.core.HttpUtils.SuccessCallback;

// Task to notify success result
public final class SuccessNotifier implements Runnable {
    public final SuccessCallback callback;
    public final String result;

    public SuccessNotifier(SuccessCallback callback, String result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.onSuccess(this.result);
    }
}
