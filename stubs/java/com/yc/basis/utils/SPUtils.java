// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yc.basis.entity.User;
import com.yc.basis.entrance.MyApplication;

public class SPUtils {
    private static SharedPreferences sp() {
        return MyApplication.context.getSharedPreferences("basis", Context.MODE_PRIVATE);
    }

    private static boolean get(String key) {
        return sp().getBoolean(key, false);
    }

    private static void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean isLogin() {
        return get("login");
    }

    /** The stored user, null when none. */
    public static User getUser() {
        SharedPreferences s = sp();
        if (!s.contains("name")) {
            return null;
        }
        User u = new User();
        u.name = s.getString("name", "");
        u.photo = s.getString("photo", "");
        u.vipId = s.getString("vipId", "");
        u.time = s.getLong("time", 0);
        return u;
    }

    /** Stores the user and marks the app logged in. */
    public static void setUser(User u) {
        sp().edit().putBoolean("login", true).putString("name", u.name).putString("photo", u.photo)
                .putString("vipId", u.vipId).putLong("time", u.time).apply();
    }

    public static void logout() {
        sp().edit().remove("login").remove("name").remove("photo").remove("vipId").remove("time")
                .remove("vip").apply();
    }

    public static boolean isVip() {
        return get("vip");
    }

    /** Only tests call this: nothing in the app makes a user VIP. */
    public static void setVip(boolean vip) {
        put("vip", vip);
    }

    /** Whether the free try has been used. */
    public static boolean getKtl() {
        return get("ktl");
    }

    public static void setKtl() {
        put("ktl", true);
    }

    public static boolean getAgree() {
        return get("agree");
    }

    public static void setAgree(boolean agree) {
        put("agree", agree);
    }

    public static boolean getAd() {
        return get("ad");
    }

    public static void setAd(boolean ad) {
        put("ad", ad);
    }
}
