/*
 * Search screen offering a fixed set of hot keywords alongside the SearchView's typed input and
 * history. It acts on the chosen keyword according to the "from" extra the caller supplied. Typed
 * searches, hot-word taps and history taps all lead to searchKeyWord, while the back callback just
 * finishes.
 */
package com.android.bdjy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.bdjy.R;
import com.android.bdjy.activity.news.NewsListActivity;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.view.searchview.ICallBack;
import com.android.bdjy.view.searchview.IHistoryCallBack;
import com.android.bdjy.view.searchview.IHotCallBack;
import com.android.bdjy.view.searchview.SearchView;
import com.android.bdjy.view.searchview.bCallBack;

import java.util.ArrayList;
import java.util.List;

import org.brisarex.android.util.ActivityUtil;

/**
 * 搜索热词
 */

public class SearchActivity extends BaseActivity {

    private SearchView searchView;
    private String[] mHotSearch;
    private String mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViewById();
        initData();
        setListener();
    }

    @Override
    protected void findViewById() {
        searchView = (SearchView) findViewById(R.id.search_view);
    }

    @Override
    protected void initData() {
        List<String> list = new ArrayList<String>();
        list.add("工人");
        list.add("架子工");
        list.add("架子");
        list.add("架子工王王");
        list.add("架子工二");
        list.add("架子工小");
        // The array is kept because the hot-word callback receives only a grid position. Positions
        // index into it in the order the words were added, so position 1 means "架子工".
        mHotSearch = list.toArray(new String[list.size()]);
        searchView.setGridList(mHotSearch);

        // Decides in searchKeyWord whether the keyword is returned to the caller or opens a news
        // list.
        mFrom = getIntent().getStringExtra("from");
    }

    @Override
    protected void setListener() {
        //搜索按钮的监听事件
        searchView.setOnClickSearch(new ICallBack() {
            @Override
            public void SearchAciton(String string) {
                System.out.println("我收到了" + string);
                searchKeyWord(string);
            }
        });
        //返回按钮的监听事件
        searchView.setOnClickBack(new bCallBack() {
            @Override
            public void BackAciton() {
                finish();
            }
        });
        //热词监听事件
        searchView.setOnClickHotSearch(new IHotCallBack() {

            @Override
            public void HotSearchAciton(int position) {
                // Looks up the tapped word by position in mHotSearch, so the grid order must match
                // the array order set in initData.
                searchKeyWord(mHotSearch[position]);
            }
        });
        //搜索历史回调
        searchView.setOnClickHistorySearch(new IHistoryCallBack() {
            @Override
            public void HistorySearchAciton(String string) {
                searchKeyWord(string);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * For "ShopHomeActivity" the keyword goes back to the caller as result extra "key" with
     * RESULT_OK. For either home-screen value it starts NewsListActivity with the same "key" extra
     * and closes this screen. Any other string matches no case, so nothing happens and the screen
     * stays open.
     */
    private void searchKeyWord(String string) {
        switch (mFrom) {
            case "ShopHomeActivity":
                Intent resultIntent = new Intent();
                resultIntent.putExtra("key", string);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            case "HomeActivityForCompany":
            case "HomeActivityForPersonal":
                Intent intent = new Intent();
                intent.putExtra("key", string);
                ActivityUtil.toActivityWithClose(mContext, NewsListActivity.class, intent);
                break;
        }
    }
}
