/*
 * Tests of SessionManager, DeviceIdentifier and CrashHandler outside any screen. They cover a
 * saved session read back by a fresh manager and each condition that makes a session invalid. They
 * also check the message dialog's text, where the device UUID comes from, and the crash log file.
 * DeviceIdentifier.uuid is cleared before each loadSettings so the UUID is derived again rather
 * than reused.
 */
package com.braverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import app.core.CrashHandler;
import app.core.DeviceIdentifier;
import app.core.SessionManager;

import com.braverix.base.R;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class SessionTest extends AppTestBase {

    @Test
    public void sessionRoundTripAndValidity() {
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.MINUTE, 30);
        // Milliseconds are zeroed so the exact equality after reloading holds even if the stored
        // form keeps whole seconds only.
        expiry.set(Calendar.MILLISECOND, 0);
        SessionManager.getInstance().saveSession(context, "1002", "abc123", "TK", "李四", 2, expiry.getTime());

        // Uses a new instance rather than getInstance, so every value must come from what
        // saveSession stored.
        SessionManager session = new SessionManager();
        session.loadSession(context);
        assertEquals("1002", session.empNo);
        // the password is not kept on the device
        assertEquals("", session.password);
        assertEquals("TK", session.token);
        assertEquals("李四", session.userName);
        assertEquals(2, session.userId);
        assertEquals(expiry.getTime(), session.expiryDate);
        assertTrue(session.isSessionValid());

        // All three paths share the external Documents folder with a trailing slash, and that
        // folder exists afterwards.
        String dir = context.getExternalFilesDir("Documents") + "/";
        assertEquals(dir, session.storageDir);
        assertEquals(dir + "djuserinfo.db", session.dbPath);
        assertEquals(dir + "djuserinfo.txt", session.txtPath);
        assertTrue(new File(dir).isDirectory());

        // A valid session needs three things: validUser set, an expiry in the future and a
        // non-zero userId. Each is broken alone here, after the others are restored.
        session.validUser = false;
        assertFalse(session.isSessionValid());
        session.validUser = true;
        session.expiryDate = new Date(System.currentTimeMillis() - 1000);
        assertFalse(session.isSessionValid());
        session.expiryDate = expiry.getTime();
        session.userId = 0;
        assertFalse(session.isSessionValid());
    }

    @Test
    public void messageDialogTexts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The message is HTML: the tags are dropped and only the text shows. The confirm button
        // reads 确定.
        SessionManager.getInstance().showMessageDialog(activity, "提示", "<b>签到</b>成功", "");
        assertEquals("提示/签到成功", messageDialog());
        TextView button = ShadowDialog.getLatestDialog().findViewById(R.id.btnCertainConfirm);
        assertEquals("确定", button.getText().toString());
    }

    @Test
    public void deviceUuidFromAndroidIdElseRandom() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DeviceIdentifier.uuid = null;
        SessionManager.getInstance().loadSettings(context);
        // With an ANDROID_ID, the UUID is name-based (version 3) from its bytes, so it stays the
        // same across runs. Without one, a random UUID is used.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes()).toString(), SessionManager.getInstance().deviceUuid);

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        DeviceIdentifier.uuid = null;
        SessionManager.getInstance().loadSettings(context);
        String random = SessionManager.getInstance().deviceUuid;
        // Round-tripping through UUID.fromString shows the value is a well-formed UUID string.
        assertEquals(random, UUID.fromString(random).toString());
        assertNotEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes()).toString(), random);
    }

    @Test
    public void crashReportHoldsDeviceInfoAndStackTrace() throws Exception {
        // Robolectric reports storage as unmounted by default, and the crash file is written to
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CrashHandler handler = new CrashHandler();
        handler.context = context;
        // Both methods are private, so they are run by reflection. Device info is collected first
        // so that the report contains it.
        Method collect = CrashHandler.class.getDeclaredMethod("collectDeviceInfo", Context.class);
        Method save = CrashHandler.class.getDeclaredMethod("saveCrashInfo2File", Throwable.class);
        collect.setAccessible(true);
        save.setAccessible(true);
        collect.invoke(handler, context);
        String name = (String) save.invoke(handler, new IllegalStateException("boom", new ArithmeticException("cause")));

        // The name is crash-, then twelve digits, a dash, one or more digits, and .log.
        assertTrue(name.matches("crash-\\d{12}-\\d+\\.log"));
        String report = new String(Files.readAllBytes(new File(CrashHandler.crashDir, name).toPath()), StandardCharsets.UTF_8);
        // The report holds key=value device lines, with versionCode=1 for the test package, plus
        // the full stack trace including its cause.
        assertTrue(report.contains("versionCode=1\n"));
        assertTrue(report.contains("MODEL="));
        assertTrue(report.contains("java.lang.IllegalStateException: boom"));
        assertTrue(report.contains("Caused by: java.lang.ArithmeticException: cause"));
    }
}
