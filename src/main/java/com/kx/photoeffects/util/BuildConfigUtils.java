/*
 * Reports whether the install channel is "huawei", ignoring case, and whether today's date, read
 * as a yyyyMMdd number, is below BuildConfig.time.
 */
package com.kx.photoeffects.util;

import com.kx.photoeffects.BuildConfig;
import com.kx.photoeffects.MyApp;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.channel.WalleChannelReader;

public class BuildConfigUtils {
    public static boolean isHuaWei() {
        return "huawei".equalsIgnoreCase(WalleChannelReader.getChannel(MyApp.context))
                && isTime();
    }

    /**
     * An eight-digit yyyyMMdd number grows with each later day, so a plain integer comparison
     * orders the dates.
     */
    public static boolean isTime() {
        return DataUtils.StrToInt(DataUtils.timeToData(System.currentTimeMillis(), "yyyyMMdd"))
                < BuildConfig.time;
    }
}
