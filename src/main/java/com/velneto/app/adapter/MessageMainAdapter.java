/*
 * Keeps a MessageMobileDto list that can be replaced or appended to, and reports its size and
 * items to the list. getView hands back the convertView it receives without inflating or binding
 * anything.
 */
package com.velneto.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneto.app.bean.MessageMobileDto;
import com.velneto.app.param.AppContext;

import java.util.ArrayList;
import java.util.List;

public class MessageMainAdapter extends BaseAdapter {

	private LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());

	private List<MessageMobileDto> dtoList = new ArrayList<MessageMobileDto>();

	@Override
	public int getCount() {
		return dtoList.size();
	}

	@Override
	public Object getItem(int position) {
		return dtoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns the view it was given, unchanged.
		return convertView;
	}

	/**
	 * 刷新Adapter绑定数据源
	 */
	public void notifyDataSetChanged(List<MessageMobileDto> dtoList) {
		// Replaces the whole contents, while AddData below only appends to them.
		this.dtoList.clear();
		this.dtoList.addAll(dtoList);
		notifyDataSetChanged();
	}

	/**
	 * 追加数据
	 */
	public void AddData(List<MessageMobileDto> dtoList) {
		// Appends after the current rows without checking for duplicates.
		this.dtoList.addAll(dtoList);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView iv_appIcon;
		ImageView iv_readFlag;
		TextView tv_curtness;
		TextView iv_level;
		TextView tv_title;
		TextView tv_time;
	}

}
