/*
 * Feeds a RecyclerView with test entries held as Map rows, with an optional header view at
 * position 0 and an optional footer view at the last position. getItemCount adds one slot for each
 * of header and footer, getItemViewType classifies each position, and onCreateViewHolder hands the
 * stored header or footer View to a holder instead of inflating one. onBindViewHolder leaves the
 * header alone, shows the footer's loading widgets according to loadState, and for rows maps the
 * position back to an mDatas index before filling text and click callbacks.
 */
package com.android.bdjy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bdjy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的测试Adapter
 */
public class TestHomePracticeTestAdapter extends RecyclerView.Adapter<TestHomePracticeTestAdapter.MyViewHolder> {
    private static final int TYPE_FOOTER = 102;// 定义底部View的类型
    public static final int TYPE_HEADER = 101;     // 定义头View的类型
    private static final int TYPE_ITEM = 1;        // 定义内容View的类型
    /**
     * Holds the rows; each element is cast to Map when bound, so an element of any other type
     * throws ClassCastException.
     */
    private List mDatas;
    private View mHeaderView;     //头部View
    private View mFooterView;     //底部View
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(int position, Map map);
    }

    public interface OnBtnStudyClickListener {
        void onBtnStudyClick(int position, Map map);
    }

    private TestHomePracticeTestAdapter.OnItemClickListener mListener;
    private TestHomePracticeTestAdapter.OnBtnStudyClickListener mBtnStudyListener;

    public final int LOADING = 1; //正在加载
    public final int LOADING_COMPLETE = 2; //加载完成
    public final int LOADING_END = 3; //加载到底
    /**
     * Set by setLoadState to LOADING, LOADING_COMPLETE or LOADING_END; the default keeps the
     * footer's loading widgets invisible and its end block gone.
     */
    private int loadState = LOADING_COMPLETE;

    public View getmHeaderView() {
        return mHeaderView;
    }

    public void setmHeaderView(View mHeaderView) {
        this.mHeaderView = mHeaderView;
        // The header takes adapter position 0, so every row shifts down by one.
        notifyItemInserted(0);
    }

    public View getmFooterView() {
        return mFooterView;
    }

    public void setmFooterView(View mFooterView) {
        this.mFooterView = mFooterView;
        // By now getItemCount counts the footer, so getItemCount() - 1 is its slot; with a header
        // and three rows the footer lands at 4.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setDatas(List mDatas) {
        // Stores the given list itself and redraws everything; a null list would make getItemCount
        // throw.
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            return mFooterView != null && position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
        }

        if (position == 0) {
            return TYPE_HEADER;
        }
        return mFooterView != null && position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image1;
        TextView textStatus, textTitle, textDate, textDuration, textStudy;
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Compares by identity with the adapter's current header and footer views to pick
            // which child views to look up, so header holders have no fields set and footer
            // holders only the three loading widgets.
            if (itemView == mHeaderView) {
                return;
            }
            if (itemView == mFooterView) {
                pbLoading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
                tvLoading = (TextView) itemView.findViewById(R.id.tv_loading);
                llEnd = (LinearLayout) itemView.findViewById(R.id.ll_end);
                return;
            }
            image1 = (ImageView) itemView.findViewById(R.id.iv_image1);
            textStatus = (TextView) itemView.findViewById(R.id.tv_status);
            textTitle = (TextView) itemView.findViewById(R.id.tv_title);
            textDate = (TextView) itemView.findViewById(R.id.tv_date);
            textDuration = (TextView) itemView.findViewById(R.id.tv_duration);
            textStudy = (TextView) itemView.findViewById(R.id.tv_study);
        }
    }

    public TestHomePracticeTestAdapter(Context context) {
        this.mDatas = new ArrayList();
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each header or footer holder wraps the same stored View instance; only rows inflate
        // test_home_mytest_item.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new MyViewHolder(mHeaderView);
        }
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new MyViewHolder(mFooterView);
        }
        View layout =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.test_home_mytest_item, parent, false);
        MyViewHolder vh = new MyViewHolder(layout);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        if (getItemViewType(position) == TYPE_FOOTER) {
            // LOADING shows the spinner and text, LOADING_COMPLETE hides them but keeps their
            // space, and LOADING_END removes them and shows llEnd.
            switch (loadState) {
                case LOADING: // 正在加载
                    holder.pbLoading.setVisibility(View.VISIBLE);
                    holder.tvLoading.setVisibility(View.VISIBLE);
                    holder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_COMPLETE: // 加载完成
                    holder.pbLoading.setVisibility(View.INVISIBLE);
                    holder.tvLoading.setVisibility(View.INVISIBLE);
                    holder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_END: // 加载到底
                    holder.pbLoading.setVisibility(View.GONE);
                    holder.tvLoading.setVisibility(View.GONE);
                    holder.llEnd.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            return;
        }
        // Converts the holder's position to an mDatas index, e.g. layout position 1 with a header
        // is row 0.
        final int pos = getRealPosition(holder);
        Map map = (Map) mDatas.get(pos);
        if (map.get("name") != null) {
            holder.textTitle.setText(String.valueOf(map.get("name")));
        }
        if (map.get("endtime") != null) {
            String time = String.valueOf(map.get("endtime"));
            // Shows only the first ten characters of the end time, so the value must be at least
            // ten characters long.
            holder.textDate.setText(time.substring(0,10));
        }
        if (map.get("duration") != null) {
            holder.textDuration.setText(String.format(mContext.getString(R.string.label_lesson_duration),
                    String.valueOf(map.get("duration"))));
        }
        holder.textStudy.setText(R.string.label_test_begin);
        // 如果设置了回调，则设置点击事件
        if (mListener != null) {
            // The listeners capture pos and map at bind time and are attached only if already set,
            // so a listener set later reaches only rows bound afterwards.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(pos, map);
                }
            });
        }
        if (mBtnStudyListener != null) {
            holder.textStudy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBtnStudyListener.onBtnStudyClick(pos, map);
                }
            });
        }
    }

    private int getRealPosition(MyViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // Row count plus one per present header or footer: three rows with only a footer gives 4,
        // with both gives 5.
        return (mHeaderView == null && mFooterView == null) ? mDatas.size() : (mHeaderView != null && mFooterView != null) ? mDatas.size() + 2 : mDatas.size() + 1;
    }

    public void setOnItemClickListener(TestHomePracticeTestAdapter.OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setLoadState(int loadState) {
        // A full refresh rebinds the footer with the new state; values other than the three
        // constants leave its widgets as they were.
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    public void setOnBtnStudyClickListener(TestHomePracticeTestAdapter.OnBtnStudyClickListener listener) {
        this.mBtnStudyListener = listener;
    }
}
