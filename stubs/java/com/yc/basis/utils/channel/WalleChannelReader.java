// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.utils.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WalleChannelReader {
    /** The "CHANNEL" meta-data of the installed package, null when there is none. */
    public static String getChannel(Context c) {
        try {
            Bundle m = c.getPackageManager()
                    .getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return m == null ? null : m.getString("CHANNEL");
        } catch (Exception e) {
            return null;
        }
    }
}
