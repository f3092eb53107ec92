/*
 * Purchase page built on BasisVipActivity, filling the inherited fields it relies on:
 * orderListener, adapter, the payment views and the selected index. An order created by the base
 * class reaches orderListener, which hands it to PayLauncher with a WeChat SDK API registered
 * under BasisInfo.getWxId(). The user shown in the header comes from SPUtils: at startup, after a
 * server refresh, and after a login event posted through EventBus. The name and time labels are
 * redrawn each time user changes.
 */
package com.kx.photoeffects.ui;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.kx.photoeffects.R;
import com.kx.photoeffects.dialog.LoginDialog;
import com.kx.photoeffects.pay.PayLauncher;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yc.basis.base.CommonAdapter;
import com.yc.basis.base.ViewHolder;
import com.yc.basis.entity.LoginEventEntity;
import com.yc.basis.entity.User;
import com.yc.basis.entity.VipEntity;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.http.BasisInfo;
import com.yc.basis.http.response.HttpCommon;
import com.yc.basis.http.response.HttpVip;
import com.yc.basis.ui.BasisVipActivity;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;
import com.yunchuan.mylibrary.bean.v2.OrderCreateResponse;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipActivity extends BasisVipActivity {

    private GridView gv;
    private PayLauncher payLauncher;
    private TextView vipName, time;
    private User user;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_vip);
        IWXAPI api = WXAPIFactory.createWXAPI(this, BasisInfo.getWxId(), false);
        api.registerApp(BasisInfo.getWxId());
        // The API must be registered before PayLauncher gets it, so payment launches go through a
        // registered app id.
        payLauncher = new PayLauncher(this, api);
        orderListener = new HttpVip.OrderListener() {
            @Override
            public void onOrder(OrderCreateResponse orderCreateResponse) {
                // The load layout is removed both when the order arrives and on error, so the
                // loader never outlives the request.
                removeLoadLayout();
                payLauncher.launch(orderCreateResponse, new PayLauncher.Callback() {
                    @Override
                    public void onLaunched(String parameter) {
                    }

                    @Override
                    public void onError(String error) {
                        Toaster.toast(error);
                    }
                });
            }

            @Override
            public void error() {
                removeLoadLayout();
            }
        };
        vipName = findViewById(R.id.tv_vip_name);
        time = findViewById(R.id.tv_vip_time);
        zfbZf = findViewById(R.id.tv_vip_zfb);
        wxZf = findViewById(R.id.tv_vip_wx);
        wxZfLayout = findViewById(R.id.fl_vip_wx);
        zfbZfLayout = findViewById(R.id.fl_vip_zfb);
        gv = findViewById(R.id.gv_vip);
        // Binds the inherited mData list. The inherited index marks the selected plan and payType
        // decides which price column shows.
        adapter = new CommonAdapter<VipEntity>(this, this.mData, R.layout.activity_vip_item) {
            @Override
            public void convert(ViewHolder holder, VipEntity vipEntity, final int position) {
                View itemLayout = holder.getView(R.id.ll_vip_item);
                TextView name = (TextView) holder.getView(R.id.tv_vip_item_name);
                TextView zfb = (TextView) holder.getView(R.id.tv_vip_item_zfb);
                TextView wx = (TextView) holder.getView(R.id.tv_vip_item_wx);
                ImageView iv_tj = (ImageView) holder.getView(R.id.iv_vip_tj);
                // index is changed by setIndex on item click. The base class is expected to redraw
                // the grid so only one item stays selected.
                itemLayout.setSelected(position == index);
                name.setText(vipEntity.name);
                // Each price is prefixed with DataUtils.getYuan(); for example, a zfbMoney of 30
                // shows as that prefix followed by 30.
                zfb.setText(DataUtils.getYuan() + vipEntity.zfbMoney);
                wx.setText(DataUtils.getYuan() + vipEntity.wxMoney);
                wx.setVisibility(payType.isWxPay ? View.VISIBLE : View.GONE);
                zfb.setVisibility(payType.isZfbPay ? View.VISIBLE : View.GONE);
                // The nested checks skip a null user and an empty vipId before comparing. The
                // header name is set as a side effect of binding the matching plan row.
                if (user != null) {
                    if (!DataUtils.isEmpty(user.vipId)) {
                        if (user.vipId.equals(vipEntity.id)) {
                            vipName.setText(vipEntity.name);
                        }
                    }
                }
                iv_tj.setVisibility(View.GONE);
            }
        };
        gv.setAdapter(adapter);
        gv.setOnItemClickListener((parent, view, position, id) -> setIndex(position));
        TextView tv = findViewById(R.id.tv_vip_agreement);
        tv.getPaint().setUnderlineText(true);
        tv.setOnClickListener(v -> {
            BasisInfo.startHYXY();
        });

    }

    @Override
    protected void initData() {
        // super.initData runs first so the base class can load plans and payment types before the
        // user-dependent parts.
        super.initData();
        if (!SPUtils.isLogin()) {
            new LoginDialog(this).myShow();
        } else {
            // The cached user is shown at once, then replaced once the server refresh succeeds. A
            // failed refresh keeps the cached values.
            user = SPUtils.getUser();
            setTimeText(user, time);
            setVipName(user, vipName);
            HttpCommon.getUserInfo(new BaseHttpListener() {
                @Override
                public void success(Object obj) {
                    // The success value is ignored; the user is read again from SPUtils after
                    // getUserInfo returns.
                    user = SPUtils.getUser();
                    setTimeText(user, time);
                    setVipName(user, vipName);
                }

                @Override
                public void error(String error) {
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEventEntity event) {
        // The flag "1" means success. On failure user keeps its old value, yet both labels are
        // still redrawn with it.
        if ("1".equals(event.flag)) {
            Toaster.toast("登录成功");
            user = SPUtils.getUser();
        } else {
            Toaster.toast("登录失败");
        }
        setTimeText(user, time);
        setVipName(user, vipName);
    }

    @Override
    public void baseClick(View v) {
    }

    @Override
    protected void login() {
        new LoginDialog(this).myShow();
    }
}
