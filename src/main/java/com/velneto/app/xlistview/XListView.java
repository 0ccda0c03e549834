/*
 * A ListView whose header grows as the user drags down at the top, and whose footer padding grows
 * as the user drags up at the bottom. onTouchEvent turns raw Y movement into damped header height
 * or footer padding. On release, a header opened past its content height calls onRefresh. A footer
 * pulled past half that height calls onLoadMore. The caller ends each operation with stopRefresh
 * or stopLoadMore, and until then the mPullRefreshing and mPullLoading flags block repeated
 * callbacks.
 */
package com.velneto.app.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velneto.app.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView.
 * 头部占 position 0；头部和底部不可点选. 加载更多默认关闭.
 */
public class XListView extends ListView {
    /**
     * Finger movement is divided by this, so a 90 px drag moves the header or footer about 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;// 拉动阻尼
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * -1 means no drag is being tracked; it is reset on UP and CANCEL.
     */
    private float mLastY = -1;
    private IXListViewListener mListener;

    // 头部：高度可变的容器，内容高度为触发刷新的距离
    private View mHeaderContainer;
    private View mHeaderProgress;
    private TextView mHeaderHint, mHeaderTime;
    /**
     * Fixed height read from the header content's layout params; it is the refresh threshold, and
     * half of it is the footer's load threshold.
     */
    private int mHeaderContentHeight;
    /**
     * True from a triggering release until stopRefresh; while true, the header hint stays at
     * loading.
     */
    private boolean mPullRefreshing;

    // 底部：上拉距离记在底部视图的 paddingBottom
    private View mFooterView;
    private View mFooterContent, mFooterProgress;
    private TextView mFooterHint;
    /**
     * mPullLoading is true from startLoadMore until stopLoadMore or setPullLoadEnable clears it.
     */
    private boolean mEnablePullLoad, mPullLoading;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);

        View header = inflater.inflate(R.layout.xlistview_header, null);
        mHeaderContainer = header.findViewById(R.id.xlistview_header_container);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
        mHeaderContentHeight = header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
        // Added as not selectable, the header takes adapter position 0, so data row n is at list
        // position n + 1.
        addHeaderView(header, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
        mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        // Tapping the footer goes through the same enabled and not-already-loading guard as
        // pulling.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);
        // Load-more starts disabled, with the footer content hidden, until the caller enables it.
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Any load in progress is treated as ended here, so a later stopLoadMore has no effect.
        mPullLoading = false;
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        setFooterState(STATE_NORMAL);
    }

    public boolean getMEnablePullLoad() {
        return mEnablePullLoad;
    }

    /**
     * 底部提示文字，到下次状态变化（上拉、加载、stopLoadMore）为止
     */
    public void setLoadMoreHint(String hint) {
        mFooterHint.setText(hint);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            // The flag is cleared before collapsing, so setHeaderHeight(0) resets the hint to
            // normal rather than leaving it at loading.
            mPullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE with no tracked DOWN starts tracking from its own position, so its delta
                // is 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int headerHeight = mHeaderContainer.getLayoutParams().height;
                // The header is dragged only while position 0 is visible and either the header is
                // already open or the finger moves down; upward moves can then close an open
                // header. For example, height 0 and deltaY 18 give a height of 10.
                if (getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
                    setHeaderHeight(headerHeight + (int) (deltaY / OFFSET_RADIO));
                    // Keeps the list pinned to the top while the header changes height.
                    setSelection(0);
                } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (mFooterView.getPaddingBottom() > 0 || deltaY < 0)) {
                    // Pulling up gives a negative deltaY, so subtracting grows the padding: deltaY
                    // -36 adds 20.
                    setFooterPull(mFooterView.getPaddingBottom() - (int) (deltaY / OFFSET_RADIO));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // Refresh starts only when the header was dragged past its content height and no
                // refresh is already running.
                if (!mPullRefreshing && mHeaderContainer.getLayoutParams().height > mHeaderContentHeight) {
                    mPullRefreshing = true;
                    setHeaderState(STATE_LOADING);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                // 刷新中停在内容高度，否则收起
                setHeaderHeight(mPullRefreshing ? mHeaderContentHeight : 0);
                int pull = mFooterView.getPaddingBottom();
                if (pull > 0) {
                    // 先收起再加载，监听器设置的提示（如"没有更多数据了"）不被覆盖
                    setFooterPull(0);
                    // With a content height of 60, the footer must have been pulled more than 30
                    // px to load.
                    if (pull > mHeaderContentHeight / 2) {
                        startLoadMore();
                    }
                }
                break;
            default:
                break;
        }
        // The event is always passed on, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        // Clamped so that upward drags stop at a height of 0.
        lp.height = Math.max(height, 0);
        mHeaderContainer.setLayoutParams(lp);
        if (!mPullRefreshing) {
            setHeaderState(lp.height > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
        }
    }

    private void setHeaderState(int state) {
        mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
        switch (state) {
            case STATE_READY:
                mHeaderHint.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_LOADING:
                mHeaderHint.setText(R.string.xlistview_hint_loading);
                break;
            default:
                mHeaderHint.setText(R.string.xlistview_header_hint_normal);
                break;
        }
    }

    private void setFooterPull(int pull) {
        // Clamped at 0, as with the header height.
        pull = Math.max(pull, 0);
        mFooterView.setPadding(0, 0, 0, pull);
        if (!mPullLoading) {
            setFooterState(pull > mHeaderContentHeight / 2 ? STATE_READY : STATE_NORMAL);
        }
    }

    private void setFooterState(int state) {
        // The footer progress uses GONE, while the header's uses INVISIBLE and keeps its space.
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_READY:
                mFooterHint.setText(R.string.xlistview_footer_hint_ready);
                break;
            case STATE_LOADING:
                mFooterHint.setText(R.string.xlistview_hint_loading);
                break;
            default:
                mFooterHint.setText(R.string.xlistview_footer_hint_normal);
                break;
        }
    }

    private void startLoadMore() {
        // Guards against a footer tap and a release both starting a load.
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            setFooterState(STATE_LOADING);
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
