/*
 * End-to-end tests of the AI photo features, driven through real activities under Robolectric.
 * Each test starts from MainActivity or builds a screen directly, follows the intents each screen
 * starts with next() from AppTestBase, and checks dialogs, toasts, saved files and decoded pixels.
 * The Baidu address is read from the baidu.aip system property, so one test sets it to a closed
 * port to force the failure path and then restores it to reach the success path. works() counts
 * files in the imageWorks folder to show how many results were saved. answer() turns a callback
 * listener into a plain string, so the Baidu and HttpData calls can be checked outside any
 * activity.
 */
package com.kx.photoeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kx.photoeffects.HttpBaiDu.BaiDuUtils;
import com.kx.photoeffects.dialog.LoginDialog;
import com.kx.photoeffects.http.response.HttpData;
import com.kx.photoeffects.ui.GeneratePhotoActivity;
import com.kx.photoeffects.ui.MainActivity;
import com.kx.photoeffects.ui.MakingPreviewActivity;
import com.kx.photoeffects.ui.PhotoColoringActivity;
import com.kx.photoeffects.ui.ShareActivity;
import com.kx.photoeffects.util.VipUtils;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.PermissionUtils;
import com.yc.basis.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

public class AiTest extends AppTestBase {
    /**
     * Expected colour at pixel (5, 5) of a processed result. It differs from the default input
     * colour, Color.rgb(200, 60, 40), only in blue (20 against 40), so a match shows the result is
     * the processed image and not a copy of the input.
     */
    private static final int TINT = Color.rgb(200, 60, 20);

    /**
     * performClick runs the click listener at once on the calling thread. Work that the listener
     * posts to the looper or hands to another thread has not run yet, so callers wait or idle
     * afterwards.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Counts the entries in the saved-works folder. Tests compare it with 0 or 1 to show whether a
     * result was written and that a repeated save or share added no second file.
     */
    private static int works() {
        return new File(File10Util.getBasePath("imageWorks")).list().length;
    }

    /** The answer of a call: "ok" or the error message. */
    private static String answer(Consumer<BaseHttpListener> call) throws Exception {
        // A one-slot array lets the anonymous listener hand back a value that the enclosing code
        // can read, since a lambda can't reassign a local variable.
        String[] got = {null};
        call.accept(new BaseHttpListener() {
            public void success(Object o) {
                got[0] = "ok";
            }

            public void error(String msg) {
                got[0] = msg;
            }
        });
        // Polls until either callback has stored something. If neither fires within waitFor's
        // limit, the assertion inside waitFor fails the test.
        waitFor(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void colouringPickLoginVipErrorThenShare() throws Exception {
        // The photo is written before launch so that the album picker lists it as item 0.
        String path = photo();
        MainActivity main = launch();
        // Read permission is granted up front, so the tap opens the picker at once instead of
        // asking for permission.
        shadowOf(main.getApplication()).grantPermissions(PermissionUtils.mediaReadPermissions());
        tap(main, R.id.iv_one_tpss);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, pick).setup().get();
        ((GridView) select.findViewById(R.id.basis_select_gv)).performItemClick(null, 0, 0);
        // Hands the picker's result back to MainActivity as if the picker had finished.
        // MainActivity then starts the colouring screen with the chosen path.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        PhotoColoringActivity c = next(main, PhotoColoringActivity.class);
        assertEquals(path, c.getIntent().getStringExtra("path"));
        assertTrue(((ImageView) c.findViewById(R.id.iv_photo_coloring_icon)).getDrawable() instanceof BitmapDrawable);

        // With no user stored, the OK button shows the login dialog and does not process the
        // photo.
        tap(c, R.id.tv_photo_coloring_ok);
        assertTrue(getLatestDialog() instanceof LoginDialog);
        // A logged-in user without VIP gets a different dialog. The text of its OK button is
        // checked below.
        login(false);
        tap(c, R.id.tv_photo_coloring_ok);
        Dialog vip = getLatestDialog();
        assertFalse(vip instanceof LoginDialog);
        assertEquals("开通VIP", ((TextView) vip.findViewById(R.id.basis_dialog_ok)).getText().toString());

        login(true);
        String aip = System.getProperty("baidu.aip");
        System.setProperty("baidu.aip", "http://127.0.0.1:1/");
        // Clearing here makes the check below see only activities started after this tap.
        shadowOf(c).clearNextStartedActivities();
        tap(c, R.id.tv_photo_coloring_ok);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片处理失败，请重试", ShadowToast.getTextOfLatestToast());
        // After the failure nothing is started and the screen stays open, so the user can tap
        // again.
        assertNull(shadowOf(c).getNextStartedActivity());
        assertFalse(c.isFinishing());

        // With the address restored, the same tap succeeds. The result is written to imageWorks,
        // ShareActivity opens with its path, and the colouring screen finishes.
        System.setProperty("baidu.aip", aip);
        tap(c, R.id.tv_photo_coloring_ok);
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        ShareActivity share = next(c, ShareActivity.class);
        String out = share.getIntent().getStringExtra("photo");
        assertEquals(File10Util.getBasePath("imageWorks"), new File(out).getParent());
        assertEquals(1, works());
        // Pixel (5, 5) of the saved file is TINT and not the input colour.
        assertEquals(TINT, BitmapFactory.decodeFile(out).getPixel(5, 5));
        // The usage counter was incremented once over the failed run and the successful run
        // together.
        assertEquals(1, VipUtils.getNumber());
        assertTrue(c.isFinishing());
    }

    @Test
    public void avatarFreeTryOnceSaveShareBack() throws Exception {
        String path = photo();
        MainActivity main = launch();
        // The avatar button asks for the camera permission first. The grant is simulated by
        // calling onRequestPermissionsResult with the request code the activity used.
        tap(main, R.id.iv_one_dmrx);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{0});
        GeneratePhotoActivity g = next(main, GeneratePhotoActivity.class);

        // A logged-in user without VIP is offered a free trial on the dialog's cancel button.
        login(false);
        tap(g, R.id.iv_generate_xc);
        TextView cancel = getLatestDialog().findViewById(R.id.basis_dialog_cancel);
        assertEquals("免费试用", cancel.getText().toString());
        cancel.performClick();
        Intent pick = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The trial flag is still false while the picker is open. It is true by the time the
        // preview starts, as checked below.
        assertFalse(SPUtils.getKtl());
        shadowOf(g).clearNextStartedActivities();
        // The pick result carries a file URI of the test photo, as a gallery app would return it.
        shadowOf(g).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        waitFor(() -> shadowOf(g).peekNextStartedActivity() != null);
        assertTrue(SPUtils.getKtl() && g.isFinishing());
        MakingPreviewActivity m = next(g, MakingPreviewActivity.class);
        ImageView iv = m.findViewById(R.id.iv_making_photo);
        // The preview loads its bitmap off the main thread, so the test waits for it before
        // reading the pixel.
        waitFor(() -> iv.getDrawable() instanceof BitmapDrawable);
        assertEquals(TINT, ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(5, 5));

        // Back on an unsaved result asks first. Pressing OK in that dialog leaves the screen open.
        m.onBackPressed();
        Dialog ask = getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.basis_dialog_ok).performClick();
        assertFalse(m.isFinishing());
        // Saving twice still leaves one file, so a repeated save writes no duplicate.
        tap(m, R.id.tv_making_save);
        tap(m, R.id.tv_making_save);
        assertEquals(1, works());
        String saved = new File(File10Util.getBasePath("imageWorks")).listFiles()[0].getName();
        // Sharing reuses the saved file and writes no new one. Its stream URI ends with that
        // file's name.
        tap(m, R.id.iv_making_fx);
        assertEquals(1, works());
        // The chooser is started through the application context, so it is read from the
        // application's shadow and not the activity's.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(saved));
        // Once the result is saved, back finishes the screen without asking.
        m.onBackPressed();
        assertTrue(m.isFinishing());

