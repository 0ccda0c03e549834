/*
 * Lists users with a name and a delete icon on each row. The list and the click listener come from
 * the constructor and are kept without copying. notifyDataSetChanged(List) empties and refills
 * that same list, so the caller's list changes too. Each delete icon is tagged with its user and
 * given the shared listener, so one listener can tell the rows apart by reading the clicked view's
 * tag.
 */
package com.velneto.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.custom.LoginUser;
import com.velneto.app.param.AppContext;

import java.util.List;

public class LoginedUserAdapter extends BaseAdapter {
	
	private List<LoginUser> valueList;
	private Context context = AppContext.getContext();
	private View.OnClickListener onClickListener;
	
	public LoginedUserAdapter(List<LoginUser> valueList, View.OnClickListener onClickListener) {
		this.valueList = valueList;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return valueList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return valueList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_logined_user, null);

			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
			viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.item_iv_delete);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The tag and the listener are set on every bind, because a reused row still holds the
		// previous user.
		viewHolder.iv_delete.setTag(valueList.get(position));
		viewHolder.iv_delete.setOnClickListener(onClickListener);
		
		viewHolder.tv_name.setText(valueList.get(position).getName());
		// The row itself carries its user under a keyed tag, apart from the ViewHolder held in the
		// default tag.
		convertView.setTag(R.id.SpinnerBean, valueList.get(position));
		return convertView;
	}
	
	public void notifyDataSetChanged(List<LoginUser> userList) {
		valueList.clear();
		valueList.addAll(userList);
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		public TextView  tv_name;
		public ImageView iv_delete;
	}
}
