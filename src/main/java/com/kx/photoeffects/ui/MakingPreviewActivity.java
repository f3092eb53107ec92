/*
 * Shows the avatar generated from the image at the intent's path and lets the user save it, save
 * and share it, or save and leave. initView reads the intent extras and calls getImage, which asks
 * BaiDuUtils.getTouXiang for a Bitmap. savePath stays null until a save succeeds. While it is
 * empty, both back routes show a dialog whose cancel choice closes the page without saving.
 */
package com.kx.photoeffects.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.kx.photoeffects.HttpBaiDu.BaiDuUtils;
import com.kx.photoeffects.R;
import com.kx.photoeffects.event.SavePhotoEvent;
import com.kx.photoeffects.util.SaveUtils;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.share.SystemShareUtils;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.Toaster;

import org.greenrobot.eventbus.EventBus;

/**
 * 制作预览Activity
 */
public class MakingPreviewActivity extends BasisBaseActivity {

    String name;
    Bitmap bitmap;//生成的头像
    ImageView photo;
    private CommonDialog commonDialog;
    String savePath;
    /**
     * Request code passed to SaveUtils.canSaveToAlbum together with this activity.
     */
    private int code = 11013;

    @Override
    protected void initView() {

        setContentView( R.layout.activity_avatar_making_preview );
        //防截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        commonDialog = new CommonDialog(this);
        commonDialog.setDesc("\u786e\u5b9a\u653e\u5f03\u4fdd\u5b58\u5934\u50cf\u5417\uff1f");
        commonDialog.setOk("\u4fdd\u7559");
        commonDialog.setcancel("\u653e\u5f03");
        // Only cancel has a listener here, and it finishes the page.
        commonDialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void cancel(Object data) {
                finish();
            }

        });
        photo = findViewById( R.id.iv_making_photo );
        name = getIntent().getStringExtra("name");
        String path = getIntent().getStringExtra("path");
        getImage(path);
    }

    /**
     * 根据图片路径获取生成的头像。
     *
     * @param path 图片路径
     */
    private void getImage(String path) {
        showLoadLayout();
        BaiDuUtils.getTouXiang(path, new BaseHttpListener() {
            @Override
            public void success(Object data) {
                // A result that arrives after the page has closed is dropped, and runOnUiThread
                // keeps the view update on the main thread whatever thread calls back.
                if (!isFinishing() && !isDestroyed()) {
                    bitmap = (Bitmap) data;
                    runOnUiThread(() -> photo.setImageBitmap(bitmap));
                    removeLoadLayout();
                }
            }

            @Override
            public void error(String msg) {
                // On error the photo stays empty and bitmap stays null, so a later save reports
                // that the image is not ready.
                Toaster.toast(msg);
                removeLoadLayout();
            }
        });

    }


    @Override
    protected void initData() {
        findViewById(R.id.tv_title_right).setOnClickListener(this);
        findViewById( R.id.ll_title_back).setOnClickListener(v -> {
            if( DataUtils.isEmpty(savePath)){
                //提示放弃保存
                commonDialog.myShow();
            }else{
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        if (DataUtils.isEmpty(savePath)) {
            //提示放弃保存
            commonDialog.myShow();
        } else {
            finish();
        }
    }

    private boolean checkSavePermission() {
        return SaveUtils.canSaveToAlbum(this,code);
    }
    /**
     * 直接保存
     * @return 保存路径，失败时为空串
     */
    private String save(){
        // Covers a generation that failed or has not returned yet, as well as a recycled bitmap.
        if( bitmap == null || bitmap.isRecycled()){
            Toaster.toast( "\u56fe\u7247\u5c1a\u672a\u751f\u6210\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5" );
            return "";
        }
        // When the permission check fails, the method returns an empty string and savePath stays
        // empty.
        if (checkSavePermission()) {
            try {
                String url = SaveUtils.saveBitmap(bitmap);
                // savePath is set before the event is posted, so later clicks see the saved state
                // and do not save again.
                savePath = url;
                EventBus.getDefault().post(new SavePhotoEvent(SavePhotoEvent.save));
                MyLog.i("\u4fdd\u5b58\u7684\u56fe\u7247\u8def\u5f84  " + url);
                return url;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return "";
    }
    @Override
    public void baseClick(View v) {
        if (v.getId() == R.id.tv_title_right) {

            // Saves at most once per page; after that the same path drives the toast and finish,
            // and nothing happens if the save failed.
            if( DataUtils.isEmpty(savePath)){
                save();
            }
            if( !DataUtils.isEmpty(savePath)){
                Toaster.toast( "\u4fdd\u5b58\u6210\u529f" );
            }
            if( !DataUtils.isEmpty(savePath)){
                finish();
            }

        } else if (v.getId() == R.id.tv_making_save) {
            if( DataUtils.isEmpty(savePath)){
                save();
            }
            if( !DataUtils.isEmpty(savePath)){
                Toaster.toast( "\u4fdd\u5b58\u6210\u529f" );
            }
        } else if (v.getId() == R.id.iv_making_fx) {
            // Sharing uses the saved file, saving first if needed, and shares nothing when the
            // save fails.
            if( DataUtils.isEmpty(savePath)){
                save();
            }
            if( !DataUtils.isEmpty(savePath)){
                SystemShareUtils.shareFile( savePath );
            }
        }
    }

}