        // The free trial has now been used, so the cancel button declines and starts nothing.
        // After VIP is set, the tap goes straight to the picker with request code 1002.
        GeneratePhotoActivity g2 = Robolectric.buildActivity(GeneratePhotoActivity.class).setup().get();
        tap(g2, R.id.iv_generate_xc);
        cancel = getLatestDialog().findViewById(R.id.basis_dialog_cancel);
        assertEquals("暂不开通", cancel.getText().toString());
        shadowOf(g2).clearNextStartedActivities();
        cancel.performClick();
        assertNull(shadowOf(g2).peekNextStartedActivity());
        SPUtils.setVip(true);
        tap(g2, R.id.iv_generate_xc);
        assertEquals(1002, shadowOf(g2).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void unsavedAvatarDroppedOnBack() throws Exception {
        // Opens the preview directly with a photo path, skipping the AI step.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MakingPreviewActivity.class).putExtra("path", photo());
        MakingPreviewActivity m = Robolectric.buildActivity(MakingPreviewActivity.class, open).setup().get();
        waitFor(() -> ((ImageView) m.findViewById(R.id.iv_making_photo)).getDrawable() != null);
        tap(m, R.id.ll_title_back);
        // Cancel in the back dialog discards the result: the screen finishes and nothing is
        // written to imageWorks.
        getLatestDialog().findViewById(R.id.basis_dialog_cancel).performClick();
        assertTrue(m.isFinishing());
        assertEquals(0, works());
    }

    @Test
    public void baiduErrorsAndLoggedOutRefusal() throws Exception {
        // A three-byte file that is not a valid image, placed in the app's image folder.
        File bad = new File(File10Util.getBasePath("image"), "bad.png");
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        // The avatar call reports the error text asserted here for bad image bytes. The general
        // image call on a path that doesn't exist reports the same failure text as the colouring
        // screen's toast.
        assertEquals("image format error", answer(l -> BaiDuUtils.getTouXiang(bad.getPath(), l)));
        assertEquals("图片处理失败，请重试", answer(l -> BaiDuUtils.getImage(bad.getPath() + "x", l)));
        // isOk refuses with its message while no user is stored and succeeds once one is.
        assertEquals("请先登录", answer(HttpData::isOk));
        login(false);
        assertEquals("ok", answer(HttpData::isOk));
    }
}
