/*
 * Adapts a list of SpinnerBean options for a drop-down: each row shows the bean's key and keeps
 * the bean itself as a view tag.
 */
package com.velneto.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.custom.SpinnerBean;

import java.util.List;

/**
 * 密码类型下拉列表；每行以 R.id.SpinnerBean 为 key 带着它的 SpinnerBean.
 */
public class LoginTypeAdapter extends BaseAdapter {

	private List<SpinnerBean> valueList;

	public LoginTypeAdapter(List<SpinnerBean> valueList) {
		this.valueList = valueList;
	}

	@Override
	public int getCount() {
		return valueList.size();
	}

	@Override
	public Object getItem(int position) {
		return valueList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, because the beans supply no stable ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout's root must be a TextView, because getView casts the whole row to one.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_login_type, parent, false);
		}
		SpinnerBean bean = valueList.get(position);
		((TextView) convertView).setText(bean.getKey());
		// Stored under R.id.SpinnerBean so code holding only the row view can read back its bean;
		// on a recycled row the tag is overwritten with the current bean.
		convertView.setTag(R.id.SpinnerBean, bean);
		return convertView;
	}
}
