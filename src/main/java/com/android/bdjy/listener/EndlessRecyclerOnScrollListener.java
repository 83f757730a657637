/*
 * Calls onLoadMore once each time the last adapter position comes into view while scrolling down,
 * using a latch that resets only after that position leaves the screen.
 */
package com.android.bdjy.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView 上拉加载更多：向下滑动时最后一项出现，调用一次 onLoadMore()
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    //最后一项是否已经可见（可见期间只加载一次）
    private boolean mLastVisible = false;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids are handled too; other managers
        // never trigger loading.
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        int itemCount = manager.getItemCount();
        int lastPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        boolean lastVisible = itemCount > 0 && lastPosition >= itemCount - 1;
        // dy > 0 skips the onScrolled(0, 0) call made after layout, so a short first page does not
        // load by itself. Example: with 21 items, a downward scroll that shows position 20 calls
        // onLoadMore, and further scrolling while it stays visible does not.
        if (lastVisible && !mLastVisible && dy > 0) {
            mLastVisible = true;
            onLoadMore();
        } else if (!lastVisible) {
            mLastVisible = false;
        }
    }

    /**
     * 加载更多
     */
    public abstract void onLoadMore();
}
