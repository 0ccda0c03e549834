/*
 * Runs the sign-up screen, where the user enters a name, phone number, SMS code and an optional
 * organisation, requests the code and then submits the registration. Both requests sign an MD5 of
 * client id, key and current timestamp, go out through the inherited getRemoteData, and come back
 * in didFinishRemoteData, where the service tag picks the branch. A successful code request starts
 * a Timer whose ticks post to a main-looper Handler that redraws the send button as a countdown,
 * and the second field is shared between the timer thread and that handler. A successful
 * registration saves the user locally, sets an auto-login deadline and opens
 * RegisterResultActivity.
 */
package com.velneto.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.MobileLoginDto;
import com.velneto.app.bean.RegisterCode;
import com.velneto.app.bean.custom.LoginUser;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.logic.NetStateLogic;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.SecurityUtil;
import com.velneto.app.util.ToastUtil;
import com.velneto.app.widget.CustomEditText;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Default label of the send-code button; every failed or finished code request restores it
     * through setReSendVerificationCode.
     */
    private static final String getCode = "获取验证码";

    private CustomEditText mEt_name;

    private CustomEditText mEt_phone;

    private CustomEditText mEt_code;

    private CustomEditText mEt_unit;

    private Button mBtn_send_code;

    private Button mBtn_register;

    private Button mBtn_tologin;

    /**
     * Shows the masked-phone confirmation after a code is sent; cleared at the start of each new
     * code request.
     */
    private TextView mView_send_message;

    /**
     * 获取验证码事务的tag
     */
    private final String TAG_GetVerificationCode = "LoginActivity_GetVerificationCode";
    /**
     * 注册获取用户信息的tag
     */
    private final String TAG_GetUserRegister = "RegisterActivity_GetUserRegister";
    /**
     * 改变验证码
     */

    public final int flag_change_code = 10001;
    /**
     * Created on the first showDialog and reused for every later request; hidden once per response
     * in didFinishRemoteData.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Server result code handled like 500: both show the registration-failed dialog instead of the
     * server's own message.
     */
    private int REGISTERFAIL = 80009;

    @Override
    protected void inflateView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void findView() {


        mEt_name = (CustomEditText) findViewById(R.id.et_name);
        mEt_phone = (CustomEditText) findViewById(R.id.et_phone);
        mEt_code = (CustomEditText) findViewById(R.id.et_code);
        mEt_unit = (CustomEditText) findViewById(R.id.et_unit);
        mBtn_send_code = (Button) findViewById(R.id.btn_send_code);
        mBtn_register = (Button) findViewById(R.id.btn_register);
        mBtn_tologin = (Button) findViewById(R.id.btn_tologin);
        mView_send_message = (TextView) findViewById(R.id.view_send_message);
    }

    /**
     * Not cancelable, so the user cannot dismiss the wait until didFinishRemoteData calls
     * hideDialog.
     */
    private void showDialog() {

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(RegisterActivity.this);
        }
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(3);
        mProgressDialog.show();

    }

    private void hideDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void bindData() {
        super.bindData();
    }

    @Override
    protected void addEvent() {
        mBtn_send_code.setOnClickListener(this);
        mBtn_register.setOnClickListener(this);
        mBtn_tologin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code:
                // Disables the button before the request so repeated taps cannot send duplicate
                // code requests; every validation or response failure re-enables it.
                setReSendVerificationCode("获取中...", false);
                getVerificationCode();
                break;

            case R.id.btn_register:
                toRegister();
                break;

            case R.id.btn_tologin:
                startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                finish();
                break;

            default:
                break;
        }
    }

    public boolean isEmoji(String string) {
        String reg = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
        Pattern p = Pattern.compile(reg, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher m = p.matcher(string);
        return m.find();
    }

    /**
     * Character class used by isIllegle; a single match anywhere in the text is enough to reject
     * it.
     */
    String illagchar = "[!@#$%^&*()\\\\[\\\\]<>/?~！@#￥%……&*（）{}《》\\%|\"\n\t]";

    /**
     * 检测输入内容是否包含特殊字符
     *
     * @param string
     * @return
     */
    public boolean isIllegle(String string) {
        Pattern p = Pattern.compile(illagchar, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher m = p.matcher(string);
        return m.find();
    }

    /**
     * Requires non-empty name, phone and code, then rejects a name or organisation holding special
     * characters or emoji before signing and sending. The organisation is never required: an empty
     * one passes both pattern checks.
     */
    private void toRegister() {
        String name = mEt_name.getText().toString();
        String phone = mEt_phone.getText().toString();
        String code = mEt_code.getText().toString();
        String organName = mEt_unit.getText().toString();
        if (check(name, phone, code)) {

            if (isIllegle(name) || isEmoji(name)) {
                ToastUtil.showCenter(this, "输入内容包含特殊字符，请重新输入");
                return;
            }
            if (isIllegle(organName) || isEmoji(organName)) {
                ToastUtil.showCenter(this, "输入内容包含特殊字符，请重新输入");
                return;
            }
            showDialog();
            String timestamp = DateTimeUtil.getCurrentTime();
            // The signature covers client id, key and the raw timestamp joined with no separator;
            // only the copy of the timestamp placed in the URL is URL-encoded.
            String unescape = MessageFormat.format("client_id={0}client_key={1}timestamp={2}", "YOUR_CLIENT_ID",
                    "YOUR_CLIENT_KEY", timestamp);
            String sign = SecurityUtil.getMD5(unescape.getBytes());

            String url;
            try {
                url = UrlBean.getInstance().getUserRegister(sign, URLEncoder.encode(timestamp, "UTF-8"), phone, name, code,
                        organName);
                getRemoteData(TAG_GetUserRegister, url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        // Needs only name and phone; each missing field shows its toast and re-enables the button
        // that onClick disabled.
        String name = mEt_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showCenter(this, R.string.no_name);
            setReSendVerificationCode(getCode, true);
        } else {
            String phone = mEt_phone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showCenter(this, R.string.no_phone);
                setReSendVerificationCode(getCode, true);
            } else {
                // Clears the earlier confirmation so a stale message is not shown while the new
                // request runs.
                mView_send_message.setText("");
                try {
                    String timestamp = DateTimeUtil.getCurrentTime();
                    String unescape = MessageFormat.format("client_id={0}client_key={1}timestamp={2}", "YOUR_CLIENT_ID",
                            "YOUR_CLIENT_KEY", timestamp);
                    String sign = SecurityUtil.getMD5(unescape.getBytes());
                    String url = UrlBean.getInstance().getLoginDynamicPassword_GET_Register(sign, URLEncoder.encode(timestamp, "UTF-8"), phone, name, "sign-in");
                    getRemoteData(TAG_GetVerificationCode, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets label and enabled state together with matching colours and background, so the look
     * always follows the state.
     */
    private void setReSendVerificationCode(String content, boolean enabled) {
        mBtn_send_code.setText(content);
        mBtn_send_code.setEnabled(enabled);
        if (enabled) {
            mBtn_send_code.setTextColor(Color.parseColor("#0382DF"));
            mBtn_send_code.setBackgroundResource(R.drawable.login_codebutton);
        } else {
            mBtn_send_code.setTextColor(Color.parseColor("#FFFFFF"));
            mBtn_send_code.setBackgroundResource(R.drawable.login_codebutton_enable);
        }
    }

    /**
     * Checks name, then phone (passed as the second parameter), then code, toasting only the first
     * empty one; true only when all three are non-empty.
     */
    private boolean check(String name, String pwd, String verifyCode) {
        boolean ret = false;
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showCenter(this, R.string.no_name);
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showCenter(this, R.string.no_phone);
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showCenter(this, R.string.no_security);
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    protected void didFinishRemoteData(String serviceName, String responseJsonData) {
        super.didFinishRemoteData(serviceName, responseJsonData);
        // Hides the wait dialog for every response, whichever request it belongs to.
        hideDialog();

        if (TAG_GetVerificationCode.equals(serviceName)) {
            // An empty body is reported as a network problem, worded by whether a connection
            // exists right now.
            if (TextUtils.isEmpty(responseJsonData)) {
                if (NetStateLogic.isNetworkConnected()) {
                    ToastUtil.showCenter(this, R.string.network_not_to_force);
                } else {
                    ToastUtil.showCenter(this, R.string.network_not_to_used);
                }
                setReSendVerificationCode(getCode, true);
            } else {
                MobileLoginDto loginDto = new Gson().fromJson(responseJsonData, MobileLoginDto.class);
                if (loginDto == null) {
                    ToastUtil.showCenter(this, R.string.code_fail);
                    setReSendVerificationCode(getCode, true);
                } else {
                    if (loginDto.isIssuccess()) {
                        String code = loginDto.getCode();
                        String text = mEt_phone.getText().toString();
                        // Keeps the first three characters and everything from index 8 on, e.g.
                        // 12345678901 becomes 123*****901.
                        String maskedPhone = text.substring(0, 3).concat("*****").concat(text.substring(8));
                        String message = MessageFormat.format("短信验证码已发送至{0}，请在5分钟内完成输入验证,如未收到短信,请联系客服:13000000000", maskedPhone);
                        // The code field of the response is parsed as the countdown length in
                        // seconds and starts the timer.
                        onSendVerifySuccess(Integer.parseInt(code));
                        mView_send_message.setText(message);
                    } else {
                        ToastUtil.showCenter(this, loginDto.getMessage());
                        setReSendVerificationCode(getCode, true);
                    }
                }
            }
        } else if (TAG_GetUserRegister.equals(serviceName)) {
            // Connectivity is checked before the body, so when offline only this toast appears,
            // even if a body arrived.
            if (!NetStateLogic.isNetworkConnected()) {
                ToastUtil.showCenter(this, R.string.network_not_to_used);
            } else if (TextUtils.isEmpty(responseJsonData)) {
                goOther(false);
            } else {
                RegisterCode registerCode = new Gson().fromJson(responseJsonData, RegisterCode.class);

                // 0 opens the result screen, 80009 and 500 show the failure dialog, and any other
                // code shows the server's message.
                int code = registerCode.getCode();
                if (code == 0) {
                    goOther(true);
                } else if (code == REGISTERFAIL) {
                    goOther(false);
                } else if (code == 500) {
                    goOther(false);
                } else {
                    ToastUtil.showCenter(this, registerCode.getMessage());
                }
            }
        }
    }

    /**
     * 处理结果
     */
    private void goOther(boolean flag) {
        // On true, stores name and phone as the local login user, saves an auto-login time 30 days
        // ahead and opens RegisterResultActivity with the username, finishing this screen; on
        // false only a failure dialog appears and the form stays filled.
        String username = mEt_name.getText().toString();
        String userphone = mEt_phone.getText().toString();
        Intent intent = new Intent(RegisterActivity.this, RegisterResultActivity.class);
        if (flag) {
            LoginUser loginUser = new LoginUser();
            loginUser.setName(username);
            loginUser.setMobile(userphone);
            DBLogic.saveLoginUser(loginUser);
            Calendar ca = Calendar.getInstance();
            int day = ca.get(Calendar.DATE);
            // Calendar is lenient by default, so a day past the month's end carries into the next
            // month; the result is a point 30 days from now, saved as epoch milliseconds.
            ca.set(Calendar.DATE, day + 30);
            SPFHelper.saveAutoLoginTime(ca.getTime().getTime());
            intent.putExtra("username", username);
            startActivity(intent);
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this, R.style.AlertDialog);
            builder.setMessage(R.string.resign_fail);
            builder.setPositiveButton("确定", null);
            builder.show();
        }
    }

    /**
     * Remaining countdown seconds, written by the timer thread and read by UIHandler on the main
     * thread.
     */
    int second;

    /**
     * Countdown timer, created lazily and set back to null by UIHandler when the count reaches
     * zero.
     */
    Timer timer;

    private void onSendVerifySuccess(int seconds) { // 倒计时结束后恢复获取验证码
        // Each tick decrements second off the main thread and posts flag_change_code, so only the
        // main-looper handler touches the views.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                second--;
                UIHandler.sendEmptyMessage(flag_change_code);
            }
        };
        second = seconds;
        if (timer == null) {
            // Daemon timer, so it does not keep the process alive on its own.
            timer = new Timer(true);
        }
        // First tick after 200 ms, then once per second; with 60 the label shows 59, 58 and so on,
        // and the button comes back at 0 about a minute later.
        timer.schedule(task, 200, 1000);
    }

    /**
     * 改变验证码用的
     */
    private Handler UIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case flag_change_code:
                    // At 0 or below the button is restored and the timer cancelled and released,
                    // so the next successful request creates a fresh one.
                    if (second > 0) {
                        String label = "重发（" + second + "秒）";
                        setReSendVerificationCode(label, false);
                    } else {
                        setReSendVerificationCode(getCode, true);
                        timer.cancel();
                        timer = null;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开时停止倒计时
        if (timer != null) {
            timer.cancel();
        }
    }
}
