/*
 * Abstract RecyclerView adapter over ViewHolderUtil.ViewHolder that only declares a click and
 * long-click listener interface; subclasses supply all binding.
 */
package com.android.bdjy.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * 通用适配器：点击和长按交给 OnRecyclerViewListener（ViewHolderUtil.ViewHolder 使用）
 */
public abstract class AutoAdapter extends RecyclerView.Adapter<ViewHolderUtil.ViewHolder> {

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
