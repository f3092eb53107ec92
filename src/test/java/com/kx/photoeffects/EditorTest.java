/*
 * Tests of the photo editor screen. edit() walks from a home category button through the photo
 * dialog and the album picker into EditPhotoActivity, and checks that the type tab selected
 * matches the category. The tests then tap rows of the effect list (LIST) and the type tabs
 * (TYPES) through RecyclerView view holders. They check what PhotoView, its icon, overlays and
 * alpha show, and what saving and sharing write and start. downloadAndLoadingRules calls
 * PhotoUtils and BitmapLoader directly, using the local asset address set up in AppTestBase.
 */
package com.kx.photoeffects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.kx.photoeffects.adapter.TypeAdapter;
import com.kx.photoeffects.dialog.LoginDialog;
import com.kx.photoeffects.dialog.PhotoDialog;
import com.kx.photoeffects.ui.EditPhotoActivity;
import com.kx.photoeffects.ui.MainActivity;
import com.kx.photoeffects.ui.ShareActivity;
import com.kx.photoeffects.ui.VipActivity;
import com.kx.photoeffects.util.BitmapLoader;
import com.kx.photoeffects.util.ColorMatrixUtils;
import com.kx.photoeffects.util.PhotoUtils;
import com.kx.photoeffects.widget.EditView;
import com.kx.photoeffects.widget.PhotoView;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.ui.SelectPhotoActivity;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.PermissionUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class EditorTest extends AppTestBase {
    /**
     * Home buttons in order. The array index is the category the editor receives and is expected
     * as TypeAdapter.index.
     */
    private static final int[] CATEGORY = {R.id.tv_one_dp, R.id.tv_one_bk, R.id.tv_one_kz,
            R.id.tv_one_qt, R.id.tv_one_cj, R.id.tv_one_lj};
    private static final int LIST = R.id.rlv_edit_photo_lj, TYPES = R.id.rlv_edit_photo_type;

    /** Launcher, category button, 从相册选择, the picker's pick, then the editor. */
    private static EditPhotoActivity edit(int category) throws Exception {
        String path = photo();
        MainActivity main = launch();
        shadowOf(main.getApplication()).grantPermissions(PermissionUtils.mediaReadPermissions());
        main.findViewById(CATEGORY[category]).performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        assertTrue(photo instanceof PhotoDialog);
        // The album button in the photo dialog starts the picker, because read permission was
        // granted above.
        photo.findViewById(R.id.tv_photo_xc).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, pick).setup().get();
        ((GridView) select.findViewById(R.id.basis_select_gv)).performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // After the pick, MainActivity starts the editor with the chosen path.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(path, open.getStringExtra("path"));
        return editor(open, category);
    }

    private static EditPhotoActivity editor(Intent open, int category) throws Exception {
        assertEquals(EditPhotoActivity.class.getName(), open.getComponent().getClassName());
        EditPhotoActivity a = Robolectric.buildActivity(EditPhotoActivity.class, open).setup().get();
        // The type adapter's selected index must equal the category the editor was opened with.
        assertEquals(category, ((TypeAdapter) ((RecyclerView) a.findViewById(TYPES)).getAdapter()).index);
        ImageView icon = a.findViewById(R.id.iv_photo_view_icon);
        // The photo loads off the main thread, so the test waits until the icon has a drawable.
        waitFor(() -> icon.getDrawable() != null);
        return a;
    }

    private static View item(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        // Scrolling and then idling lays the row out so that its view holder exists.
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(Activity a, int list, int position) {
        item(a, list, position).performClick();
        // The idle lets main-thread work posted by the click run before the caller asserts.
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        // A single-pointer event at coordinates local to the view, delivered straight to the
        // view's touch handling.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static Bitmap bitmap(ImageView v) {
        // Returns null when there is no drawable or when it is not a bitmap, so callers can wait
        // on a result that is not null.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    private static float[] matrix(ImageView v) {
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) v.getColorFilter()).getColorMatrix(m);
        return m.getArray();
    }

    @Test
    public void homeCategoryOpensEditorFromAlbumAndCamera() throws Exception {
        // Category 2 is reached through the album path.
        edit(2);

        MainActivity main = launch();
        main.findViewById(R.id.tv_one_lj).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_pz).performClick();
        // The camera permission is asked for first (1003); the camera starts once it is granted
        assertEquals(1003, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(1003, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // RESULT_OK with no data: the activity opens the editor with its own output path. A photo
        // is then copied to that path so the editor has an image to load.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent open = shadowOf(main).getNextStartedActivity();
        Files.copy(Paths.get(photo()), Paths.get(open.getStringExtra("path")));
        // The last home button maps to category 5.
        editor(open, 5);
    }

    @Test
    public void downloadedEffectsApplyRemoveAskAndFail() throws Exception {
        EditPhotoActivity a = edit(1);
        PhotoView pv = a.findViewById(R.id.photo_view);
        ImageView icon = a.findViewById(R.id.iv_photo_view_icon), poster = (ImageView) pv.getChildAt(1);
        View left = a.findViewById(R.id.iv_photo_view_left);
        // Item 2 of the first tab shows the left edge view once its download finishes. Item 0
        // removes it.
        tap(a, LIST, 2);
        waitFor(left::isShown);
        tap(a, LIST, 0);
        assertFalse(left.isShown());

        // Item 3 needs VIP. When logged out it shows login; for a user without VIP, OK in the
        // dialog opens VipActivity.
        tap(a, LIST, 3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        login(false);
        tap(a, LIST, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.basis_dialog_ok).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Effects stack across tabs. The frame from tab 1 stays while tab 2's item sets the icon
        // background.
        tap(a, LIST, 1);
        waitFor(left::isShown);
        tap(a, TYPES, 2);
        tap(a, LIST, 1);
        waitFor(() -> icon.getBackground() != null);
        // The scene cache folder can't be made: the download fails
        assertTrue(new File(File10Util.getBasePath("effects"), "sceneSource").createNewFile());
        tap(a, TYPES, 4);
        tap(a, LIST, 1);
        waitFor(() -> "下载图片失败".equals(ShadowToast.getTextOfLatestToast()));
        // The earlier frame and icon background survive the failed download, and no wall bitmap is
        // set.
        assertTrue(left.isShown());
        assertNotNull(icon.getBackground());
        assertFalse(pv.getBackground() instanceof BitmapDrawable);

        tap(a, TYPES, 3);
        tap(a, LIST, 1);
        // Item 1 of tab 3 sets a bitmap background on the PhotoView.
        waitFor(() -> pv.getBackground() instanceof BitmapDrawable);
        // A mat put on over the wall keeps the wall in the saved picture
        tap(a, TYPES, 2);
        Drawable mat = icon.getBackground();
        tap(a, LIST, 2);
        waitFor(() -> icon.getBackground() != mat);
        // The screenshot is as wide as the PhotoView itself.
        assertEquals(pv.getWidth(), pv.getScreenshot().getWidth());
        tap(a, TYPES, 3);
        tap(a, LIST, 0);
        // Item 0 of tab 3 removes the wall bitmap.
        assertFalse(pv.getBackground() instanceof BitmapDrawable);
        tap(a, TYPES, 0);
        tap(a, LIST, 1);
        // Item 1 of tab 0 puts a bitmap in the poster child and clears both the frame and the icon
        // background. Item 0 of the same tab removes the poster bitmap.
        waitFor(() -> bitmap(poster) != null);
        assertFalse(left.isShown());
        assertNull(icon.getBackground());
        tap(a, LIST, 0);
        assertNull(bitmap(poster));
    }

    @Test
    public void filtersShowThePhotoThroughEachMatrixAndApplyIt() throws Exception {
        EditPhotoActivity a = edit(5);
        // One row without a filter plus 13 filters. Row n uses ColorMatrixUtils.color entry n - 1,
        // for example row 1 uses entry 0.
        assertEquals(14, ((RecyclerView) a.findViewById(LIST)).getAdapter().getItemCount());
        ImageView icon = a.findViewById(R.id.iv_photo_view_icon);
        for (int n = 1; n < 14; n++) {
            ImageView shown = item(a, LIST, n).findViewById(R.id.iv_item_icon);
            assertArrayEquals(ColorMatrixUtils.color.get(n - 1), matrix(shown), 0);
            // The photo cropped to the view, not the 48 px error image
            waitFor(() -> bitmap(shown) != null && bitmap(shown).getWidth() == shown.getWidth());
            // Applying a row puts the same matrix on the main icon.
            tap(a, LIST, n);
            assertArrayEquals(ColorMatrixUtils.color.get(n - 1), matrix(icon), 0);
        }
        tap(a, LIST, 0);
        // Row 0 clears the filter.
        assertNull(icon.getColorFilter());
    }

    @Test
    public void stickersAndTextAddOverlaysAndSliderSetsAlpha() throws Exception {
        EditPhotoActivity a = edit(0);
        PhotoView pv = a.findViewById(R.id.photo_view);
        // Tab 6 lists stickers. Item 0 adds an EditView as the third child, after the photo view's
        // own two children.
        tap(a, TYPES, 6);
        tap(a, LIST, 0);
        assertEquals(3, pv.getChildCount());
        EditView sticker = (EditView) pv.getChildAt(2);
        // The delete button detaches the sticker from the PhotoView.
        sticker.findViewById(R.id.edit_delete).performClick();
        assertNull(sticker.getParent());
        tap(a, LIST, 1);
        // The box is resized and dragged within the photo view, which sits below the title bar
        EditView box = (EditView) pv.getChildAt(2);
        idle();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) box.getLayoutParams();
        // w and h are the last pixel inside the box. grow is the gap from the box's bottom
        // (topMargin plus height) to the photo view's bottom. For example, a box spanning 100 to
        // 400 under a view bottom of 600 gives grow 200.
        int w = box.getWidth() - 1, h = box.getHeight() - 1, grow = pv.getBottom() - lp.topMargin - lp.height;
        assertTrue(pv.getTop() > 0 && grow > 0);
        // Dragging the bottom-right corner down by grow adds exactly grow to the height, so the
        // box ends at the photo view's bottom.
        touch(box, MotionEvent.ACTION_DOWN, w, h);
        touch(box, MotionEvent.ACTION_MOVE, w, h + grow);
        touch(box, MotionEvent.ACTION_UP, w, h + grow);
        assertEquals(h + 1 + grow, lp.height);
        // Dragging from the middle moves the box. Far moves are clamped so that the top stays at
        // or below pv.getTop() and the bottom stays at or above pv.getBottom().
        touch(box, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(box, MotionEvent.ACTION_MOVE, w / 2, 10000);
        assertEquals(pv.getBottom() - lp.height, lp.topMargin);
        touch(box, MotionEvent.ACTION_MOVE, w / 2, -10000);
        assertEquals(pv.getTop(), lp.topMargin);
        // Tab 7 adds a text box whose first child is an EditText. The earlier box has none.
        tap(a, TYPES, 7);
        assertEquals(4, pv.getChildCount());
        assertFalse(((ViewGroup) pv.getChildAt(2)).getChildAt(0) instanceof EditText);
        assertTrue(((ViewGroup) pv.getChildAt(3)).getChildAt(0) instanceof EditText);

        ((SeekBar) a.findViewById(R.id.sb_edit_photo_tmd)).setProgress(40);
        // Progress 40 gives alpha 0.4 on fl_photo_view.
        assertEquals(0.4f, a.findViewById(R.id.fl_photo_view).getAlpha(), 0.001f);
    }

    @Test
    public void saveOpensShareAndBackAsksBeforeDiscarding() throws Exception {
        EditPhotoActivity a = edit(0);
        // The album entry's bytes, to compare with the works file
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        // Registering a stream for the first MediaStore image URI captures what the save writes to
        // the album.
        shadowOf(a.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), album);
        a.findViewById(R.id.tv_title_right).performClick();
        // Saving runs off the main thread. The editor finishes once it has started ShareActivity.
        waitFor(a::isFinishing);
        ShareActivity share = next(a, ShareActivity.class);
        File saved = new File(share.getIntent().getStringExtra("photo"));
        assertEquals(File10Util.getBasePath("imageWorks"), saved.getParent());
        assertTrue(saved.length() > 0);
        // The album copy and the works file hold identical bytes.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), album.toByteArray());

        share.findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // After the file is deleted, share shows a toast and starts no chooser.
        assertTrue(saved.delete());
        share.findViewById(R.id.tv_share).performClick();
        assertEquals("图片不存在，请重新保存", ShadowToast.getTextOfLatestToast());

        // A new editor from the same intent. Back asks first, and OK in that dialog finishes the
        // screen.
        EditPhotoActivity b = editor(a.getIntent(), 0);
        b.findViewById(R.id.ll_title_back).performClick();
        assertFalse(b.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.basis_dialog_ok).performClick();
        assertTrue(b.isFinishing());
    }

    /**
     * Records the success value and every error message, so tests can count repeated error calls.
     */
    static class Answer implements BaseHttpListener {
        Object data;
        final List<String> errors = new ArrayList<>();

        @Override
        public void success(Object data) {
            this.data = data;
        }

        @Override
        public void error(String msg) {
            errors.add(msg);
        }
    }

    @Test
    public void downloadAndLoadingRules() throws Exception {
        Answer unknown = new Answer();
        // Type 9 reports exactly one error.
        PhotoUtils.getPhoto(9, "p1.png", unknown);
        assertEquals(1, unknown.errors.size());

        Answer frame = new Answer();
        PhotoUtils.getPhoto(1, "p2.png", frame);
        waitFor(() -> frame.data != null);
        // Type 1 returns four non-empty files in the order left, up, right, down, each named like
        // p2_left_edge.png.
        String[] sides = {"left", "up", "right", "down"}, paths = (String[]) frame.data;
        for (int i = 0; i < 4; i++) {
            assertTrue(paths[i].endsWith("/p2_" + sides[i] + "_edge.png") && new File(paths[i]).length() > 0);
        }
        // A frame the server lacks: cached sides are used; else four failed sides report once
        String photo = photo();
        // Copies of a photo are written as the four cached sides of frame x.
        File frames = new File(File10Util.getBasePath("effects"), "frameSource"), down = new File(frames, "x_down_edge.png");
        for (String side : sides) {
            Files.copy(Paths.get(photo), new File(frames, "x_" + side + "_edge.png").toPath());
        }
        Answer cached = new Answer();
        PhotoUtils.getFrame("x.png", cached);
        waitFor(() -> cached.data != null);
        // Index 3 is the cached down side.
        assertEquals(down.getPath(), ((String[]) cached.data)[3]);
        Answer broken = new Answer();
        PhotoUtils.getFrame("y.png", broken);
        waitFor(() -> !broken.errors.isEmpty());
        // The pause and idle give any further callbacks time to arrive. This shows the error is
        // reported once and no success follows it.
        Thread.sleep(200);
        idle();
        assertEquals(1, broken.errors.size());
        assertNull(broken.data);

        // With a limit of 50 the 120 px wide photo comes back 30 wide, a quarter. With a limit of
        // 120 it keeps its width.
        assertEquals(30, BitmapLoader.load(photo, 50).getWidth());
        assertEquals(120, BitmapLoader.load(photo, 120).getWidth());
        // A missing path and an empty path both throw IOException.
        assertThrows(IOException.class, () -> BitmapLoader.load(photo + "x", 100));
        assertThrows(IOException.class, () -> BitmapLoader.load("", 100));
    }

    @Test
    public void effectListsMarkVipItems() throws Exception {
        EditPhotoActivity a = edit(0);
        // One string per tab and one letter per row, V where the VIP badge shows and F where it
        // doesn't. The loop steps from 4 to 6, so the empty entry for tab 5 is never used.
        String[] want = {"FFVVV", "FFFVV", "FFFVV", "FFFVV", "FFFVV", "", "FFFF"};
        for (int type = 0; type < 7; type += type == 4 ? 2 : 1) {
            tap(a, TYPES, type);
            StringBuilder got = new StringBuilder();
            for (int i = 0; i < ((RecyclerView) a.findViewById(LIST)).getAdapter().getItemCount(); i++) {
                got.append(item(a, LIST, i).findViewById(R.id.tv_item_vip).isShown() ? "V" : "F");
            }
            assertEquals(want[type], got.toString());
        }
    }
}
