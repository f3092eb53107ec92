// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.satusbar;

import android.content.res.Resources;
import android.view.View;

public class StatusBarUtil {
    /** Adds the status bar's height to the view's top padding. */
    public static void setStatusBarHeight(View v) {
        Resources r = v.getResources();
        int id = r.getIdentifier("status_bar_height", "dimen", "android");
        int h = id > 0 ? r.getDimensionPixelSize(id) : 0;
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + h, v.getPaddingRight(), v.getPaddingBottom());
    }
}
