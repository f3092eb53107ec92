/*
 * Lets the user take a photo with the camera preview or pick one from the gallery, stores it as a
 * file and, once a server check passes, opens MakingPreviewActivity with that file's path. Both
 * buttons go through the same gate in baseClick. A user who is not logged in gets the login
 * dialog. A non-VIP user gets the shared membership dialog, whose cancel button captures only
 * while SPUtils.getKtl() is false. A VIP user captures directly. Camera frames arrive in
 * mOnImageAvailableListener and gallery picks in onActivityResult, and both end in
 * startMakingPreviewActivity.
 */
package com.kx.photoeffects.ui;

import android.content.Intent;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.kx.photoeffects.R;
import com.kx.photoeffects.dialog.LoginDialog;
import com.kx.photoeffects.http.response.HttpData;
import com.kx.photoeffects.widget.Camera2Proxy;
import com.kx.photoeffects.widget.Camera2TextureView;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.http.BaseDownloadCallBack;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.SystemPhoto;
import com.yc.basis.utils.Toaster;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * 生成头像Activity
 */
public class GeneratePhotoActivity extends BasisBaseActivity {

    /**
     * Hosts the preview and supplies the camera proxy; its current width and height are used when
     * opening or switching the camera.
     */
    private Camera2TextureView mCameraView;
    /**
     * Taken from the view in initView, opened in onResume, released in onPause, and reused for
     * every capture and camera switch.
     */
    private Camera2Proxy mCameraProxy;

