/*
 * Shows course entries in a grid, each entry a Map read by the keys "lessonname", "classhour" and
 * "imageUrl", with an optional footer view after the last entry. Once setmFooterView has run,
 * getItemCount and getItemViewType both treat the position just past the data as the footer.
 * onCreateViewHolder and MyViewHolder tell footer from item by that same view instance. The
 * footer's contents follow loadState, which setLoadState changes before rebinding. The span lookup
 * that widens the footer is installed only on attach, so the RecyclerView needs its
 * GridLayoutManager before setAdapter.
 */
package com.android.bdjy.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.http.HttpConfig;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商城首页课程列表（两列网格）的适配器
 */
public class ShopHomeAdapter extends RecyclerView.Adapter<ShopHomeAdapter.MyViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 102;

    /**
     * These states are instance constants, so callers pass adapter.LOADING,
     * adapter.LOADING_COMPLETE or adapter.LOADING_END to setLoadState; any other value leaves the
     * footer's visibility unchanged on bind.
     */
    public final int LOADING = 1;  //正在加载
    public final int LOADING_COMPLETE = 2;  //加载完成
    public final int LOADING_END = 3;   //加载到底

    private Context mContext;
    /**
     * Holds the caller's list itself, not a copy, and every element must be a Map because
     * onBindViewHolder casts it.
     */
    private List mDatas = new ArrayList<>();
    private View mFooterView;
    private int loadState = LOADING_COMPLETE;

    public ShopHomeAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * After the assignment the footer is counted, so getItemCount()-1 is its index; with 6 entries
     * it is inserted at position 6.
     */
    public void setmFooterView(View mFooterView) {
        this.mFooterView = mFooterView;
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * datas must not be null, since getItemCount calls size() on it.
     */
    public void setDatas(List datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Example: 4 entries plus a footer give a count of 5, so position 4 is TYPE_FOOTER and
     * positions 0 to 3 are TYPE_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        if (mFooterView != null && position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    // 网格布局时底部占满一行
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer spans every column, 2 in a two-column grid, while each course
                    // cell takes one.
                    return getItemViewType(position) == TYPE_FOOTER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvCourse;
        TextView tvLessonSum;
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        /**
         * Only one kind's views are looked up, so a footer holder has null course fields and an
         * item holder has null footer fields.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            if (itemView == mFooterView) {
                pbLoading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
                tvLoading = (TextView) itemView.findViewById(R.id.tv_loading);
                llEnd = (LinearLayout) itemView.findViewById(R.id.ll_end);
            } else {
                ivImage = (ImageView) itemView.findViewById(R.id.iv_image1);
                tvCourse = (TextView) itemView.findViewById(R.id.tv_course);
                tvLessonSum = (TextView) itemView.findViewById(R.id.tv_lesson_sum);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The shared footer instance is wrapped rather than inflated, which is what lets
        // MyViewHolder recognise it by identity.
        if (mFooterView != null && viewType == TYPE_FOOTER) return new MyViewHolder(mFooterView);
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_home_item, parent, false);
        return new MyViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            // LOADING_COMPLETE uses INVISIBLE so the footer keeps its height, while LOADING_END
            // removes the progress views with GONE and shows llEnd.
            switch (loadState) {
                case LOADING: //正在加载
                    holder.pbLoading.setVisibility(View.VISIBLE);
                    holder.tvLoading.setVisibility(View.VISIBLE);
                    holder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_COMPLETE: //加载成功
                    holder.pbLoading.setVisibility(View.INVISIBLE);
                    holder.tvLoading.setVisibility(View.INVISIBLE);
                    holder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_END: //加载到底
                    holder.pbLoading.setVisibility(View.GONE);
                    holder.tvLoading.setVisibility(View.GONE);
                    holder.llEnd.setVisibility(View.VISIBLE);
                    break;
            }
            return;
        }
        final Map map = (Map) mDatas.get(position);
        // Each field is set or cleared explicitly because a recycled holder still carries the
        // previous entry's text and image.
        holder.tvCourse.setText(map.get("lessonname") != null ? String.valueOf(map.get("lessonname")) : "");
        if (map.get("classhour") != null) {
            holder.tvLessonSum.setText(String.format(mContext.getString(R.string.label_lesson), String.valueOf(map.get("classhour"))));
        } else {
            holder.tvLessonSum.setText("");
        }
        if (map.get("imageUrl") != null) {
            String url = HttpConfig.getImageUrlPrefix(mContext, String.valueOf(map.get("imageUrl")));
            Glide.with(mContext).load(url).placeholder(R.drawable.ic_launcher_round).into(holder.ivImage);
        } else {
            holder.ivImage.setImageResource(R.drawable.ic_launcher_round);
        }

        // The listener is attached at bind time, so it must be set before items are bound; the
        // position is read when the click happens and follows later changes, while map is the one
        // captured at bind.
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(holder.getAdapterPosition(), map);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mFooterView == null ? mDatas.size() : mDatas.size() + 1;
    }

    // 回调接口
    public interface OnItemClickListener {
        void onItemClick(int position, Map map);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * notifyDataSetChanged rebinds every item, not only the footer.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }
}
