/*
 * Hosts the system settings screen: it inflates a layout whose container receives a SystemSetFrag,
 * and its back button closes the activity.
 */
package com.velneto.app.activity;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velneto.app.R;
import com.velneto.app.fragment.SystemSetFrag;

/**
 * 系统设置
 */
public class SystemSetActivity extends BaseActivity implements View.OnClickListener{

	private Button frag_set_back;
	
	private LinearLayout frag_set_dialog;
	
	private final String TAG_SYSTEM_SET_FRAGMENT = "TAG_SYSTEM_SET_FRAGMENT";
	
	private SystemSetFrag systemSetFrag;

	@Override
	protected void inflateView() {
		setContentView(R.layout.frag_set_dialog);
	}

	/**
	 * Empty override: nothing on this screen runs after a token refresh.
	 */
	@Override
	protected void afterRefreshToken() {

	}

	@Override
	protected void findView() {
		frag_set_back = (Button) findViewById(R.id.frag_set_back);
		frag_set_dialog = (LinearLayout) findViewById(R.id.frag_set_dialog);
	}

	@Override
	protected void bindData() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		systemSetFrag = new SystemSetFrag();
		// Replace, under a fixed tag, leaves only the new SystemSetFrag in the container,
		// discarding whatever it held; the tag lets the fragment be looked up later.
		ft.replace(R.id.frag_set_dialog, systemSetFrag, TAG_SYSTEM_SET_FRAGMENT);
		ft.commit();
	}

	@Override
	protected void addEvent() {
		frag_set_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_set_back:
			finish();
			break;
		}
	}
}
