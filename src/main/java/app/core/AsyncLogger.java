/*
 * Writes log lines to a dated text file on external storage from one background thread, so callers
 * never do the file I/O themselves. log() mirrors each message to logcat, creates the singleton on
 * first use, timestamps the message, adds it to the queue and wakes the writer thread if it is
 * idle. The writer thread drains the queue while holding its lock, then waits on that lock until
 * the next notify. Both the `writing` flag and the notify are handled under that same lock.
 */
package app.core;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
 * 用线程统一处理日志文件的写入
 */
public class AsyncLogger {
    /**
     * Volatile so the double-checked creation in log() hands other threads a fully constructed
     * instance.
     */
    public static volatile AsyncLogger instance = null;
    public LogWriterThread writer = null;
    /**
     * SimpleDateFormat is not thread-safe, so log() only formats with it inside
     * synchronized(instance).
     */
    public SimpleDateFormat timeFormat = null;

    public class LogWriterThread extends Thread {
        /**
         * Fixed once when the thread is built, so a process running past midnight keeps appending
         * to the file named for the day the logger started.
         */
        public String filePath = null;
        public Object lock = new Object();
        public ConcurrentLinkedQueue<String> pending = new ConcurrentLinkedQueue<>();
        /**
         * Starts true, so a log() that takes the lock before run() first does skips the notify;
         * run() drains the queue on its first pass anyway.
         */
        public boolean writing = false;

        public LogWriterThread() {
            String filePath = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                filePath = Environment.getExternalStorageDirectory().toString();
            }
            if (filePath != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                this.filePath = filePath + "/" + "WeiHeCopy" + formatter.format(new Date()) + ".txt";
            }
            writing = true;
        }

        /**
         * Creates missing parent directories and the file, then opens it in append mode for each
         * line, so every line is flushed and closed before the next one is written.
         */
        public void writeLine(String line) {
            File file = new File(filePath);
            if (file.exists() == false) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                try (FileWriter fw = new FileWriter(file, true);
                     BufferedWriter bw = new BufferedWriter(fw)) {
                    bw.write(line);
                    bw.newLine();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // The loop has no exit; the thread serves the logger for the life of the process.
            while (true) {
                synchronized (lock) {
                    // writing is set under lock; log() reads it under the same lock, so it waits
                    // out a drain.
                    writing = true;
                    while (pending.isEmpty() == false) {
                        try {
                            // Only this thread removes entries, so poll after the emptiness check
                            // returns an element; a failure on one line is caught so the rest
                            // still get written.
                            writeLine(pending.poll());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    writing = false;
                    try {
                        // Sleeps until log() notifies; log() takes the lock first, so it cannot
                        // notify between the drain and this wait.
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The writer thread starts as soon as the first log() builds the instance.
     */
    public AsyncLogger() {
        this.writer = new LogWriterThread();
        timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss:SS");
        this.writer.start();
    }

    public static void log(final String tag, final String msg) {
        Log.e(tag, msg);
        // Double-checked creation: the unsynchronised check keeps later calls cheap, the inner
        // check stops two threads from each building a logger.
        if (instance == null) {
            synchronized (AsyncLogger.class) {
                if (instance == null) {
                    instance = new AsyncLogger();
                }
            }
        }
        // Locking the instance serialises use of the shared formatter and keeps each caller's
        // enqueue and wake-up together.
        synchronized (instance) {
            String text = instance.timeFormat.format(new Date()) + " " + tag + " " + msg;
            LogWriterThread writer = instance.writer;
            writer.pending.add(text);
            // notify must be called while holding writer.lock or it throws
            // IllegalMonitorStateException; skipping it while writing is true relies on the
            // running drain loop to pick the entry up.
            synchronized (writer.lock) {
                if (writer.writing == false) {
                    writer.lock.notify();
                }
            }
        }
    }
}
