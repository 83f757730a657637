/*
 * Lists invoice records, each a Map, in a RecyclerView using a single row layout. An optional
 * header sits at position 0, and an optional footer at the last position shows loading progress.
 * getItemCount adds one for each of the header and footer that is set, and with a header the data
 * index is the position minus one. Each row turns the "isposted" and "billtype" codes into string
 * resources and shows the other fields as text. setLoadState redraws the footer state, and a row
 * click sends the listener the data index and the row's Map.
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

public class InvoiceListAdapter extends RecyclerView.Adapter<InvoiceListAdapter.MyViewHolder> {

    /**
     * The header and footer use 101 and 102. Every other position is TYPE_ITEM.
     */
    public static final int TYPE_HEADER = 101;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 102;

    /**
     * These are the footer states used by setLoadState. loadState starts at LOADING_COMPLETE.
     */
    public final int LOADING = 1;  //正在加载
    public final int LOADING_COMPLETE = 2;  //加载完成
    public final int LOADING_END = 3;   //加载到底

    private Context mContext;
    private List mDatas = new ArrayList<>();
    private View mHeaderView;
    private View mFooterView;
    private int loadState = LOADING_COMPLETE;

    public InvoiceListAdapter(Context context) {
        this.mContext = context;
    }

    public View getmHeaderView() {
        return mHeaderView;
    }

    public void setmHeaderView(View headerView) {
        this.mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getmFooterView() {
        return mFooterView;
    }

    public void setmFooterView(View mFooterView) {
        this.mFooterView = mFooterView;
        // getItemCount already counts the new footer, so this index is the footer's last slot.
        notifyItemInserted(getItemCount() - 1);
    }

    //重写判断顶部底部的方法
    @Override
    public int getItemViewType(int position) {
        // Without a header, only a footer at the last position differs from a data row.
        if (mHeaderView == null) {
            if (mFooterView != null && position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (mFooterView != null && position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    public void setDatas(List datas) {
        // The adapter keeps the caller's list by reference, not a copy.
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    //对holder的引用,在里面获取布局文件里的id
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvDate;
        private TextView mTvStatus;
        private TextView mTvBuyer;
        private TextView mTvTaxNo;
        private TextView mTvType;
        private TextView mTvDetail;
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        /**
         * Compares itemView by identity with the header and footer views. The header gets no
         * lookups, the footer gets its loading views, and any other view gets the invoice text
         * fields.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            //头部和底部不用初始化
            if (itemView == mHeaderView) return;
            if (itemView == mFooterView) {
                pbLoading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
                tvLoading = (TextView) itemView.findViewById(R.id.tv_loading);
                llEnd = (LinearLayout) itemView.findViewById(R.id.ll_end);
            } else {
                mTvDate = itemView.findViewById(R.id.tv_date);
                mTvStatus = itemView.findViewById(R.id.tv_status);
                mTvBuyer = itemView.findViewById(R.id.tv_buyer);
                mTvTaxNo = itemView.findViewById(R.id.tv_tax_no);
                mTvType = itemView.findViewById(R.id.tv_type);
                mTvDetail = itemView.findViewById(R.id.tv_detail);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) return new MyViewHolder(mHeaderView);
        if (mFooterView != null && viewType == TYPE_FOOTER) return new MyViewHolder(mFooterView);

        // All data rows share the invoice_list_item layout.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_list_item, parent, false);
        return new MyViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if( getItemViewType(position) == TYPE_HEADER ) return;
        
        if (getItemViewType(position) == TYPE_FOOTER) {
            // LOADING shows the progress views. LOADING_COMPLETE makes them INVISIBLE but keeps
            // their space. LOADING_END removes them with GONE and shows the end marker.
            switch (loadState) {
                case LOADING: //正在加载
                    holder.pbLoading.setVisibility(View.VISIBLE);
                    holder.tvLoading.setVisibility(View.VISIBLE);
                    holder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_COMPLETE: //加载成功
                    holder.pbLoading.setVisibility(View.INVISIBLE);
                    holder.tvLoading.setVisibility(View.INVISIBLE);
                    holder.llEnd.setVisibility(View.GONE);
                    break;
                case LOADING_END: //加载到底
                    holder.pbLoading.setVisibility(View.GONE);
                    holder.tvLoading.setVisibility(View.GONE);
                    holder.llEnd.setVisibility(View.VISIBLE);
                    break;
            }
            return;
        }
        // 加载内容
        final int pos = getRealPosition(holder);
        final Map map = (Map) mDatas.get(pos);

        if (map.get("recordtime") != null) {
            holder.mTvDate.setText( String.valueOf(map.get("recordtime")) );
        }
        if (map.get("isposted") != null) {
            // Only "0" picks the undelivered label. Any other non-null value, such as "1", picks
            // the delivered label. String.valueOf lets an Integer 0 match as well.
            if("0".equals(String.valueOf(map.get("isposted")))) {
                holder.mTvStatus.setText(R.string.label_undeliery);
            } else {
                holder.mTvStatus.setText(R.string.label_delieried);
            }
        }
        if (map.get("buyname") != null) {
            holder.mTvBuyer.setText( String.valueOf(map.get("buyname")) );
        }
        if (map.get("buytaxnum") != null) {
            holder.mTvTaxNo.setText( String.valueOf(map.get("buytaxnum")) );
        }
        if (map.get("billtype") != null) {
            // "0" selects the normal invoice label. Any other value selects the special invoice
            // label.
            if("0".equals(String.valueOf(map.get("billtype")))) {
                holder.mTvType.setText(R.string.label_notice_normal_invoice);
            } else {
                holder.mTvType.setText(R.string.label_notice_special_invoice);
            }
        }
        if (map.get("comment") != null) {holder.mTvDetail.setText(String.valueOf(map.get("comment")));}

        //如果设置了回调，就设置点击事件
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener receives the same Map instance held in mDatas, so changes made
                    // to it there show in the list after the next bind.
                    mListener.onItemClick(pos, map);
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
        // The count is the number of rows plus one for each of the header and footer that is set.
        // For example, 8 invoices with only a footer give 9.
        if (mHeaderView == null && mFooterView == null ){
            return mDatas.size();
        } else if (mHeaderView == null || mFooterView == null) {
            return mDatas.size() + 1;
        } else {
            return mDatas.size() + 2;
        }
    }

    // 回调接口
    public interface OnItemClickListener {
        public void onItemClick(int position, Map data);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // notifyDataSetChanged rebinds every row so the footer picks up the new state.
        notifyDataSetChanged();
    }

    // 按钮回调接口
    public interface OnItemButtonClickListener {
        public void onItemButtonClick(int position, Map data);
    }
    /**
     * Holds the listener set through setOnItemBtnClickListener.
     */
    private OnItemButtonClickListener mBtnListener;
    public void setOnItemBtnClickListener(OnItemButtonClickListener mListener) {
        this.mBtnListener = mListener;
    }
}
