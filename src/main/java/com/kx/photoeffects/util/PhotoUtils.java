/*
 * Fetches effect source images, keeping each one cached in a per-folder directory under the
 * "effects" base path. When the cached copy is missing or undecodable, it downloads BASE + folder
 * + "/source/" + name. getPhoto maps a numeric type to one of the folder getters, and getFrame
 * runs four fetches at once and joins their results. Every outcome from fetch is posted to the
 * main looper, so listener callbacks reached through fetch run on the main thread. A download is
 * written to a temporary file, checked, and only then renamed over the cached name.
 */
package com.kx.photoeffects.util;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.http.FileDownloader;
import com.yc.basis.utils.File10Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class PhotoUtils {
    /**
     * The server base comes from the "photoeffects.assets" system property, with a built-in
     * fallback.
     */
    private static final String BASE =
            System.getProperty("photoeffects.assets", "https://assets.example/");
    private static final Handler MAIN =
            new Handler(Looper.getMainLooper());

    private PhotoUtils() {
    }

    /**
     * Types 1 to 5 select frame, paper, wall, scene and poster sources; any other type reports an
     * error at once on the caller's thread, not posted to the main looper.
     */
    public static void getPhoto(int type, String name, final BaseHttpListener listener) {
        switch (type) {
            case 1:
                getFrame(name, listener);
                return;
            case 2:
                getMat(name, listener);
                return;
            case 3:
                getWallSource(name, listener);
                return;
            case 4:
                getSceneSource(name, listener);
                return;
            case 5:
                getPosterSource(name, listener);
                return;
            default:
                listener.error("不支持的特效");
        }
    }

    // Downloads the four edge images of a frame and reports them together
    public static void getFrame(String name, final BaseHttpListener listener) {
        // The order left, up, right, down is also the order of the paths array passed to success.
        String[] sides = {"left", "up", "right", "down"};
        String[] paths = new String[4];
        // The counter reaches zero only after all four sides succeed, and the flag lets exactly
        // one success or the first error reach the listener; later callbacks are ignored.
        AtomicInteger remainingSides = new AtomicInteger(4);
        AtomicBoolean completed = new AtomicBoolean();
        for (int index = 0; index < sides.length; index++) {
            String sideName = name;
            // "gold.png" becomes "gold_left_edge.png" and so on; a name without ".png" is fetched
            // unchanged for all four sides.
            if (name.endsWith(".png")) {
                sideName = name.substring(0, name.length() - 4)
                        + "_" + sides[index] + "_edge.png";
            }
            int sideIndex = index;
            fetch("frameSource", sideName, new BaseHttpListener() {
                @Override
                public void success(Object data) {
                    // Each callback writes only its own slot, so no two callbacks write the same
                    // element.
                    paths[sideIndex] = (String) data;
                    if (remainingSides.decrementAndGet() == 0
                            && completed.compareAndSet(false, true)) {
                        listener.success(paths);
                    }
                }

                @Override
                public void error(String msg) {
                    if (completed.compareAndSet(false, true)) {
                        listener.error(msg);
                    }
                }
            });
        }

    }

    public static void getMat(String name, final BaseHttpListener listener) {
        fetch("paperSource", name, listener);
    }

    public static void getWallSource(String name, final BaseHttpListener listener) {
        fetch("wallSource", name, listener);
    }

    public static void getSceneSource(String name, final BaseHttpListener listener) {
        fetch("sceneSource", name, listener);
    }


    public static void getPosterSource(String name, final BaseHttpListener listener) {
        fetch("posterSource", name, listener);
    }

    /**
     * Only the image header is decoded, so a truncated or non-image file fails without allocating
     * pixels.
     */
    private static boolean valid(File file) {
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    private static void fetch(String folder, String name,
                              final BaseHttpListener listener) {
        final File directory =
                new File(File10Util.getBasePath("effects"), folder);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            MAIN.post(() -> listener.error("无法保存素材，请检查设备空间"));
            return;
        }
        final File target = new File(directory, name);
        // A valid cached file is returned without any network request.
        if (valid(target)) {
            MAIN.post(() -> listener.success(target.getAbsolutePath()));
            return;
        }
        FileDownloader.downLoadImage(BASE + folder + "/source/" + name,
                new FileDownloader.StreamCallback() {
                    @Override
                    public void onResponse(InputStream stream) {
                        File temporary = null;
                        try {
                            // The temporary file is created in the target directory, so the rename
                            // only moves it within that directory.
                            temporary = File.createTempFile("download-", ".part",
                                    directory);
                            try (InputStream input = stream;
                                 FileOutputStream output =
                                         new FileOutputStream(temporary)) {
                                byte[] buffer = new byte[8192];
                                int read;
                                while ((read = input.read(buffer)) != -1) {
                                    output.write(buffer, 0, read);
                                }
                            }
                            // Write to a temporary file first so a broken download never replaces the target
                            if (!valid(temporary)
                                    || !temporary.renameTo(target)) {
                                // Throwing sends both an undecodable download and a failed rename
                                // into the catch below, which removes the temporary file.
                                throw new IOException("Invalid download");
                            }
                            MAIN.post(() -> listener.success(target.getAbsolutePath()));
                        } catch (Exception error) {
                            if (temporary != null) {
                                temporary.delete();
                            }
                            // The stream is closed here too, for when the temporary file
                            // could not be made.
                            try {
                                stream.close();
                            } catch (IOException ignored) {
                            }
                            MAIN.post(() -> listener.error("素材下载失败，请重试"));
                        }
                    }

                    @Override
                    public void onErr(String msg) {
                        // The server's message is discarded and the same fixed text is reported as
                        // for a broken download.
                        MAIN.post(() -> listener.error("素材下载失败，请重试"));
                    }
                });
    }
}
