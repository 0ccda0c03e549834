package com.velneto.app.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.activity.FeedbackActivity;
import com.velneto.app.activity.LoginActivity;
import com.velneto.app.activity.ShareActivity;
import com.velneto.app.logic.DeviceBindLogic;
import com.velneto.app.logic.UILogic;
import com.velneto.app.param.AppParam;
import com.velneto.app.spf.SPFHelper;
import com.velneto.app.update.UpgradeDialog;
import com.velneto.app.util.AppUtil;
import com.velneto.app.util.ToastUtil;
import com.velneto.app.widget.MainHead;
import com.velneto.app.widget.PageTipsWidget;
import com.readystatesoftware.viewbadger.BadgeView;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

	private MainHead mainHead;
	private PageTipsWidget pageTipsWidget;
	private TextView tv_feedback, tv_update, tv_copyright, tv_share;
	private Button btn_loginout;
	
	public static MoreFragment newInstance() {
		MoreFragment fragment = new MoreFragment();
		return fragment;
	}

	@Override
	protected View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.main_more, null);
	}

	@Override
	protected void findView() {
		pageTipsWidget = (PageTipsWidget) getView().findViewById(
				R.id.layout_pageTips);
		mainHead = (MainHead) getView().findViewById(R.id.apps_head);
		tv_feedback = (TextView) getView().findViewById(R.id.more_tv_feedback);
		tv_update = (TextView) getView().findViewById(R.id.more_tv_update);
		btn_loginout = (Button) getView().findViewById(R.id.more_btn_loginout);
		tv_copyright = (TextView) getView().findViewById(R.id.copyright);
		tv_share = (TextView) getView().findViewById(R.id.more_tv_share);
	}

	@Override
	protected void bindData() {
		// The holder shown is the current user's enterprise name.
		tv_copyright.setText("版权所有："+getCurUser().getEnterpriseName());
		tv_update.setText("当前版本："+AppParam.getInstance().getVersionName());
		mainHead.setTitle(R.string.menu_more);

		// The badge is added only when the view is built, so an update flag set later shows no
		// badge until bindData runs again.
		if (SPFHelper.isUpdateVersion()) {
			BadgeView badge = new BadgeView(getActivity(), tv_update);
			badge.setBackgroundResource(R.drawable.num_bg);
			badge.setText("new");
			badge.setGravity(Gravity.CENTER);
			badge.show();
		}
	}

	@Override
	protected void addEvent() {
		tv_feedback.setOnClickListener(this);
		tv_update.setOnClickListener(this);
		btn_loginout.setOnClickListener(this);
		tv_share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_tv_feedback:
			AppUtil.startActivity(getActivity(), FeedbackActivity.class);
			break;

		case R.id.more_tv_update:
			// The same flag that put up the badge decides between the upgrade dialog and the
			// up-to-date toast.
			if (SPFHelper.isUpdateVersion()) {
				UpgradeDialog dialog = UpgradeDialog.newInstance(false);
				dialog.show(getFragmentManager(), "UpgradeDialog");
			} else {
				ToastUtil.showCenter(getActivity(), "当前版本已是最新版本！");
			}
			break;
			
		case R.id.more_tv_share:
			AppUtil.startActivity(getActivity(), ShareActivity.class);
			break;
			
		case R.id.more_btn_loginout:
			// Stored parameters are cleared and the device unregistered before the login screen
			// starts.
			AppParam.getInstance().cleanParam();
			DeviceBindLogic.getInstance(getActivity()).unRegisterDevice();

			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.setClass(getActivity(), LoginActivity.class);
			// LoginActivity receives two boolean extras so it can tell it was opened by logout.
			intent.putExtra("ACTION_USER_EXIT", true);
			intent.putExtra("KEY_LOGIN_OUT", true);
			AppUtil.startActivity(getActivity(), intent);
			
			// The main activity finishes after the login activity has been started.
			UILogic.getInstance().finishMainActivity();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Replaces whichever handler UILogic held, so warning tips go to this page while it is
		// visible.
		UILogic.getInstance().setHandler(UIHandler);
		UILogic.initPageTipsWithNetworkStatus(pageTipsWidget);
	}
	
	/**
	 * Only FLAG_UI_Warm is handled; obj must be an Integer string resource id for the tip.
	 */
	public Handler UIHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case UILogic.FLAG_UI_Warm:
				int resId = (Integer) msg.obj;
				UILogic.showPageTips(pageTipsWidget, resId);
				break;

			default:
				break;
			}
		}
		
	};
}
