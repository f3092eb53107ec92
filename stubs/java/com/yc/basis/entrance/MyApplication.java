// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.entrance;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
