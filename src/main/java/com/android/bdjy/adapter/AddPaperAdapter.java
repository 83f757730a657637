/*
 * A RecyclerView adapter that shows a list of maps as rows with a name and a checkbox, plus an
 * optional footer row that shows the paging load state. The row text comes from the key in
 * mTextKey and the tick from the text "true" under ifSelect. Clicking a row does not change the
 * data itself: it reports the opposite state to the listener, which must update ifSelect and call
 * a notify so the row is redrawn.
 */
package com.android.bdjy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bdjy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择列表的适配器（试卷；选人、选课程也用它）：每行一个名称和勾选框，勾选状态取自 ifSelect
 */
public class AddPaperAdapter extends RecyclerView.Adapter<AddPaperAdapter.MyViewHolder> {

    private static final int TYPE_ITEM = 1;
    /**
     * The footer type applies only to the last position, and only when a footer is set.
     */
    private static final int TYPE_FOOTER = 102;

    /**
     * These are instance fields, and loadState is compared against them in onBindViewHolder.
     */
    public final int LOADING = 1;  //正在加载
    public final int LOADING_COMPLETE = 2;  //加载完成
    public final int LOADING_END = 3;   //加载到底

    private Context mContext;
    private List mDatas = new ArrayList<>();
    private View mFooterView;
    /**
     * It starts as LOADING_COMPLETE, so the footer's spinner and text begin hidden.
     */
    private int loadState = LOADING_COMPLETE;
    // 显示的字段，默认试卷名称 name
    private String mTextKey = "name";

    private OnItemCheckListener mListener;

    public AddPaperAdapter(Context context) {
        this.mContext = context;
    }

    public void setmFooterView(View footerView) {
        mFooterView = footerView;
        // The footer counts as the last row, so its insertion is reported at the final index.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setDatas(List datas) {
        // The list is kept by reference; callers that add to their own list and call setDatas
        // again show the new rows.
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public void setTextKey(String textKey) {
        this.mTextKey = textKey;
    }

    @Override
    public int getItemViewType(int position) {
        // With 15 items and a footer the count is 16, so position 15 is the footer.
        if (mFooterView != null && position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new MyViewHolder(mFooterView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_paper_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            // Any state other than these three leaves the footer views as they were.
            switch (loadState) {
                case LOADING:
                    holder.pbLoading.setVisibility(View.VISIBLE);
                    holder.tvLoading.setVisibility(View.VISIBLE);
                    holder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_COMPLETE:
                    holder.pbLoading.setVisibility(View.INVISIBLE);
                    holder.tvLoading.setVisibility(View.INVISIBLE);
                    holder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_END:
                    holder.pbLoading.setVisibility(View.GONE);
                    holder.tvLoading.setVisibility(View.GONE);
                    holder.llEnd.setVisibility(View.VISIBLE);
                    break;
            }
            return;
        }
        final Map data = (Map) mDatas.get(position);
        holder.mTvTitle.setText(data.get(mTextKey) != null ? String.valueOf(data.get(mTextKey)) : "");
        // Comparing by text treats both the string "true" and Boolean true as ticked.
        final boolean checked = "true".equals(String.valueOf(data.get("ifSelect")));
        holder.mCbCheck.setChecked(checked);
        // 点击整行切换勾选
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // checked is the value at bind time; the listener's notifyDataSetChanged
                    // rebinds the row, so the next click sends the new opposite value.
                    mListener.onItemCheck(holder.getAdapterPosition(), !checked, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A set footer adds one extra row after the data.
        return mFooterView == null ? mDatas.size() : mDatas.size() + 1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle;
        private CheckBox mCbCheck;
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The footer holder is recognised by identity with mFooterView and gets only its
            // loading views; row holders get only the title and checkbox.
            if (itemView == mFooterView) {
                pbLoading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
                tvLoading = (TextView) itemView.findViewById(R.id.tv_loading);
                llEnd = (LinearLayout) itemView.findViewById(R.id.ll_end);
                return;
            }
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mCbCheck = (CheckBox) itemView.findViewById(R.id.cb_check);
        }
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // The whole list is redrawn, not just the footer row.
        notifyDataSetChanged();
    }

    public interface OnItemCheckListener {
        void onItemCheck(int position, boolean isCheck, Map itemData);
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.mListener = listener;
    }
}
