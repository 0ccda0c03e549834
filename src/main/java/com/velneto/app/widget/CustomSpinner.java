/*
 * A TextView-based picker. initSelectItem stores the options and popup width and shows the first
 * option. Each click builds a new CustomSpinnerWindow filled from SpinnerAdapter, and row clicks
 * go to the listener set with setOnItemClickListener, which can read the option from the row's
 * tag. setSelectItem shows a chosen option and closes any open popup. initSelectItem must run
 * before the first click, because the adapter reads itemList.
 */
package com.velneto.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.custom.SpinnerEnum;
import com.velneto.app.view.CustomSpinnerWindow;

import java.util.List;

/**
 * 客制化下拉选择框：显示当前选项，点击后在下方弹出选项列表.
 * 每行以 R.id.notice_spinner_item_content 为 key 带着它的 SpinnerEnum.
 */
public class CustomSpinner extends TextView implements View.OnClickListener {
    private List<SpinnerEnum> itemList;
    private int popWidth;
    private CustomSpinnerWindow window;
    private AdapterView.OnItemClickListener itemClickListener;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
    }

    /**
     * @param width 弹出列表宽度(dp)
     * @param list  选项，默认选中第一项
     */
    public void initSelectItem(int width, List<SpinnerEnum> list) {
        // Converts dp to px; width 150 at density 2.0 gives 300 px, and the cast truncates any
        // fraction.
        this.popWidth = (int) (width * getResources().getDisplayMetrics().density);
        this.itemList = list;
        // The list must hold at least one option, because element 0 is shown.
        setSelectItem(list.get(0));
    }

    /**
     * 显示选中项并关闭弹出列表
     */
    public void setSelectItem(SpinnerEnum en) {
        // The option's key is what the field displays.
        this.setText(en.getKey());
        if (window != null) {
            window.dismiss();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A new window is built on each click. The field keeps only the latest one, which
        // setSelectItem dismisses.
        window = new CustomSpinnerWindow(getContext(), popWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setDataAdapter(new SpinnerAdapter());
        // Row clicks go straight to the caller's listener; this class does not change its own text
        // on a row click.
        window.setOnItemClickListener(itemClickListener);
        window.show(this);
    }

    private class SpinnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused, and text and tag are overwritten every time, so a recycled row
            // never shows old data.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_custom_spinner_item, parent, false);
            }
            SpinnerEnum en = itemList.get(position);
            ((TextView) convertView).setText(en.getKey());
            // The tag under this id lets an item-click listener get the SpinnerEnum back from the
            // clicked row view.
            convertView.setTag(R.id.notice_spinner_item_content, en);
            return convertView;
        }
    }
}
