/*
 * Drives the personal home screen: an auto-turning banner that sits as the header of a news
 * RecyclerView, plus a paged news list with pull-to-refresh and load-more at the bottom. Both
 * lists are fetched through the inherited dataRequest, and one string listener sends each response
 * to the banner or news handler by the request's method tag. The news paging state (mPagenumber,
 * mIsRefresh, mIsNoData and mNewsList) is shared by the refresh listener, the scroll listener and
 * the success handler, which decides whether more pages may be requested. onCreate sets up views,
 * adapter and listeners before the first requests are sent.
 */
package com.android.bdjy.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.activity.news.NewsDetailActivity;
import com.android.bdjy.adapter.HomeNewsAdapter;
import com.android.bdjy.adapter.IndexClassAdapter;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;
import com.android.bdjy.listener.EndlessRecyclerOnScrollListener;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;

/**
 * Also acts as the banner's item click listener, so banner taps arrive in onItemClick(int) below.
 */
public class HomeActivityForPersonal extends BaseActivity implements OnItemClickListener {
    private final String TAG = LogUtil.makeLogTag(HomeActivityForPersonal.class);
    private ConvenientBanner mBanner;
    private RecyclerView mRvNews;
    private LinearLayout mLlytWindow, mLlytSearch, mLlytScan, mWindowTop,mLlytHomeIndex;
    private SwipeRefreshLayout swipeRefreshLayout;
    private IndexClassAdapter mIndexClassAdapter;
    private HorizontalScrollView mHsIndexClass;
    private RecyclerView.LayoutManager mLayoutManager;
    private HomeNewsAdapter mNewsAdapter;
    /**
     * Zero-based page index sent with each news request; pull-to-refresh resets it and load-more
     * raises it by one before requesting.
     */
    private int mPagenumber = 0;
    /**
     * News page size; a response with exactly this many items is taken to mean a further page may
     * exist.
     */
    private int mPagesize = 15;

    private String indexClassData = "{\"code\":1000,\"msg\":\"访问成功\",\"result\":[{\"title\":\"精品推荐\"}," +
            "{\"title\":\"课程分类\"},{\"title\":\"职业选课\"},{\"title\":\"最新发布\"}," +
            "{\"title\":\"特别推荐\"},{\"title\":\"专业选课\"},{\"title\":\"选修课\"}]}";

    private String bannerData = "{\"code\":1000,\"msg\":\"访问成功\",\"result\":[{\"title\":\"深圳市体育中心发生坍塌事故 3死多伤\",\"author\":\"福田发布\",\"showtime\":\"2019-07-09T00:00:00\",\"thumbnail_pic_s\":\"\\\\news\\\\lb\\\\201907090834048648.jpg\",\"thumbnail_pic_s02\":null,\"thumbnail_pic_s03\":null,\"url\":\"http://www.safehoo.com/News/News/China/201907/1570601.shtml\",\"typeid\":1,\"typename\":\"轮播\",\"content\":\"“福田发布”微博消息，7月8日上午11时40分，位于福田区笋岗路的深圳市体育中心内正在进行拆除作业的项目现场发生倾倒坍塌，4名施工人员被困。截至16时50分，4名被困人员已陆续全部救出并紧急送往医院救治。经全面搜索，现场已无被困人员，现场救援行动结束。截至目前，4名被困人员中3人因伤势过重死亡，1人右股骨上段骨折。此外，另有2名外围施工人员因骨折在医院接受治疗，2人因软组织挫擦伤留院观察。目前具体原因及相关情况仍在调查当中。\",\"pictures\":null,\"Id\":1},{\"title\":\"广西柳州一工地发生塌方造成2死1伤\",\"author\":\"周明 陈华\",\"showtime\":\"2019-04-09T00:00:00\",\"thumbnail_pic_s\":\"\\\\news\\\\lb\\\\201904090816425542.jpg\",\"thumbnail_pic_s02\":null,\"thumbnail_pic_s03\":null,\"url\":\"http://www.safehoo.com/News/News/China/201904/1560664.shtml\",\"typeid\":1,\"typename\":\"轮播\",\"content\":\"广西柳州市鱼峰区华容路在建高架桥底工地7日发生塌方，致使3名施工人员被埋。消防部门紧急救援，最终3人被救出，其中2人不幸身亡。由于其他两名被困人员被埋位置较深，死生未卜。考虑人工挖掘速度太慢，消防员决定利用挖掘机进行挖掘，同时设置观察人员指挥挖掘机，以防对被困者造成二次伤害。大约向下挖掘了1米时，两名被困者的安全帽露出来，消防员指挥发掘机停止作业。\",\"pictures\":null,\"Id\":2},{\"title\":\"福建莆田一在建民房发生脚手架滑落事故 已致5死7伤\",\"author\":\"央视新闻\",\"showtime\":\"2019-01-06T00:00:00\",\"thumbnail_pic_s\":\"\\\\news\\\\lb\\\\201901060753461852.jpg\",\"thumbnail_pic_s02\":null,\"thumbnail_pic_s03\":null,\"url\":\"http://www.safehoo.com/News/News/China/201901/1549021.shtml\",\"typeid\":1,\"typename\":\"轮播\",\"content\":\"1月5日上午11时许，福建省莆田市涵江区大洋乡可山村发生一起在建民房竹脚手架滑落事故，造成现场4人死亡，8名受伤人员陆续送往医院救治，其中1人因抢救无效死亡。\",\"pictures\":null,\"Id\":3}]}";

