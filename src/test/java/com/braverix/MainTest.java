/*
 * Robolectric tests of Main_Activity. They cover its three-item grid, the title button whose
 * action depends on the session, the POS sign-in, and the push, crash-report and database setup
 * done at start. They also cover NFC cards delivered to a running instance. open builds the
 * activity and clears the starts made during setup, so each test reads only the intents its own
 * clicks cause. Tests that need a user call signIn and then either clear SessionManager.instance
 * before opening or reload the session into the singleton the activity reads.
 */
package com.braverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;

import app.core.SessionManager;
import app.request.CrashHandleCallback;

import com.braverix.base.R;
import com.braverix.base.login_Activity;
import com.braverix.base.softupdate_Activity;
import com.braverix.bussiness.Charger_Activity;
import com.braverix.bussiness.Main_Activity;
import com.braverix.bussiness.Vaptcha_Activity;
import com.tencent.android.tpush.register.RegisterCacheManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTestBase {

    public Main_Activity open() {
        Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
        // Drops intents started during setup, so the next started activity a test reads comes from
        // its own click.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    public static void clickItem(Main_Activity main, int position) {
        GridView grid = main.findViewById(R.id.gridView);
        // No item view is needed: the grid's item click listener receives the position and, as the
        // id, the same position.
        grid.performItemClick(null, position, position);
    }

    public static String welcome(Main_Activity main) {
        return main.welcomeText.getText().toString();
    }

    @Test
    public void gridOpensChargeAndStatistics() {
        Main_Activity main = open();
        GridView grid = main.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        String[] texts = {"收费", "统计", "签到"};
        for (int i = 0; i < texts.length; i++) {
            // Each adapter item is a map whose ItemText entry is the label, in the order charge,
            // statistics, sign-in.
            assertEquals(texts[i], ((Map<?, ?>) grid.getAdapter().getItem(i)).get("ItemText"));
        }
        clickItem(main, 0);
        Intent charge = shadowOf(main).getNextStartedActivity();
        assertEquals(Charger_Activity.class.getName(), charge.getComponent().getClassName());
        // The charge page URL, including its id query, travels in the url extra.
        assertEquals("http://app.example/netvue/#/IndexPage1?id=20211026215614", charge.getStringExtra("url"));

        clickItem(main, 1);
        Intent stats = shadowOf(main).getNextStartedActivity();
        assertEquals(Vaptcha_Activity.class.getName(), stats.getComponent().getClassName());
        // Builds the statistics page from the exact intent Main_Activity sent, so its WebView must
        // load the url extra, with JavaScript on.
        Vaptcha_Activity page = Robolectric.buildActivity(Vaptcha_Activity.class, stats).setup().get();
        assertEquals(stats.getStringExtra("url"), shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void titleButtonFollowsSession() {
        Main_Activity main = open();
        assertEquals("  您好，请先登录系统", welcome(main));
        // Without a session, the title's right icon starts login_Activity for result under request
        // code 100.
        main.customTitle.rightIcon.performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(login_Activity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(100, login.requestCode);

        signIn("1001", "张三", 1);
        SessionManager.instance = null;
        main = open();
        assertEquals("  您好，张三", welcome(main));
        // With a session, the same icon signs out at once. The welcome text resets, LoginUserID in
        // Com_WeiHe_SystemParam becomes "0", and no login screen is started.
        main.customTitle.rightIcon.performClick();
        assertEquals("  您好，请先登录系统", welcome(main));
        assertEquals("0", context.getSharedPreferences("Com_WeiHe_SystemParam", 0).getString("LoginUserID", ""));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void signInAtPos() throws Exception {
        Main_Activity main = open();
        clickItem(main, 2);
        // Without a session, the sign-in item shows only a prompt to log in.
        assertEquals("提示/请先登录", messageDialog());

        signIn("1001", "张三", 1);
        // The activity was opened before signIn, so the session is reloaded into the singleton
        // before the item is clicked again.
        SessionManager.getInstance().loadSession(main);
        clickItem(main, 2);
        waitFor(() -> !main.progressDialog.isShowing());
        // After the backend call, the app asks whether the POS showed success. Only after the
        // positive answer, and a looper idle, does the success message appear.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您在POS机上看到了签到成功字样了没?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提示/签到成功", messageDialog());

        // No backend account has id 99, so the same flow ends in the failure message carrying the
        // backend's reason.
        SessionManager.getInstance().userId = 99;
        clickItem(main, 2);
        waitFor(() -> !main.progressDialog.isShowing());
        assertEquals("错误/签到失败：用户不存在", messageDialog());
    }

    @Test
    public void updateCheckOpensUpdateScreenOnlyForNewerVersion() throws Exception {
        Main_Activity main = open();
        // With active set and no session, the title icon runs the update check instead of opening
        // login.
        SessionManager.getInstance().active = true;
        main.customTitle.rightIcon.performClick();
        // The check finishes asynchronously, so the test waits for the update screen. That screen
        // gets the APK url and an underlined urltext.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(softupdate_Activity.class.getName(), update.getComponent().getClassName());
        assertEquals("http://m.portal.example/netapi/StaticDir/update/WaterApp.apk", update.getStringExtra("url"));
        assertEquals("<u>打开更新说明</u>", update.getStringExtra("urltext"));

        // Raising the installed versionCode from its default 1 to 2 makes the served version no
        // longer newer, so the check closes its dialog and starts nothing.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
        main.customTitle.rightIcon.performClick();
        // The checking dialog is captured before waiting, because a later dialog would replace the
        // latest one.
        Dialog checking = ShadowDialog.getLatestDialog();
        waitFor(() -> !checking.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pushRegistrationCrashReportingAndPhotoTable() {
        signIn("1001", "张三", 1);
        Main_Activity main = open();
        // The push stub registers with a random UUID, 36 characters. Main_Activity keeps it in
        // SessionManager.remark and copies it to the clipboard.
        String token = SessionManager.getInstance().remark;
        assertEquals(36, token.length());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(token, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // RegisterCacheManager writes these preferences during the stub's registerPush: a success
        // flag and the token.
        assertTrue(context.getSharedPreferences("com.tencent.tpush.RD", 0).getBoolean("com.tencent.tpush.RD.SUCCEED", false));
        assertEquals(token, context.getSharedPreferences("com.tencent.tpush.RFHD", 0).getString("com.tencent.tpush.RFHD.TOKEN", null));
        // saveRtrdData stores the intent's accId and data under the RTRD keys, and for code 0 the
        // flag reads -1.
        RegisterCacheManager.getInstance().saveRtrdData(main, new Intent().putExtra("accId", 7L).putExtra("data", "T9").putExtra("code", 0));
        SharedPreferences rtrd = context.getSharedPreferences("com.tencent.tpush.RTRD", 0);
        assertEquals(7L, rtrd.getLong("com.tencent.tpush.RTRD.ACCESS_ID", 0));
        assertEquals("T9", rtrd.getString("com.tencent.tpush.RTRD.TOKEN", null));
        assertEquals(-1, rtrd.getInt("com.tencent.tpush.RTRD.FLAG", 0));

        // Crash reports are tagged with the user name as user id and, under myappurl, the server
        // address with its punctuation removed.
        assertEquals("张三", CrashReport.getUserId());
        assertEquals("httpappexamplenetapi", CrashReport.getUserData(main, "myappurl"));
        // The crash callback adds the session's employee number and user name to a report's extra
        // data, whatever crash arguments it gets.
        Map<String, String> extra = new CrashHandleCallback(main).onCrashHandleStart(0, "NPE", "msg", "stack");
        assertEquals("1001", extra.get("empNo"));
        assertEquals("张三", extra.get("userName"));

        // Start-up also creates the UserPhoto table in the database at dbPath; opening it
        // read-only checks the table without changing anything.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SessionManager.getInstance().dbPath, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select name from sqlite_master where type = ? and name = ?", new String[]{"table", "UserPhoto"});
        assertTrue(cursor.moveToFirst());
        cursor.close();
        db.close();
    }

    @Test
    public void nfcCardReachesRunningMain() throws Exception {
        // The manifest must route tech-discovered NFC intents to Main_Activity alone, as
        // singleTop, so a card reaches the running instance through onNewIntent rather than a new
        // activity.
        List<ResolveInfo> found = context.getPackageManager()
                .queryIntentActivities(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED), 0);
        assertEquals(1, found.size());
        assertEquals(Main_Activity.class.getName(), found.get(0).activityInfo.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, found.get(0).activityInfo.launchMode);

        Bundle ndef = new Bundle();
        ndef.putInt("ndefmaxlength", 137);
        ndef.putInt("ndefcardstate", 1);
        ndef.putInt("ndeftype", 2);
        // createMockTag is hidden, so it is called by reflection. The bundle gives max length 137
        // and type 2, which the toast reports as org.nfcforum.ndef.type2 and 137 bytes.
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[]{1, 2, 3, 4}, new int[]{6}, new Bundle[]{ndef}, 0L);
        ActivityController<Main_Activity> controller = Robolectric.buildActivity(Main_Activity.class).setup();
        // reopened with no card: nothing to show
        controller.newIntent(new Intent(controller.get(), Main_Activity.class));
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // The toast gives the NDEF type and max size, then the card label.
        assertEquals("org.nfcforum.ndef.type2\nmax size:137bytes\n\n卡片号", ShadowToast.getTextOfLatestToast());
    }
}
