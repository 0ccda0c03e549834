/*
 * Compound view pairing a code-entry field with an image of a generated security code. On
 * creation, and on every tap of the image, it asks the shared SecurityCodeUtil to make a new code
 * and then renders its bitmap. Callers read back what the user typed through getSecurityCode.
 */
package com.velneto.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velneto.app.R;
import com.velneto.app.util.SecurityCodeUtil;
import com.velneto.app.widget.CustomEditText;

public class LoginSecurityCodeView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private View mView;
    private CustomEditText et_code;
    private ImageView iv_Code;

    public LoginSecurityCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Attaches the layout directly to this RelativeLayout, so the returned root is this view.
        mView = LayoutInflater.from(context).inflate(R.layout.login_security, this, true);
        iv_Code = (ImageView) mView.findViewById(R.id.login_iv_code);
        et_code = (CustomEditText) mView.findViewById(R.id.login_et_code);
        iv_Code.setOnClickListener(this);
        SecurityCodeUtil code = SecurityCodeUtil.getInstance();
        // createCode must run before createCodeBitmap so the image reflects the newly generated
        // code.
        code.createCode();
        Bitmap bmp = code.createCodeBitmap();
        iv_Code.setImageBitmap(bmp);
    }

    /**
     * Returns the raw typed text; null only if the field was not found in the layout.
     */
    public String getSecurityCode() {
        if (et_code == null) {
            return null;
        } else {
            return et_code.getText().toString();
        }
    }

    @Override
    public void onClick(View v) {
        SecurityCodeUtil code = SecurityCodeUtil.getInstance();
        code.createCode();
        Bitmap bmp = code.createCodeBitmap();
        iv_Code.setImageBitmap(bmp);
    }

}
