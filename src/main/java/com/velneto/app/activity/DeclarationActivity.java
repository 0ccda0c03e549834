/*
 * Shows the declaration screen and closes it when the close button or the surrounding layout is
 * tapped. Both views are looked up in inflateView right after the layout is set, and addEvent
 * attaches the click listener to them.
 */
package com.velneto.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velneto.app.R;

public class DeclarationActivity extends BaseActivity implements View.OnClickListener {

    private Button mDeclare_btn_close;//关闭按钮
    private LinearLayout mDeclareLayout;

    @Override
    protected void inflateView() {
        super.inflateView();
        setContentView(R.layout.activity_declare);
        mDeclare_btn_close = (Button) findViewById(R.id.declare_btn_close);
        mDeclareLayout = (LinearLayout) findViewById(R.id.declaer_layout);
    }

    @Override
    protected void findView() {
        super.findView();
    }

    @Override
    protected void addEvent() {
        super.addEvent();
        mDeclare_btn_close.setOnClickListener(this);
        mDeclareLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both ids finish the activity, so tapping the layout closes it just like the button.
        switch (id) {
            case R.id.declare_btn_close:
                finish();
                break;
            case R.id.declaer_layout:
                finish();
                break;
        }
    }


}
