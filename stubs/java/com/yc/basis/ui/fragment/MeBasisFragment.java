// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.basis.R;
import com.yc.basis.base.BaseFragment;
import com.yc.basis.entity.LoginEventEntity;
import com.yc.basis.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** The "me" page (layout fragment_me): user, login/logout, VIP row and ad switch. */
public abstract class MeBasisFragment extends BaseFragment {
    protected View bj, vipKg;
    protected ImageView userPhoto;
    protected TextView userName, login, vip;

    protected abstract void setUser();

    protected abstract void setVipText();

    protected abstract void login();

    protected abstract void startVipActivity();

    @Override
    protected int setLayout() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initView() {
        bj = findViewById(R.id.bj);
        userPhoto = findViewById(R.id.userPhoto);
        userName = findViewById(R.id.userName);
        login = findViewById(R.id.login);
        vipKg = findViewById(R.id.vipKg);
        vip = findViewById(R.id.vip);
        login.setOnClickListener(this);
        vipKg.setOnClickListener(this);
        vip.setOnClickListener(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEventEntity e) {
        refresh();
    }

    private void refresh() {
        setUser();
        setVipText();
    }

    /** A hook for the vivo build; nothing here. */
    protected void vivo() {
    }

    @Override
    public void baseClick(View v) {
        if (v == login) {
            if (SPUtils.isLogin()) {
                SPUtils.logout();
                refresh();
            } else {
                login();
            }
        } else if (v == vip) {
            startVipActivity();
        } else if (v == vipKg && SPUtils.isVip()) {
            SPUtils.setAd(!SPUtils.getAd());
            vipKg.setSelected(SPUtils.getAd());
        }
    }
}
