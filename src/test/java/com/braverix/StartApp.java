package com.braverix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.braverix.bussiness.startFlash_Activity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of a start under Robolectric: launches the manifest's launcher activity, lets
 * the splash delay pass, opens the screen the splash starts and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // a device has its external storage mounted; Robolectric's default is unmounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity splash = Robolectric.buildActivity(startFlash_Activity.class).setup().get();
        System.out.println("screen: " + splash.getClass().getName());
        // Three seconds is the splash delay that LaunchTest checks for the first start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Opens the screen the splash started, with the same intent, so extras such as url reach
        // it.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
        Activity screen = controller.get();
        System.out.println("screen: " + screen.getClass().getName());
        // A screen without a WebView prints only its class name.
        WebView webView = screen.findViewById(com.braverix.base.R.id.webView);
        if (webView != null) {
            System.out.println("page: " + shadowOf(webView).getLastLoadedUrl());
        }
    }
}
