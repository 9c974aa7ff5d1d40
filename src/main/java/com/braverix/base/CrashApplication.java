/*
 * Sets the CrashHandler singleton as the process-wide uncaught-exception handler when the
 * application starts.
 */
package com.braverix.base;

import android.app.Application;

import app.core.CrashHandler;

public class CrashApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler crashHandler = CrashHandler.instance;
        // The previous default handler is saved before the replacement, so the crash handler can
        // still reach it.
        crashHandler.context = getApplicationContext();
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }
}
