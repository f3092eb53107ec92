// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.share;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.yc.basis.entrance.MyApplication;

import java.io.File;

public class SystemShareUtils {
    /** The system share sheet for an image file, through the app's FileProvider. */
    public static void shareFile(String path) {
        Context c = MyApplication.context;
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", new File(path)))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        c.startActivity(Intent.createChooser(send, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
