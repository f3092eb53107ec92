/*
 * Shows the image whose path arrives in the "path" extra and, on confirmation, turns it into a
 * processed picture that is saved and shared. initView builds the VIP dialog, finds the image view
 * and reads imgPath; initData then loads and displays the bitmap, so it relies on both being set
 * first. A click passes three gates (login, VIP, the save-to-album check) before getImage runs two
 * chained requests: HttpData.isOk first, then BaiDuUtils.getImage on the same path. The resulting
 * Bitmap is saved and its path handed to ShareActivity.
 */
package com.kx.photoeffects.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.kx.photoeffects.HttpBaiDu.BaiDuUtils;
import com.kx.photoeffects.R;
import com.kx.photoeffects.dialog.LoginDialog;
import com.kx.photoeffects.http.response.HttpData;
import com.kx.photoeffects.util.BitmapLoader;
import com.kx.photoeffects.util.SaveUtils;
import com.kx.photoeffects.util.VipUtils;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;

import java.io.IOException;

/**
 * 照片上色
 */
public class PhotoColoringActivity extends BasisBaseActivity {

    private String imgPath;
    private ImageView icon;
    private CommonDialog commonDialog;
    private Bitmap bitmap;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_photo_coloring);
        // Built once and reused. Its OK button sends the user to VipActivity, and the click
        // handler shows it when the VIP check fails.
        commonDialog = new CommonDialog(this);
        commonDialog.setDesc("开通会员，解锁更多图片处理功能与特效素材。");
        commonDialog.setOk("开通VIP");
        commonDialog.setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object obj) {
                startActivity(new Intent(getApplicationContext(), VipActivity.class));
            }
        });
        icon = findViewById(R.id.iv_photo_coloring_icon);
        imgPath = getIntent().getStringExtra("path");
        findViewById(R.id.tv_photo_coloring_ok).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        try {
            // If loading throws, the user is told and the page closes.
            bitmap = BitmapLoader.load(imgPath, 1600);
        } catch (IOException e) {
            e.printStackTrace();
            Toaster.toast("图片读取失败，请重新选择");
            finish();
            return;
        }
        icon.setImageBitmap(bitmap);
    }

    @Override
    public void baseClick(View view) {
        if (view.getId() == R.id.tv_photo_coloring_ok) {//OK
            if (!SPUtils.isLogin()) {
                new LoginDialog(this).myShow();
                return;
            }
            if (!VipUtils.isVip()) {
                commonDialog.myShow();
                return;
            }
            // Returns false to stop here; request code 11015 goes to the check along with this
            // activity.
            if (!SaveUtils.canSaveToAlbum(this, 11015)) {
                return;
            }
            getImage(imgPath);
        }
    }

    private void getImage(final String imgPath) {
        // The load layout stays up until one of the callbacks removes it; the early returns on a
        // finishing activity leave it up.
        showLoadLayout();
        HttpData.isOk(new BaseHttpListener() {
            @Override
            public void success(Object obj) {
                // Network callbacks can arrive after the page has closed. Returning here avoids
                // starting a second request or touching views of a finished activity.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                BaiDuUtils.getImage(imgPath, new BaseHttpListener() {
                    @Override
                    public void success(Object obj) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // The second request's success value is taken as a Bitmap; any other type
                        // would throw here.
                        String savePath = SaveUtils.saveBitmap((Bitmap) obj);
                        // An empty path means saving failed. The loader is removed and the user
                        // stays on this page to retry.
                        if (savePath.isEmpty()) {
                            removeLoadLayout();
                            return;
                        }
                        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                        intent.putExtra("photo", savePath);
                        startActivity(intent);
                        // Called only after a non-empty save path and the share page has been
                        // started, so failed or cancelled runs do not reach it.
                        VipUtils.saveNumber();
                        finish();
                        removeLoadLayout();
                    }

                    @Override
                    public void error(String error) {
                        Toaster.toast(error);
                        removeLoadLayout();
                    }
                });
            }

            @Override
            public void error(String error) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // A local dialog that shadows the VIP field, so the server's error text does not
                // overwrite the VIP prompt.
                CommonDialog commonDialog = new CommonDialog(PhotoColoringActivity.this);
                commonDialog.setDesc(error);
                commonDialog.myShow();
                commonDialog.setCancelGone();
                removeLoadLayout();
            }
        });
    }

}
