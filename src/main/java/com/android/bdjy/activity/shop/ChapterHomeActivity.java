/*
 * Shows one course's chapters in a paged, pull-to-refresh list on the first page of a two-page
 * ViewPager. The second page holds the description of the selected chapter. A play check runs on
 * the server before the chapter opens in the player. onCreate must run findViewById, initData and
 * setListener in that order, because initData (through initViewPager) creates swipeRefreshLayout,
 * mRvNews and courseHomeAdapter, and setListener attaches listeners to them. Each server reply
 * comes back through dataRequest's string listener, which routes it by the method path to
 * setLessonList or setCanPlayStatus. Those handlers share the paging state (mPagenumber,
 * mIsRefresh, mIsNoData, mNewsList) and the selection state (mChapterData, mFileId) with the click
 * and scroll listeners.
 */
package com.android.bdjy.activity.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.activity.VodPlayerActivity;
import com.android.bdjy.adapter.ChapterHomeAdapter;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;
import com.android.bdjy.listener.EndlessRecyclerOnScrollListener;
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
 * 课程首页
 */
public class ChapterHomeActivity extends BaseActivity {
    private static final String TAG = LogUtil.makeLogTag(ChapterHomeActivity.class);

    private LinearLayout btn_back;
    private TextView tv_title;
    private TextView tv_lesson;
    private FrameLayout flyt_player;
    private ImageView iv_url;
    private ImageView iv_play;

    private LinearLayout llyt_tab;
    private TextView tv_contents;
    private TextView tv_course_introduce;

    private ViewPager viewPager;
    private List<View> viewList;//把需要滑动的页卡添加到这个list中
    private View cursor;//动画图片
    private View view1, view2;//各个页卡
    private int bmpW;//动画图片宽度
    /**
     * Index of the page selected before the current one; onPageSelected uses it as the cursor
     * animation's start offset.
     */
    private int prePosition;

    private Map lessonInfoMap = null;
    private RecyclerView mRvNews;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * A reply with exactly this many rows means another page may exist; fewer rows mark the end of
     * the list.
     */
    private int mPagesize = 15;
    /**
     * Page index sent as "pagenumber". It starts at 0, grows by one on each load-more and goes
     * back to 0 on refresh or initData.
     */
    private int mPagenumber = 0;
    private String mSubjectId;//shopId
    /**
     * Stays empty until setImageAndIntroduce copies a chapter's fileId here; the play button only
     * proceeds when this is not empty.
     */
    private String mFileId = "";
    private Map lessonVod = null;
    private List<Map<String, Object>> mNewsList = null;
    private Map<String, Object> mCurChapterMap = null;
    private Map<String, Object> mCourseIntroduce = null;
    private ChapterHomeAdapter courseHomeAdapter;
    /**
     * Set by pull-to-refresh so that the next successful page replaces the list and stops the
     * spinner; stopRefresh clears it on failure.
     */
    private boolean mIsRefresh = false;
    /**
     * Set once a page returns fewer than mPagesize rows; while set, scrolling to the end requests
     * nothing.
     */
    private boolean mIsNoData = false;
    private boolean isPlayerComplete = false;

    /**
     * The selected chapter's map. It is the same object as its entry in mNewsList, so putting
     * "canplay" into it also changes the listed row.
     */
    private Map mChapterData;
    private Map mShopData;

