/*
 * Receives the trimmed, non-empty text when SearchView runs a search.
 */
package com.android.bdjy.view.searchview;

/**
 * 搜索按钮回调
 */
public interface ICallBack {
    void SearchAciton(String string);
}
