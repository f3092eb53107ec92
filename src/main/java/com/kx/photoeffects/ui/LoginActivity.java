/*
 * Logs the user in by phone with either an SMS code or a password, and the tv_login_psw view
 * switches between the two modes. initView builds the agreement sentence, and initData turns its
 * two titles into clickable, colored links. The agree icon mirrors the SPUtils agreement flag,
 * which sending a code and both login paths check. Sending a code needs the agreement and an
 * 11-character number, and on success starts a 60-second countdown on the send button. Code login
 * also needs a 6-character code, password login only needs non-empty fields, and a successful
 * login finishes the page.
 */
package com.kx.photoeffects.ui;

import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kx.photoeffects.R;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.http.BasisInfo;
import com.yc.basis.http.response.HttpCommon;
import com.yc.basis.utils.DeviceUtils;
import com.yc.basis.utils.SPUtils;
import com.yc.basis.utils.Toaster;

/**
 * 登录页面
 */
public class LoginActivity extends BasisBaseActivity {
    private TextView xy, send, psw;
    private ImageView ivAgree;
    private EditText phone, yzm;

    /**
     * The original label of the send button, put back when leaving password mode.
     */
    private CharSequence sendText;
    /**
     * The full agreement sentence; initData finds both link titles inside it with indexOf.
     */
    private String value;
    /**
     * Started after each successful SMS send and cancelled in onDestroy and on entering password
     * mode.
     */
    private CountDownTimer timer;
    private String agreementText = "\u7528\u6237\u534f\u8bae";
    private String privacyText = "\u9690\u79c1\u653f\u7b56";

    /**
     * False at start, so the page opens in SMS-code mode; only setPswMode changes it.
     */
    private boolean pswMode = false; // 密码模式

    @Override
    protected void initView() {
        setContentView( R.layout.activity_login );
        phone = findViewById( R.id.et_login_phone );
        yzm = findViewById( R.id.et_login_yzm );
        send = findViewById( R.id.tv_login_send );
        xy = findViewById( R.id.tv_login_xy );
        ivAgree = findViewById( R.id.iv_login_agree );
        psw = findViewById( R.id.tv_login_psw );

        sendText = send.getText();

        // The sentence is a fixed lead-in, the app name, the agreement title, a joiner and the
        // privacy title, so each link covers the first match of its title.
        value = "\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f" + getString( R.string.app_name ) + agreementText + "\u4e0e" + privacyText;
        send.setOnClickListener( this );
        ivAgree.setOnClickListener( this );
        psw.setOnClickListener( this );
    }

