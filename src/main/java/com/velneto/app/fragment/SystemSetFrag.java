/*
 * Settings screen with three tappable rows. Feedback opens a feedback screen. The version row
 * shows the app version and opens an upgrade dialog only when SPFHelper reports an update,
 * otherwise a toast. Exit unbinds push, clears app parameters and goes to the login screen. Views
 * are found in findView, listeners attached in addEvent, and the version text and a "new" badge
 * set in bindData.
 */
package com.velneto.app.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.activity.FeedbackActivity;
import com.velneto.app.activity.LoginActivity;
import com.velneto.app.activity.MainDrawerLayoutActivity;
import com.velneto.app.logic.DeviceBindLogic;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.update.UpgradeDialog;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.ToastUtil;
import com.readystatesoftware.viewbadger.BadgeView;

public class SystemSetFrag extends BaseFrag implements View.OnClickListener {
	private final String TAG = SystemSetFrag.class.getName();
	private View mView;
	private TextView tv_frag_set_feedback, tv_frag_set_version,tv_frag_set_exit;

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup vg) {
		mView = inflater.inflate(R.layout.frag_set, vg, false);
		return mView;
	}

	@Override
	protected void findView() {
		tv_frag_set_feedback = (TextView) mView
				.findViewById(R.id.tv_frag_set_feedback);
		tv_frag_set_version = (TextView) mView
				.findViewById(R.id.tv_frag_set_version);
		tv_frag_set_exit= (TextView) mView
				.findViewById(R.id.tv_frag_set_exit);
	}

	@Override
	protected void addEvent() {
		tv_frag_set_feedback.setOnClickListener(this);
		tv_frag_set_version.setOnClickListener(this);
		tv_frag_set_exit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_frag_set_feedback:
			AppUtil.startActivity(getActivity(),FeedbackActivity.class);
			break;
		case R.id.tv_frag_set_version:
			if(SPFHelper.isUpdateVersion()){
				 final UpgradeDialog dialog = UpgradeDialog.newInstance(false);
		            dialog.show(getFragmentManager(), "UpgradeDialog");
			}else{
				ToastUtil.showCenter(getActivity(), "当前版本已是最新版本！");
			}
			
			break;
		case R.id.tv_frag_set_exit:
			//解绑推送
            try {
            	// A failed push unbind is only logged, so logout still proceeds.
            	DeviceBindLogic.getInstance(getActivity()).pushUnbind();
            } catch (Exception e) {
            	Log.e(TAG, "推送解绑发生异常" + e.getMessage());
                e.printStackTrace();
            }
            // App parameters are cleared before LoginActivity starts, and two boolean exit flags
            // are passed to it as extras.
            AppParam.getInstance().cleanParam();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.setClass(getActivity(), LoginActivity.class);
            intent.putExtra("ACTION_USER_EXIT", true);
            intent.putExtra("KEY_LOGIN_OUT", true);
            AppUtil.startActivity(getActivity(),intent);
            // The main drawer activity and this fragment's host activity are both closed after the
            // login screen is started.
            MainDrawerLayoutActivity.close();
            getActivity().finish();
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void bindData() {
		tv_frag_set_version.setText("当前版本："+AppParam.getInstance().getVersionName());
		// The badge's vertical margin is a quarter of the row's layout height, e.g. 80 gives 20;
		// the match or wrap constants (-1, -2) give 0 by integer division.
		int height=tv_frag_set_version.getLayoutParams().height;
		int h=height/4;
		if(SPFHelper.isUpdateVersion()){
			BadgeView badge = new BadgeView(getActivity(),  tv_frag_set_version);
            badge.setBackgroundResource(R.drawable.num_bg);
            badge.setText("new");
            badge.setGravity(Gravity.CENTER);
            badge.setBadgePosition(2);
            badge.setBadgeMargin(20,h);  
            badge.show();
		}
	}
}
