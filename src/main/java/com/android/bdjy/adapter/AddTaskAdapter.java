/*
 * Shows a horizontal list of maps, labelling each row with its "UserName" value or, if that is
 * missing, its "lessonname" value, and reports taps to an optional listener. setDatas swaps in the
 * caller's list and redraws. onBindViewHolder reads each row from that list and wires a click that
 * passes the row's current position and its map.
 */
package com.android.bdjy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bdjy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 添加/编辑任务：已选参与人（UserName）或已选课程（lessonname）的横向列表，点击删除
 */
public class AddTaskAdapter extends RecyclerView.Adapter<AddTaskAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 before setDatas is called. setDatas stores the
     * caller's list object itself, so later edits to that list appear only after a notify call.
     */
    private List mDatas = new ArrayList<>();
    private OnItemClickListener mListener;

    public AddTaskAdapter(Context context) {
        this.mContext = context;
    }

    public void setDatas(List datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_task_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Each element is cast to Map; an element of any other type throws ClassCastException
        // here.
        final Map data = (Map) mDatas.get(position);
        // 人员显示用户名，课程显示课程名
        if (data.get("UserName") != null) {
            holder.mTvName.setText(String.valueOf(data.get("UserName")));
        } else if (data.get("lessonname") != null) {
            holder.mTvName.setText(String.valueOf(data.get("lessonname")));
        } else {
            // Clearing the text stops a recycled row from keeping the previous row's name.
            holder.mTvName.setText("");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at click time, so it accounts for rows removed since
                    // binding; it is RecyclerView.NO_POSITION (-1) while the row is being removed.
                    mListener.onItemClick(holder.getAdapterPosition(), data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;

        public MyViewHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Map data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
}
