/*
 * Fills a grid with each OrderAppInfoDto's logo and name, reusing recycled cells through a
 * ViewHolder stored in the view's tag. The list passed to the constructor is kept by reference,
 * not copied. Changes the caller makes to it therefore show once the caller triggers a redraw.
 */
package com.velneto.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.OrderAppInfoDto;
import com.velneto.app.util.ImageloaderUtil;

import java.util.List;

public class AppsAdapter extends BaseAdapter {

	private Context mContext;

	private List<OrderAppInfoDto> mApps;

	private ImageloaderUtil mAppLoder;

	public AppsAdapter(Context ctx, List<OrderAppInfoDto> apps) {
		this.mContext = ctx;
		this.mApps = apps;
		mAppLoder = new ImageloaderUtil(R.drawable.head_default, R.drawable.head_default, R.drawable.head_default);
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells, so getView and getItem are never asked for a position.
		return mApps == null ? 0 : mApps.size();
	}

	@Override
	public Object getItem(int position) {
		return mApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A holder is built only when a cell is inflated and is then attached as the tag. Recycled
		// cells get it back from the tag, which saves repeated findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adpt_appsgridview, null);

			viewHolder = new ViewHolder();

			viewHolder.tvAppName = (TextView) convertView.findViewById(R.id.tvAppName);
			viewHolder.ivAppIcon = (ImageView) convertView.findViewById(R.id.ivAppIcon);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is rebound on each call, so a recycled cell never keeps the logo or name of
		// its previous app.
		final OrderAppInfoDto app = mApps.get(position);

		// 图标
		mAppLoder.getImageLoader(app.getApplogo(), viewHolder.ivAppIcon);
		// 应用名称
		viewHolder.tvAppName.setText(app.getAppname());

		return convertView;
	}

	private class ViewHolder {
		ImageView ivAppIcon;
		TextView tvAppName;
	}
}