    private String newsData = "{\"code\":1000,\"msg\":\"访问成功\",\"result\":[{\"title\":\"河南安全生产事故隐患攻坚行动关闭取缔企业近千家\",\"author\":\"林小雨\",\"showtime\":\"2019-07-11T00:00:00\",\"thumbnail_pic_s\":\"\",\"thumbnail_pic_s02\":null,\"thumbnail_pic_s03\":null,\"url\":\"http://www.safehoo.com/News/News/China/201907/1570871.shtml\",\"typeid\":4,\"typename\":\"无图\",\"content\":\"记者从河南省应急管理厅获悉，为期半年的全省安全生产事故隐患大暗访大排查大整治大执法攻坚行动结束。截至6月30日，全省共排查整改重大事故隐患754处，停产整顿企业1925家，关闭取缔企业993家，暂扣吊销证照企业452家，行政处罚7015万元，曝光2501次，通报1115个，约谈8549人，党政纪处分121人。\",\"pictures\":null,\"Id\":4},{\"title\":\"我国生产安全法制深化发展的又一个里程碑\",\"author\":\"中华人民共和国司法部\",\"showtime\":\"2019-03-24T00:00:00\",\"thumbnail_pic_s\":\"\",\"thumbnail_pic_s02\":null,\"thumbnail_pic_s03\":null,\"url\":\"http://www.safehoo.com/News/News/Focus/201903/1555680.shtml\",\"typeid\":4,\"typename\":\"无图\",\"content\":\"《生产安全事故应急条例》（以下简称《条例》）将其制定依据明确规定为安全生产法和突发事件应对法，这对于如何确立我国的生产安全事故应急法制及其工作运行机制具有重大的指导意义。从《条例》内容来看，其基本的立法精神、法律原则和重点内容，都与作为制定依据的两部上位法的立法精神、法律原则和基本要求是一致的。\",\"pictures\":null,\"Id\":5},{\"title\":\"深圳市体育中心发生坍塌事故 3死多伤\",\"author\":\"扬子晚报\",\"showtime\":\"2019-07-09T00:00:00\",\"thumbnail_pic_s\":\"\\\\news\\\\yzt\\\\201907090834048648.jpg\",\"thumbnail_pic_s02\":null,\"thumbnail_pic_s03\":null,\"url\":\"http://www.safehoo.com/News/News/China/201907/1570601.shtml\",\"typeid\":2,\"typename\":\"一张图\",\"content\":\"7月8日上午11时40分，位于福田区笋岗路的深圳市体育中心内正在进行拆除作业的项目现场发生倾倒坍塌，4名施工人员被困。截至16时50分，4名被困人员已陆续全部救出并紧急送往医院救治。经全面搜索，现场已无被困人员，现场救援行动结束。截至目前，4名被困人员中3人因伤势过重死亡，1人右股骨上段骨折。此外，另有2名外围施工人员因骨折在医院接受治疗，2人因软组织挫擦伤留院观察。目前具体原因及相关情况仍在调查当中。\",\"pictures\":null,\"Id\":6},{\"title\":\"青岛地铁1号线发生塌陷事故\",\"author\":\"凤凰网青岛综合\",\"showtime\":\"2019-07-09T00:00:00\",\"thumbnail_pic_s\":\"\\\\news\\\\dzt\\\\201907060926002033.jpg\",\"thumbnail_pic_s02\":\"\\\\news\\\\dzt\\\\201907060926009395.jpg\",\"thumbnail_pic_s03\":\"\\\\news\\\\dzt\\\\201907060926027273.jpg\",\"url\":\"http://www.safehoo.com/News/News/China/201907/1570206.shtml\",\"typeid\":3,\"typename\":\"多张图\",\"content\":\"7月4日上午9时50分许，地铁1号线胜利桥站施工围挡处发生塌陷，1名地面施工人员失联。\",\"pictures\":null,\"Id\":7},{\"title\":\"北京东六环追尾事故 致4死1伤\",\"author\":\"北京头条\",\"showtime\":\"2019-07-09T00:00:00\",\"thumbnail_pic_s\":\"\\\\news\\\\yzt\\\\201907090837531554.jpg\",\"thumbnail_pic_s02\":null,\"thumbnail_pic_s03\":null,\"url\":\"http://www.safehoo.com/News/News/China/201907/1570603.shtml\",\"typeid\":2,\"typename\":\"一张图\",\"content\":\"据北京交警官方微博通报，2019年7月8日11时许，在北京市通州区东六环发生一起交通事故，经初步调查：在东六环外环主路29.5公里处，一辆由南向北行驶的小型轿车，与前方一辆因故障停在行车道内的重型厢式货车右后部相撞，造成小型轿车内4人死亡，1人受伤，两车损坏。\",\"pictures\":null,\"Id\":8}]}";

