/*
 * Draws grid dividers in two steps. getItemOffsets reserves mSize pixels right of and below each
 * cell, except in the last column and last row. onDraw paints a bottom bar and a right bar for
 * every visible child. The column count comes from setCount when positive, otherwise from a
 * GridLayoutManager, otherwise 1.
 */
package com.android.bdjy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格分割线：每项右边和下边画线，最后一列不画右线，最后一行不画下线
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable mDivider;
    private int mSize;
    //列数
    private int mCount = 0;

    public DividerGridItemDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        if (mDivider == null) {
            mDivider = new ColorDrawable(0xFFDDDDDD);
        }
        // A ColorDrawable reports an intrinsic size of -1, so the floor of 1 keeps the fallback
        // divider one pixel thick.
        mSize = Math.max(1, Math.max(mDivider.getIntrinsicHeight(), mDivider.getIntrinsicWidth()));
    }

    /**
     * 设置列数
     */
    public void setCount(int count) {
        mCount = count;
    }

    private int getSpanCount(RecyclerView parent) {
        if (mCount > 0) {
            return mCount;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).getSpanCount();
        }
        return 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // Extending the bottom bar by mSize fills the corner where it meets the right bar.
            int right = child.getRight() + params.rightMargin + mSize;
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + mSize);
            mDivider.draw(c);

            top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            left = child.getRight() + params.rightMargin;
            mDivider.setBounds(left, top, left + mSize, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int position = parent.getChildAdapterPosition(view);
        int childCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // A view with no adapter position reports -1 and gets no extra offsets here.
        if (position < 0) {
            return;
        }
        // Example: 3 columns and 8 items give lastRowStart = 8 - 2 = 6, so positions 6 and 7 get
        // no bottom space. Positions 2 and 5 get none on the right, since (position + 1) % 3 is 0.
        // With 9 items lastRowStart is 9 - 3 = 6 as well.
        boolean lastColumn = (position + 1) % spanCount == 0;
        int lastRowStart = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
        boolean lastRow = position >= lastRowStart;
        outRect.set(0, 0, lastColumn ? 0 : mSize, lastRow ? 0 : mSize);
    }
}
