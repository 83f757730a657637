/*
 * Binds lesson maps to rows showing the lesson name, a class-hour label and a study button, with
 * an optional footer view as the last row. The footer's spinner and end-of-list views follow
 * loadState, which setLoadState changes before redrawing every row. Row taps and study-button taps
 * go to two separate optional listeners, each given the row's current position and its map. Once
 * setmFooterView has set a footer, it takes the position right after the data.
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

/**
 * 个人任务的课程列表的适配器：选中的课程标题变蓝，学习按钮进入章节
 */
public class LessonListAdapter extends RecyclerView.Adapter<LessonListAdapter.MyViewHolder> {

    /**
     * View type ids; getItemViewType returns the footer id only while mFooterView is set.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 102;

    /**
     * Load states are instance constants, so callers pass values such as adapter.LOADING to
     * setLoadState. Any other value leaves the footer's visibility as it was when bound.
     */
    public final int LOADING = 1;  //正在加载
    public final int LOADING_COMPLETE = 2;  //加载完成
    public final int LOADING_END = 3;   //加载到底

    private Context mContext;
    private List mDatas = new ArrayList<>();
    private View mFooterView;
    /**
     * Starts at LOADING_COMPLETE, so a newly added footer is bound with its spinner and text
     * invisible but still taking space.
     */
    private int loadState = LOADING_COMPLETE;

    private OnItemClickListener mListener;
    private OnBtnStudyClickListener mBtnStudyListener;

    public LessonListAdapter(Context context) {
        this.mContext = context;
    }

    public void setmFooterView(View footerView) {
        mFooterView = footerView;
        // mFooterView is assigned first, so getItemCount already counts the footer. With 5 lessons
        // it returns 6, and the insertion is reported at index 5, the footer's slot.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setDatas(List datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the last position, and only when one is set. With 5 lessons and a footer,
        // getItemCount is 6, and position 5 matches because 5 + 1 == 6.
        if (mFooterView != null && position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns a holder around the single footer instance, so the holder constructor can
        // recognise it by identity.
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new MyViewHolder(mFooterView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lesson_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Footer rows have no map behind them. They must return before mDatas.get, which would be
        // out of range at index mDatas.size().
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
        // A missing name becomes empty text so a recycled row does not keep the previous lesson's
        // title.
        holder.mTvTitle.setText(data.get("lessonname") != null ? String.valueOf(data.get("lessonname")) : "");
        if (data.get("classhour") != null) {
            // label_lesson is used as a format string and receives classhour converted to text.
            holder.mTvLesson.setText(String.format(mContext.getString(R.string.label_lesson), String.valueOf(data.get("classhour"))));
        } else {
            holder.mTvLesson.setText("");
        }
        // 选中状态
        if ("true".equals(String.valueOf(data.get("ifSelect")))) {
            holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.color_blue));
        } else {
            holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.color_black));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(holder.getAdapterPosition(), data);
                }
            }
        });
        holder.mTvStudy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnStudyListener != null) {
                    mBtnStudyListener.onBtnStudyClick(holder.getAdapterPosition(), data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Adds one position when a footer is set and none otherwise.
        return mFooterView == null ? mDatas.size() : mDatas.size() + 1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitle;
        private TextView mTvLesson;
        private TextView mTvStudy;
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        public MyViewHolder(View itemView) {
            super(itemView);
            // A footer holder looks up only the loading views and leaves the row views null, while
            // an item holder does the reverse. This is why onBindViewHolder checks the view type
            // first.
            if (itemView == mFooterView) {
                pbLoading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
                tvLoading = (TextView) itemView.findViewById(R.id.tv_loading);
                llEnd = (LinearLayout) itemView.findViewById(R.id.ll_end);
                return;
            }
            mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mTvLesson = (TextView) itemView.findViewById(R.id.tv_lesson);
            mTvStudy = (TextView) itemView.findViewById(R.id.tv_study);
        }
    }

    /**
     * Rebinds every row, not only the footer, because it calls notifyDataSetChanged.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Map data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnBtnStudyClickListener {
        void onBtnStudyClick(int position, Map data);
    }

    public void setOnBtnStudyClickListener(OnBtnStudyClickListener listener) {
        this.mBtnStudyListener = listener;
    }
}
