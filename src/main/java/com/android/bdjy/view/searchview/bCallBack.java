/*
 * Lets SearchView notify its owner that the back control was tapped.
 */
package com.android.bdjy.view.searchview;

/**
 * 返回按钮回调
 */
public interface bCallBack {
    void BackAciton();
}
