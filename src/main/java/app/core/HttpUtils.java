package app.core;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Runs HTTP requests on a five-thread pool and delivers results on mainHandler's thread through
 * SuccessNotifier and ErrorNotifier. request() sends a JSON request with an optional bearer token
 * and body, then maps 200 to onSuccess, 401 and other codes to onError with that code, and any
 * exception to onError with code 0. readStream turns a response body into a string and turns read
 * failures into a RuntimeException, so they reach the same code-0 error path.
 */
public class HttpUtils {
    /**
     * At most five requests run at once; further ones wait in the executor's queue.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * A Handler built without a Looper binds to the current thread's looper, so this class must
     * first be loaded on a thread that has one, normally the main thread; otherwise the static
     * initialiser throws.
     */
    public static Handler mainHandler = new Handler();

    public interface ErrorCallback {
        public void onError(final int code, final Exception ex);
    }

    /**
     * Extends ErrorCallback so one object receives both outcomes from request() and
     * HttpRequestTask.
     */
    public interface SuccessCallback extends ErrorCallback {
        public void onSuccess(final String response);
    }

    // Convert a stream to string
    public static String readStream(InputStream is) {
        // Reads in 1024-byte chunks until read returns -1 and decodes once at the end with the
        // default charset, so a multi-byte character split across two chunks still decodes whole.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = 0;
        byte[] buffer = new byte[1024];
        try {
            while ((i = is.read(buffer)) != -1) {
                bo.write(buffer, 0, i);
            }
            return new String(bo.toByteArray()); // 将内容转 成字符串
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown unchecked so a caller's catch (Exception) reports it; the stream is still
            // closed in finally.
            throw new RuntimeException(e);
        }
        finally {
            try {
                if (is != null)
                    is.close();
                bo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posting instead of calling directly makes onError run on mainHandler's thread even when
     * called from a pool thread.
     */
    public static void notifyError(ErrorCallback callback, int code, final Exception ex) {
        mainHandler.post(new ErrorNotifier(callback, code, ex));
    }

    public static void request(String method, String url, JSONObject param, String token,final SuccessCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    Log.i("HttpUtils", "请求" + url);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setDoInput(true);
                    // Output is enabled only when a body will be written; with param null the
                    // request has no body.
                    conn.setDoOutput(param != null);
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(15*1000);
                    conn.setReadTimeout(15*1000);
                    conn.setUseCaches(false);
                    // An empty token leaves out the Authorization header; any other value is sent
                    // as "Bearer " plus the token.
                    if(!"".equals(token)) {
                        conn.setRequestProperty("Authorization", "Bearer " + token);
                    }
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.connect();
                    if(param != null) {
                        // A non-empty object is sent as its JSON text, e.g. {"id":1}; an empty one
                        // is sent as "{}".
                        if(param.length() > 0) {
                            PrintWriter out = new PrintWriter(conn.getOutputStream());
                            out.print(param.toString());
                            out.flush();
                        }else {
                            PrintWriter out = new PrintWriter(conn.getOutputStream());
                            out.print("{}");
                            out.flush();
                        }
                    }
                    // getResponseCode finishes sending the request and reads the status line, so
                    // the body above must be flushed before it.
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        String body = readStream(conn.getInputStream());
                        if (body != null && callback != null) {
                            // Notify the caller in UI thread
                            mainHandler.post(new SuccessNotifier(callback, body));
                        }
                    }
                    else if(responseCode == 401) {
                        // Unlike HttpRequestTask, a 401 here is reported through onError with code
                        // 401 and a message telling the user to log in again.
                        if (callback != null)
                            notifyError(callback, responseCode, new Exception("身份信息过期，请先登录再操作"));
                    }
                    else {
                        if (callback != null)
                            notifyError(callback, responseCode, new Exception("请求数据失败：" + responseCode));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (callback != null)
                        notifyError(callback, 0, ex);
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }
            }
        });
    }
}
