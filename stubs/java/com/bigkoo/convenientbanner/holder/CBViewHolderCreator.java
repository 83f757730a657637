/*
 * Stand-in for com.bigkoo.convenientbanner.holder.CBViewHolderCreator (saiwu-bigkoo/Android-ConvenientBanner
 * 2.0.x), which no package registry here serves.
 */
package com.bigkoo.convenientbanner.holder;

/**
 * 为每一页创建一个 Holder
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
