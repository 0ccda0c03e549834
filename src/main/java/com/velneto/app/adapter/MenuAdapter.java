/*
 * Fills the menu list, one row per menu entry, and marks one row as selected. Each row shows the
 * entry's icon and text, and some entries also show a badge read from SPFHelper: an unread count
 * for Message and Notice, and an update icon for More. setSelected only stores the index and does
 * not ask for a redraw, so the new selection shows at the next redraw.
 */
package com.velneto.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.custom.MenuBean;
import com.velneto.app.param.AppContext;
import com.velneto.app.spf.SPFHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器 - 菜单
 */
public class MenuAdapter extends BaseAdapter {
	
	
	private List<MenuBean> menuList = new ArrayList<MenuBean>();
	private LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
	/**
	 * Defaults to 0, so the first row shows as selected until setSelected is called; an index
	 * outside the list marks no row.
	 */
	private int selectedIndex;

	@Override
	public int getCount() {
		return menuList.size();
	}

	@Override
	public Object getItem(int position) {
		return menuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_menu, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.menu_item_name);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.menu_item_icon);
			holder.tv_point = (TextView) convertView.findViewById(R.id.menu_item_point);
			holder.iv_updateIcon = (ImageView) convertView.findViewById(R.id.menu_item_update_icon);
			holder.iv_divider = (ImageView) convertView.findViewById(R.id.menu_item_divider);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set the divider and the background, so a reused row drops the look of the
		// row it showed before.
		if (position == selectedIndex) {
			holder.iv_divider.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.color.item_menu_press);
		} else {
			holder.iv_divider.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.color.item_menu_normal);
		}
		
		MenuBean menu = menuList.get(position);
		
		// Both badges are hidden first so a reused row never keeps one from another entry; the
		// switch below turns one back on only when it is needed.
		holder.iv_updateIcon.setVisibility(View.GONE);
		holder.tv_point.setVisibility(View.GONE);
		holder.iv_icon.setImageResource(menu.getIconResId());
		holder.tv_name.setText(menu.getTxtResId());
		
		int num = 0;
		
		// Counts are read on every bind, so fresh values appear after a redraw; a count of 0 or
		// less leaves the badge hidden, while a count of 3 shows "3".
		switch (menu) {
		
			case Message:
				num = SPFHelper.getUnreadMsg();
				if (num > 0) {
					holder.tv_point.setVisibility(View.VISIBLE);
					holder.tv_point.setText(String.valueOf(num));
				}
				break;
				
			case Notice:
				num = SPFHelper.getUnreadNotice();
				if (num > 0) {
					holder.tv_point.setVisibility(View.VISIBLE);
					holder.tv_point.setText(String.valueOf(num));
				}
				break;
				
			case More:
				if (SPFHelper.isUpdateVersion()) {
					holder.iv_updateIcon.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
		
		convertView.setTag(R.id.tag_menu, menu);
		return convertView;
	}

	public void notifyDataSetChanged(List<MenuBean> menuList) {
		this.menuList.clear();
		this.menuList.addAll(menuList);
		notifyDataSetChanged();
	}
	
	public void setSelected(int index) {
		selectedIndex = index;
	}
	
	static class ViewHolder {
		public TextView  tv_name;
		public ImageView iv_icon;
		public TextView  tv_point;
		public ImageView iv_updateIcon;
		public ImageView iv_divider;
	}
}
