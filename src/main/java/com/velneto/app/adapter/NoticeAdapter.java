/*
 * Shows notices, one row per item, with a read flag, a summary, a title and a time. An attachment
 * icon appears when a file URL is present, and an image icon appears when StringUtil.isContainImg
 * finds an image in the content. The list starts empty and is replaced or extended by the two
 * update methods, each of which redraws. Each row carries its notice under a keyed tag.
 */
package com.velneto.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.PlacardDto;
import com.velneto.app.param.AppContext;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器 - 消息通知
 */
public class NoticeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PlacardDto> dtoList;
	
	public NoticeAdapter() {
		inflater = LayoutInflater.from(AppContext.getContext());
		dtoList = new ArrayList<PlacardDto>();
	}

	@Override
	public int getCount() {
		return dtoList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dtoList.get(arg0);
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
			convertView = inflater.inflate(R.layout.item_notice, null);
			
			holder.iv_readFlag = (ImageView) convertView.findViewById(R.id.notice_item_iv_readflag);
			holder.tv_curtness = (TextView) convertView.findViewById(R.id.notice_item_tv_curtness);
			holder.tv_title = (TextView) convertView.findViewById(R.id.notice_item_tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.notice_item_tv_time);
			holder.iv_attachment = (ImageView) convertView.findViewById(R.id.notice_item_iv_attachment);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.notice_item_iv_img);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PlacardDto dto = dtoList.get(position);
		
		if (!dto.isIsRead()) {
			holder.iv_readFlag.setVisibility(View.INVISIBLE);
		} else {
			holder.iv_readFlag.setVisibility(View.VISIBLE);
		}
		
		// A null URL and an empty URL both hide the attachment icon and release its space (GONE).
		if (dto.getFileUrl() == null || dto.getFileUrl().isEmpty()) {
			holder.iv_attachment.setVisibility(View.GONE);
		} else {
			holder.iv_attachment.setVisibility(View.VISIBLE);
		}
		
		if (StringUtil.isContainImg(dto.getContent())) {
			holder.iv_img.setVisibility(View.VISIBLE);
		} else {
			holder.iv_img.setVisibility(View.GONE);
		}
		
		holder.tv_curtness.setText(dto.getDesc());
		holder.tv_title.setText(dto.getTitle());	
		// The time shown is the modified tick, formatted for list display by
		// DateTimeUtil.FormatDateForList.
		holder.tv_time.setText(DateTimeUtil.FormatDateForList(dto.getModifiedTick()));	
		
		convertView.setTag(R.id.PlacardDto, dto);
		return convertView;
	}
	
	/**
	 * Replaces the contents but keeps the same list instance; an empty list clears every row.
	 */
	public void notifyDataSetChanged(List<PlacardDto> list) {
		dtoList.clear();
		dtoList.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends after the existing rows without filtering duplicates.
	 */
	public void AddData(List<PlacardDto> dtoList) {
		this.dtoList.addAll(dtoList);
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		ImageView iv_readFlag;
		TextView tv_curtness;
		ImageView iv_attachment;
		ImageView iv_img;
		TextView tv_title;
		TextView tv_time;
	}
}
