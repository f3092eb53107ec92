// Stand-in for the maker's library (com.yunchuan.mylibrary), written from its callers in this app.
package com.yunchuan.mylibrary.bean.v2;

/** A WeChat pay order as the billing backend creates it. */
public class OrderCreateResponse {
    public String appid, partnerid, prepayid, packageValue, noncestr, timestamp, sign, orderNo;
}
