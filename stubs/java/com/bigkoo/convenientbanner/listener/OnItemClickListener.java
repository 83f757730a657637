/*
 * Stand-in for com.bigkoo.convenientbanner.listener.OnItemClickListener (saiwu-bigkoo/Android-ConvenientBanner
 * 2.0.x), which no package registry here serves.
 */
package com.bigkoo.convenientbanner.listener;

/**
 * 点击某一页，position 为数据下标
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
