/*
 * Base for the Robolectric tests. Before each test it points the photoeffects.assets and baidu.aip
 * system properties at servers started on the local machine and empties FileProvider's static root
 * cache. After each test it tears down Glide. Its helpers build and run activities, write
 * solid-colour photos to public Pictures, store a user, and pump the main looper while background
 * threads finish.
 */
package com.kx.photoeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.kx.photoeffects.ui.MainActivity;
import com.yc.basis.entity.User;
import com.yc.basis.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.AssetServer;
import standin.BaiduServer;

/** Runs the app under Robolectric with the stand-in servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServers() throws Exception {
        // Each start() returns the address the app reads from the property. The properties are set
        // before any test builds an activity.
        System.setProperty("photoeffects.assets", AssetServer.start());
        System.setProperty("baidu.aip", BaiduServer.start());
        // FileProvider keeps the roots of the first test's app folders; each test has new ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is reached by reflection and cleared in place.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDownGlide() {
        // Glide is a process-wide singleton. Tearing it down after each test keeps its caches and
        // threads from carrying over into the next test's app.
        Glide.tearDown();
    }

    protected static void idle() {
        // Runs the tasks already queued on the main looper, including results posted there by
        // background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background threads and the main looper run until done holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms sleep followed by an idle. The sleep gives worker threads
        // time to post their results, and the idle delivers them on the main thread.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checking again means a timeout fails here with an assertion error instead of letting the
        // caller go on.
        assertTrue(done.getAsBoolean());
    }

    /** A photo in the device's pictures, where the album picker finds it. */
    protected static String photo(int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The colour is part of the file name, so photos of different colours don't overwrite each
        // other. Repeated calls with the same colour rewrite the same file.
        File file = new File(dir, "photo" + color + ".png");
        // A 120 x 90 solid image. EditorTest's BitmapLoader checks depend on the 120 px width.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixels read back equal color exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    protected static String photo() throws Exception {
        return photo(Color.rgb(200, 60, 40));
    }

    /**
     * Stores a user so that login checks pass. The vip flag is stored separately, and the dialogs
     * branch on it.
     */
    protected static void login(boolean vip) {
        User user = new User();
        user.name = "13800000000";
        user.vipId = "";
        user.photo = "";
        SPUtils.setUser(user);
        SPUtils.setVip(vip);
    }

    protected static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the activity that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes and removes the intent that from started last. A wrong target fails the class-name
        // check before the activity is built and taken through setup().
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
