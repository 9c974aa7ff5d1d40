/*
 * Drives Charger_Activity, a WebView screen, under Robolectric: how it picks its first URL, how
 * its WebViewClient routes phone, login, new-window and plain links, the floating menu, the
 * JavaScript bridge named android for payment and update checks, the back key, and reloads from
 * other threads. Each test opens a fresh activity through open() and reads what the WebView last
 * loaded through loaded(). Activities that were started are read back from the activity's shadow.
 * The update test needs the backend that AppTestBase starts, and waitFor to run the callbacks
 * posted from worker threads.
 */
package com.braverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.SessionManager;

import com.braverix.base.R;
import com.braverix.base.login_Activity;
import com.braverix.base.softupdate_Activity;
import com.braverix.bussiness.Charger_Activity;
import com.braverix.bussiness.Main_Activity;
import com.unionpay.uppay.PayActivity;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChargerTest extends AppTestBase {

    /**
     * Runs the activity through create, start and resume with the given intent, which may be null
     * to test the default start.
     */
    public Charger_Activity open(Intent intent) {
        Charger_Activity charger = Robolectric.buildActivity(Charger_Activity.class, intent).setup().get();
        // leaves out the permission request of its start
        shadowOf(charger).clearNextStartedActivities();
        return charger;
    }

    /**
     * The shadow records URLs passed to loadUrl, so this is the page the activity asked for, not
     * what a network returned.
     */
    public static String loaded(Charger_Activity charger) {
        return shadowOf(charger.webView).getLastLoadedUrl();
    }

    @Test
    public void loadsHomeOrTheUrlItIsHanded() {
        // With no intent, the home address is loaded with an app version parameter; a url extra is
        // loaded exactly as given.
        assertEquals("http://app.example/netvue/&appver=1", loaded(open(null)));
        Intent intent = new Intent().putExtra("url", "http://app.example/netvue/#/IndexPage1?id=1");
        assertEquals("http://app.example/netvue/#/IndexPage1?id=1", loaded(open(intent)));
    }

    @Test
    public void urlRules() {
        Charger_Activity charger = open(null);
        WebView webView = charger.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadow = shadowOf(charger);

        // A tel: link is consumed (true) and handed to the system as a VIEW intent with the same
        // data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:96116"));
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:96116", dial.getDataString());

        // The login page is never loaded in the WebView; login_Activity is started for a result
        // with request code 100 instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://app.example/netvue/Login.aspx"));
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(login_Activity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(100, login.requestCode);
        // a login's result is no payment result: nothing to report
        shadow.receiveResult(login.intent, 100, new Intent().putExtra("username", "1001"));
        assertNull(ShadowAlertDialog.getLatestDialog());
        shadow.clearNextStartedActivities();

        // blank=t asks for a new window: a new Charger_Activity gets the URL with the blank=t&
        // pair cut out, so ?blank=t&id=7 becomes ?id=7.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://app.example/netvue/a.aspx?blank=t&id=7"));
        Intent window = shadow.getNextStartedActivity();
        assertEquals(Charger_Activity.class.getName(), window.getComponent().getClassName());
        assertEquals("http://app.example/netvue/a.aspx?id=7", window.getStringExtra("url"));

        // Any other link is loaded in this same WebView and starts no activity, yet the method
        // still returns true.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://app.example/netvue/b.aspx"));
        assertEquals("http://app.example/netvue/b.aspx", loaded(charger));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void fabMenuLoadsHomeAndQuickLogin() throws Exception {
        // The token must be in the session, since every menu URL carries it.
        SessionManager.getInstance().token = "T1";
        Charger_Activity charger = open(null);
        String home = "http://app.example/netvue/";
        // The home item goes to the hash route with the token, and the double slash comes from
        // home already ending in /. The other two items go through Quicklogin.aspx with the target
        // page GBK URL-encoded and the token appended.
        String[][] items = {
                {"txtMainUI", home + "/#/Home?token=T1"},
                {"txtCmdWay", home + "Quicklogin.aspx?url=" + URLEncoder.encode(home + "ExtBus/ESClient/tClientList_H5.aspx?DataKind=X1", "GBK") + "&token=T1"},
                {"txtInputBills", home + "Quicklogin.aspx?url=" + URLEncoder.encode(home + "ExtBus/EsBill/tInputBillList_H5.aspx", "GBK") + "&token=T1"}};
        int[] ids = {R.id.txtMainUI, R.id.txtCmdWay, R.id.txtInputBills};
        for (int i = 0; i < ids.length; i++) {
            // The menu is reopened on each pass, because picking an item dismisses it.
            charger.findViewById(R.id.fab).performClick();
            assertTrue(charger.menuDialog.isShowing());
            charger.menuDialog.findViewById(ids[i]).performClick();
            // The item name is the assertion message, so a failure says which menu entry loaded
            // the wrong URL.
            assertEquals(items[i][0], items[i][1], loaded(charger));
            assertFalse(charger.menuDialog.isShowing());
        }
    }

    @Test
    public void unionPayAnswerShowsPaymentResult() {
        Charger_Activity charger = open(null);
        // This is the object registered under the name android, called here as the page's script
        // would call it.
        Object bridge = shadowOf(charger.webView).getJavascriptInterface("android");
        ((Charger_Activity.JsBridge) bridge).CallUnionPay("TN42");

        // The payment screen is started for a result, with the transaction number in the tn extra.
        ShadowActivity.IntentForResult pay = shadowOf(charger).getNextStartedActivityForResult();
        assertEquals("TN42", pay.intent.getStringExtra("tn"));
        // Built with that intent, the payment screen finishes at once. Its result code and intent
        // are fed back and give the cancel message, the same one CoreTest expects for a cancel
        // result.
        Activity payScreen = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
        assertTrue(payScreen.isFinishing());
        shadowOf(charger).receiveResult(pay.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
        assertEquals("支付结果通知/用户取消了支付", messageDialog());
    }

    @Test
    public void updateApkOpensUpdateScreenOnlyForNewerVersionUnlessForced() throws Exception {
        Charger_Activity charger = open(null);
        Charger_Activity.JsBridge bridge = (Charger_Activity.JsBridge) shadowOf(charger.webView).getJavascriptInterface("android");
        // An empty argument means a normal check, which runs while connectDialog shows; waitFor
        // idles the main looper until the dialog is dismissed.
        bridge.UpdateApk("");
        waitFor(() -> !charger.connectDialog.isShowing());
        // With the installed version left unchanged, the update screen opens with a tip, a
        // download URL and a folder URL as extras.
        Intent update = shadowOf(charger).getNextStartedActivity();
        assertEquals(softupdate_Activity.class.getName(), update.getComponent().getClassName());
        assertEquals("检测到本程序有新版本发布，需要更新！", update.getStringExtra("tip"));
        assertEquals("http://m.portal.example/netapi/StaticDir/update/WaterApp.apk", update.getStringExtra("url"));
        assertEquals("http://m.portal.example/netapi/StaticDir/update/", update.getStringExtra("openurl"));

        // the installed version is already the server's
        shadowOf(charger.getPackageManager()).getInternalMutablePackageInfo(charger.getPackageName()).versionCode = 2;
        bridge.UpdateApk("");
        waitFor(() -> !charger.connectDialog.isShowing());
        // An equal version starts nothing.
        assertNull(shadowOf(charger).getNextStartedActivity());
        // force skips the version comparison and opens the update screen anyway.
        bridge.UpdateApk("force");
        waitFor(() -> !charger.connectDialog.isShowing());
        assertEquals(softupdate_Activity.class.getName(), shadowOf(charger).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyAsksTwiceOtherKeysPassOn() {
        Charger_Activity charger = open(null);
        // The first back press is consumed (true) and shows a toast asking for a second press.
        assertTrue(charger.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Keys other than back return false, so the default handling still runs.
        assertFalse(charger.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void toActivityAndReload() throws Exception {
        Charger_Activity charger = open(null);
        // "a" leads to Main_Activity and "b" to another Charger_Activity.
        charger.toActivity("a");
        assertEquals(Main_Activity.class.getName(), shadowOf(charger).getNextStartedActivity().getComponent().getClassName());
        charger.toActivity("b");
        assertEquals(Charger_Activity.class.getName(), shadowOf(charger).getNextStartedActivity().getComponent().getClassName());

        // The main looper is idled before the URL is read, so any load that was posted has run.
        charger.ReLoadUrl("http://app.example/netvue/c.aspx");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://app.example/netvue/c.aspx", loaded(charger));

        ConnectivityManager cm = (ConnectivityManager) charger.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a reload goes to the network-error route instead of the
        // requested page.
        shadowOf(cm).setActiveNetworkInfo(null);
        // the page calls on the bridge's thread; the WebView is touched on the UI thread only
        Thread bridge = new Thread(() -> charger.ReLoadUrl("http://app.example/netvue/d.aspx"));
        bridge.start();
        bridge.join();
        // Joining the thread is not enough: until the posted work runs, the WebView still shows
        // the earlier page.
        assertEquals("http://app.example/netvue/c.aspx", loaded(charger));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the error route (home plus /#/Home/NetworkError) has taken the place of
        // d.aspx.
        assertEquals("http://app.example/netvue//#/Home/NetworkError", loaded(charger));
    }
}
