// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.entity.User;
import com.yc.basis.entity.VipEntity;
import com.yc.basis.http.response.HttpVip;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchase screen's base: the plans, the selected one, and the pay buttons. The subclass sets
 * the views, the adapter and orderListener in initView and owns the EventBus subscription.
 */
public abstract class BasisVipActivity extends BasisBaseActivity {
    public static class PayType {
        public boolean isWxPay = true, isZfbPay;
    }

    public final List<VipEntity> mData = new ArrayList<>();
    public int index;
    public final PayType payType = new PayType();
    public HttpVip.OrderListener orderListener;
    public TextView zfbZf, wxZf;
    public View wxZfLayout, zfbZfLayout;
    public BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Hooks up the pay buttons and loads the plans. */
    @Override
    protected void initData() {
        View.OnClickListener pay = v -> pay();
        wxZfLayout.setOnClickListener(pay);
        zfbZfLayout.setOnClickListener(pay);
        wxZfLayout.setVisibility(payType.isWxPay ? View.VISIBLE : View.GONE);
        zfbZfLayout.setVisibility(payType.isZfbPay ? View.VISIBLE : View.GONE);
        mData.clear();
        mData.addAll(HttpVip.getVipList());
        setIndex(index);
    }

    /** Selects a plan and shows its prices on the pay buttons. */
    public void setIndex(int i) {
        index = i;
        VipEntity v = mData.get(i);
        wxZf.setText("微信支付 " + DataUtils.getYuan() + v.wxMoney);
        zfbZf.setText("支付宝支付 " + DataUtils.getYuan() + v.zfbMoney);
        adapter.notifyDataSetChanged();
    }

    /** Logged out: asks to log in. Otherwise orders the selected plan. */
    private void pay() {
        if (!SPUtils.isLogin()) {
            login();
            return;
        }
        showLoadLayout();
        HttpVip.createOrder(mData.get(index), orderListener);
    }

    public void setTimeText(User u, TextView tv) {
        if (u == null || !SPUtils.isVip()) {
            tv.setText("未开通");
        } else {
            tv.setText(u.time > 1000 ? "到期时间：" + DataUtils.timeToData(u.time, "yyyy-MM-dd") : "已开通");
        }
    }

    public void setVipName(User u, TextView tv) {
        tv.setText(u == null ? "未登录" : SPUtils.isVip() ? "VIP会员" : "普通用户");
    }

    protected abstract void login();
}
