/*
 * Acts as a brief pass-through screen: once its view is inflated it requests the invite-integral
 * lucky-draw endpoint for the current user, then opens ShareActivity and closes itself. Without a
 * stored access token it finishes at once; with one, an error, any result code and either activity
 * state all lead to the same ShareActivity. A touch finishes the screen directly, and go then
 * ignores any response that arrives afterwards.
 */
package com.velneto.app.activity;

import android.content.Intent;
import android.view.MotionEvent;

import com.velneto.app.bean.AccessTokenDto;
import com.velneto.app.bean.LuckyDrawIntegral;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.param.AppParam;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.SecurityUtil;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

import okhttp3.Call;

/**
 * 过度界面
 */
public class ShareTransfer extends BaseActivity {

    /**
     * Fixed type value sent in the lucky-draw URL.
     */
    private final String invite_integral = "invite_integral";

    private boolean isGo;

    @Override
    protected void inflateView() {
        // The request starts from inflateView, right after the base class has run its own
        // inflation step.
        super.inflateView();
        getDrawIntegral();
    }

    private void getDrawIntegral() {
        AccessTokenDto accessTokenDto = AppParam.getInstance().getmAccessTokenDto();//获取Token
        if (null == accessTokenDto) {
            finish();
        } else {
            int uid = accessTokenDto.getUid();
            String timestamp = DateTimeUtil.getCurrentTime();
            String unescape = MessageFormat.format("client_id={0}client_key={1}timestamp={2}", "YOUR_CLIENT_ID",
                    "YOUR_CLIENT_KEY", timestamp);
            //还要进行URL编码
            try {
                // Encoding replaces timestamp after the sign string already captured the raw
                // value, so the signature uses the unencoded timestamp and the URL the encoded
                // one; if encoding throws, the raw value goes into the URL.
                timestamp = URLEncoder.encode(timestamp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String sign = SecurityUtil.getMD5(unescape.getBytes());
            String url = UrlBean.getInstance().getLuckyDraw2(accessTokenDto.getAccess_token(), timestamp, sign, String.valueOf
                    (uid), invite_integral, "1");
            // Tagged with this activity; the callback alone decides when this screen moves on.
            OkHttpUtils.get().url(url).tag(this).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A network error still moves on to ShareActivity rather than leaving the user
                    // on this screen.
                    go(ShareActivity.class);
                }

                @Override
                public void onResponse(String response, int id) {
                    if (response != null) {
                        LuckyDrawIntegral luckyDrawIntegral = new Gson().fromJson(response, LuckyDrawIntegral.class);
                        // ShareActivity2 is ShareActivity now, so every branch opens the same screen.
                        if (luckyDrawIntegral.getCode().equals("0")) {
                            //成功了
                            if (luckyDrawIntegral.getData().isActOver()) {
                                go(ShareActivity.class);//活动已结束
                            } else {
                                go(ShareActivity.class);//活动有效
                            }

                        } else {
                            go(ShareActivity.class);

                        }
                    } else {
                        go(ShareActivity.class);

                    }
                }
            });
        }
    }

    private void go(Class<?> activityCls) {
        // 用户已先离开本界面时，迟到的回应不再打开分享界面
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(ShareTransfer.this, activityCls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 防止特殊情况跳不出
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finishing on any touch makes the isFinishing check in go drop a response that comes
        // later.
        finish();
        return super.onTouchEvent(event);
    }
}
