/*
 * A news list with two row layouts. Position 0 gets a large item with a thumbnail and title, and
 * every later position gets a small item that also shows the publish date. getItemViewType and
 * getViewTypeCount make the list recycle a view only into a row of the same type, so the holder
 * read from a recycled view's tag matches the layout. The rows are copied into the adapter's own
 * list at construction, and notifyDataSetChanged(List) replaces them.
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
import com.velneto.app.bean.DynamicBroadCastEntity;
import com.velneto.app.util.ImageloaderUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DynamicFragAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<DynamicBroadCastEntity.ListBean> mList;
	private ImageloaderUtil mImageLoder;
	private Context mContext;
	/**
	 * Dates only; the small rows show no time of day.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * View types must be in the range 0 to getViewTypeCount()-1, which is what these two values
	 * cover.
	 */
	private static final int TYPE_LARGE = 0;
	private static final int TYPE_SMALL = 1;

	public DynamicFragAdapter(Context context, List<DynamicBroadCastEntity.ListBean> dtoList) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mImageLoder = new ImageloaderUtil(R.drawable.head_default, R.drawable.head_default, R.drawable.head_default);
		// The rows passed in are copied into the adapter's own list, as notifyDataSetChanged(List)
		// does; no list gives an empty one.
		if (dtoList == null) {
			mList = new ArrayList<DynamicBroadCastEntity.ListBean>();
		} else {
			mList = new ArrayList<DynamicBroadCastEntity.ListBean>(dtoList);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0, 1 and 2 map to types 0, 1 and 1, so only the first row is large.
		return position == 0 ? TYPE_LARGE : TYPE_SMALL;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, here 2.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder_large viewHolder_large = null;
		ViewHolder_Small viewHolder_small = null;

		// The row is fetched before any view work, so a position out of range throws before
		// anything is inflated.
		DynamicBroadCastEntity.ListBean listBean = mList.get(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_LARGE:
				// 加载第一条新闻数据
				viewHolder_large = new ViewHolder_large();
				convertView = mInflater.inflate(R.layout.dynamic_frag_item_large, null);
				viewHolder_large.mDynamiclarge_title = (TextView) convertView.findViewById(R.id.dynamic_itemlarge_tv_title);
				viewHolder_large.mDynamiclarge_img = (ImageView) convertView.findViewById(R.id.dynamic_itemlarge_image);
				convertView.setTag(viewHolder_large);
				break;

			case TYPE_SMALL:
				// 加载其余新闻数据
				viewHolder_small = new ViewHolder_Small();
				convertView = mInflater.inflate(R.layout.dynamic_frag_item_small, null);
				viewHolder_small.mDynamicsmall_title = (TextView) convertView.findViewById(R.id.dynamic_itemsmall_tv_title);
				viewHolder_small.mDynamicsmall_time = (TextView) convertView.findViewById(R.id.dynamic_itemsmall_tv_time);
				viewHolder_small.mDynamicsmall_img = (ImageView) convertView.findViewById(R.id.dynamic_itemsmall_image);
				convertView.setTag(viewHolder_small);
				break;
			}

		} else {
			// The cast depends on the recycled view having the same type as this position, which
			// the two type methods above ensure.
			switch (type) {
			case TYPE_LARGE:
				viewHolder_large = (ViewHolder_large) convertView.getTag();
				break;
			case TYPE_SMALL:
				viewHolder_small = (ViewHolder_Small) convertView.getTag();
				break;
			}
		}

		// Only small rows bind a date; the large layout has no time field.
		switch (type) {
		case TYPE_LARGE:
			mImageLoder.getImageLoader(listBean.getThumbnailUrl(), viewHolder_large.mDynamiclarge_img);
			viewHolder_large.mDynamiclarge_title.setText(listBean.getTitle());
			break;
		case TYPE_SMALL:
			mImageLoder.getImageLoader(listBean.getThumbnailUrl(), viewHolder_small.mDynamicsmall_img);
			viewHolder_small.mDynamicsmall_title.setText(listBean.getTitle());
			// publishedTime is an epoch-millisecond string. In a UTC zone, 86400000 shows as
			// 1970-01-02.
			viewHolder_small.mDynamicsmall_time.setText(dateFormat.format(Long.valueOf(listBean.getPublishedTime())));
			break;
		}
		return convertView;

	}

	/**
	 * 刷新新闻数据
	 */
	public void notifyDataSetChanged(List<DynamicBroadCastEntity.ListBean> dtoList) {
		// The adapter owns its list, so clearing it leaves the caller's list unchanged.
		mList.clear();
		mList.addAll(dtoList);
		notifyDataSetChanged();
	}

	public class ViewHolder_large {
		TextView mDynamiclarge_title;
		ImageView mDynamiclarge_img;
	}

	public class ViewHolder_Small {
		TextView mDynamicsmall_title;
		TextView mDynamicsmall_time;
		ImageView mDynamicsmall_img;
	}

}
