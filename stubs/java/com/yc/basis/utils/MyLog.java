// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.utils;

import android.util.Log;

public class MyLog {
    public static void e(String msg) {
        Log.e("MyLog", msg);
    }

    public static void i(String msg) {
        Log.i("MyLog", msg);
    }
}
