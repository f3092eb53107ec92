/*
 * Fills the profile page of MeBasisFragment from the user stored in SPUtils: avatar, name, login
 * button text and the VIP line with its expiry date. A login dialog opens only when no one is
 * logged in, and the VIP entry opens VipActivity.
 */
package com.kx.photoeffects.ui.fragment;

import android.content.Intent;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.kx.photoeffects.R;
import com.kx.photoeffects.dialog.LoginDialog;
import com.kx.photoeffects.ui.VipActivity;
import com.yc.basis.entity.User;
import com.yc.basis.ui.fragment.MeBasisFragment;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.GlideUtil;
import com.yc.basis.utils.SPUtils;

public class MeFragment extends MeBasisFragment {

    @Override
    protected void setUser() {
        vivo();
        bj.setVisibility(View.VISIBLE);
        bj.setBackgroundResource(R.drawable.studio_lilac);
        // Being logged in with no stored user falls back to the same logged-out display as being
        // logged out.
        if (SPUtils.isLogin()) {
            if (SPUtils.getUser() != null) {
                User user = SPUtils.getUser();
                GlideUtil.userPhoto(user.photo, userPhoto);
                userName.setText(user.name);
                login.setText("退出登录");
            } else {
                userPhoto.setImageResource(R.drawable.user_default);
                userName.setText("未登录");
                login.setText("登录");
            }
        } else {
            userPhoto.setImageResource(R.drawable.user_default);
            userName.setText("未登录");
            login.setText("登录");
        }
    }

    @Override
    protected void setVipText() {
        if (SPUtils.isVip()) {
            // For VIP users the switch follows the stored SPUtils.getAd() value; for others it is
            // forced off.
            vipKg.setSelected(SPUtils.getAd());
            long time = SPUtils.getUser().time;
            // A time of 1000 or less shows no expiry. For example, 0 gives just "会员中心", while a
            // larger value is formatted as yyyy-MM-dd.
            if (time > 1000) {
                vip.setText("会员中心   到期时间:" + DataUtils.timeToData(time, "yyyy-MM-dd"));
            } else {
                vip.setText("会员中心");
            }
        } else {
            vipKg.setSelected(false);
            vip.setText("会员中心");
        }
        // Makes web links, emails and phone numbers in linkTv tappable; this runs on each call of
        // setVipText.
        Linkify.addLinks((TextView) findViewById(R.id.linkTv), Linkify.ALL);
    }

    @Override
    protected void login() {
        if (!SPUtils.isLogin()) {
            new LoginDialog(getActivity()).myShow();
        }
    }

    @Override
    protected void startVipActivity() {
        startActivity(new Intent(getContext(), VipActivity.class));
    }

}
