/*
 * TextView acting as a two-option selector for the password type, fixed (0) or dynamic (1).
 * Tapping it opens a CustomSpinnerWindow listing both options. Choosing one stores the numeric
 * type, updates the label and sends an empty message to the registered Handler.
 * setLoginPasswordType sets the same state from code and sends no message.
 */
package com.velneto.app.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.adapter.LoginTypeAdapter;
import com.velneto.app.bean.custom.SpinnerBean;
import com.velneto.app.param.AppConstant;
import com.velneto.app.param.AppContext;

import java.util.ArrayList;
import java.util.List;

public class LoginUserPwdTypeView extends TextView implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * 密码类型
     */
    private int pwdType = 0;
    private CustomSpinnerWindow et_pw_type_winodw;
    // 状态代表值
    private int what;
    // 状态改变回到此handler
    private Handler handler;
    // 密码下拉列表数据
    private List<SpinnerBean> beanList = new ArrayList<SpinnerBean>();

    /**
     * init must run first because the default label is read from the list it fills.
     */
    public LoginUserPwdTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // 默认值
        this.setText(beanList.get(0).getKey());
    }

    private void init() {
        // Each option has a display key and a numeric value string that is parsed into pwdType.
        beanList.add(new SpinnerBean("固定密码", "0"));
        beanList.add(new SpinnerBean("动态密码", "1"));
        this.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        SpinnerBean se = (SpinnerBean) view.getTag(R.id.SpinnerBean);
        // Parses the chosen option's value, so "1" gives type 1.
        pwdType = Integer.valueOf(se.getValue());
        this.setText(se.getKey());

        et_pw_type_winodw.dismiss();
        // Sends a fixed empty message; the receiver reads the new type through
        // getLoginPasswordType.
        handler.sendEmptyMessage(what);
    }

    @Override
    public void onClick(View v) {
        // Builds a new popup on every click, as wide as this view.
        et_pw_type_winodw = new CustomSpinnerWindow(AppContext.getContext(),
                this.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        et_pw_type_winodw.show(this);
        et_pw_type_winodw.setOnItemClickListener(this);
        et_pw_type_winodw.setDataAdapter(new LoginTypeAdapter(beanList));
    }

    public void setDataChangeHanler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    /**
     * 获取密码类型
     *
     * @return
     */
    public int getLoginPasswordType() {
        return pwdType;
    }

    /**
     * 设置密码类型
     */
    public void setLoginPasswordType(int pwdType) {

        // Anything other than the dynamic flag falls back to the first option; for example, 5
        // leaves pwdType at 0 and the label at 固定密码.
        SpinnerBean bean = beanList.get(0);
        if (pwdType == AppConstant.Flag_DynamicPassword) {
            bean = beanList.get(1);
        }

        // Stores the value of the chosen option rather than the argument, so pwdType and the label
        // stay consistent.
        this.pwdType = Integer.valueOf(bean.getValue());
        this.setText(bean.getKey());

    }
}
