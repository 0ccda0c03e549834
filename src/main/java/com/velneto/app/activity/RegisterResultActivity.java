/*
 * Shows the registration success screen, greeting the username passed by RegisterActivity; its
 * single button opens LoginActivity and closes this screen.
 */
package com.velneto.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneto.app.R;

/**
 * 注册结果界面
 */
public class RegisterResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImgSuccess;
    private TextView mTv_Success;
    private Button mBtn_Scuuess;


    @Override
    protected void inflateView() {
        setContentView(R.layout.activity_registerresult);

    }

    @Override
    protected void findView() {
        mImgSuccess = (ImageView) findViewById(R.id.img_success);
        mTv_Success = (TextView) findViewById(R.id.tv_success);
        mBtn_Scuuess = (Button) findViewById(R.id.btn_success);
    }

    @Override
    protected void bindData() {

        // Reads the extra put by RegisterActivity's goOther; the greeting shows this name followed
        // by a welcome line.
        String username = getIntent().getStringExtra("username");

        mImgSuccess.setVisibility(View.VISIBLE);
        mTv_Success.setVisibility(View.VISIBLE);
        mBtn_Scuuess.setVisibility(View.VISIBLE);
        mTv_Success.setText(username + "\n欢迎您的加入");


    }

    @Override
    protected void addEvent() {

        mBtn_Scuuess.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {


            case R.id.btn_success:    //注册成功

                Intent loginIntent = new Intent(RegisterResultActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                // Finishing here takes this screen off the back stack, so Back from the login
                // screen does not return to it.
                finish();
                break;

            default:
                break;
        }
    }
}
