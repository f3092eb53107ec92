// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapUtils {
    /** Draws the view into a new bitmap of its size. */
    public static Bitmap getViewBp(View v) {
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }
}
