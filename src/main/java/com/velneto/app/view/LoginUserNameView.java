/*
 * Username field with a dropdown of remembered users read from DBLogic. Picking, deleting or
 * editing an entry reports to a Handler registered via setDataChangeHanler, always using the same
 * what code. Picks and replacements carry the chosen LoginUser as the message obj. Edits, and
 * deletion of the last user, send an empty message instead.
 */
package com.velneto.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.velneto.app.R;
import com.velneto.app.adapter.LoginedUserAdapter;
import com.velneto.app.bean.custom.LoginUser;
import com.velneto.app.logic.DBLogic;
import com.velneto.app.param.AppContext;
import com.velneto.app.util.LogUtil;
import com.velneto.app.widget.CustomEditText;

import java.util.List;

public class LoginUserNameView extends RelativeLayout implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private View mView;// 整个账号视图
    private CustomEditText et_name;// 文本名称
    private LoginedUserAdapter loginedUserAdapter;
    private CustomSpinnerWindow et_name_window;
    private Handler handler;// 状态改变回到此handler
    /**
     * Default 0 until setDataChangeHanler is called; every message from this view uses this code.
     */
    private int what = 0;// 状态代表值

    private ImageButton ib_selectUser; // 选择用户

    public LoginUserNameView(Context context) {
        super(context);
        init(context);
    }

    public LoginUserNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoginUserNameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Run by every constructor. Hides the selector button when the database holds no remembered
     * users.
     */
    public void init(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.login_username,
                this, true);
        et_name = (CustomEditText) mView.findViewById(R.id.et_username);
        et_name.addTextChangedListener(new CustomTextWatcher());
        // 没有记住过的用户时隐藏选择按钮
        List<LoginUser> userList = DBLogic.getLoginUserList();
        ib_selectUser = (ImageButton) mView.findViewById(R.id.ib_selectUser);
        ib_selectUser.setOnClickListener(this);
        if (userList == null || userList.isEmpty()) {
            ib_selectUser.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The selector button opens a fresh popup each time. Any other view is a row delete button
        // from LoginedUserAdapter, which gets this as its listener and carries the LoginUser as
        // its tag.
        switch (v.getId()) {
            case R.id.ib_selectUser:
                loginedUserAdapter = new LoginedUserAdapter(
                        DBLogic.getLoginUserList(), this);
                // The popup is as wide as this whole view and as tall as its content.
                et_name_window = new CustomSpinnerWindow(AppContext.getContext(),
                        getWidth(), LayoutParams.WRAP_CONTENT, true);
                et_name_window.show(this);
                et_name_window.setOnItemClickListener(this);
                et_name_window.setDataAdapter(loginedUserAdapter);
                break;
            default:
                // 删除列表中的用户
                LoginUser loginUser = (LoginUser) v.getTag();
                DBLogic.deleteLoginUser(loginUser);
                List<LoginUser> userList = DBLogic.getLoginUserList();
                // After the last user is deleted, the name is cleared, the button hidden, an empty
                // message sent and the dropdown closed.
                if (userList == null || userList.size() == 0) {
                    ib_selectUser.setVisibility(GONE);
                    setLoginName("");
                    if (handler != null) {
                        handler.sendEmptyMessage(what);
                    }
                    if (et_name_window != null) {
                        et_name_window.dismiss();
                    }
                } else {
                    // Refreshes the open list with the remaining users.
                    loginedUserAdapter.notifyDataSetChanged(userList);
                    // If the deleted user was the one shown, switch to the last remaining user and
                    // report it as a pick, since the text watcher ignores the replacement.
                    if (et_name.getText().toString().equals(loginUser.getName())) {
                        setLoginName(userList.get(userList.size() - 1).getName());
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(what, userList.get(userList.size() - 1)));
                        }
                    }
                }
                break;
        }
    }

    public void setLoginName(String name) {
        et_name.setText(name);
    }

    /*
        外面 获取名字
     */
    public String getLoginName() {
        return et_name.getText().toString();
    }

    /**
     * Registers the Handler and message code used for all later notifications; without it,
     * messages are skipped except in onItemClick.
     */
    public void setDataChangeHanler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    /**
     * 文本变化时通知handler
     */
    class CustomTextWatcher implements TextWatcher {
        private CharSequence beforeText;

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            beforeText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Ignores changes that start at index 0, which covers whole-text replacement by
            // setLoginName. Only edits further into the text, such as typing after the first
            // character, notify the handler.
            if (beforeText.equals(s.toString()) || start <= 0) {
                return;
            }
            if (handler != null) {
                handler.sendEmptyMessage(what);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rows store their LoginUser under the R.id.SpinnerBean tag key, not the default tag.
        LoginUser se = (LoginUser) view.getTag(R.id.SpinnerBean);
        LogUtil.i(getClass().getName(), "Id==" + se.getId());
        setLoginName(se.getName());
        // 通知选中的用户
        Message msg = new Message();
        msg.what = what;
        msg.obj = se;
        // Sends the picked LoginUser as msg.obj so the receiver can fill in related fields.
        handler.sendMessage(msg);
        if (et_name_window != null) {
            et_name_window.dismiss();
        }
    }
}
