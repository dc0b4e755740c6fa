package com.tapfortap.sdk;

import android.graphics.Point;
import android.view.Display;

final class Utils {

    private Utils() {}

    /**
     * Returns the size of the display in pixels.
     */
    static Point getDisplaySize(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size;
    }
}
