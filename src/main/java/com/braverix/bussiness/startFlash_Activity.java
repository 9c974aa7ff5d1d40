/*
 * Splash screen that shows the start layout, waits, then opens Charger_Activity and finishes
 * itself so Back does not return to it. onCreate picks the delay and posts a message to
 * startHandler, which performs the switch. onDestroy clears any message still pending. On API 19
 * and 20 it also adds a coloured view the height of the status bar to the content area.
 */
package com.braverix.bussiness;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import app.core.TransparentOverlay;

import com.braverix.base.BaseAppCompatActivity;

@SuppressLint("HandlerLeak")
public class startFlash_Activity extends BaseAppCompatActivity {

    /**
     * Ignores msg.what, so any message it gets, whatever its code, starts Charger_Activity and
     * finishes this activity.
     */
    public Handler startHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Intent intent = new Intent();
            intent.setClass(startFlash_Activity.this, Charger_Activity.class);
            startFlash_Activity.this.startActivity(intent);
            finish();

            super.handleMessage(msg);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_flash);
        boolean hasFlag = !"".equalsIgnoreCase(this.getClass().getName());
        // Any stored value other than false, ignoring case, counts as set, and so does an absent
        // key.
        boolean isGuideActivity = !this.getSharedPreferences("my_pref", MODE_PRIVATE).getString("guide_activity", "").equalsIgnoreCase("false");
        // The wait is 3000 ms when both flags hold and 1600 ms otherwise; the two message codes
        // differ, but the handler treats them alike.
        if (hasFlag && isGuideActivity) {
            startHandler.sendEmptyMessageDelayed(1001, 3000);
        } else {
            startHandler.sendEmptyMessageDelayed(1000, 1600);
        }
        setTitle("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup vg = findViewById(android.R.id.content);
            // The view is kept in a static field of TransparentOverlay and replaced each time this
            // branch runs.
            TransparentOverlay.statusBarView = new View(this);
            //获取状态栏高度
            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            // getIdentifier returns 0 when no such resource exists, which leaves a zero-height
            // bar.
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            TransparentOverlay.statusBarView.setBackgroundColor(TransparentOverlay.statusBarColor);
            vg.addView(TransparentOverlay.statusBarView, lp);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed message, so leaving the splash before the delay ends does not
        // start Charger_Activity afterwards.
        startHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }
}
