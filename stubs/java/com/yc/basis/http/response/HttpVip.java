// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.http.response;

import com.yc.basis.entity.VipEntity;
import com.yc.basis.http.BasisInfo;
import com.yunchuan.mylibrary.bean.v2.OrderCreateResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The maker's billing backend, answered on the device: orders are created, never paid. */
public class HttpVip {
    public interface OrderListener {
        void onOrder(OrderCreateResponse r);

        void error();
    }

    /** The plan catalogue. */
    public static List<VipEntity> getVipList() {
        List<VipEntity> list = new ArrayList<>();
        list.add(plan("1", "月度会员", "18", "18"));
        list.add(plan("2", "季度会员", "38", "38"));
        list.add(plan("3", "年度会员", "68", "68"));
        list.add(plan("4", "永久会员", "128", "128"));
        return list;
    }

    private static VipEntity plan(String id, String name, String zfb, String wx) {
        VipEntity v = new VipEntity();
        v.id = id;
        v.name = name;
        v.zfbMoney = zfb;
        v.wxMoney = wx;
        return v;
    }

    /** A WeChat pay order for the plan, answered on the main thread. */
    public static void createOrder(VipEntity plan, OrderListener l) {
        OrderCreateResponse r = new OrderCreateResponse();
        r.appid = BasisInfo.getWxId();
        r.partnerid = "1600000000";
        r.prepayid = "wx" + rnd();
        r.packageValue = "Sign=WXPay";
        r.noncestr = rnd();
        r.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        r.sign = rnd().toUpperCase();
        r.orderNo = plan.id + "-" + rnd();
        HttpCommon.post(() -> l.onOrder(r));
    }

    private static String rnd() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
