/*
 * Binds news maps to one of three row layouts chosen by each map's "typeid", plus an optional
 * footer row whose loading views follow loadState. getItemViewType maps "2" to the single-image
 * layout, "3" to the three-image layout and anything else to the no-image layout, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills in title, author and
 * time, then passes each of the three thumbnail keys to loadImage, which skips image views the
 * layout lacks. Taps send the row's position and its map converted to JSON text by
 * JSONUtil.toJson.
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

/**
 * 新闻列表（时政新闻）的适配器：按 typeid 选单图 / 三图 / 无图布局
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.MyViewHolder> {

    /**
     * Row view type ids; the footer id 102 stays distinct from 2 to 4, so it never collides with a
     * layout type.
     */
    private static final int TYPE_ONLY = 2;     //单图
    private static final int TYPE_THREE = 3;    //三图
    private static final int TYPE_NOTHING = 4;  //无图（其他类型也按无图显示）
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

    public NewsListAdapter(Context context) {
        this.mContext = context;
    }

    public void setmFooterView(View mFooterView) {
        this.mFooterView = mFooterView;
        notifyItemInserted(getItemCount());
    }

    public void setDatas(List datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check must come before mDatas.get, because the footer position equals
        // mDatas.size().
        if (mFooterView != null && position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        Map map = (Map) mDatas.get(position);
        // String.valueOf turns a missing typeid into "null" and a number into its text. Only text
        // that is exactly "2" or "3" gets an image layout; a Double 2.0, for example, reads "2.0"
        // and falls to the no-image layout.
        switch (String.valueOf(map.get("typeid"))) {
            case "2":
                return TYPE_ONLY;
            case "3":
                return TYPE_THREE;
            default:
                return TYPE_NOTHING;
        }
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

        public MyViewHolder(View itemView) {
            super(itemView);
            // One holder class serves all layouts. For any view the inflated layout lacks,
            // findViewById leaves the field null, which loadImage checks.
            if (itemView == mFooterView) {
                pbLoading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
                tvLoading = (TextView) itemView.findViewById(R.id.tv_loading);
                llEnd = (LinearLayout) itemView.findViewById(R.id.ll_end);
            } else {
                textTitle = (TextView) itemView.findViewById(R.id.tv_item);
                textAuthor = (TextView) itemView.findViewById(R.id.tv_author);
                textShowtime = (TextView) itemView.findViewById(R.id.tv_showtime);
                image1 = (ImageView) itemView.findViewById(R.id.iv_image1);
                image2 = (ImageView) itemView.findViewById(R.id.iv_image2);
                image3 = (ImageView) itemView.findViewById(R.id.iv_image3);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the single footer instance so the holder constructor recognises it by identity.
        if (mFooterView != null && viewType == TYPE_FOOTER) return new MyViewHolder(mFooterView);

        View layout;
        switch (viewType) {
            case TYPE_ONLY: //单图
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_only, parent, false);
                break;
            case TYPE_THREE: //三图
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_three, parent, false);
                break;
            default: //无图
                layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_nothing, parent, false);
                break;
        }
        return new MyViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Footer rows have no news map, so they return after setting visibility.
        if (getItemViewType(position) == TYPE_FOOTER) {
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
        final Map map = (Map) mDatas.get(position);
        // Missing text fields become empty so recycled rows do not show the previous item's text.
        holder.textTitle.setText(map.get("title") != null ? String.valueOf(map.get("title")) : "");
        holder.textAuthor.setText(map.get("author") != null ? String.valueOf(map.get("author")) : "");
        holder.textShowtime.setText(map.get("showtime") != null ? String.valueOf(map.get("showtime")) : "");
        // Thumbnail keys map in order to image1, image2 and image3.
        loadImage(map.get("thumbnail_pic_s"), holder.image1);
        loadImage(map.get("thumbnail_pic_s02"), holder.image2);
        loadImage(map.get("thumbnail_pic_s03"), holder.image3);

        //如果设置了回调，就设置点击事件
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map is serialised when the user taps, so it reflects any changes made to
                    // it after binding.
                    mListener.onItemClick(holder.getAdapterPosition(), JSONUtil.toJson(map));
                }
            });
        }
    }

    // 布局里有这个图片控件并且有图片地址时才加载
    private void loadImage(Object path, ImageView imageView) {
        // The layout lacks this image view, so there is nothing to load.
        if (imageView == null) return;
        if (path == null) {
            // 没有图片地址：清掉复用行上条新闻的图片
            Glide.clear(imageView);
            imageView.setImageDrawable(null);
            return;
        }
        // The stored path is converted to text and passed with the context to
        // HttpConfig.getImageUrlPrefix to get the address Glide loads.
        String url = HttpConfig.getImageUrlPrefix(mContext, String.valueOf(path));
        // Glide shows the launcher placeholder until the image arrives, and a new request on this
        // view replaces any earlier one from a recycled row.
        Glide.with(mContext).load(url).placeholder(R.drawable.ic_launcher_round).into(imageView);
    }

    @Override
    public int getItemCount() {
        return mFooterView == null ? mDatas.size() : mDatas.size() + 1;
    }

    // 回调接口
    public interface OnItemClickListener {
        void onItemClick(int position, String data);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Redraws the whole list so the footer picks up the new state.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }
}
