/*
 * Displays a saved picture whose path arrives in the "photo" extra and shares that file through
 * the system share sheet when the share button is tapped.
 */
package com.kx.photoeffects.ui;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kx.photoeffects.R;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.share.SystemShareUtils;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.Toaster;

import java.io.File;

/**
 * 分享
 */
public class ShareActivity extends BasisBaseActivity {

    private String path;
    private ImageView icon;
    /**
     * A failed load shows error_img, the placeholder zwt shows while loading, and the image
     * appears without a fade.
     */
    private RequestOptions options = RequestOptions
            .errorOf(R.drawable.error_img)
            .placeholder(R.drawable.zwt)
            .dontAnimate();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_share);
        icon = findViewById(R.id.iv_share_icon);
        path = getIntent().getStringExtra("photo");
        // With no path the image view is left empty; the share click checks the path again.
        if (DataUtils.isEmpty(path)) {
            return;
        }
        // thumbnail(0.5f) has Glide show a half-size version first, then the full image.
        Glide.with(icon.getContext()).load(path).thumbnail(0.5f).apply(options).into(icon);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void baseClick(View view) {
        if (view.getId() == R.id.tv_share) {//Share
            // The file is checked on each click, so a picture deleted after this page opened gives
            // the toast instead of a share attempt.
            if (DataUtils.isEmpty(path) || !new File(path).isFile()) {
                Toaster.toast("图片不存在，请重新保存");
                return;
            }
            SystemShareUtils.shareFile(path);
        }
    }

}