    /**
     * Built once and shared by both capture buttons; each click replaces its cancel label and
     * listener, so only the listener from the latest click runs.
     */
    private CommonDialog dialog;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_generate_photo);

        mCameraView = findViewById(R.id.textureView_photo);

        //防截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        mCameraProxy = mCameraView.getCameraProxy();

        dialog = new CommonDialog( this );
        dialog.setOk( "\u7acb\u5373\u5f00\u901a" );
        dialog.setDesc( "\u975e\u4f1a\u5458\u53ef\u514d\u8d39\u4f53\u9a8c\u4e00\u6b21\u52a8\u6f2b\u5934\u50cf\uff0c\u5f00\u901a\u4f1a\u5458\u53ef\u7ee7\u7eed\u4f7f\u7528\u3002" );
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened here only when the texture surface already exists; if it is not
        // ready yet, this method opens nothing.
        if (mCameraView.isAvailable()) {
            // 打开摄像头并开始预览
            mCameraProxy.setPreviewSurface(mCameraView.getSurfaceTexture());
            mCameraProxy.openCamera(mCameraView.getWidth(), mCameraView.getHeight());
        }
    }


    @Override
    protected void onPause() {
        // Released before super.onPause so the camera is freed each time the page leaves the
        // foreground; onResume opens it again.
        mCameraProxy.releaseCamera();    // 释放资源
        super.onPause();
    }


    /**
     * 校验可用后，带着图片路径进入制作预览页
     *
     * @param path 图片路径
     */
    private void startMakingPreviewActivity( final String path ) {
        // The loading layout stays up until the server answers, and it is removed on the success
        // path and on the error path of a live page.
        showLoadLayout();
        HttpData.isOk( new BaseHttpListener() {
            @Override
            public void success(Object o) {
                // Reached only after the server check succeeds, just before the preview page
                // starts.
                SPUtils.setKtl();
                Intent intent = new Intent(getApplicationContext(), MakingPreviewActivity.class);
                intent.putExtra("name", "GeneratePhotoActivity");
                intent.putExtra("path", path);
                startActivity(intent);
                removeLoadLayout();
                // Finishing this page means back from the preview page does not return to the
                // camera.
                finish();
            }

            @Override
            public void error(String msg) {
                // The answer can arrive after the page has closed, and a dialog needs a live
                // window, so the callback stops here.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // A new dialog carries the server message, so the shared membership dialog and its
                // listener are left as they were.
                CommonDialog dialog = new CommonDialog(GeneratePhotoActivity.this);
                dialog.setDesc(msg);
                dialog.myShow();
                dialog.setCancelGone();
                removeLoadLayout();
            }
        } );
    }

    //接收拍摄的图片，保存后开始制作。
    private ImageReader.OnImageAvailableListener mOnImageAvailableListener = reader -> {
        // acquireNextImage returns null when no new frame is queued, and then there is nothing to
        // save.
        Image image = reader.acquireNextImage();
        if (image == null) {
            return;
        }
        // Only plane 0 is read: all of its remaining bytes are copied out and written unchanged as
        // the file content, under a name built from the current millisecond time.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        String pathStr = File10Util.getBasePath("image") + "/" + System.currentTimeMillis() + ".png";
        File imageFile = new File(pathStr);
        OutputStream os = null;
        try {
            os = new FileOutputStream(imageFile);
            os.write(bytes);
            os.close();
            MyLog.i("\u4fdd\u5b58\u6210\u529f  ");
            //开始制作
            startMakingPreviewActivity(pathStr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toaster.toast("\u5236\u4f5c\u5361\u901a\u5934\u50cf\u5931\u8d25");
        } catch (IOException e) {
            e.printStackTrace();
            Toaster.toast("\u5236\u4f5c\u5361\u901a\u5934\u50cf\u5931\u8d25");
        } finally {
            // Each acquired image must be closed, even when writing fails, so the reader can hand
            // out the next frame. The file stream is closed too when writing failed.
            image.close();
            try {
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery pick started with request code 1002 is handled, and cancelled picks or
        // results without data are ignored.
        if (requestCode == 1002 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            if (selectedImage == null) {
                Toaster.toast("\u56fe\u7247\u6709\u8bef\uff0c\u8bf7\u91cd\u8bd5");
                return;
            }
            try {
                showLoadLayout();
                // openInputStream can throw FileNotFoundException, an IOException caught below;
                // the path that saveFile hands to success becomes the image path for the preview
                // page.
                File10Util.saveFile("image", System.currentTimeMillis() + ".jpg", getContentResolver().openInputStream(selectedImage), new BaseDownloadCallBack() {
                    @Override
                    public void success(String data) {
                        removeLoadLayout();
                        //开始制作
                        startMakingPreviewActivity(data);
                    }

                    @Override
                    public void failed() {
                        Toaster.toast("\u5236\u4f5c\u5361\u901a\u5934\u50cf\u5931\u8d25");
                        removeLoadLayout();
                    }

                    @Override
                    public void progress(int progress) {
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                Toaster.toast("\u5236\u4f5c\u5361\u901a\u5934\u50cf\u5931\u8d25");
                removeLoadLayout();
            }
        }
    }

    /*
     * 点击事件
     */
    @Override
    public void baseClick(View v) {
        // Take-photo button: login is checked first, then membership, and only then is a capture
        // allowed.
        if (v.getId() == R.id.iv_generate_pz) {
            if( !SPUtils.isLogin()){
                new LoginDialog( this ).myShow();
                return;
            }
            if (!SPUtils.isVip() ) {
                //提示开通会员
                if( SPUtils.getKtl() ){
                    dialog.setcancel( "\u6682\u4e0d\u5f00\u901a" );
                    dialog.setBaseDialogListener( new BaseDialogListener() {
                        @Override
                        public void ok(Object data) {
                            Intent intent = new Intent(getApplicationContext(), VipActivity.class);
                            startActivity(intent);
                        }
                    } );
                    dialog.myShow();
                }else{
                    dialog.setcancel( "\u514d\u8d39\u8bd5\u7528" );
                    dialog.setBaseDialogListener( new BaseDialogListener() {
                        @Override
                        public void ok(Object data) {
                            Intent intent = new Intent(getApplicationContext(), VipActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void cancel(Object data) {
                            // The listener is attached right before each capture so that the
                            // captured frame reaches mOnImageAvailableListener.
                            mCameraProxy.setImageAvailableListener( mOnImageAvailableListener );
                            mCameraProxy.captureStillPicture();
                        }
                    } );
                    dialog.myShow();
                }
            } else {
                mCameraProxy.setImageAvailableListener( mOnImageAvailableListener );
                //拍照
                mCameraProxy.captureStillPicture();
            }
        } else if (v.getId() == R.id.iv_generate_fz) {
            //切换摄像头
            mCameraProxy.switchCamera(mCameraView.getWidth(), mCameraView.getHeight());
            mCameraProxy.startPreview();  // 开启预览
        } else if (v.getId() == R.id.iv_generate_xc) {
            if( !SPUtils.isLogin()){
                new LoginDialog( this ).myShow();
                return;
            }
            if (!SPUtils.isVip() ) {
                //提示开通会员
                if( SPUtils.getKtl() ){
                    dialog.setcancel( "\u6682\u4e0d\u5f00\u901a" );
                    dialog.setBaseDialogListener( new BaseDialogListener() {
                        @Override
                        public void ok(Object data) {
                            Intent intent = new Intent(getApplicationContext(), VipActivity.class);
                            startActivity(intent);
                        }
                    } );
                    dialog.myShow();
                }else{
                    dialog.setcancel( "\u514d\u8d39\u8bd5\u7528" );
                    dialog.setBaseDialogListener( new BaseDialogListener() {
                        @Override
                        public void ok(Object data) {
                            Intent intent = new Intent(getApplicationContext(), VipActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void cancel(Object data) {
                            SystemPhoto.startSystemPhoto(GeneratePhotoActivity.this, 1002);
                        }
                    } );
                    dialog.myShow();
                }
            } else {
                SystemPhoto.startSystemPhoto(GeneratePhotoActivity.this, 1002);
            }
        }
    }
}
