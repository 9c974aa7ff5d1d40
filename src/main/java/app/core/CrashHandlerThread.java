/*
 * Shows a long toast saying the app will exit, on its own thread, using the context of the given
 * CrashHandler.
 */
package app.core;

import android.os.Looper;
import android.widget.Toast;

// 使用Toast来显示异常信息
public class CrashHandlerThread extends Thread {
    public final CrashHandler handler;

    public CrashHandlerThread(CrashHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Toasts need a Looper on the calling thread, and loop() keeps this thread alive so the
        // toast can be shown.
        Looper.prepare();
        Toast.makeText(handler.context, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();
        Looper.loop();
    }
}
