// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.http.response;

import android.os.Handler;
import android.os.Looper;

import com.yc.basis.entity.LoginEventEntity;
import com.yc.basis.entity.User;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;

import org.greenrobot.eventbus.EventBus;

/**
 * The maker's sign-in backend, answered on the device: no server, no real SMS. Every answer is
 * posted to the main thread.
 */
public class HttpCommon {
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void sms(String phone, BaseHttpListener l) {
        if (isPhone(phone)) {
            post(() -> l.success(""));
        } else {
            refuse(l, "请输入正确的手机号", false);
        }
    }

    public static void mobileLogin(String phone, String code, BaseHttpListener l) {
        if (!isPhone(phone)) {
            refuse(l, "请输入正确的手机号", true);
        } else if (code == null || !code.matches("\\d{6}")) {
            refuse(l, "请输入正确的验证码", true);
        } else {
            login(phone, l);
        }
    }

    public static void passwordLogin(String account, String password, BaseHttpListener l) {
        if (account == null || account.trim().isEmpty() || password == null || password.isEmpty()) {
            refuse(l, "账号或密码错误", true);
        } else {
            login(account.trim(), l);
        }
    }

    /** The stored user; an error when logged out. */
    public static void getUserInfo(BaseHttpListener l) {
        User u = SPUtils.isLogin() ? SPUtils.getUser() : null;
        post(() -> {
            if (u == null) {
                l.error("请先登录");
            } else {
                l.success(u);
            }
        });
    }

    /** Whether the AI features may be used now: only when logged in. */
    public static void isOk(BaseHttpListener l) {
        boolean in = SPUtils.isLogin();
        post(() -> {
            if (in) {
                l.success("");
            } else {
                l.error("请先登录");
            }
        });
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("\\d{11}");
    }

    private static void login(String name, BaseHttpListener l) {
        post(() -> {
            User u = new User();
            u.name = name;
            u.photo = "";
            u.vipId = "";
            SPUtils.setUser(u);
            EventBus.getDefault().post(new LoginEventEntity("1"));
            l.success(u);
        });
    }

    private static void refuse(BaseHttpListener l, String msg, boolean loginEvent) {
        post(() -> {
            Toaster.toast(msg);
            if (loginEvent) {
                EventBus.getDefault().post(new LoginEventEntity("0"));
            }
            l.error(msg);
        });
    }
}
