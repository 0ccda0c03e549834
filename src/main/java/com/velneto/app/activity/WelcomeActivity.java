/*
 * Splash screen that fades the logo in over four seconds, then opens LoginActivity and finishes
 * itself, ignoring key presses meanwhile. onCreate requests the update-check URL for the current
 * version name under TAG_CheckUpdate. didFinishRemoteData stores any non-empty reply through
 * SPFHelper. The fade is created in bindData and its listener attached in addEvent, so bindData
 * must run first.
 */
package com.velneto.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.velneto.app.R;
import com.velneto.app.bean.custom.UrlBean;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.LogUtil;

/**
 * @ClassName: WelcomeActivity
 * @Description: 欢迎页
 */
public class WelcomeActivity extends BaseActivity implements Animation.AnimationListener{

	private final String TAG = WelcomeActivity.class.getName();
	/**
	 * Tag that pairs the update request with its reply in didFinishRemoteData.
	 */
	private final String TAG_CheckUpdate = "WelcomeActivity_CheckUpdate";
	private ImageView img_logo;
	private AlphaAnimation animation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String version = AppParam.getInstance().getVersionName();
		String url = UrlBean.getInstance().checkVersionUpdate_GET(version);
		
		getRemoteData(TAG_CheckUpdate, url);
	}
	@Override
	protected void inflateView() {
		setContentView(R.layout.welcome);
	}
	
	@Override
	protected void findView() {
		img_logo = (ImageView)findViewById(R.id.welcome_iv);
	}
	
	@Override
	protected void bindData() {
		// Alpha goes from fully transparent to opaque over 4000 ms.
		animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(4000);
		img_logo.setAnimation(animation);
	}
	
	@Override
	protected void addEvent() {
		animation.setAnimationListener(this);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Login opens when the fade ends, whether or not the update check has answered.
		AppUtil.startActivity(this, LoginActivity.class);
		this.finish();
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so back cannot leave the splash screen.
		return true;
	}
	
	@Override
	protected void didFinishRemoteData(String tag, String content) {
		super.didFinishRemoteData(tag, content);
		
		LogUtil.i(TAG, tag+"=="+content);
		
		// Empty replies are ignored, and only replies tagged as the update check are saved.
		if(!TextUtils.isEmpty(content)){
			if(TAG_CheckUpdate.equals(tag)){
				SPFHelper.saveUpdateVersion(content);
			}
		}
	}
}
