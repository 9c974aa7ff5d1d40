package com.braverix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import app.core.SessionManager;

import com.braverix.base.R;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared setup: a fresh session each test, the backend stand-in on this machine, waiting helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public Context context;

    @Before
    public void resetApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Drops the singleton so each test starts without a session left over from an earlier one.
        SessionManager.instance = null;
        // one backend per JVM; Robolectric may load this class more than once
        synchronized (System.class) {
            // A system property belongs to the JVM, so it outlasts class reloads that would reset
            // a static flag.
            if (System.getProperty("backend.started") == null) {
                backend.BackendServer.main(new String[0]);
                System.setProperty("backend.started", "true");
            }
        }
    }

    /** Idles the main looper until the condition holds, so callbacks posted by worker threads run. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds. The condition is checked after every idle, so work posted
        // just before the deadline still counts.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** A signed-in session as login_Activity saves it. */
    public void signIn(String empNo, String name, int userId) {
        Calendar expiry = Calendar.getInstance();
        // Expiry lies 60 minutes ahead, longer than any single test runs.
        expiry.add(Calendar.MINUTE, 60);
        SessionManager.getInstance().saveSession(context, empNo, "pw", "tok", name, userId, expiry.getTime());
    }

    /** Title and message of the latest dialog shown through SessionManager.showMessageDialog. */
    public static String messageDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Null when no dialog was shown yet, or when the latest one lacks the message dialog's
        // title view.
        if (dialog == null || dialog.findViewById(R.id.dialogTitle) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.dialogTitle)).getText() + "/"
                + ((TextView) dialog.findViewById(R.id.messageBox)).getText();
    }
}
