/*
 * Shows either messages or message menus in one list. When menuList is null, rows come from
 * dtoList and show a read flag, title, summary, time, app icon and level. Once a menu list is set,
 * it alone decides the count, the items and the rows, and dtoList is kept but not shown. Both
 * modes share the item_message layout and one ViewHolder, so each mode sets the views it uses. The
 * two-list update sets the menu list first and then refills the messages.
 */
package com.velneto.app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.bean.MsgMenu;
import com.velneto.app.bean.custom.SpinnerEnum;
import com.velneto.app.param.AppContext;
import com.velneto.app.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MessageMobileDto> dtoList;
	/**
	 * Null means message mode; only the two-list update changes this field, and passing null there
	 * returns the adapter to message mode.
	 */
	private List<MsgMenu> menuList;// 消息菜单，设置后每个菜单一行
	
	public MessageAdapter() {
		inflater = LayoutInflater.from(AppContext.getContext());
		dtoList = new ArrayList<MessageMobileDto>();
	}

	@Override
	public int getCount() {
		// With 3 menus and 10 messages the count is 3; with menuList null it is 10.
		return menuList != null ? menuList.size() : dtoList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return menuList != null ? menuList.get(arg0) : dtoList.get(arg0);
	}

	/**
	 * Every row is enabled in message mode; in menu mode a row is disabled when its menu reports
	 * isEmpty.
	 */
	@Override
	public boolean isEnabled(int position) {
		// 没有菜单时的占位行不可点击
		return menuList == null || !menuList.get(position).isEmpty();
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_message, null);
			
			holder.iv_readFlag = (ImageView) convertView.findViewById(R.id.message_item_iv_readflag);
			holder.tv_curtness = (TextView) convertView.findViewById(R.id.message_item_tv_curtness);
			holder.tv_title = (TextView) convertView.findViewById(R.id.message_item_tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.message_item_tv_time);
			holder.iv_appIcon = (ImageView) convertView.findViewById(R.id.message_item_appimg);
			holder.iv_level = (TextView) convertView.findViewById(R.id.message_item_level);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A menu row is filled once the holder is ready and returns at once, so none of the
		// message code below runs for it.
		if (menuList != null) {
			return getMenuView(menuList.get(position), holder, convertView);
		}
		MessageMobileDto dto = dtoList.get(position);
		
		// Status 1 shows the read-flag icon; any other value hides it but keeps its space
		// (INVISIBLE).
		if (dto.getStatus() == 1) {
			holder.iv_readFlag.setVisibility(View.VISIBLE);
		} else {
			holder.iv_readFlag.setVisibility(View.INVISIBLE);
		}
		
		holder.tv_curtness.setText(dto.getDesc());
		holder.tv_title.setText(dto.getTitle());	
		holder.tv_time.setText(DateTimeUtil.FormatDateForList(dto.getCreated()));
		
		// A non-empty app icon value is decoded as a file path on every bind; an empty or null
		// value uses the built-in system icon.
		if (!TextUtils.isEmpty(dto.getAppIcon())) {
			Bitmap bm = BitmapFactory.decodeFile(dto.getAppIcon());
			holder.iv_appIcon.setImageBitmap(bm);
		} else {
			holder.iv_appIcon.setImageResource(R.drawable.icon_system64);
		}
		
		// Msg_High gives "高" on the high colour and Msg_Low gives "低" on the low colour; an
		// unknown level (null) or any other value gives "中" on the mid colour.
		SpinnerEnum en = SpinnerEnum.getMsgEnum(dto.getMessageLevel());
		
		if (en == null) {
			holder.iv_level.setText("中"); 
			holder.iv_level.setBackgroundResource(R.color.message_level_mid);
		} else {
			switch (en) {
			
				case Msg_High:
					holder.iv_level.setText("高"); 
					holder.iv_level.setBackgroundResource(R.color.message_level_high);
					break;
				case Msg_Low:
					holder.iv_level.setText("低"); 
					holder.iv_level.setBackgroundResource(R.color.message_level_low);
					break;
				default:
					holder.iv_level.setText("中"); 
					holder.iv_level.setBackgroundResource(R.color.message_level_mid);
					break;
			}
		}
		
		convertView.setTag(R.id.MessageMobileDto, dto);
		return convertView;
	}
	
	private View getMenuView(MsgMenu menu, ViewHolder holder, View convertView) {
		// A null unread count counts as 0. With 5 unread, the flag shows and the level reads "5"
		// on the high colour. With 0, the flag is hidden, the text is empty, and background id 0
		// clears the background. Summary and time are blanked because a reused row may come from
		// message mode.
		int unread = menu.getUnreadCount() == null ? 0 : menu.getUnreadCount();
		holder.iv_readFlag.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
		holder.tv_title.setText(menu.isEmpty() ? AppContext.getContext().getString(R.string.empty_message) : menu.getName());
		holder.tv_curtness.setText("");
		holder.tv_time.setText("");
		holder.iv_level.setText(unread > 0 ? String.valueOf(unread) : "");
		holder.iv_level.setBackgroundResource(unread > 0 ? R.color.message_level_high : 0);
		return convertView;
	}

	/**
	 * 消息菜单列表：每个菜单一行
	 */
	public void notifyDataSetChanged(List<MessageMobileDto> dtoList, List<MsgMenu> menuList) {
		// Menu mode is set before the messages are refilled, so the single redraw triggered there
		// already uses the new mode.
		this.menuList = menuList;
		notifyDataSetChanged(dtoList);
	}

	public void notifyDataSetChanged(List<MessageMobileDto> dtoList) {
		this.dtoList.clear();
		this.dtoList.addAll(dtoList);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends messages after the current ones; in menu mode they are stored but not shown.
	 */
	public void AddData(List<MessageMobileDto> dtoList) {
		this.dtoList.addAll(dtoList);
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		ImageView iv_readFlag;
		TextView tv_curtness;
		TextView iv_level;
		TextView tv_title;
		TextView tv_time;
		ImageView iv_appIcon;
	}
	
}
