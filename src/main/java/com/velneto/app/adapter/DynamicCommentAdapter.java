/*
 * Shows comment rows with the publisher's name, organisation, comment text, submission time and
 * avatar. Recycled views keep their CommentViewHolder in the tag. The adapter uses the caller's
 * list instance directly, so notifyDataSetChanged(List) clears and refills that same list the
 * caller holds. Submission times are epoch-millisecond strings, shown as month-day hour:minute.
 */
package com.velneto.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.DynamicCommentList;
import com.velneto.app.util.ImageloaderUtil;
import com.velneto.app.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class DynamicCommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<DynamicCommentList.ListBean> mDynamicCommentList;
	private ImageloaderUtil mImageLoder;
	private Context mContext;
	/**
	 * One formatter is shared by every row and uses the device's default locale and time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	public DynamicCommentAdapter(Context context, List<DynamicCommentList.ListBean> dtoList) {
		this.mDynamicCommentList = dtoList;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		mImageLoder = new ImageloaderUtil(R.drawable.head_default, R.drawable.photo, R.drawable.head_default);
	}

	@Override
	public int getCount() {
		return mDynamicCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDynamicCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder commentViewHolder = null;
		// Child views are looked up only once per inflated row and are then cached in the tag.
		if (convertView == null) {
			// 组装listView的Item项
			commentViewHolder = new CommentViewHolder();
			convertView = mInflater.inflate(R.layout.dynamic_comment_item, null);
			commentViewHolder.mUsername_tv = (TextView) convertView.findViewById(R.id.username);
			commentViewHolder.mDepartname_tv = (TextView) convertView.findViewById(R.id.departname);
			commentViewHolder.mComment_tv = (TextView) convertView.findViewById(R.id.comment);
			commentViewHolder.mSubmit_tv = (TextView) convertView.findViewById(R.id.submit_time);
			commentViewHolder.img = (CircleImageView) convertView.findViewById(R.id.head_img);

			convertView.setTag(commentViewHolder);
		} else {
			commentViewHolder = (CommentViewHolder) convertView.getTag();
		}
		DynamicCommentList.ListBean listBean = mDynamicCommentList.get(position);
		commentViewHolder.mUsername_tv.setText(listBean.getPublisherName()); // 用户名
		commentViewHolder.mDepartname_tv.setText(listBean.getPublisherOrganName());// 机构部门名称
		commentViewHolder.mComment_tv.setText(listBean.getContent()); // 评论内容
		// Long.valueOf parses the string as milliseconds, and a non-numeric value throws out of
		// getView. For example, 86400000 formats as "01-02 00:00" in a UTC zone.
		commentViewHolder.mSubmit_tv.setText(dateFormat.format(Long.valueOf(listBean.getSubmittedTime())));
		mImageLoder.getImageLoader(listBean.getPublisherImageUrl(), commentViewHolder.img); // 评论人图像
		return convertView;

	}

	/**
	 * 刷新评论数据
	 */
	public void notifyDataSetChanged(List<DynamicCommentList.ListBean> CommentList) {
		// The cleared list is the one given to the constructor. If the caller passes that same
		// instance back, clear() empties it first and nothing is added again.
		mDynamicCommentList.clear();
		mDynamicCommentList.addAll(CommentList);
		notifyDataSetChanged();
	}

	public class CommentViewHolder {
		TextView mUsername_tv;
		TextView mDepartname_tv;
		TextView mComment_tv;
		TextView mSubmit_tv;
		CircleImageView img;
	}

}
