/*
 * Shows notice attachments in a list, one row per item, with a link-styled title and the size in
 * parentheses. Rows come from the item_attachment layout and are reused through a ViewHolder kept
 * in the row's default tag. Each row also carries the attachment URL under a keyed tag. The list
 * starts empty and is filled by replacing or appending through the two update methods, and each of
 * them triggers a redraw.
 */
package com.velneto.app.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.NoticeAttachmentDto;
import com.velneto.app.param.AppContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * ListView关联适配器 - 附件
 */
public class AttamchmentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<NoticeAttachmentDto> dtoList;    
	/**
	 * MessageFormat puts the URL in slot {0} and the title in slot {1}; for URL "f.pdf" and title
	 * "Plan" the result is <html><a href="f.pdf">Plan</html>, which Html.fromHtml renders as the
	 * text "Plan".
	 */
	private final String htmlFormat = "<html><a href=\"{0}\">{1}</html>";
	
	public AttamchmentAdapter() {
		inflater = LayoutInflater.from(AppContext.getContext());
		dtoList = new ArrayList<NoticeAttachmentDto>();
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
			convertView = inflater.inflate(R.layout.item_attachment, null);
			
			holder.tv_title = (TextView) convertView.findViewById(R.id.attachment_item_title);
			holder.tv_size = (TextView) convertView.findViewById(R.id.attachment_item_size);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		NoticeAttachmentDto dto = dtoList.get(position);
		String fileUrl = MessageFormat.format(htmlFormat, dto.getAttachmentUrl(), dto.getAttachmentTitle());
	
		holder.tv_title.setText(Html.fromHtml(fileUrl));
		holder.tv_size.setText("(" + dto.getAttachmentFileSizeStr() + ")");
		// The URL goes under a keyed tag because the default tag already holds the ViewHolder;
		// code that has the row reads it back with getTag(R.id.NoticeAttamchmentUrl).
		convertView.setTag(R.id.NoticeAttamchmentUrl, dto.getAttachmentUrl());
		
		return convertView;
	}
	
	/**
	 * Replaces the contents but keeps the same list instance; an empty list clears every row.
	 */
	public void notifyDataSetChanged(List<NoticeAttachmentDto> list) {
		dtoList.clear();
		dtoList.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends after the existing rows without filtering duplicates, so a second page of results
	 * follows the first.
	 */
	public void AddData(List<NoticeAttachmentDto> dtoList) {
		this.dtoList.addAll(dtoList);
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		TextView tv_title;
		TextView tv_size;		
	}
	
}
