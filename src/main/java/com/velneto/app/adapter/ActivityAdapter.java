/*
 * Binds a list of ActivityDto rows to list item views, inflating a new view on every getView call
 * instead of reusing convertView. An empty row gets the frag_message layout with nothing bound.
 * Any other row gets an activity item: a status corner mark chosen by comparing its start and end
 * times with the current clock, a formatted time range, an HTML-unescaped title, its source and an
 * image. The list changes only through notifyDataSetChanged(List), which replaces it, and AddData,
 * which appends to it. Both then ask the list to redraw.
 */
package com.velneto.app.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.ActivityDto;
import com.velneto.app.param.AppContext;
import com.velneto.app.util.ImageloaderUtil;
import com.velneto.app.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class ActivityAdapter extends BaseAdapter {
	private static final String TAG = ActivityAdapter.class.getSimpleName();
	private LayoutInflater inflater = LayoutInflater.from(AppContext.getContext());
	private List<ActivityDto> dtoList = new ArrayList<ActivityDto>();
	private ImageloaderUtil imageLoder = new ImageloaderUtil(R.drawable.head_default, R.drawable.head_default, R.drawable.head_default);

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
		// The row id is just the position, so ids are not stable once rows are added or replaced.
		return position;
	}

	@SuppressLint("SimpleDateFormat") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {

			ActivityDto dto = dtoList.get(position);
			if (dto != null) {
				if (dto.isEmpty()) {
					// No data is bound to this layout; it only marks the empty entry.
					convertView = inflater.inflate(R.layout.frag_message, null);

				} else {
					convertView = inflater.inflate(R.layout.frag_activity_item, null);
					// (1)显示角标
					TextView cromerMarkTV = (TextView) convertView.findViewById(R.id.frag_activity_item_tv_croner_mark);
					long currTime = System.currentTimeMillis();
					// Start and end are epoch-millisecond strings, because both are compared with
					// System.currentTimeMillis() and passed to new Date(long). A non-numeric value
					// throws here and is handled by the catch below, which returns the view with
					// only its layout inflated.
					long startTime = Long.parseLong(dto.getStart_time());
					long endTime = Long.parseLong(dto.getEnd_time());
					// The end check runs first. With now=1000, start=500 and end=2000, neither
					// test holds, so the row gets the going mark. With end=900 it gets the ended
					// mark, whatever the start.
					if (endTime < currTime) {

						cromerMarkTV.setBackgroundResource(R.drawable.corner_mark_end);
					} else if (startTime > currTime) {
						cromerMarkTV.setBackgroundResource(R.drawable.corner_mark_begin);
					} else {
						cromerMarkTV.setBackgroundResource(R.drawable.corner_mark_going);
					}

					// 活动时间
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
					// Formatted in the device's default time zone, so the same timestamps can show
					// different clock times on different devices.
					String startTimeString = simpleDateFormat.format(new Date(startTime));
					String endTimeString = simpleDateFormat.format(new Date(endTime));

					TextView descTV = (TextView) convertView.findViewById(R.id.frag_activity_item_tv_time);
					descTV.setText("活动时间：" + startTimeString + "--" + endTimeString);

					// (2)显示标题
					TextView titleTV = (TextView) convertView.findViewById(R.id.frag_activity_item_tv_title);
					// Subjects may carry HTML entities, for example "&amp;" becomes "&".
					titleTV.setText(StringEscapeUtils.unescapeHtml(dto.getSubject()));

					// (3)显示来源
					TextView organTV = (TextView) convertView.findViewById(R.id.frag_activity_item_tv_organ);
					String publisherDepartment = "";
					// The department is added in brackets only when it is not blank: organ "A"
					// with department "B" shows "来源：A(B)", and with a blank department shows
					// "来源：A".
					if (StringUtil.isNotBlank(dto.getPublisher_department())) {
						publisherDepartment = "(" + dto.getPublisher_department() + ")";
					}
					organTV.setText("来源：" + dto.getPublisher_organ() + publisherDepartment);

					// (4)图片
					ImageView img = (ImageView) convertView.findViewById(R.id.frag_activity_item_appimg);
					imageLoder.getImageLoader(dto.getImage(), img);

				}

			}
		} catch (Exception e) {
			// Only the message is logged. The returned view may be partly bound, or it may be the
			// untouched convertView if the exception came before inflation.
			Log.e(TAG, "创建活动异常" + e.getMessage());
		}

		return convertView;
	}

	/* 刷新数据 */
	public void notifyDataSetChanged(List<ActivityDto> msgList) {
		// Clearing before adding makes the passed list the full new contents rather than an
		// addition to them.
		dtoList.clear();
		dtoList.addAll(msgList);
		notifyDataSetChanged();
	}

	/* 添加数据 */
	public void AddData(List<ActivityDto> dtoList) {
		// Appends without checking for duplicates, so rows already present will show twice.
		this.dtoList.addAll(dtoList);
		notifyDataSetChanged();
	}

}
