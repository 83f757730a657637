package com.android.bdjy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器：子类给出item布局并绑定数据，控件经 ViewHolderUtil.ViewHolder 取得，
 * 点击和长按交给 OnRecyclerViewListener
 */
public abstract class AutoAdapter extends RecyclerView.Adapter<ViewHolderUtil.ViewHolder> {

    protected Context mContext;
    protected List mDatas = new ArrayList();
    private OnRecyclerViewListener onRecyclerViewListener;

    public AutoAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    /**
     * item的布局
     */
    protected abstract int getLayoutId(int viewType);

    @Override
    public ViewHolderUtil.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new ViewHolderUtil.ViewHolder(view, onRecyclerViewListener);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public interface OnRecyclerViewListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }
}
