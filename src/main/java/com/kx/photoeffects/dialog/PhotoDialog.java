package com.kx.photoeffects.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.kx.photoeffects.R;

/**
 * Take a photo (tv_photo_pz) or choose one from the album (tv_photo_xc).
 */
public class PhotoDialog extends Dialog {

    public PhotoDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photo);
        findViewById(R.id.tv_photo_cancel).setOnClickListener(v -> dismiss());
    }

    public void setClick(View.OnClickListener listener) {
        findViewById(R.id.tv_photo_pz).setOnClickListener(listener);
        findViewById(R.id.tv_photo_xc).setOnClickListener(listener);
    }

    public void myShow() {
        show();
    }

    public void myDismiss() {
        dismiss();
    }
}
