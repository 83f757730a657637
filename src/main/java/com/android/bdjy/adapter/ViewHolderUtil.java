/*
 * Supplies one shared RecyclerView holder that caches child views by id and forwards item clicks.
 * The three constructors differ only in which listener, an AutoAdapter or an AutoFootAdapter one,
 * they store; each registers the holder as click and long-click handler on the item view.
 * getView(int) looks a child up once and reuses it, and the typed getters only narrow its result.
 */
package com.android.bdjy.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.bdjy.view.RippleView;

public class ViewHolderUtil {
    /**
     * 公共ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
        /**
         * Maps a view id to the child found for it, so findViewById runs once per id per holder.
         */
        SparseArray<View> holderArray;
        View view;
        private AutoAdapter.OnRecyclerViewListener onRecyclerViewListener;
        private AutoFootAdapter.OnRecyclerViewListener onRecyclerViewFootListener;

        //适配器实现的itermclick接口,监听每个itermView的点击事件
        public ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            holderArray = new SparseArray<>();

            this.view.setOnClickListener(this);
            this.view.setOnLongClickListener(this);
        }

        public ViewHolder(View itemView, AutoAdapter.OnRecyclerViewListener onRecyclerViewListener) {
            super(itemView);
            this.view = itemView;
            this.onRecyclerViewListener = onRecyclerViewListener;
            holderArray = new SparseArray<>();

            this.view.setOnClickListener(this);
            this.view.setOnLongClickListener(this);
        }

        public ViewHolder(View itemView, AutoFootAdapter.OnRecyclerViewListener onRecyclerViewFootListener) {
            super(itemView);
            this.view = itemView;
            this.onRecyclerViewFootListener = onRecyclerViewFootListener;
            holderArray = new SparseArray<>();

            this.view.setOnClickListener(this);
            this.view.setOnLongClickListener(this);
        }


        /**
         * 获取itemView中的控件
         *
         * @param id
         * @param <T>
         * @return
         */
        public <T extends View> T getView(int id) {
            // A miss runs findViewById and stores the result; a null result is stored too, so a
            // missing id is searched again on the next call. The cast is unchecked: asking for the
            // wrong type throws ClassCastException where the result is assigned.
            View v = holderArray.get(id);
            if (v == null) {
                v = view.findViewById(id);
                holderArray.put(id, v);
            }
            return (T) v;
        }

        public View getView() {
            return view;
        }

        public TextView getTextView(int id) {
            // T is inferred from the return type, so each typed getter is just getView with that
            // cast.
            return getView(id);
        }

        public EditText getEditText(int id) {
            return getView(id);
        }

        public ImageView getImageView(int id) {
            return getView(id);
        }

        public Button getButton(int id) {
            return getView(id);
        }

        public RippleView getRippleView(int id) {
            return getView(id);
        }

        public RadioGroup getRadioGroup(int id) {
            return getView(id);
        }

        public RadioButton getRadioButton(int id) {
            return getView(id);
        }

        //点击事件
        @Override
        public void onClick(View v) {
            // Each constructor stores at most one of the two listeners, so at most one fires;
            // getAdapterPosition can be RecyclerView.NO_POSITION while adapter updates are
            // pending.
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemClick(getAdapterPosition());
            }
            if (onRecyclerViewFootListener != null) {
                onRecyclerViewFootListener.onItemClick(getAdapterPosition());
            }
        }

        //长按事件
        @Override
        public boolean onLongClick(View v) {
            if (onRecyclerViewListener != null) {
                onRecyclerViewListener.onItemLongClick(getAdapterPosition());
            }
            if (onRecyclerViewFootListener != null) {
                onRecyclerViewFootListener.onItemLongClick(getAdapterPosition());
            }
            // Returning false reports the long press as not handled.
            return false;
        }
    }

}
