/*
 * Runs tasks on a background HandlerThread that is restarted on demand. The constructor and every
 * post call first check the thread, build a new thread and Handler if it has died or was never
 * started, and then queue the Runnable on that thread's Looper.
 */
package com.tencent.android.tpush.cloudctr.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.android.tpush.logging.TLogger;

public class WorkThreadHelper {
    private String threadName = "common work thread";
    private HandlerThread workThread;
    private Handler handler;

    /**
     * 创建工作线程
     */
    public WorkThreadHelper(String threadName) {
        if (threadName != null) {
            this.threadName = threadName;
        }
        startThreadIfNeeded();
    }

    /**
     * 如果没有运行的线程就开启新的
     */
    private void startThreadIfNeeded() {
        try {
            // The lock is on the class, not the instance, so restarts are serialized across all
            // helpers rather than within one.
            synchronized (WorkThreadHelper.class) {
                if (workThread == null
                        || !workThread.isAlive()
                        || workThread.isInterrupted()
                        || workThread.getState() == Thread.State.TERMINATED) {
                    workThread = new HandlerThread(threadName);
                    workThread.start();
                    // getLooper blocks until the started thread has prepared its Looper, and
                    // returns null only if that thread is no longer alive.
                    Looper looper = workThread.getLooper();
                    if (looper != null) {
                        handler = new Handler(looper);
                    } else {
                        TLogger.e(threadName, "Create new working thread false, cause thread.getLooper()==null");
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 工作线程投递任务
     */
    public void post(Runnable runnable) {
        startThreadIfNeeded();
        // If no Handler has ever been created, the task is dropped without any log.
        if (handler != null) {
            handler.post(runnable);
        }
    }
}
