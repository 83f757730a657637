/*
 * Feeds a RecyclerView with one row per map in a list, optionally framed by a header view at
 * position 0 and a footer view at the last position that shows load-more progress. getItemCount
 * and getItemViewType both work out the header and footer slots from whether those views are set.
 * onCreateViewHolder hands back the same header or footer view for those types, and
 * onBindViewHolder turns a layout position into a list index by subtracting one when a header
 * exists. Row buttons report the row index and its map to edit and terminal listeners registered
 * by the caller. setLoadState and setDatas redraw everything, so the footer follows the latest
 * load state.
 */
package com.android.bdjy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bdjy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaskHomeForCompanyAdapter extends RecyclerView.Adapter<TaskHomeForCompanyAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Holds the maps that onBindViewHolder reads by key; setDatas replaces this reference with the
     * caller's list rather than copying items into it.
     */
    private List mDatas = new ArrayList<Map<String, String>>();

    public static final int TYPE_HEADER = 101;
    private static final int TYPE_ITEM = 1;  //普通Item View
    private static final int TYPE_FOOTER = 102;
    private View mHeaderView;
    private View mFooterView;

    /**
     * Decides which footer children are visible; it starts at LOADING_COMPLETE, where the progress
     * views are invisible and the end marker is gone.
     */
    private int loadState = 2;//上拉加载更多状态-默认2
    public final int LOADING = 1; //正在加载
    public final int LOADING_COMPLETE = 2; //加载完成
    public final int LOADING_END = 3;  //加载到底

    private OnBtnEditClickListener mBtnEditListener;
    private OnBtnTerminalClickListener mBtnTerminalListener;

    public TaskHomeForCompanyAdapter(Context context) {
        this.mContext = context;
    }

    //添加头部
    public View getmHeaderView() {
        return mHeaderView;
    }
    public void setmHeaderView(View headerView) {
        mHeaderView = headerView;
        // Called after the field is set so the adapter reports one extra item at the top; every
        // data row shifts down one position.
        notifyItemInserted(0);
    }

    //添加底部
    public View getmFooterView() {
        return mFooterView;
    }
    public void setmFooterView(View footerView) {
        mFooterView = footerView;
        // getItemCount already counts the new footer here, so the index is the last slot: with 5
        // rows and no header the count is 6 and the footer is inserted at 5.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setDatas(List datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With neither extra view, every position is a data row, including position 0.
        if(mHeaderView == null && mFooterView == null){
            return TYPE_ITEM;
        }
        if (mHeaderView != null && position == 0) {
            //第一个item应该加载Header
            return TYPE_HEADER;
        }
        // The header is checked first, so the footer is only the last position: with header,
        // footer and 5 rows the count is 7 and position 6 is the footer.
        if (mFooterView != null && position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and footer holders wrap the single views given to the setters instead of
        // inflating new ones.
        if(mHeaderView != null && viewType == TYPE_HEADER) {
            return new MyViewHolder(mHeaderView);
        }
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new MyViewHolder(mFooterView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_home_for_company_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Header rows have nothing to bind.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        if (getItemViewType(position) == TYPE_FOOTER) {
            //foot view
            switch (loadState) {
                case LOADING:
                {
                    holder.pbLoading.setVisibility(View.VISIBLE);
                    holder.tvLoading.setVisibility(View.VISIBLE);
                    holder.llEnd.setVisibility(View.GONE);
                    break;
                }
                case LOADING_COMPLETE:
                {
                    holder.pbLoading.setVisibility(View.INVISIBLE);
                    holder.tvLoading.setVisibility(View.INVISIBLE);
                    holder.llEnd.setVisibility(View.GONE);
                    break;
                }
                case LOADING_END:
                {
                    holder.pbLoading.setVisibility(View.GONE);
                    holder.tvLoading.setVisibility(View.GONE);
                    holder.llEnd.setVisibility(View.VISIBLE);
                    break;
                }
            }
            return;
        }
        // The index comes from the holder's layout position, not the position argument; with a
        // header, layout position 1 maps to list index 0.
        final int pos = getRealPosition(holder);
        final Map data = (Map<String, String>) mDatas.get(pos);
        if(data.get("name") != null) {
            holder.mTvItem.setText(String.valueOf(data.get("name")));
        }
        if(data.get("lessonnum") != null) {
            holder.mTvLessonSum.setText(String.format(mContext.getString(R.string.label_lesson), String.valueOf(data.get("lessonnum"))));
        }
        if(data.get("starttime") != null) {
            String day = String.valueOf(data.get("starttime"));
            // Keeps the first ten characters of the start time; a value shorter than ten
            // characters throws StringIndexOutOfBoundsException.
            holder.mTvBegintime.setText(day.substring(0, 10));
        }
        if(data.get("usernum") != null) {
            holder.mTvMemberSum.setText(String.format(mContext.getString(R.string.label_member_sum), String.valueOf(data.get("usernum"))));
        }
        // Returning here when no edit listener is set also skips wiring the terminal button, so a
        // terminal listener on its own is never attached.
        if (mBtnEditListener == null) return;
        holder.mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the index captured at bind time, while the terminal click below
                // recomputes it from the holder when the click happens.
                mBtnEditListener.onBtnEditClick(pos, data);
            }
        });
        if (mBtnTerminalListener == null) return;
        holder.mTvTerminal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnTerminalListener.onBtnTerminalClick(getRealPosition(holder), data);
            }
        });
    }

    private int getRealPosition(MyViewHolder holder) {
        final int position = holder.getLayoutPosition();
        // Layout position minus one when a header occupies slot 0; footer holders never reach here
        // because onBindViewHolder returns for them first.
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // Each of header and footer adds one slot: 5 rows give 5, 6 or 7 items depending on how
        // many are set.
        if(mHeaderView == null && mFooterView == null){
            return mDatas.size();
        }else if(mHeaderView == null || mFooterView == null){
            return mDatas.size() + 1;
        }else {
            return mDatas.size() + 2;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvItem;
        private TextView mTvLessonSum;
        private TextView mTvBegintime;
        private TextView mTvMemberSum;
        private TextView mTvEdit, mTvTerminal;
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The header and footer are recognized by identity with the adapter's views. The
            // header needs no child lookups and the footer looks up only its loading children, so
            // the row fields stay null on those holders.
            if (itemView == mHeaderView)
                return;
            if (itemView == mFooterView) {
                pbLoading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
                tvLoading = (TextView) itemView.findViewById(R.id.tv_loading);
                llEnd = (LinearLayout) itemView.findViewById(R.id.ll_end);
                return;
            }
            mTvItem = (TextView) itemView.findViewById(R.id.tv_item);
            mTvLessonSum = (TextView) itemView.findViewById(R.id.tv_lesson_sum);
            mTvBegintime = (TextView) itemView.findViewById(R.id.tv_begintime);
            mTvMemberSum = (TextView) itemView.findViewById(R.id.tv_member_sum);
            mTvEdit = (TextView) itemView.findViewById(R.id.tv_edit);
            mTvTerminal = (TextView) itemView.findViewById(R.id.tv_terminal);
        }
    }

    public void setOnBtnEditClickListener(OnBtnEditClickListener listener){
        this.mBtnEditListener = listener;
    }

    public interface OnBtnEditClickListener{
        void onBtnEditClick(int position, Map data);
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // Rebinding the whole list is what makes the footer pick up the new state.
        notifyDataSetChanged();
    }

    public void setOnBtnTerminalClickListener(OnBtnTerminalClickListener listener){
        this.mBtnTerminalListener = listener;
    }

    public interface OnBtnTerminalClickListener{
        void onBtnTerminalClick(int position, Map data);
    }

}
