/*
 * Binds member maps to rows with a group letter, a name, the employeeusername value and edit and
 * terminal buttons, plus an optional footer row with loading states. The group letter comes from
 * each map's "sort" value: getSectionForPosition takes its first character code, and
 * getPositionForSection scans from the top for the first entry with a matching upper-cased first
 * character. As a result, only the first row carrying a letter shows it. Grouping relies on the
 * list being ordered by "sort" so that equal letters sit together. Edit and terminal taps go to
 * separate optional listeners, each given the row's position and map.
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
 * 成员管理列表的适配器：按拼音首字母（sort）分组，每组第一行显示字母
 */
public class ManageMemberAdapter extends RecyclerView.Adapter<ManageMemberAdapter.MyViewHolder> {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 102;

    public final int LOADING = 1;  //正在加载
    public final int LOADING_COMPLETE = 2;  //加载完成
    public final int LOADING_END = 3;   //加载到底

    private Context mContext;
    private List mDatas = new ArrayList<>();
    private View mFooterView;
    /**
     * Starts at LOADING_COMPLETE, so a new footer shows neither the spinner nor the end view.
     */
    private int loadState = LOADING_COMPLETE;

    private OnBtnEditClickListener mBtnEditListener;
    private OnBtnTerminalClickListener mBtnTerminalListener;

    public ManageMemberAdapter(Context context) {
        this.mContext = context;
    }

    public void setmFooterView(View footerView) {
        mFooterView = footerView;
        notifyItemInserted(getItemCount());
    }

    public void setDatas(List datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the last position only while one is set, for example position 7 when there
        // are 7 members.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_member_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Footer rows have no member map, so they return before mDatas.get, whose index would
        // equal mDatas.size().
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
        // 该组的第一行显示首字母
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            holder.mTvLetter.setVisibility(View.VISIBLE);
            // The displayed letter is the row's full "sort" text, not only its first character.
            holder.mTvLetter.setText(String.valueOf(data.get("sort")));
        } else {
            holder.mTvLetter.setVisibility(View.GONE);
        }
        // 姓名：有昵称显示昵称，否则显示用户名
        String name = data.get("NickName") != null ? String.valueOf(data.get("NickName")) : "";
        if ("".equals(name) && data.get("UserName") != null) {
            name = String.valueOf(data.get("UserName"));
        }
        holder.mTvName.setText(name);
        // Missing values give empty text so recycled rows do not keep the previous member's data.
        holder.mTvPhone.setText(data.get("employeeusername") != null ? String.valueOf(data.get("employeeusername")) : "");

        holder.mTvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnEditListener != null) {
                    mBtnEditListener.onBtnEditClick(holder.getAdapterPosition(), data);
                }
            }
        });
        holder.mTvTerminal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnTerminalListener != null) {
                    mBtnTerminalListener.onBtnTerminalClick(holder.getAdapterPosition(), data);
                }
            }
        });
    }

    /**
     * 根据位置取得该行的分类首字母的char ascii值
     */
    private int getSectionForPosition(int position) {
        // A missing "sort" becomes the text "null" through String.valueOf and still has a first
        // character; only an empty string yields -1.
        String sort = String.valueOf(((Map) mDatas.get(position)).get("sort"));
        return sort.length() > 0 ? sort.charAt(0) : -1;
    }

    /**
     * 根据分类首字母的char ascii值取得该字母第一次出现的位置，没有则返回-1
     */
    public int getPositionForSection(int section) {
        // Linear scan on every bind, costing up to mDatas.size() lookups per row. The first match
        // wins, which limits the letter to one row per group.
        for (int i = 0; i < mDatas.size(); i++) {
            String sort = String.valueOf(((Map) mDatas.get(i)).get("sort"));
            // Each scanned entry is upper-cased before comparing, so "a" at index 0 matches
            // section 65.
            if (sort.length() > 0 && sort.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        // -1 never equals a real position, so no row shows a letter for an unmatched section.
        return -1;
    }

    @Override
    public int getItemCount() {
        return mFooterView == null ? mDatas.size() : mDatas.size() + 1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvLetter;
        private TextView mTvName;
        private TextView mTvPhone;
        private TextView mTvEdit, mTvTerminal;
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Identity with the footer instance decides which views to look up; the other set
            // stays null.
            if (itemView == mFooterView) {
                pbLoading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
                tvLoading = (TextView) itemView.findViewById(R.id.tv_loading);
                llEnd = (LinearLayout) itemView.findViewById(R.id.ll_end);
                return;
            }
            mTvLetter = (TextView) itemView.findViewById(R.id.tv_letter);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
            mTvEdit = (TextView) itemView.findViewById(R.id.tv_edit);
            mTvTerminal = (TextView) itemView.findViewById(R.id.tv_terminal);
        }
    }

    /**
     * Redraws the whole list so the footer picks up the new state.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    public void setOnBtnEditClickListener(OnBtnEditClickListener listener) {
        this.mBtnEditListener = listener;
    }

    public interface OnBtnEditClickListener {
        void onBtnEditClick(int position, Map map);
    }

    public void setOnBtnTerminalClickListener(OnBtnTerminalClickListener listener) {
        this.mBtnTerminalListener = listener;
    }

    public interface OnBtnTerminalClickListener {
        void onBtnTerminalClick(int position, Map map);
    }
}
