/*
 * Receives the tapped hot word's index after SearchView saves that word to history.
 */
package com.android.bdjy.view.searchview;

/**
 * 热词点击回调，position 为热词下标
 */
public interface IHotCallBack {
    void HotSearchAciton(int position);
}
