package com.kx.photoeffects.http.response;

import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.http.response.HttpCommon;

public class HttpData {

    // 询问后台现在能否使用AI功能
    public static void isOk(BaseHttpListener listener) {
        HttpCommon.isOk(listener);
    }
}