    private List<Map<String, Object>> mIndexClassList = new ArrayList<>();
    private List<Map<String, Object>> mBannerList = new ArrayList<>();
    private List<Map<String, Object>> mNewsList = new ArrayList<>();
    /**
     * Set by pull-to-refresh so the next news success replaces the list and stops the spinner;
     * cleared again by that success or by stopRefresh.
     */
    private boolean mIsRefresh = false;
    /**
     * Becomes true once a news page comes back shorter than mPagesize, which stops load-more from
     * requesting further pages.
     */
    private boolean mIsNoData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData uses the views found by findViewById, setListener uses the
        // adapter created in initData, and the response listeners must be in place before the two
        // requests are submitted.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_for_personal);
        findViewById();
        initData();
        setListener();
        getBannerData();
        getNewsData();
    }

    @Override
    protected void onResume() {
        // The banner starts turning again on every resume, switching page every 3000 ms.
        super.onResume();
        //开始自动翻页
        mBanner.startTurning(3000);
    }

    @Override
    public void onClick(View view) {
        // In this class only the search layout is given this click listener; it opens the search
        // screen with this class name as the extra.
        if (view.getId() == R.id.llyt_search) {
            ActivityUtil.toActivity(mContext, SearchActivity.class, "HomeActivityForPersonal");
        }
    }

    @Override
    protected void findViewById() {
        mLlytWindow = (LinearLayout) findViewById(R.id.llyt_window);
        mWindowTop = (LinearLayout) findViewById(R.id.windowTop);
        mLlytSearch = (LinearLayout) findViewById(R.id.llyt_search);
        mLlytScan = (LinearLayout) findViewById(R.id.llyt_scan);
        mHsIndexClass = (HorizontalScrollView) findViewById(R.id.hs_index_class);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_news);
        mRvNews = (RecyclerView) findViewById(R.id.rv_news);
    }

    @Override
    protected void initData() {
        // The refresh spinner is drawn in a single grey.
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));
        // The banner layout is inflated without a parent and added to the list as the adapter's
        // header rather than placed in the activity layout.
        View mHeaderView = LayoutInflater.from(this).inflate(R.layout.rv_header_banner, null);
        mBanner = (ConvenientBanner) mHeaderView.findViewById(R.id.banner);
        // Replaces the banner's layout params with RecyclerView ones whose height is a quarter of
        // the display height, e.g. a 1920 px tall display gives a 480 px banner.
        mBanner.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getWindowManager().getDefaultDisplay().getHeight() / 4));
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews.setLayoutManager(mLayoutManager);
        mRvNews.setItemAnimator(new DefaultItemAnimator());
        // Header and footer are handed to the adapter before it is attached, so the first layout
        // already includes the banner and the load-state footer.
        mNewsAdapter = new HomeNewsAdapter(mContext);
        View mFooterView = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        mNewsAdapter.setmHeaderView(mHeaderView);
        mNewsAdapter.setmFooterView(mFooterView);
        mRvNews.setAdapter(mNewsAdapter);

    }

    @Override
    protected void setListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the request as a refresh so getNewsDataSucc replaces the list and stops
                // the spinner, or stopRefresh does on failure.
                mIsRefresh = true;
                // Clearing and pushing the empty list first empties the screen while page 0 is
                // fetched again.
                mNewsList.clear();
                mNewsAdapter.setDatas(mNewsList);
                mPagenumber = 0;
                getNewsData();
            }
        });
        mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Once the last short page has arrived, further scroll-to-end events send nothing;
                // a refresh that returns a full page clears this flag again.
                if (!mIsNoData) {
                    // Shows the footer's loading state, then advances the page before requesting
                    // so the new page is appended in getNewsDataSucc.
                    mNewsAdapter.setLoadState(mNewsAdapter.LOADING);
                    mPagenumber++;
                    getNewsData();
                }
            }
        });
        mNewsAdapter.setOnItemClickListener(new HomeNewsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String data) {
                // The adapter passes the tapped item as a string, which is forwarded unchanged to
                // the detail screen.
                ActivityUtil.toActivity(mContext, NewsDetailActivity.class, data);
            }
        });
        mLlytSearch.setOnClickListener(this);
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                // Both requests go through the same dataRequest, so the method tag picks the
                // handler; the banner call uses its own tag even though its URL is built from the
                // news path.
                switch (params.method) {
                    case "api/aqnewsdata/getpageorderbyBanner":
                        setBannerData(data);
                        break;
                    case "api/aqnewsdata/getpageorderby":
                        setNewsData(data);
                        break;
                }
            }
        });
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
                // Any other message from the HTTP layer shows a generic error and ends a pending
                // pull-to-refresh.
                Toast.shot(mContext, R.string.toast_data_err);
                stopRefresh();
            }
        });
    }

    /**
     * 获取轮播数据
     */
    private void getBannerData() {
        // Requests up to 3 banner items whose typeid equals 1, newest showtime first; it uses the
        // current mPagenumber, which is still 0 when called from onCreate.
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> para = new HashMap<>();
        para.put("pagenumber", String.valueOf(mPagenumber));
        para.put("pagesize", "3");
        // The session token from the inherited sp is sent as the Key parameter.
        para.put("Key", sp.getToken());
        Map<String, Object> expressionjson = new HashMap<>();
        List<String> wherecp = new ArrayList<>();
        wherecp.add("typeid");
        List<String> valuecp = new ArrayList<>();
        valuecp.add("1");
        List<String> operators = new ArrayList<>();
        operators.add("Equal");
        List<String> logicals = new ArrayList<>();
        logicals.add("Or");
        expressionjson.put("WhereClausePropertyNames", wherecp);
        expressionjson.put("WhereClausePropertyValues", valuecp);
        expressionjson.put("OrderbyPropertyName", "showtime");
        expressionjson.put("FilterOperators", operators);
        expressionjson.put("OrderByDirection", "Descending");
        expressionjson.put("Logicals", logicals);
        expressionjson.put("Shape", null);
        expressionjson.put("SpatialRelation", "Contains");
        // The filter and sort description is sent as one JSON string parameter rather than as
        // separate query parameters.
        para.put("expressionjson", JSONUtil.toJson(expressionjson));

        // The tag argument differs from the path given to getBaseUrlPrefix, which is what lets
        // onGetString tell this response from the news one.
        dataRequest.submit(mContext, null, null, "GET", "api/aqnewsdata/getpageorderbyBanner", HttpConfig.getBaseUrlPrefix(mContext,
                "api/aqnewsdata/getpageorderby"), "", HttpStringFactory.onBuildParam(mContext, para));

    }

    protected void setBannerData(String backinfo) {
        // Only code 1000 fills the banner; every other code, including ones not listed, closes the
        // progress dialog and shows the server's msg when it has one.
        Map<String, Object> map = JSONUtil.toMap(backinfo);
        if (map.get("code") != null) {
            switch (Integer.valueOf(map.get("code").toString())) {
                case 1000:
                    getBannerDataSucc(map);
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
            }
        } else {
            // A response without a code field is treated as malformed and gets the generic
            // data-error toast.
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }

    }


    private void getBannerDataSucc(Map<String, Object> map) {
        // The whole banner list is replaced by the result array; onItemClick later indexes this
        // same list by banner position.
        mBannerList = (List<Map<String, Object>>) map.get("result");
        initBanner();
    }

    /**
     * 获取新闻列表数据
     */
    private void getNewsData() {
        // Requests one news page of mPagesize items for typeid 2, 3 or 4, newest showtime first.
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> para = new HashMap<>();
        para.put("pagenumber", String.valueOf(mPagenumber));
        para.put("pagesize", String.valueOf(mPagesize));
        para.put("Key", sp.getToken());
        Map<String, Object> expressionjson = new HashMap<>();
        // The three typeid conditions line up index by index with the values and operators, and
        // the two Or entries join them, so the filter reads typeid = 2 or typeid = 3 or typeid =
        // 4.
        List<String> wherecp = new ArrayList<>();
        wherecp.add("typeid");
        wherecp.add("typeid");
        wherecp.add("typeid");
        List<String> valuecp = new ArrayList<>();
        valuecp.add("2");
        valuecp.add("3");
        valuecp.add("4");
        List<String> operators = new ArrayList<>();
        operators.add("Equal");
        operators.add("Equal");
        operators.add("Equal");
        List<String> logicals = new ArrayList<>();
        logicals.add("Or");
        logicals.add("Or");
        expressionjson.put("WhereClausePropertyNames", wherecp);
        expressionjson.put("WhereClausePropertyValues", valuecp);
        expressionjson.put("OrderbyPropertyName", "showtime");
        expressionjson.put("FilterOperators", operators);
        expressionjson.put("OrderByDirection", "Descending");
        expressionjson.put("Logicals", logicals);
        expressionjson.put("Shape", null);
        expressionjson.put("SpatialRelation", "Contains");
        para.put("expressionjson", JSONUtil.toJson(expressionjson));

        dataRequest.submit(mContext, null, null, "GET", "api/aqnewsdata/getpageorderby", HttpConfig.getBaseUrlPrefix(mContext,
                "api/aqnewsdata/getpageorderby"), "", HttpStringFactory.onBuildParam(mContext, para));

    }

    protected void setNewsData(String backinfo) {
        // Mirrors setBannerData, except every non-success path also calls stopRefresh so a failed
        // pull-to-refresh does not leave the spinner running.
        Map<String, Object> map = JSONUtil.toMap(backinfo);
        if (map.get("code") != null) {
            switch (Integer.valueOf(map.get("code").toString())) {
                case 1000:
                    getNewsDataSucc(map);
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            stopRefresh();
            Toast.shot(mContext, R.string.toast_data_err);
        }

    }

    //请求失败：停止下拉刷新
    private void stopRefresh() {
        // Clearing the flag here keeps a later ordinary page load from being handled as a refresh.
        mIsRefresh = false;
        // The null check guards calls made before findViewById has run.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void getNewsDataSucc(Map<String, Object> map) {
        // The result array becomes the list itself on refresh or page 0, so later pages are
        // appended to that same list object.
        List<Map<String, Object>> newslist = (List<Map<String, Object>>) map.get("result");
        // A refresh always replaces the list, whatever mPagenumber holds, since the refresh
        // listener reset it to 0 before requesting.
        if (mIsRefresh) {
            mIsRefresh = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            mNewsList = newslist;
            // A full page leaves load-more enabled, e.g. 15 items gives LOADING_COMPLETE, while 7
            // or 0 items set mIsNoData and show LOADING_END.
            if (newslist.size() == mPagesize) {
                mIsNoData = false;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
            } else {
                mIsNoData = true;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
            }
        } else {
            // Page 0 outside a refresh is the first load from onCreate, so it also replaces rather
            // than appends.
            if (mPagenumber == 0) {
                mNewsList = newslist;
            } else {
                // Later pages are added after the items already shown, e.g. pages 0 and 1 of 15
                // each leave 30 items.
                mNewsList.addAll(newslist);
            }
            if (newslist.size() == mPagesize) {
                mIsNoData = false;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_COMPLETE);
            } else {
                mIsNoData = true;
                mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
            }
        }

        // The adapter always receives the full accumulated list, not just the new page.
        mNewsAdapter.setDatas(mNewsList);
    }

    private void initBanner() {
        // Each successful banner response rebuilds the pages from mBannerList, sets this activity
        // as click listener and sets page scrolling to take 1500 ms.
        mBanner.setPages(new CBViewHolderCreator<NetWorkImageHolderView>() {
            @Override
            public NetWorkImageHolderView createHolder() {
                return new NetWorkImageHolderView();
            }
        }, mBannerList).setOnItemClickListener(this).setScrollDuration(1500);
    }

    private void setIndexClassData(String backinfo) {
        Map<String, Object> map = JSONUtil.toMap(backinfo);
        mIndexClassList = (List<Map<String, Object>>) map.get("result");
        mIndexClassAdapter.addDatas(mIndexClassList);
    }

    @Override
    public void onItemClick(int position) {
        // The banner position indexes mBannerList directly; that item's map is turned back into
        // JSON so the detail screen gets the same string form as a news item tap.
        Map<String, Object> map = mBannerList.get(position);
        ActivityUtil.toActivity(mContext, NewsDetailActivity.class, JSONUtil.toJson(map));

    }

    /*********************
     * 轮播子项
     *********************/
    public class NetWorkImageHolderView implements Holder<Map> {
        private ImageView imageView;
        private TextView textView;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.rv_header_img, null);
            imageView = (ImageView) view.findViewById(R.id.iv_head);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            textView = (TextView) view.findViewById(R.id.tv_text);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, Map map) {
            // The relative thumbnail_pic_s path is turned into a full image URL; a missing key
            // becomes the text "null" through String.valueOf, as does a missing title below.
            String imgurl = HttpConfig.getImageUrlPrefix(HomeActivityForPersonal.this.mContext, String.valueOf(map.get("thumbnail_pic_s")));
            // The launcher icon is shown as a placeholder while Glide loads the image.
            Glide.with(context).load(imgurl).placeholder(R.drawable.ic_launcher_round).into(imageView);
            textView.setText(String.valueOf(map.get("title")));
        }
    }
}
