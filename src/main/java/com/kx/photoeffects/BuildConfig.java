package com.kx.photoeffects;

public final class BuildConfig {
    /**
     * The build's cutoff as yyyyMMdd. The huawei channel's free trial is open only before it.
     */
    public static final int time = 20200101;
}
