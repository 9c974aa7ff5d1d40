/*
 * Shows the uninstall layout and closes itself when the bt_return view is clicked, which returns
 * to the screen below it in the back stack.
 */
package com.braverix.launcher;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class uninstall_Activity extends AppCompatActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uninstall_activity);
        View returnView = findViewById(R.id.bt_return);
        returnView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                uninstall_Activity.this.finish();
            }
        });

    }
}
