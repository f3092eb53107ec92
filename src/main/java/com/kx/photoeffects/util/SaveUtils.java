/*
 * Saves a bitmap as a PNG in an app cache directory, then inserts a MediaStore image entry and
 * copies the cached bytes into it. On Android Q and later the entry goes under a Pictures
 * subfolder through RELATIVE_PATH. Below Q it is placed through an absolute DATA path in the
 * public Pictures directory. On success the cache file path is returned. On any failure the album
 * entry and cache file are removed, a toast is shown and an empty string is returned. Callers can
 * check canSaveToAlbum first below Q.
 */
package com.kx.photoeffects.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.kx.photoeffects.MyApp;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.PermissionUtils;
import com.yc.basis.utils.Toaster;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public final class SaveUtils {

    private SaveUtils() {}

    /**
     * On Q and later this returns true with no check; below Q the result comes from
     * PermissionUtils.isPermission for write storage, with requestCode passed through.
     */
    public static boolean canSaveToAlbum(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return PermissionUtils.isPermission(activity, "保存图片到相册需要写入存储权限",
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            Toaster.toast("图片尚未生成，请稍后再试");
            return "";
        }
        // Millisecond timestamp, a dash and the first 8 characters of a random UUID, so two saves
        // in the same millisecond still get distinct names; the same name serves as cache file and
        // album display name.
        String displayName = System.currentTimeMillis() + "-"
                + UUID.randomUUID().toString().substring(0, 8) + ".png";
        File cacheFile = new File(File10Util.getBasePath("imageWorks"), displayName);
        ContentResolver resolver = MyApp.context.getContentResolver();
        Uri albumUri = null;
        try {
            try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                // A false result from compress is turned into an IOException so the shared cleanup
                // path below runs.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Encode failed");
                }
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Keep the entry hidden until the bytes are fully written
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/图片特效");
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            } else {
                File albumDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "图片特效");
                if (!albumDir.isDirectory() && !albumDir.mkdirs()) {
                    throw new IOException("No album directory");
                }
                values.put(MediaStore.MediaColumns.DATA, new File(albumDir, displayName).getAbsolutePath());
            }

            // A null result from insert is treated as a failure.
            albumUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (albumUri == null) {
                throw new IOException("No album entry");
            }
            try (FileInputStream in = new FileInputStream(cacheFile);
                 OutputStream out = resolver.openOutputStream(albumUri)) {
                // openOutputStream can yield null, which is also treated as a failure.
                if (out == null) {
                    throw new IOException("No output stream");
                }
                // Copies the cached PNG into the album entry in 8 KB chunks.
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues publishedValues = new ContentValues();
                // Clearing the pending flag makes the finished entry visible to other apps.
                publishedValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(albumUri, publishedValues, null, null);
            }
            // The returned path is the cache copy, not the album URI, and the cache file is kept
            // on success.
            return cacheFile.getAbsolutePath();
        } catch (Exception ignored) {
        }
        // Any exception above lands here, so a partly written album entry is deleted rather than
        // left empty.
        if (albumUri != null) {
            try {
                resolver.delete(albumUri, null, null);
            } catch (Exception ignored) {
            }
        }
        cacheFile.delete();
        Toaster.toast("保存失败，请检查相册权限和设备空间");
        return "";
    }
}
