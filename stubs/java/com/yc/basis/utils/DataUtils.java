// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static int StrToInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String timeToData(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    public static String getYuan() {
        return "¥";
    }
}
