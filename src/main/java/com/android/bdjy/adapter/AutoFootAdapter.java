package com.android.bdjy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 带底部view的通用适配器：最后一行是底部view，其余行由子类给出布局并绑定数据
 */
public abstract class AutoFootAdapter extends RecyclerView.Adapter<ViewHolderUtil.ViewHolder> {

    protected static final int TYPE_ITEM = 1;
    protected static final int TYPE_FOOTER = 102;

    protected Context mContext;
    protected List mDatas = new ArrayList();
    private View mFooterView;
    private OnRecyclerViewListener onRecyclerViewListener;

    public AutoFootAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public void setmFooterView(View footerView) {
        this.mFooterView = footerView;
        notifyItemInserted(getItemCount());
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    /**
     * item的布局
     */
    protected abstract int getLayoutId();

    @Override
    public int getItemViewType(int position) {
        if (mFooterView != null && position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public ViewHolderUtil.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new ViewHolderUtil.ViewHolder(mFooterView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return new ViewHolderUtil.ViewHolder(view, onRecyclerViewListener);
    }

    @Override
    public int getItemCount() {
        return mFooterView == null ? mDatas.size() : mDatas.size() + 1;
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
