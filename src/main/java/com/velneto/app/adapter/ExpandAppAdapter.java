/*
 * Feeds an expandable list in which each group is an app category and its children are that
 * category's apps. Group rows and child rows are inflated from separate layouts and reused through
 * separate holder classes kept in the default tag. Each child row also carries its app object
 * under a keyed tag. Icons go through two ImageloaderUtil instances built with different
 * drawables, one for app logos and one for category images. The category list is held as given, or
 * a new one when null is passed, and notifyDataSetChanged(List) changes it in place and redraws.
 */
package com.velneto.app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.OrderAppCategoryInfoDto;
import com.velneto.app.bean.OrderAppInfoDto;
import com.velneto.app.param.AppContext;
import com.velneto.app.util.ImageloaderUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpandAppAdapter extends BaseExpandableListAdapter {

	private List<OrderAppCategoryInfoDto> typeList;
	private LayoutInflater inflater;
	
	private ImageloaderUtil appLoder;
	private ImageloaderUtil categoryLoader;

	/**
	 * The list passed in is kept as is, not copied, so changes made through this adapter also
	 * reach the caller's list; null becomes an empty list, so group counts return 0.
	 */
	public ExpandAppAdapter(List<OrderAppCategoryInfoDto> typeList) {
		this.typeList = typeList;
		if (this.typeList == null) {
			this.typeList = new ArrayList<OrderAppCategoryInfoDto>();
		}

		inflater = LayoutInflater.from(AppContext.getContext());

		appLoder = new ImageloaderUtil(R.drawable.app_type_default,
				R.drawable.app_type_default, R.drawable.app_type_default);
		categoryLoader = new ImageloaderUtil(
				R.drawable.ic_category_normal,
				R.drawable.ic_category_normal,
				R.drawable.ic_category_normal);

	}

	/**
	 * Clears and refills the held list in place; getList returns that same instance, so callers
	 * see the new contents.
	 */
	public void notifyDataSetChanged(List<OrderAppCategoryInfoDto> typeList) {
		this.typeList.clear();
		this.typeList.addAll(typeList);
		notifyDataSetChanged();
	}
	
	public List<OrderAppCategoryInfoDto> getList() {
		return this.typeList;
	}
	
	public void setGroupIndicator() {
		
	}

	/**
	 * Both indexes must be in range, and the group's app list must not be null, because this
	 * method, getChildrenCount and getChildView all call methods on it.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return typeList.get(groupPosition).getOrderAppInfoDtos().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.item_app, null);

			holder.tv_title = (TextView) convertView.findViewById(R.id.app_tv_title);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.app_iv_icon);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.app_tv_desc);

			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// The background depends on where the row sits in its group: the first child gets the
		// first-row drawable, the last child the last-row drawable, and the rest a flat colour. A
		// group with only one child counts as first, because that check runs first.
		if (childPosition == 0) {
			convertView.setBackgroundResource(R.drawable.app_bg_first);
		} else if(isLastChild == true) {
			convertView.setBackgroundResource(R.drawable.listview_apps_child_selector_last);
			convertView.setBackgroundResource(R.drawable.app_bg_last);
		} else {
			convertView.setBackgroundColor(Color.parseColor("#656F7B"));
		}
		
		OrderAppInfoDto appBean = typeList.get(groupPosition).getOrderAppInfoDtos().get(childPosition);
		
		appLoder.getImageLoader(appBean.getAppLogo(), holder.iv_icon);

		holder.tv_title.setText(appBean.getAppName());
		holder.tv_desc.setText(appBean.getAppDescription());
		
		// The app object goes under a keyed tag because the ViewHolder fills the default tag; code
		// that has the row can read back which app it shows.
		convertView.setTag(R.id.OrderAppInfoDto, appBean);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return typeList.get(groupPosition).getOrderAppInfoDtos().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return typeList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return typeList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.item_app_type, null);

			holder.tv_title = (TextView) convertView.findViewById(R.id.apps_type_tv_title);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.apps_type_iv_icon);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.apps_type_tv_desc);
			holder.btn_action = (ImageView) convertView.findViewById(R.id.apps_type_iv_acion);

			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		OrderAppCategoryInfoDto appType = typeList.get(groupPosition);
		
		categoryLoader.getImageLoader(appType.getCategoryImg(), holder.iv_icon);
		holder.tv_title.setText(appType.getCategoryName());
		holder.tv_desc.setText(appType.getDescription());

		// The arrow image is set on every bind, because a reused row may come from a group that
		// was in the other state.
		if (isExpanded == false) {
			holder.btn_action.setImageResource(R.drawable.aciton_dwon);
		} else {
			holder.btn_action.setImageResource(R.drawable.action_up);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they don't follow a group when the list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row is selectable, so child clicks are reported for all app rows.
		return true;
	}

	static class GroupViewHolder {
		public TextView  tv_title;
		public ImageView iv_icon;
		public TextView  tv_desc;
		public ImageView btn_action;
	}

	static class ChildViewHolder {
		public TextView  tv_title;
		public ImageView iv_icon;
		public TextView  tv_desc;
	}
}
