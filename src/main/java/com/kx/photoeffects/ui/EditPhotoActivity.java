/*
 * Lets the user decorate a photo with eight categories of effects and save the result. initView
 * builds the two confirmation dialogs, the category strip, the item strip and the opacity bar.
 * initData fills mapList with one item list per category, selects the starting category and sets
 * up item clicks. An item click may first check login and VIP status, then fetches a resource
 * through PhotoUtils and applies it to photoView, or adds a text or sticker overlay. A shared
 * effectRequestId counter makes late callbacks from older requests do nothing, and saving writes a
 * screenshot of photoView on a background thread before opening ShareActivity.
 */
package com.kx.photoeffects.ui;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kx.photoeffects.R;
import com.kx.photoeffects.adapter.IconAdapter;
import com.kx.photoeffects.adapter.TypeAdapter;
import com.kx.photoeffects.dialog.LoginDialog;
import com.kx.photoeffects.entity.IconEntity;
import com.kx.photoeffects.util.BitmapLoader;
import com.kx.photoeffects.util.ColorMatrixUtils;
import com.kx.photoeffects.util.PhotoUtils;
import com.kx.photoeffects.util.SaveUtils;
import com.kx.photoeffects.widget.EditView;
import com.kx.photoeffects.widget.PhotoView;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yc.basis.widget.CenterLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditPhotoActivity extends BasisBaseActivity {

    private PhotoView photoView;
    /**
     * typeList holds the eight category tabs. mData is the list IconAdapter draws from;
     * setPosition refills it in place rather than replacing it, so the adapter always sees the
     * current category.
     */
    private List<IconEntity> typeList = new ArrayList<>(), mData = new ArrayList<>();
    /**
     * Keyed by category index 0 to 6. Index 7 (text) never gets an entry, because its tab adds a
     * text overlay instead of showing a list.
     */
    private Map<Integer, List<IconEntity>> mapList = new HashMap<>();
    private TypeAdapter typeAdapter;
    private RecyclerView typeRlv, rlv;
    /**
     * Read from the intent extra "path". It is also stored as the photo of every filter item.
     */
    private String photoPath;
    private IconAdapter adapter;//下方列表适配器
    private AssetManager assetManager;
    private SeekBar bar;
    /**
     * Text and sticker overlays currently added to photoView. Each overlay's remove callback takes
     * it out of this list.
     */
    private List<EditView> editViews = new ArrayList<>();
    /**
     * Incremented on every tab switch and on every item click that passes the VIP check. A
     * callback compares the value it captured with this field, so any later click or tab change
     * turns it into a no-op.
     */
    private int effectRequestId;//effect请求id 只有一个有效
    /**
     * dialogVip asks non-VIP users to open VipActivity. dialog confirms leaving the screen when
     * back is pressed.
     */
    private CommonDialog dialogVip, dialog;
    private CenterLayoutManager centerLayoutManager;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_photo);
        // FLAG_SECURE stops the system from taking screenshots of this window and hides its
        // content in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        dialogVip = new CommonDialog(this);
        dialogVip.setDesc("开通vip解锁所有功能和资源哦！么么哒~");
        dialogVip.setOk("开通VIP");
        dialogVip.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object o) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }
        });


        dialog = new CommonDialog(this);
        dialog.setDesc("确认放弃本次编辑么?");
        dialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object o) {
                finish();
            }
        });


        photoView = findViewById(R.id.photo_view);
        // Each time photoView reports success, the keyboard is hidden and every overlay leaves its
        // edit state. The error callback is left empty.
        photoView.setListener(new BaseHttpListener() {
            @Override
            public void success(Object o) {
                hideInput();
                clearPhotoEdit();
            }

            @Override
            public void error(String error) {

            }
        });

        //获取图片
        photoPath = getIntent().getStringExtra("path");

        rlv = findViewById(R.id.rlv_edit_photo_lj);
        rlv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        adapter = new IconAdapter(this, mData);
        rlv.setAdapter(adapter);
        assetManager = getAssets();

        typeRlv = findViewById(R.id.rlv_edit_photo_type);
        centerLayoutManager = new CenterLayoutManager(this, RecyclerView.HORIZONTAL, false);
        typeRlv.setLayoutManager(centerLayoutManager);
        typeList.add(new IconEntity("大片", R.drawable.studio_photo_muted, R.drawable.studio_photo));
        typeList.add(new IconEntity("边框", R.drawable.studio_frame_muted, R.drawable.studio_frame));
        typeList.add(new IconEntity("卡纸", R.drawable.studio_layers_muted, R.drawable.studio_layers));
        typeList.add(new IconEntity("墙体", R.drawable.studio_wall_muted, R.drawable.studio_wall));
        typeList.add(new IconEntity("场景", R.drawable.studio_scene_muted, R.drawable.studio_scene));
        typeList.add(new IconEntity("滤镜", R.drawable.studio_filter_muted, R.drawable.studio_filter));
        typeList.add(new IconEntity("贴纸", R.drawable.studio_sticker_muted, R.drawable.studio_sticker));
        typeList.add(new IconEntity("文字", R.drawable.studio_text_muted, R.drawable.studio_text));
        typeAdapter = new TypeAdapter(this, typeList);
        typeRlv.setAdapter(typeAdapter);
        // Overlay edit state is always cleared first. The last tab (text) never switches the list;
        // each tap adds a new text overlay. Tapping the tab that is already selected changes
        // nothing else, which keeps the current list and its highlight.
        typeAdapter.setRecyclerOnIntemClickListener((view, position) -> {
            clearPhotoEdit();
            if (position == typeList.size() - 1)
                createEditView(1, null);
            else if (position != typeAdapter.index) {
                setPosition(position);
            }
        });


        bar = findViewById(R.id.sb_edit_photo_tmd);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                photoView.setLayoutAlpha(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }


    /**
     * Shows the item list of one category. The id is bumped first so a download started under the
     * previous category cannot apply its result. mapList must already hold an entry for position,
     * so callers may only pass 0 to 6 after initData has filled the map.
     */
    private void setPosition(int position) {
        effectRequestId++;
        typeAdapter.index = position;
        typeAdapter.notifyDataSetChanged();
        centerLayoutManager.smoothScrollToPosition(rlv, new RecyclerView.State(), position);
        mData.clear();
        mData.addAll(mapList.get(position));
        // adapter.type picks the switch branch in the item click handler, and index -1 removes the
        // highlight.
        adapter.type = position;
        rlv.scrollToPosition(0);
        adapter.index = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the item list for one asset-backed category. Every category except stickers (6)
     * starts with a null placeholder at position 0, which the click handler reads as "no effect".
     */
    private void getData(int type, String folder) {
        List<IconEntity> list = new ArrayList<>();
        if (type != 6)
            list.add(null);
        try {
            String[] strings = assetManager.list(folder);
            // Names are sorted in descending string order, so "b.png" comes before "a.png".
            Arrays.sort(strings, Collections.reverseOrder());
            for (int i = 0; i < strings.length; i++) {
                IconEntity entity = new IconEntity();
                entity.name = strings[i];
                entity.photo = "file:///android_asset/" + folder + "/" + strings[i];
                // i counts asset files, not list positions; because of the placeholder, list
                // position = i + 1. Example: walls with five files give free items at positions 1
                // and 2 and VIP items at 3 to 5.
                if (type == 0 && i > 0)
                    //大片 除第一张外设置vip
                    entity.isVip = true;
                else if ((type == 2 || type == 3 || type == 4) && i > 1)
                    //墙体 场景 卡纸 设置vip 前2张免费
                    entity.isVip = true;
                list.add(entity);
            }
            // Each remove(1) moves the current first real item to the end. With five files,
            // [null,A,B,C,D,E] becomes [null,D,E,A,B,C]. The folder must hold at least one file,
            // otherwise remove(1) throws IndexOutOfBoundsException, which the IOException catch
            // does not handle.
            if (type == 1) {
                //边框 重新排序
                list.add(list.remove(1));
                list.add(list.remove(1));
                list.add(list.remove(1));
                // VIP flags are assigned again after the reordering: positions 1 and 2 are free
                // and every later frame is VIP.
                for (int i = 1; i < list.size(); i++) {
                    list.get(i).isVip = i > 2;
                }
            }
            mapList.put(type, list);
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException this category gets no mapList entry.
            MyLog.e("初始化数据错误");
        }
    }

    @Override
    protected void initData() {
        // The filter list is built here, not from assets: a null placeholder followed by one entry
        // for each ColorMatrixUtils.color element, each carrying the source photo path.
        List<IconEntity> filterList = new ArrayList<>();
        filterList.add(null);
        for (int i = 0; i < ColorMatrixUtils.color.size(); i++) {
            IconEntity iconEntity = new IconEntity();
            iconEntity.photo = photoPath;
            filterList.add(iconEntity);
        }
        mapList.put(5, filterList);
        getData(0, "大片");
        getData(1, "边框");
        getData(2, "卡纸");
        getData(3, "墙体");
        getData(4, "场景");
        getData(6, "贴纸");

        // This must come after every list is in mapList. The "position" extra must be between 0
        // and 6.
        setPosition(getIntent().getIntExtra("position", 0));

        adapter.setRecyclerOnIntemClickListener((view, position) -> {
            // Position 0 is never checked. Login is checked before VIP status, and both early
            // returns happen before the id is bumped, so a download that is still running stays
            // valid.
            if (position != 0 && mData.get(position).isVip) {
                if (!SPUtils.isLogin()) {
                    new LoginDialog(this).myShow();
                    return;
                } else if (!SPUtils.isVip()) {
                    dialogVip.myShow();
                    return;
                }
            }
            // Example: item 3 is clicked (id 5), then item 4 is clicked (id 6) before the first
            // download finishes. The first callback sees 5 != 6 and does nothing. The isFinishing
            // check also skips work after the activity starts closing.
            int currentRequestId = ++effectRequestId;
            switch (adapter.type) {
                case 0://大片
                    if (position == 0)
                        photoView.setPoster(null);
                    else {
                        showLoadLayout();
                        PhotoUtils.getPosterSource(mData.get(position).name, new BaseHttpListener() {
                            @Override
                            public void success(Object o) {
                                if (currentRequestId == effectRequestId && !isFinishing()) {
                                    photoView.setPoster(BitmapFactory.decodeFile((String) o));
                                    removeLoadLayout();
                                }
                            }

                            @Override
                            public void error(String error) {
                                if (currentRequestId == effectRequestId && !isFinishing()) {
                                    Toaster.toast("下载图片失败");
                                    removeLoadLayout();
                                }
                            }
                        });
                    }
                    break;
                case 1://边框
                    if (position == 0) {
                        // The return skips the highlight update at the end of the handler, so the
                        // highlighted item stays as it was.
                        photoView.removeBtFrame();
                        return;
                    } else {
                        showLoadLayout();
                        PhotoUtils.getFrame(mData.get(position).name, new BaseHttpListener() {
                            @Override
                            public void success(Object o) {
                                if (currentRequestId == effectRequestId && !isFinishing()) {
                                    String[] urls = (String[]) o;
                                    // The frame callback delivers an array of file paths. Its
                                    // first four entries are decoded in order and passed as four
                                    // bitmaps.
                                    photoView.setBtFrame(BitmapFactory.decodeFile(urls[0]), BitmapFactory.decodeFile(urls[1]), BitmapFactory.decodeFile(urls[2]), BitmapFactory.decodeFile(urls[3]));
                                    removeLoadLayout();
                                }
                            }

                            @Override
                            public void error(String error) {
                                if (currentRequestId == effectRequestId && !isFinishing()) {
                                    Toaster.toast("下载图片失败");
                                    removeLoadLayout();
                                }
                            }
                        });
                    }
                    break;
                case 2://卡纸
                    if (position == 0)
                        photoView.setMat(null);
                    else {
                        showLoadLayout();
                        PhotoUtils.getMat(mData.get(position).name, new BaseHttpListener() {
                            @Override
                            public void success(Object o) {
                                if (currentRequestId == effectRequestId && !isFinishing()) {
                                    photoView.setMat(BitmapFactory.decodeFile((String) o));
                                    removeLoadLayout();
                                }
                            }

                            @Override
                            public void error(String error) {
                                if (currentRequestId == effectRequestId && !isFinishing()) {
                                    Toaster.toast("下载图片失败");
                                    removeLoadLayout();
                                }
                            }
                        });
                    }
                    break;
                case 3://墙体
                    // Walls and scenes both set the photoView background, so choosing one replaces
                    // the other. Position 0 in either category clears it.
                    if (position == 0)
                        photoView.setBackground(null);
                    else {
                        showLoadLayout();
                        PhotoUtils.getWallSource(mData.get(position).name, new BaseHttpListener() {
                            @Override
                            public void success(Object o) {
                                if (currentRequestId == effectRequestId && !isFinishing()) {
                                    photoView.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile((String) o)));
                                    removeLoadLayout();
                                }
                            }

                            @Override
                            public void error(String error) {
                                if (currentRequestId == effectRequestId && !isFinishing()) {
                                    Toaster.toast("下载图片失败");
                                    removeLoadLayout();
                                }
                            }
                        });
                    }
                    break;
                case 4://场景
                    if (position == 0)
                        photoView.setBackground(null);
                    else {
                        showLoadLayout();
                        PhotoUtils.getSceneSource(mData.get(position).name, new BaseHttpListener() {
                            @Override
                            public void success(Object o) {
                                if (currentRequestId == effectRequestId && !isFinishing()) {
                                    photoView.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile((String) o)));
                                    removeLoadLayout();
                                }
                            }

                            @Override
                            public void error(String error) {
                                if (currentRequestId == effectRequestId && !isFinishing()) {
                                    Toaster.toast("下载图片失败");
                                    removeLoadLayout();
                                }
                            }
                        });
                    }
                    break;
                case 5://滤镜
                    // Filters are applied at once with no request, so the list position goes
                    // straight to setIconFilter.
                    photoView.setIconFilter(position);
                    break;
                case 6://贴图
                    // The sticker list has no placeholder, so every position, including 0, adds a
                    // new overlay with that asset's URI.
                    createEditView(2, mData.get(position).photo);
                    break;
            }
            // The highlight moves right away, even while a download is still pending.
            adapter.index = position;
            adapter.notifyDataSetChanged();
        });

        // post runs the load on the UI thread once photoView is attached. A null bitmap closes the
        // screen after getScaleBitmap has shown its toast.
        photoView.post(() -> {
            Bitmap bitmap = getScaleBitmap(photoPath);
            if (bitmap == null)
                finish();
            else
                photoView.setIcon(bitmap);
        });
        right();
    }

    //恢复editView的默认状态 只有一个可以编辑
    private void clearPhotoEdit() {
        // Both calls are made on every overlay, including the one that is being edited.
        for (int i = 0; i < editViews.size(); i++) {
            editViews.get(i).cleanEdit();
            editViews.get(i).setEditView();
        }
    }

    /**
     * type 1 makes a text overlay; any other value makes an image overlay from photo. Existing
     * overlays are reset before the new one is added to the list and to photoView.
     */
    private void createEditView(int type, Object photo) {
        EditView editView = new EditView(this);
        //设置最初大小
        editView.setLayoutParams(new FrameLayout.LayoutParams(DeviceUtils.dip2px(110), DeviceUtils.dip2px(50)));
        // The overlay starts at 110x50 dp, with a minimum size of 80x40 dp.
        editView.setMinimumWidth(DeviceUtils.dip2px(80));
        editView.setMinimumHeight(DeviceUtils.dip2px(40));
        switch (type) {
            case 1:
                editView.setEditText();
                break;
            default:
                editView.setImageView(photo);
                break;
        }
        editView.setLocation(photoView);
        editView.setRemoveListener(new EditView.RemoveListener() {
            @Override
            public void remove(EditView editView) {
                editViews.remove(editView);
            }

            @Override
            public void update() {
                clearPhotoEdit();
            }
        });
        clearPhotoEdit();
        editViews.add(editView);
        photoView.addView(editView);
    }

    /**
     * Wires the title bar's right button to save the composed photo. When canSaveToAlbum returns
     * false, nothing happens.
     */
    private void right() {
        titleLayout.setRightTvClick(v -> {
            if (!SaveUtils.canSaveToAlbum(this, 11014))
                return;
            // The overlays leave edit state and the keyboard closes before the screenshot. The
            // screenshot is taken on the UI thread, and only the file write runs on the new
            // thread.
            clearPhotoEdit();
            hideInput();
            Bitmap result = photoView.getScreenshot();
            showLoadLayout();
            new Thread() {
                @Override
                public void run() {
                    String url = SaveUtils.saveBitmap(result);
                    runOnUiThread(() -> {
                        removeLoadLayout();
                        // An empty url means the save failed: the loading layout is removed and
                        // the user stays on this screen. On success, ShareActivity receives the
                        // path under "photo" and this activity finishes.
                        if (!url.isEmpty() && !isFinishing() && !isDestroyed()) {
                            Intent intent = new Intent(EditPhotoActivity.this, ShareActivity.class);
                            intent.putExtra("photo", url);
                            startActivity(intent);
                            Toaster.toast("保存成功");
                            finish();
                        }
                    });
                }
            }.start();
        });
    }

    /**
     * Returns null only when BitmapLoader throws IOException, after showing a toast; the caller
     * then finishes the activity.
     */
    private Bitmap getScaleBitmap(String path) {
        try {
            return BitmapLoader.load(path, 1600);
        } catch (IOException e) {
            Toaster.toast("无法读取图片，请重新选择");
            return null;
        }
    }

    @Override
    public void baseClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; only the confirm button of dialog calls finish.
        dialog.myShow();
    }
}
