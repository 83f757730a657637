/*
 * Stand-in for com.bigkoo.convenientbanner.holder.Holder (saiwu-bigkoo/Android-ConvenientBanner 2.0.x),
 * which no package registry here serves.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 一页的视图：createView 创建，UpdateUI 填入该页的数据
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
