/*
 * Turns a list of prize records into rows for a list widget. Each row shows an avatar fetched
 * through ImageloaderUtil, the user name, the prize name, and a claim time cut out of the record's
 * date string and formatted by DateTimeUtil. Rows are recycled, and their child views are cached
 * in a PrizeHolder kept as the row's tag. The adapter and its caller share one list object, which
 * addData empties and refills before asking the widget to redraw.
 */
package com.velneto.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velneto.app.R;
import com.velneto.app.bean.PrizeEntity;
import com.velneto.app.util.DateTimeUtil;
import com.velneto.app.util.ImageloaderUtil;
import com.velneto.app.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class PrizeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * This is the caller's list itself, not a copy. Because addData clears and refills it, the
     * caller sees every change and must pass a list that supports clear and addAll.
     */
    private List<PrizeEntity> mPrizeList;
    private ImageloaderUtil mImageLoder;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public PrizeAdapter(Context ctx, List<PrizeEntity> lists) {
        super();
        mPrizeList = lists;
        mContext = ctx;
        mInflater = LayoutInflater.from(mContext);
        mImageLoder = new ImageloaderUtil(R.drawable.head_default,
                R.drawable.photo, R.drawable.photo);
    }

    @Override
    public int getCount() {
        return mPrizeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPrizeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after addData changes the list the same id names a
        // different prize.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PrizeHolder holder = null;
        if (convertView == null) {
            holder = new PrizeHolder();
			convertView = mInflater.inflate(R.layout.prizeadapter_item, null);
            holder.img = (CircleImageView) convertView
                    .findViewById(R.id.head_img);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
            holder.prizeName = (TextView) convertView.findViewById(R.id.prizeName);
            convertView.setTag(holder);
        } else {
            holder = (PrizeHolder) convertView.getTag();
        }
        PrizeEntity prize = mPrizeList.get(position);
        mImageLoder.getImageLoader(prize.getImage(), holder.img);
        holder.userName.setText(prize.getUserName());
        holder.prizeName.setText(prize.getPrizeName());
        // For a value like "x(1234)y", the text between the first '(' and the last ')' is "1234",
        // which parses to 1234. A missing ')', or a ')' that comes before the '(', makes substring
        // throw, and non-digit text makes Long.valueOf throw NumberFormatException.
        String time = prize.getCreateTime();
        // When time is null the field is cleared, so a recycled row doesn't keep the time it
        // showed before.
        if (time != null) {
            // the timestamp sits between the parentheses of the server's date string
            Long datetime = Long.valueOf(time.substring(time.indexOf("(") + 1, time.lastIndexOf(")")));
            holder.createTime.setText(DateTimeUtil.FormatDateForRefresh(datetime) + "领取");
        } else {
            holder.createTime.setText("");
        }
        return convertView;
    }

    public class PrizeHolder {
        CircleImageView img;
        TextView userName, createTime, prizeName;

    }

    /**
     * Passing the adapter's own list here leaves it empty, because clear runs before addAll reads
     * it.
     */
    public void addData(List<PrizeEntity> prizeList) {
        mPrizeList.clear();
        mPrizeList.addAll(prizeList);
        notifyDataSetChanged();
    }
}
