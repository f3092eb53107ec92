// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yc.basis.entrance.MyApplication;
import com.yc.basis.http.BaseDownloadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class File10Util {
    /** An app folder that exists, under the app's external files folder (or its files folder). */
    public static String getBasePath(String folder) {
        Context c = MyApplication.context;
        File base = c.getExternalFilesDir(null);
        File dir = new File(base != null ? base : c.getFilesDir(), folder);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Copies the stream into folder/name off the main thread; answers on the main thread. */
    public static void saveFile(String folder, String name, InputStream in, BaseDownloadCallBack cb) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File f = new File(getBasePath(folder), name);
            try (InputStream input = in; OutputStream out = new FileOutputStream(f)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = input.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                f.delete();
                main.post(cb::failed);
                return;
            }
            main.post(() -> cb.success(f.getAbsolutePath()));
        }).start();
    }
}
