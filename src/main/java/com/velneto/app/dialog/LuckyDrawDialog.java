/*
 * Shows a full-width prize-draw dialog and reports the user's choice through the callback passed
 * to show. The constructor builds the window and wires both buttons to onClick. Each button, or
 * any touch the dialog's own views don't consume, cancels the dialog and notifies the callback.
 */
package com.velneto.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.velneto.app.R;

public class LuckyDrawDialog extends Dialog implements View.OnClickListener {
	
	private Button mDrawBtn;
	private Button mLucky_btn_close;
	private LuckyDrawCallBack callBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public LuckyDrawDialog(Context context) {
		super(context,R.style.customDialog);
		
		// requestFeature must run before setContentView below, or Android throws.
		Window window = getWindow();
		// Hide the title bar
		window.requestFeature(Window.FEATURE_NO_TITLE);

		// 设置自定义的界面
		setContentView(R.layout.dialog_luckydraw);

		// Side padding of 10 px combined with MATCH_PARENT width leaves a small margin at the
		// screen edges.
		window.getDecorView().setPadding(10, 0, 10, 0);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		
		mDrawBtn =(Button)findViewById(R.id.draw_btn);
		mLucky_btn_close = (Button)findViewById(R.id.lucky_btn_close);
		
		mDrawBtn.setOnClickListener(this);
		mLucky_btn_close.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.draw_btn:
			if(callBack!=null){
				callBack.goDraw();
			}
			// The callback runs before the dialog is cancelled.
			cancel();
			break;
		case R.id.lucky_btn_close:
			if(callBack!=null){
				callBack.onCancel();	
			}
			cancel();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Stores the callback before showing; null is allowed because every use checks for it.
	 */
	public void show(LuckyDrawCallBack callBack){
		this.callBack = callBack;
		super.show();
	}

	public interface LuckyDrawCallBack{
		public void goDraw();
		public void onCancel();
	}
	/**
	 * A touch no child view consumed dismisses the dialog as a cancel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		cancel();
		if(callBack!=null){
			callBack.onCancel();
		}
		return super.onTouchEvent(event);
	}

}
