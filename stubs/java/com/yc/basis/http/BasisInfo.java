// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.http;

import android.content.Intent;
import android.net.Uri;

import com.yc.basis.entrance.MyApplication;

public class BasisInfo {
    private static final String WEB = "https://www.example.com/photoeffects/";

    public static String getWxId() {
        return "wx0000000000000000";
    }

    /** User agreement. */
    public static void startXY() {
        open(WEB + "user_agreement.html");
    }

    /** Privacy policy. */
    public static void startZC() {
        open(WEB + "privacy_policy.html");
    }

    /** Membership agreement. */
    public static void startHYXY() {
        open(WEB + "vip_agreement.html");
    }

    private static void open(String url) {
        MyApplication.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
