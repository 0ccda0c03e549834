/*
 * Password field whose right-hand icon requests a dynamic password for a username passed in by the
 * caller. setLoginPassword switches between the icon-enabled dynamic mode and a plain mode.
 * Clicking the icon starts an asynchronous GET and shows a confirmation toast at once.
 */
package com.velneto.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velneto.app.R;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.http.GetRemoteData;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppContext;
import com.velneto.app.util.ToastUtil;
import com.velneto.app.widget.CustomEditText;

public class LoginUserPasswordView extends CustomEditText implements CustomEditText.DrawableClickListener {
    /**
     * Request tag that GetRemoteData receives with this call.
     */
    private String TAG_DynamicPassword = LoginUserPasswordView.class.getSimpleName() + "_DynamicPassword";
    private Context context;
    private String name;

    public LoginUserPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Enabled in the constructor, so the icon is clickable even before setLoginPassword picks
        // a mode.
        this.setDrawableClickListener(this);
    }

    public void setLoginName(String name) {
        this.name = name;
    }

    /**
     * 设置密码类型
     *
     * @param pwd
     * @param pwdType 密码类型：1--动态密码；0--其他
     */
    public void setLoginPassword(String pwd, int pwdType) {
        // Only the dynamic-password flag shows the icon and keeps the click handler. Any other
        // value removes both.
        if (pwdType == AppConstant.Flag_DynamicPassword) {
            this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_dynamic, 0);
            this.setDrawableClickListener(this);
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            this.setDrawableClickListener(null);
        }
        this.setText(pwd);
    }

    @Override
    public void onClick(DrawablePosition target) {
        // The username must have been pushed in with setLoginName; this view does not read other
        // fields.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showCenter(AppContext.getContext(), "请输入用户名！");
            return;
        }
        String url = UrlBean.getInstance().getLoginDynamicPassword_GET(name);
        // Runs without waiting for the result, so the toast below is shown whether or not the
        // request succeeds.
        new GetRemoteData(context, TAG_DynamicPassword, false, null).execute(url);
        ToastUtil.showCenter(AppContext.getContext(), "动态密码已发送！");
    }
}
