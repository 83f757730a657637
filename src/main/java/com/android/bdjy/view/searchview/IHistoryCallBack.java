/*
 * Receives the history entry tapped in SearchView, after it fills the input.
 */
package com.android.bdjy.view.searchview;

/**
 * 搜索历史点击回调
 */
public interface IHistoryCallBack {
    void HistorySearchAciton(String string);
}
