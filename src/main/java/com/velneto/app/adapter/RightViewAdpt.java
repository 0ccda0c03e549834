/*
 * Supplies menu rows for a list widget. Each row shows an item's icon resource and text, plus a
 * small oval view that is shown or removed according to the item's isShow flag. A new row caches
 * its three child views in a ViewHolder set as its tag, and a recycled row reads them back from
 * that tag. The item list is kept as passed and never changed here, so the caller's edits appear
 * once notifyDataSetChanged is called on this adapter.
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
import com.velneto.app.bean.MenuItemDto;

import java.util.List;

public class RightViewAdpt extends BaseAdapter {
    private Context mCtx;
    private List<MenuItemDto> mItems;

    public RightViewAdpt(Context ctx, List<MenuItemDto> items) {
        this.mCtx = ctx;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return this.mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mItems.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.adpt_menu, null);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivMenuIcon);
            holder.tvText = (TextView) convertView.findViewById(R.id.tvMenuText);

            holder.tv_oval = (TextView) convertView.findViewById(R.id.tv_oval);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuItemDto item = this.mItems.get(position);
        holder.ivIcon.setImageResource(item.getIcon());
        holder.tvText.setText(item.getText());
        // Both branches run on every bind, because a recycled row may still show the oval from an
        // earlier item. GONE also frees the oval's space in the layout.
        if (item.isShow()) {
            holder.tv_oval.setVisibility(View.VISIBLE);
        } else {
            holder.tv_oval.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvText;

        TextView tv_oval;
    }
}
