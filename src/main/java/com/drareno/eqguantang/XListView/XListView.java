/*
 * A ListView with a pull-down refresh header and a tap-to-load footer. Each touch move near the
 * top grows or shrinks the header content's layout height by the finger's travel divided by
 * OFFSET_RADIO. Releasing with the header taller than mHeaderTriggerHeight calls startRefresh,
 * which pins the header open and calls onRefresh. stopRefresh collapses the header again. The
 * footer row is added on the first setAdapter call, and a tap on its hint calls onLoadMore once
 * until stopLoadMore. mPullRefreshing and mPullLoading are the shared state that block repeated
 * callbacks.
 */
package com.drareno.eqguantang.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drareno.eqguantang.R;

/**
 * 下拉刷新、点击底部加载更多的ListView
 * 顶部固定有一个头部行（列表第 0 行，数据从第 1 行开始）：在列表顶部下拉超过一定高度后松开，
 * 回调 IXListViewListener.onRefresh，头部停留显示"正在刷新..."直到 stopRefresh。
 * 底部行"加载更多"（setPullLoadEnable(true) 时显示）：点击回调 onLoadMore，直到 stopLoadMore。
 * 头部和底部行都不可选，不会触发 OnItemClickListener。
 */
public class XListView extends ListView {

    /**
     * 下拉距离与头部显示高度之比
     */
    private final static float OFFSET_RADIO = 1.8f;

    /**
     * May be null; startRefresh and startLoadMore then change only the header and footer texts.
     */
    private IXListViewListener mListViewListener;

    private View mHeaderView;
    private LinearLayout mHeaderViewContent;
    private TextView mHeaderHintView;
    private TextView mHeaderTimeView;
    /**
     * 松开即刷新的头部高度
     */
    private int mHeaderTriggerHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    /**
     * -1 means no previous Y is recorded; every event other than down and move resets it.
     */
    private float mLastY = -1;

    private View mFooterView;
    private TextView mFooterHintView;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    /**
     * Set once the footer has been added, so later setAdapter calls do not add it a second time.
     */
    private boolean mIsFooterReady = false;

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderViewContent = (LinearLayout) mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        // 60dp converted to pixels; for example, at a density of 2 this gives 120 px.
        mHeaderTriggerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());
        // Added as not selectable, so it takes list position 0 but never reaches the item click
        // listener.
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterHintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Only the hint text is hidden; the footer row itself is still added in setAdapter.
        mFooterHintView.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部行只加一次，放在最后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * 是否可下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // While a refresh runs, the header stays open; stopRefresh collapses it later.
        if (!enable && !mPullRefreshing) {
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * 是否显示"加载更多"
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Re-enabling clears a pending load, so a later stopLoadMore finds nothing to stop.
            mPullLoading = false;
            mFooterHintView.setText("加载更多");
            mFooterHintView.setVisibility(View.VISIBLE);
        } else {
            mFooterHintView.setVisibility(View.GONE);
        }
    }

    /**
     * 结束刷新，收起头部
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHintView.setText("下拉刷新");
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * 结束加载更多
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHintView.setText("加载更多");
        }
    }

    /**
     * 设置头部显示的上次刷新时间
     */
    public void setRefreshTime(String time) {
        mHeaderTimeView.setText(time);
    }

    private void startLoadMore() {
        // Blocks taps while disabled or while a load is still waiting for stopLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHintView.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderHintView.setText("正在刷新...");
        // The header is held at exactly the trigger height; touch moves leave it alone while
        // mPullRefreshing is true.
        setHeaderVisibleHeight(mHeaderTriggerHeight);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private int getHeaderVisibleHeight() {
        // The visible height is the content layout's height field, which setHeaderVisibleHeight is
        // the only code here to change.
        return mHeaderViewContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // Clamps upward drags; for example, a header at 10 px moved by -36 / 1.8 = -20 becomes -10
        // and is clamped to 0.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderViewContent.getLayoutParams();
        // Skips a relayout when the height has not changed.
        if (lp.height != height) {
            lp.height = height;
            mHeaderViewContent.setLayoutParams(lp);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no recorded Y, the current Y is used, so the first delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved down; for example, a 90 px move grows
                // the header by 90 / 1.8 = 50 px.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // 在顶部下拉（或已拉出头部时上推）时改变头部高度
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                    mHeaderHintView.setText(getHeaderVisibleHeight() > mHeaderTriggerHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list at the top while the header is being resized.
                    setSelection(0);
                }
                break;
            // Up, cancel and every other action end the gesture.
            default:
                mLastY = -1;
                if (!mPullRefreshing) {
                    // A header one pixel past the trigger height starts a refresh; any shorter
                    // header snaps back to 0.
                    if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderTriggerHeight) {
                        startRefresh();
                    } else {
                        setHeaderVisibleHeight(0);
                        mHeaderHintView.setText("下拉刷新");
                    }
                }
                break;
        }
        // The list still gets every event, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }
}
