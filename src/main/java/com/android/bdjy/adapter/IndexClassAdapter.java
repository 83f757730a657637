/*
 * Lists the "title" of each Map in a RecyclerView, with an optional header view at position 0.
 * Every data row uses the rv_item_nothing layout. When a header is set, the data index is the
 * position minus one. addDatas appends to the held list, and a row click sends the listener the
 * data index and the title.
 */
package com.android.bdjy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bdjy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexClassAdapter extends RecyclerView.Adapter<IndexClassAdapter.MyViewHolder> {

    /**
     * With no header, getItemViewType never returns TYPE_HEADER, so every row inflates the item
     * layout.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NOMAL = 1;

    private View mHeaderView;
    private List mDatas = new ArrayList<>();

    public View getmHeaderView() {
        return mHeaderView;
    }

    public void setmHeaderView(View headerView) {
        this.mHeaderView = headerView;
        notifyItemInserted(0);
    }

    //重写判断顶部底部的方法
    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            return TYPE_NOMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NOMAL;
    }

    public void addDatas(List newDatas) {
        // Appends instead of replacing, so calling it again with the same rows keeps the
        // duplicates.
        mDatas.addAll(newDatas);
        notifyDataSetChanged();
    }

    //对holder的引用,在里面获取布局文件里的id
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);
            //头部不用初始化
            if (itemView == mHeaderView) return;
            textView = (TextView) itemView.findViewById(R.id.tv_item);
        }
    }

    @Override
    public IndexClassAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header reuses the View instance given to setmHeaderView.
        if ( mHeaderView != null && viewType == TYPE_HEADER ) return new MyViewHolder(mHeaderView);
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_nothing, parent, false);
        IndexClassAdapter.MyViewHolder holder = new IndexClassAdapter.MyViewHolder(layout);
        return holder;
    }

    @Override
    public void onBindViewHolder(IndexClassAdapter.MyViewHolder holder, int position) {
        if( getItemViewType(position) == TYPE_HEADER) return;
        // 加载内容
        final int pos = getRealPosition(holder);
        // String.valueOf turns a missing title into the text "null".
        final String title = String.valueOf( ((Map) mDatas.get(pos)).get("title") );
        holder.textView.setText( title );
        // Without a listener, the row gets no click handler.
        if (null == mListener) return;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(pos, title);
            }
        });
    }

    private int getRealPosition(IndexClassAdapter.MyViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // The header adds one slot, so 5 titles with a header give a count of 6.
        return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
    }

    // 回调接口
    public interface OnItemClickListener {
        public void onItemClick(int position, String data);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }
}