    private TextView tv_desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_home);
        findViewById();
        initData();
        setListener();
        getLessonList();
    }

    @Override
    protected void findViewById() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_lesson = (TextView) findViewById(R.id.tv_lesson);
        flyt_player = (FrameLayout) findViewById(R.id.flyt_player);
        iv_url = (ImageView) findViewById(R.id.iv_url);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        llyt_tab = (LinearLayout) findViewById(R.id.llyt_tab);
        tv_contents = (TextView) findViewById(R.id.tv_contents);
        tv_course_introduce = (TextView) findViewById(R.id.tv_course_introduce);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initData() {
        mFileId = "";
        mPagenumber = 0;
        // The caller passes the course as a JSON string under "from"; its "Id" becomes the
        // lessonid filter for every chapter request.
        mShopData = JSONUtil.toMap(getIntent().getStringExtra("from"));
        mSubjectId = String.valueOf(mShopData.get("Id"));
        tv_title.setText(String.valueOf(mShopData.get("lessonname")));
        tv_lesson.setText(String.format(getString(R.string.label_lesson), String.valueOf(mShopData.get("classhour"))));

        // Sizes the cover image at 16:9 of the screen width using integer division, e.g. width
        // 1080 gives 1080 * 9 / 16 = 607 pixels high.
        int width = sp.getScreenWidth();
        int height = width * 9 / 16;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.setMargins(0, 0, 0, 0);
        iv_url.setLayoutParams(layoutParams);

        initTabs();
        initViewPager();
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        tv_contents.setOnClickListener(new MyOnClickListener(0));
        tv_course_introduce.setOnClickListener(new MyOnClickListener(1));

        // The case strings must match the method names given to dataRequest.submit, or replies
        // fall through to the default branch and are dropped.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                switch (params.method) {
                    case "api/aqlessonchapter/getpageorderby":
                        setLessonList(data);
                        break;
                    case "api/aqlessonchapter/canplay":
                        setCanPlayStatus(data);
                        break;
                    default:
                        break;
                }
            }
        });

        // Any reply not delivered as a normal string is reported as a data error, and a running
        // pull-to-refresh spinner is stopped.
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
                Toast.shot(mContext, R.string.toast_data_err);
                stopRefresh();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新时从第一页重新加载
                mIsRefresh = true;
                // Clears the rows on screen before the request so stale chapters are not shown
                // while page 0 reloads.
                if (mNewsList != null) {
                    mNewsList.clear();
                    courseHomeAdapter.setDatas(mNewsList);
                }
                mPagenumber = 0;
                getLessonList();
            }
        });
        mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // The page number is raised before the request, so getLessonListSucc sees a
                // non-zero page and appends instead of replacing.
                if (!mIsNoData) {
                    courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING);
                    mPagenumber++;
                    //请求网络获取数据
                    getLessonList();
                }
            }
        });

        courseHomeAdapter.setOnItemClickListener(new ChapterHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Map chapterData) {
                // Marks only the clicked row "true" and every other row "false", then redraws the
                // whole list so one highlight remains.
                for (int i = 0; i < mNewsList.size(); i++) {
                    Map lessonMap = mNewsList.get(i);
                    lessonMap.put("ifSelect", "false");

                    if (i == position) {
                        lessonMap.put("ifSelect", "true");
                    }
                }
                courseHomeAdapter.notifyDataSetChanged();
                mChapterData = chapterData;
                setImageAndIntroduce();
            }
        });
    }

    private void setImageAndIntroduce() {
        // Builds the cover URL from the chapter's imageUrl through the HttpConfig prefix and shows
        // the launcher icon until it loads.
        String imageUrl = HttpConfig.getImageUrlPrefix(mContext, String.valueOf(mChapterData.get("imageUrl")));
        Glide.with(mContext).
                load(imageUrl)
                .placeholder(R.drawable.ic_launcher_round)
                .into(iv_url);
        // Storing the fileId here enables the play button; the description goes into the second
        // ViewPager page.
        mFileId = String.valueOf(mChapterData.get("fileId"));
        tv_desc.setText(String.valueOf(mChapterData.get("chaptermsg")));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                closeInput();
                finish();
                break;
            case R.id.iv_play:
                // No chapter chosen yet, so a toast asks for one; otherwise the server decides
                // whether playback is allowed.
                if ("".equals(mFileId)) {
                    Toast.shot(mContext, R.string.text_choose_one_chapter);
                } else {
                    checkCanPlayStatus();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @Description: 获取章节
     */
    private void getLessonList() {
        // The progress dialog opened here is closed by the error branches of setLessonList.
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pagenumber", String.valueOf(mPagenumber));
        paramsMap.put("pagesize", String.valueOf(mPagesize));
        paramsMap.put("Key", sp.getToken());

        // Builds the server's filter expression. Names, values and operators are parallel lists:
        // one condition, lessonid Equal mSubjectId, so Logicals stays empty. For mSubjectId "12"
        // the lists are ["lessonid"], ["12"] and ["Equal"], with rows ordered by Id ascending. The
        // map is sent as JSON in the "expressionjson" parameter.
        Map expressionMap = new HashMap();
        List WhereClausePropertyNamesList = new ArrayList();
        WhereClausePropertyNamesList.add("lessonid");
        List WhereClausePropertyValuesList = new ArrayList();
        WhereClausePropertyValuesList.add(mSubjectId);

        List FilterOperatorsList = new ArrayList();
        FilterOperatorsList.add("Equal");
        List LogicalsList = new ArrayList();

        expressionMap.put("WhereClausePropertyNames", WhereClausePropertyNamesList);
        expressionMap.put("WhereClausePropertyValues", WhereClausePropertyValuesList);
        expressionMap.put("OrderbyPropertyName", "Id");
        expressionMap.put("FilterOperators", FilterOperatorsList);
        expressionMap.put("OrderByDirection", "Ascending");
        expressionMap.put("Logicals", LogicalsList);
        expressionMap.put("Shape", null);
        expressionMap.put("SpatialRelation", "Contains");

        paramsMap.put("expressionjson", JSONUtil.toJson(expressionMap));

        dataRequest.submit(mContext,
                null,
                null,
                "GET",
                "api/aqlessonchapter/getpageorderby",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqlessonchapter/getpageorderby"),
                "", HttpStringFactory.onBuildParam(mContext, paramsMap));
    }

    /**
     * @param data
     * @Description: 获取章节
     */
    protected void setLessonList(String data) {
        Map result = JSONUtil.toMap(data);
        // A reply without "code" counts as a data error. Code 1000 is success. Every other code,
        // including -1, -2 and -999, closes the dialog, stops the refresh and shows the server's
        // "msg" if present.
        if (result.get("code") != null) {
            int code = Integer.valueOf(result.get("code").toString());
            switch (code) {
                case 1000:
                    getLessonListSucc(result);
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            stopRefresh();
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    private void getLessonListSucc(Map data) {
        // Every row arrives unselected so that no highlight shows until a click or the default
        // choice below.
        List<Map<String, Object>> tempList = (List) data.get("result");
        for (int i = 0; i < tempList.size(); i++) {
            Map clientLesson = tempList.get(i);
            clientLesson.put("ifSelect", "false");
        }

        // Refresh branch: the new page replaces the list and the spinner stops. With mPagesize 15,
        // a reply of 15 rows keeps load-more active (LOADING_COMPLETE), while 7 rows sets
        // mIsNoData and shows LOADING_END. If the last page holds exactly 15 rows, one more
        // request returns fewer rows and then ends paging.
        if (mIsRefresh) {
            mIsRefresh = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            mNewsList = tempList;

            if (tempList.size() == mPagesize) {
                mIsNoData = false;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_COMPLETE);
            } else {
                mIsNoData = true;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_END);
            }
        } else {
            // Same end-of-data rule as above. Page 0 replaces the list; later pages are appended
            // to what is already shown.
            if (mPagenumber == 0) {
                mNewsList = tempList;
            } else {
                mNewsList.addAll(tempList);
            }

            if (tempList.size() == mPagesize) {
                mIsNoData = false;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_COMPLETE);
            } else {
                mIsNoData = true;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_END);
            }
        }
        courseHomeAdapter.setDatas(mNewsList);

        //第一页默认选第一章，加载更多时保留所选章节
        if (mPagenumber == 0 && !mNewsList.isEmpty()) {
            mChapterData = mNewsList.get(0);
            setImageAndIntroduce();
        }
    }

    //请求失败：停止下拉刷新
    private void stopRefresh() {
        // Clearing the flag here means the next successful page is treated as an ordinary load.
        // This runs for error codes and for the other-message listener.
        mIsRefresh = false;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * @Description: 查询播放状态
     */
    private void checkCanPlayStatus() {
        // Sends the token, the username and the selected chapter's Id; the reply is routed to
        // setCanPlayStatus by the method path.
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", sp.getToken());
        paramsMap.put("username", sp.getUsername());
        paramsMap.put("id", "" + mChapterData.get("Id"));

        dataRequest.submit(mContext,
                null,
                null,
                "GET",
                "api/aqlessonchapter/canplay",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqlessonchapter/canplay"),
                "", HttpStringFactory.onBuildParam(mContext, paramsMap));
    }


    /**
     * @param data
     * @Description: 处理播放状态查询结果
     */
    protected void setCanPlayStatus(String data) {
        Map result = JSONUtil.toMap(data);
        // Same code handling as setLessonList, except there is no spinner to stop because this
        // request is not tied to the list.
        if (result.get("code") != null) {
            int code = Integer.valueOf(result.get("code").toString());
            switch (code) {
                case 1000:
                    getCanPlayStatusSucc(result);
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    if (result.get("msg") != null) {
                        Toast.shot(mContext, result.get("msg").toString());
                    }
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    /**
     * @param data
     * @Description: 查询播放状态
     */
    private void getCanPlayStatusSucc(Map data) {
        // "0" means playback is refused and a VIP toast is shown. Any other value, including a
        // missing result that becomes "null", is stored as "canplay". The chapter is then passed
        // as JSON to the player under request code 1100.
        String canPlayStatus = data.get("result") + "";
        if ("0".equals(canPlayStatus)) {
            Toast.shot(mContext, R.string.toast_vip_check);
        } else {
            mChapterData.put("canplay", canPlayStatus);
            ActivityUtil.toActivityForResult(mContext, VodPlayerActivity.class, 1100, JSONUtil.toJson(mChapterData));
        }
    }

    /**
     * Tab labels use the selected state so exactly one of the two looks active; only tab clicks
     * and initViewPager change it.
     */
    private void setContents() {
        tv_contents.setSelected(true);
        tv_course_introduce.setSelected(false);
    }

    private void setCourseIntroduce() {
        tv_contents.setSelected(false);
        tv_course_introduce.setSelected(true);
    }

    private void initTabs() {
        // The cursor spans half the screen because there are two tabs, e.g. 1080 pixels gives a
        // 540-pixel cursor.
        cursor = (View) findViewById(R.id.cursor);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        bmpW = dm.widthPixels / 2;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        lp.width = bmpW;
        cursor.setLayoutParams(lp);
    }

    private void initViewPager() {
        getLayoutInflater();

        LayoutInflater mInflater = LayoutInflater.from(this);
        // Pages are inflated without a parent; MyPagerAdapter attaches them to the ViewPager when
        // they are instantiated.
        view1 = mInflater.inflate(R.layout.layout_contents, null);

        swipeRefreshLayout = (SwipeRefreshLayout) view1.findViewById(R.id.refresh_news);
        mRvNews = (RecyclerView) view1.findViewById(R.id.rv_news);

        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews.setLayoutManager(mLayoutManager);
        mRvNews.setItemAnimator(new DefaultItemAnimator());
        courseHomeAdapter = new ChapterHomeAdapter(mContext);
        // The footer row shows the adapter's load state (loading, complete, end) below the
        // chapters.
        View foot = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        courseHomeAdapter.setmFooterView(foot);
        mRvNews.setAdapter(courseHomeAdapter);

        view2 = mInflater.inflate(R.layout.layout_course_introduce, null);
        tv_desc = (TextView) view2.findViewById(R.id.tv_desc);

        viewList = new ArrayList<View>();
        viewList.add(view1);
        viewList.add(view2);

        // The page order fixes the indexes: 0 is the chapter list and 1 is the description,
        // matching the indexes given to MyOnClickListener.
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(viewList);
        viewPager.setAdapter(myPagerAdapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(0);
        setContents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 1100 is the request code used when starting the player; progress and duration default to
        // 0 when missing and are only logged.
        if (requestCode == 1100 && data != null) {
            int progress = data.getIntExtra("progress", 0);
            int duration = data.getIntExtra("duration", 0);
            Log.d(TAG, "progress:" + progress);
            Log.d(TAG, "duration:" + duration);
        }
    }

    /**
     * Serves the fixed list of pre-inflated views. Each view is its own page key, so
     * isViewFromObject compares identity. instantiateItem and destroyItem add or remove that same
     * view, and no page state is saved or restored.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // With RELATIVE_TO_SELF, the x values count multiples of the cursor's own width, and
            // that width is one tab. Going from page 0 to 1 slides it from 0 to 1.0 × 540 = 540
            // pixels, and fillAfter keeps it there. The move only draws the cursor at the new
            // spot; its layout position stays at the left.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, prePosition,
                    Animation.RELATIVE_TO_SELF, position,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(100);
            animation.setFillAfter(true);
            cursor.startAnimation(animation);
            // The next animation must start where this one ended, otherwise the cursor would jump
            // back before sliding.
            prePosition = position;
        }

    }

    /**
     * 导航点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Index 0 opens the chapter list and any other value opens the description; the tab
         * highlight changes first, then the page.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            if (index == 0) {
                setContents();
            } else {
                setCourseIntroduce();
            }
            viewPager.setCurrentItem(index);
        }

    }

}
