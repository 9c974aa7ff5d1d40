/*
 * Robolectric tests of the launch screens: the splash's timed hand-off to Charger_Activity, the
 * three-page guide and the flag its last button stores, and the buttons of the success and
 * uninstall screens. The main looper only advances when a test calls idle or idleFor. splashAfter
 * builds a new splash on each call, so a later splash in the same test sees the preferences that
 * earlier steps wrote.
 */
package com.braverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.guide.GuideFirstFragment;
import app.guide.GuideFragment;
import app.guide.GuideSecondFragment;

import com.braverix.base.R;
import com.braverix.bussiness.Charger_Activity;
import com.braverix.bussiness.Main_Activity;
import com.braverix.bussiness.startFlash_Activity;
import com.braverix.launcher.SuccessLaunchActivity;
import com.braverix.launcher.uninstall_Activity;
import com.braverix.launcher.welcomViewPager_Activity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestBase {

    /**
     * Checks that the splash hands off at exactly the given delay. Nothing has started after
     * millis minus 100 ms, and 100 ms later the splash is finishing. With 3000 the first check
     * runs at 2900 ms and the second at 3000 ms.
     */
    public Intent splashAfter(long millis) {
        Activity splash = Robolectric.buildActivity(startFlash_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis - 100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensWebScreenAfterThreeSeconds() {
        assertEquals(Charger_Activity.class.getName(), splashAfter(3000).getComponent().getClassName());

        // left before the delay: nothing opens
        ActivityController<startFlash_Activity> left = Robolectric.buildActivity(startFlash_Activity.class).setup();
        // Destroying the splash before the delay must cancel its pending start, so idling the full
        // 3000 ms afterwards finds no started activity.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void guidePagesInOrderAndLastPageEndsGuide() {
        welcomViewPager_Activity guide = Robolectric.buildActivity(welcomViewPager_Activity.class).setup().get();
        assertEquals(3, guide.viewPager.getAdapter().getCount());
        assertTrue(guide.fragments.get(0) instanceof GuideFirstFragment);
        assertTrue(guide.fragments.get(1) instanceof GuideSecondFragment);
        assertTrue(guide.fragments.get(2) instanceof GuideFragment);

        // Jumps to the last page without animation, then idles so pending main-looper work runs
        // before the button is looked up in that page's view.
        guide.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.pageThree.getView().findViewById(R.id.beginButton).performClick();
        // The guide is marked done by the string "false", not a boolean, stored under
        // guide_activity in my_pref.
        assertEquals("false", guide.getSharedPreferences("my_pref", 0).getString("guide_activity", ""));
        assertEquals(Main_Activity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // the splash then takes the shorter delay
        assertEquals(Charger_Activity.class.getName(), splashAfter(1600).getComponent().getClassName());
    }

    @Test
    public void launchScreensButtons() {
        SuccessLaunchActivity success = Robolectric.buildActivity(SuccessLaunchActivity.class).setup().get();
        success.findViewById(R.id.button).performClick();
        assertEquals(Main_Activity.class.getName(), shadowOf(success).getNextStartedActivity().getComponent().getClassName());
        // The success screen stays open after it starts Main_Activity, whereas the uninstall
        // screen's return button only finishes it.
        assertFalse(success.isFinishing());

        uninstall_Activity uninstall = Robolectric.buildActivity(uninstall_Activity.class).setup().get();
        uninstall.findViewById(R.id.bt_return).performClick();
        assertTrue(uninstall.isFinishing());
    }
}
