package com.kx.photoeffects.pay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.yunchuan.mylibrary.bean.v2.OrderCreateResponse;

/**
 * Starts WeChat pay for an order, or tells why it can't.
 */
public class PayLauncher {

    public interface Callback {
        void onLaunched(String parameter);

        void onError(String error);
    }

    private final IWXAPI api;

    public PayLauncher(Activity activity, IWXAPI api) {
        this.api = api;
    }

    public void launch(OrderCreateResponse order, Callback callback) {
        if (!api.isWXAppInstalled()) {
            callback.onError("未安装微信");
            return;
        }
        PayReq req = new PayReq();
        if (order != null) {
            req.appId = order.appid;
            req.partnerId = order.partnerid;
            req.prepayId = order.prepayid;
            req.packageValue = order.packageValue;
            req.nonceStr = order.noncestr;
            req.timeStamp = order.timestamp;
            req.sign = order.sign;
        }
        // checkArgs refuses a request with any of these fields empty.
        if (order == null || !req.checkArgs()) {
            callback.onError("订单信息有误");
        } else if (!api.sendReq(req)) {
            callback.onError("无法启动微信支付");
        } else {
            callback.onLaunched(order.prepayid);
        }
    }
}
