/*
 * Shows news entries in a RecyclerView, with an optional header view before them and an optional
 * footer view after them. Each entry is a Map whose "typeid" picks one of three row layouts:
 * single image, three images or no image. getItemCount and getItemViewType both shift positions by
 * the header, so when a header is set the data index is the position minus one. The footer, when
 * set, is the last position and shows loading progress according to loadState. Clicks on a data
 * row send the listener the row's data index and the row's Map as JSON text.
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

import org.brisarex.android.util.JSONUtil;

public class HomeNewsAdapter extends RecyclerView.Adapter<HomeNewsAdapter.MyViewHolder> {

    /**
     * The header and footer types, 101 and 102, stay apart from the typeid values 2, 3 and 4 that
     * onCreateViewHolder turns into row layouts.
     */
    public static final int TYPE_HEADER = 101;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 102;

    /**
     * These are the footer states used by setLoadState. loadState starts at LOADING_COMPLETE,
     * which hides both the progress views and the end marker.
     */
    public final int LOADING = 1;  //正在加载
    public final int LOADING_COMPLETE = 2;  //加载完成
    public final int LOADING_END = 3;   //加载到底

    private Context mContext;
    /**
     * Holds one Map per news row. setDatas replaces this reference with the caller's list.
     */
    private List mDatas = new ArrayList<>();
    private View mHeaderView;
    private View mFooterView;
    private int loadState = LOADING_COMPLETE;

    public HomeNewsAdapter(Context context) {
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
        // getItemCount already counts the new footer, so getItemCount() - 1 is the footer's index.
        // For example, with a header and 10 rows the count is 12 and the footer sits at 11.
        notifyItemInserted(getItemCount() - 1);
    }

    //重写判断顶部底部的方法
    @Override
    public int getItemViewType(int position) {
        // Without a header, the adapter position is the data index.
        if (mHeaderView == null) {
            if (mFooterView != null && position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                // The row's "typeid" becomes the view type. For example, "3" parses to 3, which
                // selects the three-image layout. A typeid that is not numeric makes parseInt
                // throw NumberFormatException.
                return Integer.parseInt(String.valueOf(((Map) mDatas.get(position)).get("typeid")));
            }
        }
        // With a header, position 0 is always the header.
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (mFooterView != null && position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            // Subtract one to skip the header, so position 1 reads mDatas index 0.
            return Integer.parseInt(String.valueOf(((Map) mDatas.get(position - 1)).get("typeid")));
        }
    }

    public void setDatas(List datas) {
        // The adapter keeps the caller's list by reference. Later changes to that list show only
        // after another notify call.
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    //对holder的引用,在里面获取布局文件里的id
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textTitle;
        TextView textAuthor;
        TextView textShowtime;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ProgressBar pbLoading;
        TextView tvLoading;
        LinearLayout llEnd;

        /**
         * Decides which child views to look up by comparing itemView by identity with the
         * adapter's header and footer views. For ids missing from a layout, findViewById returns
         * null.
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
                textTitle = (TextView) itemView.findViewById(R.id.tv_item);
                textAuthor = itemView.findViewById(R.id.tv_author);
                textShowtime = itemView.findViewById(R.id.tv_showtime);
                image1 = (ImageView) itemView.findViewById(R.id.iv_image1);
                image2 = (ImageView) itemView.findViewById(R.id.iv_image2);
                image3 = (ImageView) itemView.findViewById(R.id.iv_image3);
            }
        }
    }

    @Override
    public HomeNewsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and footer reuse the single View instance given to the adapter instead of
        // inflating a new one.
        if (mHeaderView != null && viewType == TYPE_HEADER) return new MyViewHolder(mHeaderView);
        if (mFooterView != null && viewType == TYPE_FOOTER) return new MyViewHolder(mFooterView);

        View layout = null;
        // Here viewType is the parsed typeid from getItemViewType, so each case picks a layout
        // inflated into parent without attaching it.
        switch (viewType) {
            case 2: //单图
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_only, parent, false);
                break;
            case 3: //三图
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_three, parent, false);
                break;
            case 4: //无图
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_nothing, parent, false);
                break;
            default:
                break;
        }
        HomeNewsAdapter.MyViewHolder holder = new HomeNewsAdapter.MyViewHolder(layout);
        return holder;
    }

    @Override
    public void onBindViewHolder(HomeNewsAdapter.MyViewHolder holder, int position) {
        // The header has no data to bind.
        if( getItemViewType(position) == TYPE_HEADER ) return;
        
        if (getItemViewType(position) == TYPE_FOOTER) {
            // LOADING shows the progress views. LOADING_COMPLETE makes them INVISIBLE, so they
            // keep their space. LOADING_END removes them with GONE and shows the end marker. Any
            // other value leaves the visibility unchanged.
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
        // The typeid is compared as text. Each field is set only when its key is present in the
        // Map.
        switch ((String.valueOf(map.get("typeid")))) {
            case "2": // 单图
                if (map.get("title") != null) {
                    holder.textTitle.setText(String.valueOf(map.get("title")));
                }
                if (map.get("author") != null) {
                    holder.textAuthor.setText(String.valueOf(map.get("author")));
                }
                if (map.get("showtime") != null) {
                    holder.textShowtime.setText(String.valueOf(map.get("showtime")));
                }
                if (map.get("thumbnail_pic_s") != null) {
                    // Turns the stored image path into a URL through HttpConfig. Glide then loads
                    // it into the first image, showing the launcher icon until it arrives.
                    String url = HttpConfig.getImageUrlPrefix(mContext, String.valueOf(map.get("thumbnail_pic_s")) );
                    Glide.with(mContext).load(url).placeholder(R.drawable.ic_launcher_round).into(holder.image1);
                }
                break;
            case "3": //三图
                if (map.get("title") != null) {
                    holder.textTitle.setText(String.valueOf(map.get("title")));
                }
                if (map.get("author") != null) {
                    holder.textAuthor.setText(String.valueOf(map.get("author")));
                }
                if (map.get("showtime") != null) {
                    holder.textShowtime.setText(String.valueOf(map.get("showtime")));
                }
                if (map.get("thumbnail_pic_s") != null) {
                    String url = HttpConfig.getImageUrlPrefix(mContext, String.valueOf(map.get("thumbnail_pic_s")) );
                    Glide.with(mContext).load(url).placeholder(R.drawable.ic_launcher_round).into(holder.image1);
                }
                if (map.get("thumbnail_pic_s02") != null) {
                    String url = HttpConfig.getImageUrlPrefix(mContext, String.valueOf(map.get("thumbnail_pic_s02")) );
                    Glide.with(mContext).load(url).placeholder(R.drawable.ic_launcher_round).into(holder.image2);
                }
                if (map.get("thumbnail_pic_s03") != null) {
                    String url = HttpConfig.getImageUrlPrefix(mContext, String.valueOf(map.get("thumbnail_pic_s03")) );
                    Glide.with(mContext).load(url).placeholder(R.drawable.ic_launcher_round).into(holder.image3);
                }
                break;
            case "4": // 无图
                if (map.get("title") != null) {
                    holder.textTitle.setText(String.valueOf(map.get("title")));
                }
                if (map.get("author") != null) {
                    holder.textAuthor.setText(String.valueOf(map.get("author")));
                }
                if (map.get("showtime") != null) {
                    holder.textShowtime.setText(String.valueOf(map.get("showtime")));
                }
                break;
            default:
                break;
        }

        //如果设置了回调，就设置点击事件
        if (mListener != null) {
            // The click handler captures pos and map from this bind and sends the Map as JSON text
            // from JSONUtil.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(pos, JSONUtil.toJson(map));
                }
            });
        }

    }

    private int getRealPosition(MyViewHolder holder) {
        int position = holder.getLayoutPosition();
        // Removes the header's slot from the layout position when a header is set.
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // The count is the number of rows plus one for each of the header and footer that is set.
        // For example, 10 rows with both give 12.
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
        public void onItemClick(int position, String data);
    }

    /**
     * The listener is checked only during bind, so rows bound before it is set get no click
     * handler.
     */
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // notifyDataSetChanged rebinds every row, including the footer, so the new state shows at
        // once.
        notifyDataSetChanged();
    }
}
