/*
 * Runs one HTTP request with no request body and reports the outcome on HttpUtils.mainHandler. A
 * 200 response body goes to onSuccess; any other code except 401 goes to onError with that code,
 * and a thrown exception goes to onError with code 0. A 401 reply produces no callback at all. For
 * example, a 500 reply calls onError(500, ...), and a connection that times out after 15 seconds
 * calls onError(0, ex).
 */
package app.core;

import android.util.Log;

import app.core.HttpUtils.SuccessCallback;

import java.net.HttpURLConnection;
import java.net.URL;

// Task to perform HTTP request
public final class HttpRequestTask implements Runnable {
    public final String method;
    public final String url;
    public final SuccessCallback callback;

    public HttpRequestTask(String url, String method, SuccessCallback callback) {
        this.url = url;
        this.method = method;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            Log.i("HttpUtils", "请求" + url);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setRequestMethod(method);
            // Connect and read each time out after 15 000 ms; the timeout exception lands in the
            // catch and is reported with code 0.
            conn.setConnectTimeout(15*1000);
            conn.setReadTimeout(15*1000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.connect();

            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                String body = HttpUtils.readStream(conn.getInputStream());
                // A body that fails to read throws, and the error callback gets code 0.
                if (body != null && callback != null) {
                    // Notify the caller in UI thread
                    HttpUtils.mainHandler.post(new SuccessNotifier(callback, body));
                }
            }
            else if(responseCode == 401) {
                // 401 时不回调
            }
            else {
                if (callback != null)
                    HttpUtils.notifyError(callback, responseCode, new Exception("请求数据失败：" + responseCode));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callback != null)
                HttpUtils.notifyError(callback, 0, ex);
        } finally {
            // Disconnecting in finally releases the connection on success, error and exception
            // paths alike.
            if (conn != null)
                conn.disconnect();
        }
    }
}
