/*
 * Lets the user write a comment on a life-circle post passed in through the intent, with a live
 * count out of 300. It posts the comment as JSON to the submit URL, adding the post's access
 * token. On success it returns that token as the result and finishes. If the request fails, it
 * asks for a new authorisation code in the background and trades the code at the dynamic URL for a
 * fresh access token. That token is saved on the post for the next submit. The back button and
 * back key both go through quit, and pending requests tagged with this activity are cancelled in
 * onDestroy.
 */
package com.velneto.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.CommResutl;
import com.velneto.app.bean.Comment;
import com.velneto.app.bean.CreateAuthorisationCodeDto;
import com.velneto.app.bean.DynamicBody;
import com.velneto.app.bean.DynamicBroadcastToken;
import com.velneto.app.bean.Oauth2CodeDto;
import com.velneto.app.bean.User;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.util.ToastUtil;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * <pre>
 *     VIEW: 生活圈动态的评论界面
 *     <p>
 *         1.提交对动态的评论
 *         2.输入内容后按返回键会弹出提示框确认退出
 *     </p>
 * </pre>
 */

public class CommentActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private TextView mUsername;
    private TextView mHint_tv;
    private EditText mComment;
    private Button mSubmit;
    private Button mBack;
    /**
     * Post passed in the intent under the class name; it supplies the content id and the access
     * token, which is replaced after a refresh.
     */
    private DynamicBody mDynamicBody = null;
    private Gson mGson = new Gson();
    /**
     * Result extra key; the value put under it is the access token, not the comment text.
     */
    public static final String COMMENT = "comment";
    /**
     * Target for both the authorisation redirect and the token exchange.
     */
    private String mDynamicUrl = null;

    @Override
    protected void inflateView() {
        setContentView(R.layout.activity_comment);
    }

    @Override
    protected void findView() {
        mUsername = (TextView) findViewById(R.id.username);
        mHint_tv = (TextView) findViewById(R.id.hint_tv);
        mComment = (EditText) findViewById(R.id.comment_content);
        mSubmit = (Button) findViewById(R.id.submit_comment);
        mBack = (Button) findViewById(R.id.dynamic_back);
    }

    @Override
    protected void bindData() {
        //用于获取access_token的动态地址
        mDynamicUrl = UrlBean.getInstance().getOauth_Dynamic();
        // Null when the extra is absent; submitComment checks for this.
        mDynamicBody = (DynamicBody) getIntent().getSerializableExtra(DynamicBody.class.getName());
        User curUser = getCurUser();
        if (curUser != null) {
            String nickname = curUser.getRealname();
            mUsername.setText(nickname);
        }
    }

    @Override
    protected void addEvent() {
        mSubmit.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mComment.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dynamic_back://返回
                quit();
                break;
            case R.id.submit_comment://提交评论
                submitComment();
                break;
        }
    }

    //提交评论
    private void submitComment() {
        // Trimmed, so input made only of whitespace is rejected as empty.
        final String comments = mComment.getText().toString().trim();
        if (comments == null || comments.equals("")) {
            toast("评论内容不能为空");
            return;
        }
        if (mDynamicBody == null) {
            toast("请重新登录再试!");
            return;
        }


        Comment comment = new Comment();
        comment.setContentId(mDynamicBody.getContentId());
        comment.setComment(comments);
        comment.setCategoryCode("C20170308150540");
        String json = mGson.toJson(comment);
        //发送网络请求提交评论
        String url = UrlBean.getInstance().getCommentSubmit();
        // The token is appended straight onto the submit URL, so that URL must already end ready
        // for a parameter.
        url += "access_token=" + mDynamicBody.getAccessToken();
        // Both callbacks dismiss this dialog before anything else.
        shouwDialog(this);

        OkHttpUtils.postString()
                .url(url)
                .content(json)
                .addHeader("Content-Type", "application/json")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialog();
                        toast("提交失败,请稍后再试!");
                        // After a failed submit the token is refreshed in the background; the
                        // comment is not resent, so the user must tap again.
                        getOauthCode();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissDialog();
                        if (response != null) {
                            CommResutl commResutl = mGson.fromJson(response, CommResutl.class);
                            // Success needs errmsg "OK" and errcode "0"; any other reply is shown
                            // as a special-character failure.
                            if (commResutl.getErrmsg().equals("OK") && commResutl.getErrcode().equals("0")) {
                                Intent intent = new Intent();
                                intent.putExtra(COMMENT, mDynamicBody.getAccessToken());
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                toast("提交失败,含有特殊符号!");
                            }
                        } else {
                            toast("提交失败,请稍后再试!");
                        }
                    }
                });

    }

    private void toast(String message) {
        if (message != null && this != null) {
            ToastUtil.showTop(this, message);

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For example, 12 typed characters show as "12/300".
        mHint_tv.setText(s.length() + "/300");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 动态，业务域code是1。
     * 请求鉴权接口获取code
     */
    private void getOauthCode() {
        // Consumer key "1" and the dynamic URL as redirect identify the post business domain.
        String postEntity = oauthJson(mDynamicUrl, "1");
        String oauthUrl = UrlBean.getInstance().appOauth_POST();
        OkHttpUtils.postString()
                .url(oauthUrl)
                .addHeader("Content-Type", "application/json")
                .content(postEntity)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    // Failures are ignored, and the post keeps its old token.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            Oauth2CodeDto oauth = mGson.fromJson(response, Oauth2CodeDto.class);
                            String code = oauth.getCode();
                            // Only a non-null code goes on to the token exchange.
                            if (code != null) {
                                getBobaoToken(code);
                            }
                        }
                    }
                });
    }

    /**
     * 用code获取动态的access_token
     *
     * @param code
     */
    private void getBobaoToken(String code) {
        OkHttpUtils.get()
                .url(mDynamicUrl)
                .addHeader("Content-Type", "application/json")
                .addParams("code", code)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            // Keeps the text from the first "{" through the last "}", so a JSON
                            // object wrapped in other text, like x({...}), is reduced to {...}.
                            String data = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            if (data != null) {
                                DynamicBroadcastToken token = new Gson().fromJson(data, DynamicBroadcastToken.class);
                                if (token != null) {
                                    // The next submitComment appends this new token.
                                    mDynamicBody.setAccessToken(token.getAccessToken());
                                }
                            }
                        }
                    }
                });
    }

    private String oauthJson(String redirectUrl, String consumerKey) {
        String postEntity;
        CreateAuthorisationCodeDto oauthDto = new CreateAuthorisationCodeDto();
        oauthDto.setConsumerkey(consumerKey);
        // Needs a current user; unlike bindData, there is no null check here.
        oauthDto.setUid(getCurUser().getId());
        oauthDto.setRedirecturl(redirectUrl);
        oauthDto.setScopes("");
        oauthDto.setBusinessdomain("1");
        Gson gson = new Gson();
        postEntity = gson.toJson(oauthDto);
        return postEntity;
    }

    private void quit() {
        String content = mComment.getText().toString().trim();
        // Trimmed text is checked, so whitespace alone closes without asking.
        if (!TextUtils.isEmpty(content)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this);
            builder.setMessage("是否放弃评论？");
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // "No" only closes the dialog and keeps the draft.
            builder.setNegativeButton(R.string.no, null);
            builder.create();
            builder.show();
        } else {
            finish();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean callSuper = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            // Returns true for back so the default back handling does not run; quit decides
            // whether to finish.
            callSuper = true;
        }
        return callSuper;


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity so their callbacks do not reach a destroyed
        // screen.
        OkHttpUtils.getInstance().cancelTag(this);

    }
}
