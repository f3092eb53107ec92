package com.kx.photoeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.kx.photoeffects.dialog.LoginDialog;
import com.kx.photoeffects.ui.LoginActivity;
import com.kx.photoeffects.ui.MainActivity;
import com.kx.photoeffects.ui.VipActivity;
import com.kx.photoeffects.util.BuildConfigUtils;
import com.kx.photoeffects.util.VipUtils;
import com.yc.basis.entity.User;
import com.yc.basis.ui.PhotoLookActivity;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.channel.WalleChannelReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static MainActivity tab(int id) {
        MainActivity a = launch();
        a.findViewById(id).performClick();
        return a;
    }

    private static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Logged out: the me tab's login view, then the dialog's 登录 button. */
    private static LoginActivity openLogin(MainActivity a) {
        click(a, R.id.login);
        ShadowDialog.getLatestDialog().findViewById(R.id.basis_dialog_ok).performClick();
        return next(a, LoginActivity.class);
    }

    private static void user(String name, long time) {
        User u = new User();
        u.name = name;
        u.photo = "";
        u.vipId = "";
        u.time = time;
        SPUtils.setUser(u);
        SPUtils.setVip(true);
    }

    private static List<Object> items(GridView gv) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < gv.getCount(); i++) {
            l.add(gv.getItemAtPosition(i));
        }
        return l;
    }

    private static View item(GridView gv, int i, int id) {
        return gv.getAdapter().getView(i, null, gv).findViewById(id);
    }

    /** Ticks the works at ticks in select mode and deletes them after the question. */
    private static void delete(MainActivity a, GridView gv, int... ticks) {
        click(a, R.id.tv_two_select);
        for (int i : ticks) {
            gv.performItemClick(null, i, i);
            assertEquals(View.VISIBLE, item(gv, i, R.id.iv_item_two_tick).getVisibility());
        }
        click(a, R.id.tv_two_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void worksNewestFirstOpenSelectDelete() throws Exception {
        File[] f = new File[3];
        for (int i = 0; i < 3; i++) {
            f[i] = new File(File10Util.getBasePath("imageWorks"), i + ".png");
            Files.write(f[i].toPath(), new byte[]{1});
            f[i].setLastModified(new long[]{1, 3, 2}[i] * 1000000);
        }
        MainActivity a = tab(R.id.tv_main_two);
        GridView gv = a.findViewById(R.id.gv_two);
        assertEquals(Arrays.asList(f[1].getPath(), f[2].getPath(), f[0].getPath()), items(gv));
        gv.performItemClick(null, 1, 1);
        assertEquals("2/3", text(next(a, PhotoLookActivity.class), R.id.basis_look_num));

        delete(a, gv, 0, 2);
        assertFalse(f[0].exists() || f[1].exists());
        assertEquals(Arrays.asList(f[2].getPath()), items(gv));
        assertTrue(a.findViewById(R.id.tv_two_select).isShown());

        click(a, R.id.tv_two_select);
        gv.performItemClick(null, 0, 0);
        click(a, R.id.tv_two_cancel);
        assertTrue(a.findViewById(R.id.tv_two_select).isShown());
        assertFalse(a.findViewById(R.id.tv_two_delete).isShown());
        assertEquals(View.GONE, item(gv, 0, R.id.iv_item_two_tick).getVisibility());
        gv.performItemClick(null, 0, 0);
        assertEquals(PhotoLookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        delete(a, gv, 0);
        assertFalse(f[2].exists());
        assertTrue(a.findViewById(R.id.basis_empty).isShown());
        assertFalse(a.findViewById(R.id.tv_two_select).isShown());
    }

    @Test
    public void meShowsUserLoginLogoutAndVip() {
        MainActivity a = tab(R.id.tv_main_me);
        assertEquals("未登录", text(a, R.id.userName));
        openLogin(a);
        click(a, R.id.vip);
        next(a, VipActivity.class);

        user("vip01", 1907755200000L);
        a = tab(R.id.tv_main_me);
        assertEquals("vip01", text(a, R.id.userName));
        assertEquals("会员中心   到期时间:2030-06-15", text(a, R.id.vip));
        assertEquals("退出登录", text(a, R.id.login));
        click(a, R.id.login);
        assertFalse(SPUtils.isLogin());
        assertEquals("未登录", text(a, R.id.userName));
        assertEquals("会员中心", text(a, R.id.vip));
    }

    @Test
    public void loginByCodeOrPassword() {
        MainActivity a = tab(R.id.tv_main_me);
        LoginActivity l = openLogin(a);
        EditText phone = l.findViewById(R.id.et_login_phone), code = l.findViewById(R.id.et_login_yzm);
        TextView send = l.findViewById(R.id.tv_login_send);
        phone.setText("13912345678");
        code.setText("123456");
        send.performClick();
        assertEquals("请先阅读和同意协议", toast());
        click(l, R.id.tv_login_dl);
        assertEquals("请先阅读和同意协议", toast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("获取", send.getText().toString());
        assertFalse(SPUtils.isLogin());

        click(l, R.id.iv_login_agree);
        TextView xy = l.findViewById(R.id.tv_login_xy);
        String pages = "";
        for (ClickableSpan s : ((Spanned) xy.getText()).getSpans(0, xy.length(), ClickableSpan.class)) {
            s.onClick(xy);
            Intent i = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            pages += i.getDataString();
        }
        assertTrue(pages.contains("user_agreement") && pages.contains("privacy_policy"));

        send.performClick();
        assertEquals("发送成功", toast());
        assertEquals("59S", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("58S", send.getText().toString());
        assertFalse(send.isEnabled());
        code.setText("12345");
        click(l, R.id.tv_login_dl);
        assertEquals("请输入正确的验证码", toast());
        assertFalse(SPUtils.isLogin());
        code.setText("123456");
        click(l, R.id.tv_login_dl);
        idle();
        assertTrue(l.isFinishing());
        assertEquals("13912345678", text(a, R.id.userName));

        click(a, R.id.login);
        l = openLogin(a);
        click(l, R.id.iv_login_agree);
        click(l, R.id.tv_login_psw);
        assertFalse(l.findViewById(R.id.tv_login_send).isShown());
        ((EditText) l.findViewById(R.id.et_login_phone)).setText(" user01 ");
        ((EditText) l.findViewById(R.id.et_login_yzm)).setText("pass word");
        click(l, R.id.tv_login_dl);
        idle();
        assertTrue(l.isFinishing());
        assertEquals("user01", text(a, R.id.userName));
    }

    @Test
    public void vipAsksLoginThenOrderEndsUnpaid() {
        MainActivity a = tab(R.id.tv_main_me);
        click(a, R.id.vip);
        next(a, VipActivity.class);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

        login(false);
        click(a, R.id.vip);
        VipActivity v = next(a, VipActivity.class);
        idle();
        GridView gv = v.findViewById(R.id.gv_vip);
        assertEquals(4, gv.getCount());
        assertTrue(item(gv, 0, R.id.ll_vip_item).isSelected());
        assertEquals("¥18", ((TextView) item(gv, 0, R.id.tv_vip_item_wx)).getText().toString());
        gv.performItemClick(null, 2, 2);
        assertTrue(item(gv, 2, R.id.ll_vip_item).isSelected());
        assertFalse(item(gv, 0, R.id.ll_vip_item).isSelected());
        assertEquals("微信支付 ¥68", text(v, R.id.tv_vip_wx));
        assertEquals("未开通", text(v, R.id.tv_vip_time));
        assertEquals("普通用户", text(v, R.id.tv_vip_name));

        click(v, R.id.fl_vip_wx);
        assertEquals("未安装微信", toast());
        assertFalse(SPUtils.isVip() || VipUtils.isVip());
        assertEquals("未开通", text(v, R.id.tv_vip_time));
    }

    @Test
    public void trialClosedCounterCapAndExpiryRule() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("CHANNEL", "huawei");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        assertEquals("huawei", WalleChannelReader.getChannel(app));
        VipUtils.editor.putInt("Number", 0).commit();
        assertFalse(BuildConfigUtils.isTime() || BuildConfigUtils.isHuaWei() || VipUtils.isVip());
        for (int i = 0; i < 205; i++) {
            VipUtils.saveNumber();
        }
        assertEquals(201, VipUtils.getNumber());

        user("vip02", 1000);
        assertTrue(VipUtils.isVip());
        assertEquals("会员中心", text(tab(R.id.tv_main_me), R.id.vip));
    }
}
