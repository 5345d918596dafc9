/*
 * A ListView that asks its OnLoadMoreListener for the next page when the bottom of the last row
 * reaches the bottom of the list. A footer shows one of three states: loading, no more data, or an
 * error the user can tap to retry. mIsBottomLoading blocks repeat requests while one is
 * outstanding, and mCurrentState blocks automatic loading once the footer shows empty or error.
 * The host ends each request with setLoadCompleted, loadMoreEnd, loadMoreError or
 * hideLoadMoreAllView; each of these clears mIsBottomLoading so that scrolling can request again.
 */
package com.belnotra.sysdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnotra.sysdk.utils.Logger;
import com.belnotra.sysdk.utils.ResourceUtils;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = "LoadMoreListView";
    /**
     * True from the moment onLoadMore fires until the host reports a result; while it is true,
     * onScroll makes no new request.
     */
    private boolean mIsBottomLoading = false;
    private OnLoadMoreListener mLoadMoreListener;
    private View mFootView;
    private LinearLayout mLlLoading;
    private TextView mTvEmpty;
    private TextView mTvError;
    private int STATE_ERROR = 0;
    private int STATE_LOADING = 1;
    private int STATE_EMPTY = 2;
    /**
     * Only STATE_LOADING lets onScroll request more. STATE_EMPTY and STATE_ERROR hold until
     * hideLoadMoreAllView is called or the user taps retry.
     */
    private int mCurrentState = STATE_LOADING;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent; it joins the list as a footer only on the first load-more
        // request in onScroll.
        mFootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "mw_load_more_view"), null);
        mLlLoading = (LinearLayout) mFootView.findViewById(ResourceUtils.getViewId(context, "mw_ll_loading"));
        mTvEmpty = (TextView) mFootView.findViewById(ResourceUtils.getViewId(context, "mw_tv_empty"));
        mTvError = (TextView) mFootView.findViewById(ResourceUtils.getViewId(context, "mw_tv_error"));
        setOnScrollListener(this);
        // A retry tap bypasses onScroll: it sets the loading state and calls the listener
        // directly, even if the list is not at its bottom.
        mTvError.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoading();
                if (mLoadMoreListener != null) {
                    mLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * 滚动状态改变时回调
     *
     * @param view        当前的扩展VIEW
     * @param scrollState 滚动状态
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 滚动时回调
     *
     * @param absListView      当前的扩展VIEW
     * @param firstVisibleItem 当前第一个可见项索引
     * @param visibleItemCount 当前可见项数
     * @param totalItemCount   扩展VIEW中的总项数
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // onScroll回调的参数中的firstVisibleItem是位于屏幕最上端Item,而非第一个完全可见Item
        // onScroll回调的参数中的visibleItemCount是位于屏幕所有可见的Item总个数
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // 一个滚动的View中，getBottom最大值是这个view的高度-这个view的padding
            // getHeight()是这个view的高度
            final View lastVisibleItemView = getChildAt(getChildCount() - 1);
            Logger.i("onScrollStateChanged:" + !mIsBottomLoading + ";" + mCurrentState);
            // Both guards must pass: no request outstanding and the state still loading. The outer
            // check, e.g. 15 + 5 = 20 rows, only says the last row is at least partly on screen.
            // Its bottom must also equal getHeight(), so a last row cut off by a few pixels does
            // not trigger.
            if (!mIsBottomLoading && mCurrentState == STATE_LOADING) {
                // 最后一项的底部与列表底部对齐时才加载更多
                if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == getHeight()) {
                    if (null != mLoadMoreListener) {
                        // Set before the listener is called so that a result reported
                        // synchronously from inside onLoadMore is not overwritten.
                        mIsBottomLoading = true;
                        mCurrentState = STATE_LOADING;
                        mLoadMoreListener.onLoadMore();
                        // Once the footer is added, totalItemCount includes it, so later requests
                        // need the footer row flush with the bottom.
                        if (getFooterViewsCount() <= 0) {
                            // 防止重复添加mFootView
                            addFooterView(mFootView);
                        }
                    }
                }
            }
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.mLoadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * 设置为加载更多完毕
     */
    public void setLoadCompleted() {
        // Leaves mCurrentState untouched, so the next scroll to the bottom loads again only while
        // the state is still loading.
        mIsBottomLoading = false;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = false;
        // 点击的是footView时不处理
        if (getAdapter().getCount() != getFooterViewsCount() + position) {
            if (null != getOnItemClickListener()) {
                // For data rows, repeats what ListView.performItemClick does: click sound, then
                // the listener, then an accessibility event.
                playSoundEffect(SoundEffectConstants.CLICK);
                getOnItemClickListener().onItemClick(this, view, position, id);
                handled = true;
            }
            if (null != view) {
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            }
        }

        return handled;
    }

    public void loadMoreEnd() {
        Logger.i(TAG, "loadMoreEnd");

        // Shows the no-more-data text and blocks further automatic loads.
        showEmpty();
    }

    public void loadMoreError() {
        Logger.i(TAG, "loadMoreError");

        showError();
    }

    private void showEmpty() {
        mLlLoading.setVisibility(View.GONE);
        mTvError.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.VISIBLE);
        mCurrentState = STATE_EMPTY;
        mIsBottomLoading = false;
    }

    public void hideLoadMoreAllView() {
        mLlLoading.setVisibility(View.GONE);
        mTvError.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.GONE);
        // Returns to the loadable state with all footer parts hidden; this is how the host
        // re-enables paging after an end or an error.
        mCurrentState = STATE_LOADING;
        mIsBottomLoading = false;
    }

    private void showError() {
        mLlLoading.setVisibility(View.GONE);
        mTvError.setVisibility(View.VISIBLE);
        mTvEmpty.setVisibility(View.GONE);
        mCurrentState = STATE_ERROR;
        mIsBottomLoading = false;
    }

    private void showLoading() {
        mLlLoading.setVisibility(View.VISIBLE);
        mTvError.setVisibility(View.GONE);
        mTvEmpty.setVisibility(View.GONE);
        mCurrentState = STATE_LOADING;
        // Marked as waiting because the retry tap calls onLoadMore right after this.
        mIsBottomLoading = true;
    }
}
