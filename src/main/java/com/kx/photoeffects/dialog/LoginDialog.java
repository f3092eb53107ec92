package com.kx.photoeffects.dialog;

import android.content.Context;
import android.content.Intent;

import com.kx.photoeffects.ui.LoginActivity;
import com.yc.basis.dialog.BaseDialogListener;
import com.yc.basis.dialog.CommonDialog;

/**
 * Asks the user to log in; its button opens LoginActivity.
 */
public class LoginDialog extends CommonDialog {

    public LoginDialog(Context context) {
        super(context);
        setDesc("请先登录");
        setOk("登录");
        setBaseDialogListener(new BaseDialogListener() {
            @Override
            public void ok(Object data) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
    }
}
