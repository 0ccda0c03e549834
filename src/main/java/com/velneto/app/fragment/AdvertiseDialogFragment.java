/*
 * Shows an advertisement image in a frameless, full-theme dialog. Tapping the image opens the ad's
 * URL in WebViewTitleActivity, and tapping the close icon dismisses the dialog. newInstance stores
 * the dto in the arguments, onCreateView reads it back and loads the cached bitmap by file path,
 * and onDestroy recycles that bitmap.
 */
package com.velneto.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velneto.app.R;
import com.velneto.app.activity.WebViewTitleActivity;
import com.velneto.app.bean.AdvertisemenDto;
import com.velneto.app.logic.AdvertiseLogic;

public class AdvertiseDialogFragment extends DialogFragment implements
		View.OnClickListener {
	public final static String TAG = AdvertiseDialogFragment.class.getName();

	private ImageView iv_img;
	private ImageView iv_close;
	private AdvertisemenDto dto;
	/**
	 * Held so onDestroy can recycle the same bitmap that was shown.
	 */
	private Bitmap bitmap;

	public static AdvertiseDialogFragment newInstance(AdvertisemenDto dto) {
		AdvertiseDialogFragment dialogFragment = new AdvertiseDialogFragment();
		// dto goes in the arguments, so a dialog re-created by the system still has it.
		Bundle args = new Bundle();
		args.putSerializable("dto", dto);
		dialogFragment.setArguments(args);
		dialogFragment.setStyle(STYLE_NO_FRAME, android.R.style.Theme);
		return dialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.advertise_dialog, null);
		iv_img = (ImageView) view.findViewById(R.id.advertise_iv_img);
		iv_close = (ImageView) view.findViewById(R.id.advertise_iv_close);
		iv_img.setOnClickListener(this);
		iv_close.setOnClickListener(this);

		// Relies on the dialog being built through newInstance; otherwise getArguments() returns
		// null here.
		dto = (AdvertisemenDto) getArguments().getSerializable("dto");
		// A null bitmap simply leaves the image empty, and onDestroy checks for null before
		// recycling.
		bitmap = AdvertiseLogic.getInstance(getActivity()).getCacheImage(dto.getFilePath());
		iv_img.setImageBitmap(bitmap);
		return view;
	}

	@Override
	public void onDestroy() {
		// Recycling frees the pixel memory once the dialog is being destroyed, so the bitmap is no
		// longer drawn.
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.advertise_iv_img:
			Intent it = new Intent(getActivity(), WebViewTitleActivity.class);
			// The ad's link is passed under the "URL" extra.
			it.putExtra("URL", dto.getUrl());
			startActivity(it);
			break;
		case R.id.advertise_iv_close:
			// Allowing state loss lets the close tap dismiss the dialog even after the host has
			// saved its state.
			dismissAllowingStateLoss();
			break;
		}

	}

}