    @Override
    protected void initData() {
        // Start offsets of the two titles; each span runs from its start to start plus title
        // length.
        int agreementStart = value.indexOf( agreementText );
        int privacyStart = value.indexOf( privacyText );
        SpannableString spannable = new SpannableString( value );
        spannable.setSpan( new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Disabling the text view for 200 ms keeps a quick double tap from opening the
                // page twice.
                xy.setEnabled( false );
                //启动用户协议
                BasisInfo.startXY();
                xy.postDelayed(() -> xy.setEnabled( true ), 200);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default link underline; the link color comes from the foreground
                // spans set below.
                ds.setUnderlineText(false);
            }
        }, agreementStart, agreementStart + agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        spannable.setSpan( new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                xy.setEnabled( false );
                //启动隐私政策
                BasisInfo.startZC();
                xy.postDelayed(() -> xy.setEnabled( true ), 200);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, privacyStart, privacyStart + privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        spannable.setSpan( new ForegroundColorSpan( getResources().getColor( R.color.main_color ) ), agreementStart, agreementStart + agreementText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        spannable.setSpan( new ForegroundColorSpan( getResources().getColor( R.color.main_color ) ), privacyStart, privacyStart + privacyText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        xy.setText( spannable );

        xy.setHighlightColor( getResources().getColor( R.color.color_00000000 ) );//此处不可少，否则会出现背景色。
        xy.setMovementMethod( LinkMovementMethod.getInstance() );//不可少，否则点击无响应

        // The flag is cleared on every entry, and the icon is then chosen from the stored flag.
        SPUtils.setAgree( false );
        if( SPUtils.getAgree() ){
            ivAgree.setImageResource( R.drawable.login_y );
        }else{
            ivAgree.setImageResource( R.drawable.login_n );
        }
    }

    private void time() {
        // Runs 60000 ms in 1000 ms ticks. Integer division sets the label, so 59500 ms left shows
        // 59S, and the button stays disabled until onFinish enables it again.
        timer = new CountDownTimer( 60 * 1000, 1000 ) {
            @Override
            public void onTick(long millisUntilFinished) {
                send.setEnabled( false );
                send.setText( millisUntilFinished / 1000 + "S" );
            }

            @Override
            public void onFinish() {
                send.setEnabled( true );
                send.setText( "\u83b7\u53d6" );
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks that would otherwise update the send view after the page is gone.
        if( timer != null ){
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void baseClick( View v ) {
        if( v.getId() == R.id.iv_login_agree ){
            if( SPUtils.getAgree() ){
                ivAgree.setImageResource( R.drawable.login_n );
                SPUtils.setAgree( false );
            }else{
                ivAgree.setImageResource( R.drawable.login_y );
                SPUtils.setAgree( true );
            }
        }else if( v.getId() == R.id.tv_login_send ){
            //发送验证码
            if( !SPUtils.getAgree() ){
                Toaster.toast( "\u8bf7\u5148\u9605\u8bfb\u548c\u540c\u610f\u534f\u8bae" );
                return;
            }
            // Only the length is checked: any 11 characters pass, and the text is sent untrimmed.
            if( phone.getText().toString().length() != 11 ){
                Toaster.toast( "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7" );
                return;
            }
            showLoadLayout();
            HttpCommon.sms( phone.getText().toString(),new BaseHttpListener() {
                @Override
                public void success(Object data) {
                    // The countdown starts only after the server accepts the send, so a failed
                    // send leaves the button usable.
                    time();
                    Toaster.toast( "\u53d1\u9001\u6210\u529f" );
                    removeLoadLayout();
                }

                @Override
                public void error(String msg) {
                    // On failure this listener only removes the loading layout and shows no
                    // message of its own.
                    removeLoadLayout();
                }
            } );

        }else if( v.getId() == R.id.tv_login_psw ){
            setPswMode(!pswMode);
        }else if( v.getId() == R.id.tv_login_dl ){
            // In password mode the yzm field holds the password, so the code-length checks below
            // are skipped.
            if (pswMode) {
                // 密码登录
                passwordLogin();
                return;
            }
            if( phone.getText().toString().length() != 11 ){
                Toaster.toast( "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7" );
                return;
            }
            if( yzm.getText().toString().length() != 6 ){
                Toaster.toast( "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u9a8c\u8bc1\u7801" );
                return;
            }
            if( !SPUtils.getAgree() ){
                Toaster.toast( "\u8bf7\u5148\u9605\u8bfb\u548c\u540c\u610f\u534f\u8bae" );
                return;
            }
            showLoadLayout();
            HttpCommon.mobileLogin( phone.getText().toString(), yzm.getText().toString(), new BaseHttpListener() {
                @Override
                public void success(Object data) {
                    Toaster.toast( "\u767b\u5f55\u6210\u529f" );//返回到原来的页面
                    // Finishing returns to whichever page opened the login screen.
                    finish();
                    removeLoadLayout();
                }

                @Override
                public void error(String msg) {
                    removeLoadLayout();
                }
            } );
        }
    }

    /**
     * 设置密码登录模式
     *
     * @param pwdMode 是否为密码登录
     */
    private void setPswMode(boolean pwdMode) {
        this.pswMode = pwdMode;
        if (pwdMode) {
            // Cancelling the timer and enabling send means a running countdown cannot leave the
            // button disabled once code mode returns.
            if (timer != null) {
                timer.cancel();
            }
            send.setVisibility(View.GONE);
            send.setEnabled(true);
            // Clearing the field keeps a typed code from being sent as a password, and the
            // reverse.
            yzm.setText("");
            yzm.setHint("\u8bf7\u8f93\u5165\u5bc6\u7801");
            // The right padding is 18dp while send is hidden and 108dp while it is shown, which
            // leaves room for the button in code mode.
            yzm.setPadding(
                    yzm.getPaddingLeft(),
                    yzm.getPaddingTop(),
                    DeviceUtils.dip2px(18),
                    yzm.getPaddingBottom()
            );
            yzm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // setFilters replaces the earlier filter, so the length limit switches between 32 and
            // 6 with the mode.
            yzm.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
            psw.setText("\u9a8c\u8bc1\u7801\u767b\u5f55");
        } else {
            send.setVisibility(View.VISIBLE);
            // Restores the label saved in initView, replacing any countdown text left from an
            // earlier send.
            send.setText(sendText);
            yzm.setText("");
            yzm.setHint("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
            yzm.setPadding(
                    yzm.getPaddingLeft(),
                    yzm.getPaddingTop(),
                    DeviceUtils.dip2px(108),
                    yzm.getPaddingBottom()
            );
            yzm.setInputType(InputType.TYPE_CLASS_NUMBER);
            yzm.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            psw.setText("\u8d26\u53f7\u5bc6\u7801\u767b\u5f55");
        }
    }

    private void passwordLogin() {
        // The account is trimmed, but the password is sent exactly as typed, so spaces in it
        // count.
        String account = phone.getText().toString().trim();
        String password = yzm.getText().toString();
        if (account.isEmpty()) {
            Toaster.toast("\u8bf7\u8f93\u5165\u8d26\u53f7");
            return;
        }
        if (password.isEmpty()) {
            Toaster.toast("\u8bf7\u8f93\u5165\u5bc6\u7801");
            return;
        }
        if (!SPUtils.getAgree()) {
            Toaster.toast("\u8bf7\u5148\u9605\u8bfb\u548c\u540c\u610f\u534f\u8bae");
            return;
        }
        showLoadLayout();
        HttpCommon.passwordLogin(account, password, new BaseHttpListener() {
            @Override
            public void success(Object data) {
                Toaster.toast("\u767b\u5f55\u6210\u529f");
                finish();
                removeLoadLayout();
            }

            @Override
            public void error(String msg) {
                removeLoadLayout();
            }
        });
    }
}
