/*
 * Shows a flat list of Map records as selectable filter cards, one inflated filter_item layout per
 * record with no header or footer slots. setData swaps the list and redraws; onBindViewHolder
 * fills title, lesson count and image from map keys, marks the card selected from ifSelect, and
 * forwards clicks with the row index and its Map to the registered listener.
 */
package com.android.bdjy.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.http.HttpConfig;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    private List mDatas;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(int position, Map aData);
    }

    private FilterAdapter.OnItemClickListener mListener;

    public void setOnItemClickListener(FilterAdapter.OnItemClickListener listener) {
        this.mListener = listener;
    }

    public FilterAdapter(Context aContext) {
        mContext = aContext;
    }

    /**
     * Stores the list reference itself; each element must be a Map for the cast in
     * onBindViewHolder, and getItemCount reads its size.
     */
    public void setData(List aList) {
        mDatas = aList;
        notifyDataSetChanged();
    }

    @Override
    public FilterAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context, attaching to parent only for layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.filter_item, parent,false);
        return new FilterAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final int pos = position;
        // Adapter position is used directly as the data index, since no extra slots exist.
        final Map temp = (Map) mDatas.get(pos);
        if (temp.get("title") != null) {
            holder.tv_course.setText(String.valueOf(temp.get("title")));
        }
        if (temp.get("sum") != null) {
            // The sum value is inserted into the label_lesson_sum format string.
            holder.tv_lesson_sum.setText(String.format(mContext.getString(R.string.label_lesson_sum), String.valueOf(temp.get("sum"))));
        }
        if (temp.get("imageUrl") != null) {
            // HttpConfig completes the image address; the launcher icon is the placeholder while
            // Glide loads.
            String complete_url = HttpConfig.getImageUrlPrefix(mContext, String.valueOf(temp.get("imageUrl")));
            Glide.with(mContext).load(complete_url).placeholder(R.drawable.ic_launcher_round).into(holder.iv_image1);
        }
        // Only the literal string "false" deselects; a missing ifSelect turns into "null" and
        // counts as selected.
        if (!"false".equals(String.valueOf(temp.get("ifSelect")))) {
            holder.llyt_filter.setSelected(true);
        } else {
            holder.llyt_filter.setSelected(false);
        }

        if (mListener != null) {
            // Clicks report the position captured at bind time together with the same Map object.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    mListener.onItemClick(pos, temp);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llyt_filter;
        private ImageView iv_image1;
        private TextView tv_course;
        private TextView tv_lesson_sum;

        public ViewHolder(View aView) {
            super(aView);
            llyt_filter = (LinearLayout) aView.findViewById(R.id.llyt_filter);
            iv_image1 = (ImageView) aView.findViewById(R.id.iv_image1);
            tv_course = (TextView) aView.findViewById(R.id.tv_course);
            tv_lesson_sum = (TextView) aView.findViewById(R.id.tv_lesson_sum);
        }
    }
}
