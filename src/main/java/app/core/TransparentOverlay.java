/*
 * Holds a shared status bar view slot and a fully transparent color constant.
 */
package app.core;

import android.graphics.Color;
import android.view.View;

public class TransparentOverlay {

    public static View statusBarView;
    public static final int statusBarColor = Color.parseColor("#00000000");

    public TransparentOverlay() {
    }
}
