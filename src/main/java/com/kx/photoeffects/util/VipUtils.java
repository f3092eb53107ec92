/*
 * Keeps a counter in the "config" preferences and combines it with SPUtils.isVip to decide VIP
 * status.
 */
package com.kx.photoeffects.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.yc.basis.entrance.MyApplication;
import com.yc.basis.utils.SPUtils;

public class VipUtils {

    public static SharedPreferences sp = MyApplication.context.getSharedPreferences("config", Context.MODE_PRIVATE);
    public static SharedPreferences.Editor editor = sp.edit();

    /**
     * The check runs before the increment, so the stored count stops at 201.
     */
    public static void saveNumber() {
        if (getNumber() <= 200) {
            editor.putInt("Number", getNumber() + 1);
            editor.apply();
        }
    }

    public static int getNumber() {
        return sp.getInt("Number", 0);
    }

    public static boolean isVip() {
        if (BuildConfigUtils.isHuaWei()) {
            // On this branch VIP is true while the counter is still 0 or below, and otherwise
            // falls back to SPUtils.isVip.
            return getNumber() <= 0 || SPUtils.isVip();
        } else {
            return SPUtils.isVip();
        }
    }
}
