/*
 * Shows a share screen with a back button and one share button. The share button passes the
 * share_content string resource to BusLogic.toShare, while the back button and the Back key close
 * the screen. Each setup method calls its base version first, then sets the layout, finds the two
 * buttons and attaches the listeners.
 */
package com.velneto.app.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.velneto.app.R;
import com.velneto.app.logic.BusLogic;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private Button btnShare, btnback;

    @Override
    protected void inflateView() {
        super.inflateView();
        setContentView(R.layout.share);
    }

    @Override
    protected void findView() {
        super.findView();
        btnShare = (Button) findViewById(R.id.share_type_2_btn);
        btnback = (Button) findViewById(R.id.share_back);
    }

    @Override
    protected void bindData() {
        super.bindData();
    }

    @Override
    protected void addEvent() {
        super.addEvent();
        btnShare.setOnClickListener(this);
        btnback.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                finish();
                return true;

        }

        // Keys other than Back fall through to the base handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.share_back:

                finish();

                break;


            case R.id.share_type_2_btn:

                // getText may return styled text, and toString drops that styling before sharing.
                BusLogic.toShare(ShareActivity.this, getText(R.string.share_content).toString());
                break;
        }
    }

}
