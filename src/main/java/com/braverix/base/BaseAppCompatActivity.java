/*
 * Base activity that applies a theme from an integer mode and pins the font scale to 1.0, so text
 * size does not follow the system font-size setting. Subclasses get both behaviours by extending
 * it.
 */
package com.braverix.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * The mode picks the style in onCreate: 1 selects the default style, 2 the dark style, and any
     * other value the light style. The initial value 2 selects dark.
     */
    public int themeMode = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(1 == this.themeMode ? R.style.SettingThemeDefault : 2 == this.themeMode ? R.style.SettingThemeDark : R.style.SettingThemeLight);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any scale other than 1.0 replaces the whole configuration with defaults, not only
        // fontScale. Later calls then see 1.0 and skip the update.
        if (resources.getConfiguration().fontScale != 1.0f) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1.0f) {
            // Called before super so the reset is applied before the framework handles the new
            // configuration.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }
}
