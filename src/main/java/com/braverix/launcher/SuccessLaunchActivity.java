/*
 * Shows the launch-success layout, and its button opens Main_Activity; this screen is never
 * finished, so it stays below Main_Activity in the back stack.
 */
package com.braverix.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.braverix.bussiness.Main_Activity;

public class SuccessLaunchActivity extends AppCompatActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_launch);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(SuccessLaunchActivity.this, Main_Activity.class));
            }
        });
    }
}
