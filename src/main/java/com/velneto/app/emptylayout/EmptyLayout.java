/*
 * Shows a loading, empty or error view in place of a ListView while the list has no rows. The
 * constructor inflates the three views and inserts them beside the list in its parent. Each show
 * call hides all three and hands one to the list as its empty view. The list then makes that view
 * visible only while its adapter is empty.
 */
package com.velneto.app.emptylayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velneto.app.R;

/**
 * 列表无数据时的加载中 / 空 / 出错页. 三个视图加在列表的父布局中、列表之后，占列表的位置；
 * 当前的一个作为列表的 emptyView，只在适配器为空时代替列表显示.
 */
public class EmptyLayout {
    private ListView listView;
    private View loadingView, emptyView, errorView;

    public EmptyLayout(Context context, ListView listView) {
        this.listView = listView;
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup parent = (ViewGroup) listView.getParent();
        loadingView = inflater.inflate(R.layout.emptylayout_loading, parent, false);
        emptyView = inflater.inflate(R.layout.emptylayout_empty, parent, false);
        errorView = inflater.inflate(R.layout.emptylayout_error, parent, false);
        // The list must already sit in a ViewGroup parent, or getParent() returns null and this
        // throws. Each view goes in at the same index and pushes the earlier one down, so with the
        // list at k: loading k+1, empty k+2, error k+3.
        int index = parent.indexOfChild(listView) + 1;
        for (View v : new View[]{errorView, emptyView, loadingView}) {
            v.setVisibility(View.GONE);
            // All three share the list's LayoutParams object, so they take the same size and
            // position.
            parent.addView(v, index, listView.getLayoutParams());
        }
    }

    /**
     * The empty layout's root must be a TextView, because it is cast directly.
     */
    public void setEmptyMessage(String msg) {
        ((TextView) emptyView).setText(msg);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    private void show(View view) {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // AdapterView sets the chosen view's visibility from whether the adapter is empty; the
        // views not chosen stay GONE from the lines above.
        listView.setEmptyView(view);
    }
}
