/*
 * Feeds a RecyclerView with rows from a list of Map records between an optional header view and an
 * optional footer view. The header takes slot 0, the footer the last slot, and data indexes shift
 * by one when a header exists. Rows show title, author and show time, and the footer shows
 * progress or an end marker chosen from loadState. Two listeners are supported: one for taps on a
 * whole row and one for taps on each row's tv_status view.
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

public class FocusHomeAdapter extends RecyclerView.Adapter<FocusHomeAdapter.MyViewHolder> {
    /**
     * Header view type; rows use 1 and the footer 102, so the three are distinct.
     */
    public static final int TYPE_HEADER = 101;
    /**
     * Footer states set through setLoadState; loadState begins at LOADING_COMPLETE.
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
        // The header sits at position 0, so that is where the insert is announced.
        notifyItemInserted(0);
    }

    public View getmFooterView() {
        return mFooterView;
    }

    public void setmFooterView(View mFooterView) {
        this.mFooterView = mFooterView;
        // The field is set first, so getItemCount already counts the footer and its last index is
        // the footer slot: 2 rows and no header give count 3 and an insert at 2.
        notifyItemInserted(getItemCount() - 1);
    }

    private Context mContext;

    public FocusHomeAdapter(Context aContext) {
        mContext = aContext;
    }

    /**
     * Swaps in the list by reference; elements are cast to Map when bound.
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
            // No header: only the final position may be the footer, e.g. position 2 of a count of
            // 3.
            if (mFooterView != null && position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;

        } else {
            // The header check runs before the footer check, so with no rows and both views set, 0
            // is the header and 1 the footer.
            if (position == 0) {
                return TYPE_HEADER;
            } else if (mFooterView != null && position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }
    }

    @Override
    public FocusHomeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer are the same View objects each time, passed to the holder unchanged.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new FocusHomeAdapter.MyViewHolder(mHeaderView);
        }
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new FocusHomeAdapter.MyViewHolder(mFooterView);
        }
        // Data rows inflate focus_home_item without attaching it to parent.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.focus_home_item, parent, false);
        return new FocusHomeAdapter.MyViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER)
            return;
        if (getItemViewType(position) == TYPE_FOOTER) {
            // LOADING_COMPLETE hides the progress views with INVISIBLE so they keep their space;
            // LOADING_END removes them with GONE and shows llEnd; other values change nothing.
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
            // Data index is the layout position, less one if a header is present.
            final int pos = getRealPosition(holder);
            final Map temp = (Map) mDatas.get(pos);
            // A null or missing key skips setText, so the view keeps whatever text it already
            // holds.
            if (temp.get("title") != null)
                holder.textTitle.setText(String.valueOf(temp.get("title")));
            if (temp.get("author") != null)
                holder.textAuthor.setText(String.valueOf(temp.get("author")));
            if (temp.get("showtime") != null)
                holder.textShowtime.setText(String.valueOf(temp.get("showtime")));

            if (mListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Reports the index captured when the row was bound.
                        mListener.onItemClick(pos, temp);
                    }

                });
            }
            if (mBtnListener != null) {
                holder.textStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Unlike the row click, the index here is recomputed from the holder when
                        // tapped, so it follows the holder's current layout position; the Map is
                        // still the one captured at bind time.
                        mBtnListener.onItemButtonClick(getRealPosition(holder), temp);
                    }

                });
            }
        }
    }

    private int getRealPosition(MyViewHolder holder) {
        int position = holder.getLayoutPosition();
        // With a header, layout position 1 is data index 0.
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        //如果mHeaderView 或者mFooterView 不为null
        if (mHeaderView == null && mFooterView == null) {
            // One extra slot each for header and footer: 4 rows give 4, 5 or 6.
            return mDatas.size();
        } else if (mHeaderView != null && mFooterView != null) {
            return mDatas.size() + 2;
        } else {
            return mDatas.size() + 1;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle, textAuthor, textShowtime, textStatus;
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        public MyViewHolder(View aView) {
            super(aView);
            // The role is decided by identity with the current header and footer fields; header
            // holders look nothing up.
            if (aView == mHeaderView) {
                return;
            }
            if (aView == mFooterView) {
                // Only footer children are found here; row fields, textStatus included, stay null
                // for the footer.
                pbLoading = (ProgressBar) aView.findViewById(R.id.pb_loading);
                tvLoading = (TextView) aView.findViewById(R.id.tv_loading);
                llEnd = (LinearLayout) aView.findViewById(R.id.ll_end);
                return;
            }
            // The row layout supplies title, author, show time and status views; textStatus is
            // where the button listener is attached.
            textTitle = (TextView) aView.findViewById(R.id.tv_item);
            textAuthor = (TextView) aView.findViewById(R.id.tv_author);
            textShowtime = (TextView) aView.findViewById(R.id.tv_showtime);
            textStatus = (TextView) aView.findViewById(R.id.tv_status);
        }
    }

    // RecyclerView的点击事件
    public interface OnItemClickListener {
        void onItemClick(int position, Map aData);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    private int loadState = LOADING_COMPLETE;  // 上拉加载状态

    // 改变加载状态
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // Full rebind so the footer picks up the new state.
        notifyDataSetChanged();
    }

    public interface OnItemButtonClickListener {
        void onItemButtonClick(int position, Map aData);
    }

    private OnItemButtonClickListener mBtnListener;

    /**
     * The status-view listener is attached in onBindViewHolder, so only rows bound after this call
     * receive it.
     */
    public void setOnItemBtnClickListener(OnItemButtonClickListener listener) {
        this.mBtnListener = listener;
    }

}
