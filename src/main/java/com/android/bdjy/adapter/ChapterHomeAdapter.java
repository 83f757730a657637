/*
 * Feeds a RecyclerView with rows built from a list of Map records, with an optional header view
 * first and an optional footer view last. getItemCount and getItemViewType both derive the layout
 * from whether mHeaderView and mFooterView are null. onCreateViewHolder reuses those two views as
 * they are and inflates a row layout for every other type, and MyViewHolder looks up child views
 * according to which of the three it wraps. onBindViewHolder shows the footer's progress or end
 * state from loadState and fills data rows from map keys, shifting the adapter position back by
 * one when a header is present.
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
import com.android.bdjy.http.HttpConfig;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChapterHomeAdapter extends RecyclerView.Adapter<ChapterHomeAdapter.MyViewHolder> {
    /**
     * View type for the header; rows use 1 and the footer 102, so the three never collide.
     */
    public static final int TYPE_HEADER = 101;
    /**
     * Footer states accepted by setLoadState and matched in onBindViewHolder; loadState starts at
     * LOADING_COMPLETE.
     */
    public final int LOADING = 1; // 正在加载
    public final int LOADING_COMPLETE = 2; // 加载完成
    public final int LOADING_END = 3; // 加载到底
    private View mHeaderView;
    private View mFooterView;
    private static final int TYPE_ITEM = 1;

    public View getmHeaderView() {
        return mHeaderView;
    }

    public void setmHeaderView(View mHeaderView) {
        this.mHeaderView = mHeaderView;
        // The header always occupies adapter position 0, so the insert is reported there, and
        // getItemCount now includes it.
        notifyItemInserted(0);
    }

    public View getmFooterView() {
        return mFooterView;
    }

    public void setmFooterView(View mFooterView) {
        this.mFooterView = mFooterView;
        // The field is assigned before getItemCount is read, so the count already includes the
        // footer and getItemCount() - 1 is its slot; e.g. 3 rows plus a header give count 5 and an
        // insert at 4.
        notifyItemInserted(getItemCount() - 1);
    }

    private Context mContext;

    public ChapterHomeAdapter(Context aContext) {
        mContext = aContext;
    }

    /**
     * Replaces the list reference and redraws every position; each element is expected to be a
     * Map, since onBindViewHolder casts it.
     */
    public void setDatas(List aDatas) {
        mDatas = aDatas;
        this.notifyDataSetChanged();
    }

    private List mDatas = new ArrayList();
    private static final int TYPE_FOOTER = 102;

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            // Without a header only the last position can be special: with 3 rows and a footer the
            // count is 4 and position 3 is the footer.
            if (mFooterView != null && position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;

        } else {
            // Position 0 is checked first, so with an empty list and both views set (count 2)
            // position 0 is the header and position 1 the footer.
            if (position == 0) {
                return TYPE_HEADER;
            } else if (mFooterView != null && position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }
    }

    @Override
    public ChapterHomeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            // Header and footer are single shared View instances handed straight to the holder,
            // not inflated copies.
            return new ChapterHomeAdapter.MyViewHolder(mHeaderView);
        }
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new ChapterHomeAdapter.MyViewHolder(mFooterView);
        }
        // Any other view type gets a freshly inflated row; parent supplies layout params only, the
        // row is not attached.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_contents_item, parent, false);
        return new ChapterHomeAdapter.MyViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER)
            return;
        if (getItemViewType(position) == TYPE_FOOTER) {
            // INVISIBLE keeps the progress area's space while hidden, whereas LOADING_END uses
            // GONE so only llEnd takes room; an unknown state leaves the views as they were.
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
        } else {
            // Data index is the holder's layout position, less one when a header occupies slot 0.
            final int pos = getRealPosition(holder);
            final Map temp = (Map) mDatas.get(pos);
            if (temp.get("name") != null)
                holder.textTitle.setText(String.valueOf(temp.get("name")));
            // When both keys are present, chaptername is written after name and wins.
            if (temp.get("chaptername") != null)
                holder.textTitle.setText(String.valueOf(temp.get("chaptername")));
            if (temp.get("vodhour") != null)
                holder.textLessonDuration.setText(String.format(mContext.getString(R.string.label_lesson_duration), String.valueOf(temp.get("vodhour"))));
            if (temp.get("typename") != null)
                holder.textStatus.setText(String.valueOf(temp.get("typename")));
            if (temp.get("imageUrl") != null) {
                // HttpConfig builds the full address from the stored imageUrl; the launcher icon
                // shows until Glide finishes loading.
                String complete_url = HttpConfig.getImageUrlPrefix(mContext, String.valueOf(temp.get("imageUrl")));
                Glide.with(mContext).load(complete_url).placeholder(R.drawable.ic_launcher_round).into(holder.image1);
            }
            // Only the literal string "false" gives black text; a missing ifSelect becomes "null"
            // through String.valueOf and is shown blue like any other value.
            if (!"false".equals(String.valueOf(temp.get("ifSelect")))) {
                holder.textTitle.setTextColor(mContext.getResources().getColor(R.color.color_blue));
            } else {
                holder.textTitle.setTextColor(mContext.getResources().getColor(R.color.color_black));
            }

            if (mListener != null) {
                // The listener receives the data index captured at bind time and the same Map
                // object; it is attached only while a listener is set.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mListener.onItemClick(pos, temp);
                    }

                });
            }
        }
    }

    private int getRealPosition(MyViewHolder holder) {
        int position = holder.getLayoutPosition();
        // E.g. with a header, layout position 3 maps to data index 2.
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        //如果mHeaderView 或者mFooterView 不为null
        if (mHeaderView == null && mFooterView == null) {
            // Header and footer each add one slot: 3 rows give a count of 3, 4 or 5.
            return mDatas.size();
        } else if (mHeaderView != null && mFooterView != null) {
            return mDatas.size() + 2;
        } else {
            return mDatas.size() + 1;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle, textLessonDuration, textStatus;
        ImageView image1;
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        public MyViewHolder(View aView) {
            super(aView);
            // The role is chosen by identity against the current header and footer fields; header
            // holders keep no child references.
            if (aView == mHeaderView) {
                return;
            }
            if (aView == mFooterView) {
                // The footer layout must contain these three ids; the data-row fields stay null
                // for it.
                pbLoading = (ProgressBar) aView.findViewById(R.id.pb_loading);
                tvLoading = (TextView) aView.findViewById(R.id.tv_loading);
                llEnd = (LinearLayout) aView.findViewById(R.id.ll_end);
                return;
            }
            image1 = (ImageView) aView.findViewById(R.id.iv_image1);
            textTitle = (TextView) aView.findViewById(R.id.tv_title);
            textLessonDuration = (TextView) aView.findViewById(R.id.tv_lesson_duration);
            textStatus = (TextView) aView.findViewById(R.id.tv_status);
        }
    }

    // RecyclerView的点击事件
    public interface OnItemClickListener {
        void onItemClick(int position, Map aData);
    }

    private ChapterHomeAdapter.OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    private int loadState = LOADING_COMPLETE;  // 上拉加载状态

    // 改变加载状态
    public void setLoadState(int loadState) {
        // Rebinds every position, the footer included, so the new state is shown.
        this.loadState = loadState;
        notifyDataSetChanged();
    }

}
