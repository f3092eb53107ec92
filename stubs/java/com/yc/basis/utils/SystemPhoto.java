// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class SystemPhoto {
    /**
     * Starts the camera (request 1003) writing into a new file of the "image" folder and returns
     * its path.
     */
    public static String goPhotoAlbum(Activity a) {
        File f = new File(File10Util.getBasePath("image"), System.currentTimeMillis() + ".jpg");
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", f))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        a.startActivityForResult(i, 1003);
        return f.getAbsolutePath();
    }

    /** The system picker for one image. */
    public static void startSystemPhoto(Activity a, int code) {
        a.startActivityForResult(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), code);
    }
}
