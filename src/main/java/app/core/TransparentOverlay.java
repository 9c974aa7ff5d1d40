package app.core;

import android.graphics.Color;
import android.view.View;

public class TransparentOverlay {

    public static View overlayView;
    public static final int transparentColor = Color.parseColor("#00000000");

    public TransparentOverlay() {
    }
}
