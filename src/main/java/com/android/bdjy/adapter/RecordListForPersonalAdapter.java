/*
 * Binds personal task maps to rows showing task name, class hours, end day and a status label,
 * plus an optional footer row whose loading views follow loadState. setDatas swaps in the caller's
 * list. setmFooterView adds the footer as the position after the data, and setLoadState switches
 * its spinner or end view. Taps send the row's position and its map converted to JSON text by
 * JSONUtil.toJson.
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

import org.brisarex.android.util.JSONUtil;

/**
 * 学习记录（个人）：我的任务列表的适配器
 */
public class RecordListForPersonalAdapter extends RecyclerView.Adapter<RecordListForPersonalAdapter.MyViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 102;

    /**
     * Instance constants for setLoadState; any other value leaves the footer's visibility as it
     * was when bound.
     */
    public final int LOADING = 1;  //正在加载
    public final int LOADING_COMPLETE = 2;  //加载完成
    public final int LOADING_END = 3;   //加载到底

    private Context mContext;
    private List mDatas = new ArrayList<>();
    private View mFooterView;
    /**
     * Starts at LOADING_COMPLETE, so a new footer is invisible but keeps its space.
     */
    private int loadState = LOADING_COMPLETE;

    public RecordListForPersonalAdapter(Context context) {
        this.mContext = context;
    }

    public void setmFooterView(View footerView) {
        mFooterView = footerView;
        // mFooterView is set first, so with 3 tasks getItemCount is 4 and the insertion is
        // reported at index 3, the footer's slot.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setDatas(List datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the last position only while one is set: with 3 tasks and a footer,
        // position 3 gives 3 + 1 == 4.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_list_for_personal_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Footer rows have no task map, so they return before mDatas.get, whose index would equal
        // mDatas.size().
        if (getItemViewType(position) == TYPE_FOOTER) {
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
        // A missing task name becomes empty text so a recycled row does not keep the old title.
        holder.mTvItem.setText(data.get("taskname") != null ? String.valueOf(data.get("taskname")) : "");
        if (data.get("classhour") != null) {
            // label_lesson is used as a format string and receives classhour converted to text.
            holder.mTvLessonSum.setText(String.format(mContext.getString(R.string.label_lesson), String.valueOf(data.get("classhour"))));
        } else {
            holder.mTvLessonSum.setText("");
        }
        String day = data.get("endtime") != null ? String.valueOf(data.get("endtime")) : "";
        // Keeps at most the first 10 characters of endtime; shorter values are shown unchanged,
        // and a missing one is empty.
        holder.mTvEndtime.setText(day.length() > 10 ? day.substring(0, 10) : day);

        // A missing status becomes empty text and falls to the default branch, which shows it as
        // is.
        String status = data.get("status") != null ? String.valueOf(data.get("status")) : "";
        switch (status) {
            // The three known server values are replaced by string resources; any other status
            // text is shown raw.
            case "已完成":
                holder.mTvStatus.setText(R.string.label_task_studyed);
                break;
            case "开始":
                holder.mTvStatus.setText(R.string.label_task_unstudy);
                break;
            case "进行中":
                holder.mTvStatus.setText(R.string.label_task_studying);
                break;
            default:
                holder.mTvStatus.setText(status);
                break;
        }

        // The handler is attached only if a listener exists at bind time. Rows bound before
        // setOnItemClickListener stay unclickable until rebound.
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map is serialised to JSON when the user taps, so later edits to it are
                    // included.
                    mListener.onItemClick(holder.getAdapterPosition(), JSONUtil.toJson(data));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mFooterView == null ? mDatas.size() : mDatas.size() + 1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvItem;
        private TextView mTvLessonSum;
        private TextView mTvEndtime;
        private TextView mTvStatus;
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Footer holders look up only the loading views, and item holders only the row views;
            // the other set stays null.
            if (itemView == mFooterView) {
                pbLoading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
                tvLoading = (TextView) itemView.findViewById(R.id.tv_loading);
                llEnd = (LinearLayout) itemView.findViewById(R.id.ll_end);
                return;
            }
            mTvItem = (TextView) itemView.findViewById(R.id.tv_item);
            mTvLessonSum = (TextView) itemView.findViewById(R.id.tv_lesson_sum);
            mTvEndtime = (TextView) itemView.findViewById(R.id.tv_endtime);
            mTvStatus = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }

    // 回调接口
    public interface OnItemClickListener {
        void onItemClick(int position, String data);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Redraws every row so the footer shows the new state.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }
}
