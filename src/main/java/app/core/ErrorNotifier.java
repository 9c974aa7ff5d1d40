/*
 * Delivers an error code and exception to an ErrorCallback when run; HttpUtils.notifyError posts
 * it to mainHandler so onError runs on that handler's thread.
 */
package app.core;

import app.core.HttpUtils.ErrorCallback;

// Task to notify error result
public final class ErrorNotifier implements Runnable {
    public final ErrorCallback callback;
    public final Exception error;
    public final int code;

    public ErrorNotifier(ErrorCallback callback, int code, Exception error) {
        this.callback = callback;
        this.code = code;
        this.error = error;
    }

    @Override
    public void run() {
        callback.onError(code, this.error);
    }
}
