/*
 * Shows one lesson's chapters for the current user, with a header image sized 16:9 above a
 * two-page ViewPager: a paged, pull-to-refresh chapter list and a chapter introduction page.
 * onCreate binds the views, reads the lesson from the "from" intent extra, attaches listeners and
 * then requests page 0. Every HTTP reply arrives through one string listener on dataRequest and is
 * routed by request method to the chapter-list, can-play or update-state handler. Choosing a
 * chapter, or loading page 0, sets mChapterData and fileId, which the play button needs before it
 * asks the server whether the chapter can be played and opens VodPlayerActivity. When the player
 * returns a position, the progress is posted and the list is reloaded from page 0.
 */
package com.android.bdjy.activity.taskp;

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

public class ChapterListActivityForPersonal extends BaseActivity {
    private static final String TAG = LogUtil.makeLogTag(ChapterListActivityForPersonal.class);
    private Map lessonInfoMap = null;
    private LinearLayout llyt_tab;

    private TextView tv_lesson;
    private TextView tv_title;
    private ImageView iv_url;
    private ImageView iv_play;


    private LinearLayout btn_back;

    /**
     * Lesson map parsed from the "from" extra; taskid, lessonid, lessonname and classhour are read
     * from it in initData.
     */
    private Map mCourseData;

    /**
     * Rows asked for per request; a reply of exactly this many rows is taken to mean another page
     * may exist.
     */
    private int mPagesize = 15;
    /**
     * Zero-based page index sent as pagenumber; reset to 0 by initData, pull-to-refresh and
     * updateStateSucc, and raised by one on each load-more.
     */
    private int mPagenumber = 0;

    private String mTaskId;
    private String mLessonId;
    /**
     * Empty until setImageAndIntroduce copies a chapter's fileId; the play button compares it
     * against "" to choose between a toast and the can-play request.
     */
    private String fileId = "";

    private RecyclerView mRvNews;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Map lessonVod = null;
    private ChapterHomeAdapter courseHomeAdapter;

    /**
     * Rows shown by courseHomeAdapter; each row carries an "ifSelect" string of "true" or "false"
     * that item clicks rewrite.
     */
    private List<Map<String, Object>> mNewsList = new ArrayList<>();
    private Map<String, Object> mCurChapterMap = null;
    private Map<String, Object> mCourseIntroduce = null;
    /**
     * Currently shown chapter row; it supplies the image, description and fileId, the Id for
     * can-play and update-state requests, and the JSON handed to the player.
     */
    private Map mChapterData;
    /**
     * Set only by pull-to-refresh so that getChapterListSucc replaces the list and stops the
     * spinner; cleared again on success or by stopRefresh.
     */
    private boolean mIsRefresh = false;
    /**
     * Becomes true once a page returns fewer than mPagesize rows, and then stops onLoadMore from
     * requesting more pages.
     */
    private boolean mIsNoData = false;
    private boolean isPlayerComplete = false;
    private TextView tv_desc;

    private TextView tv_contents;
    private TextView tv_course_introduce;
    private ViewPager viewPager;
    private View cursor;
    /**
     * Cursor width in pixels, half the screen width because there are two tabs.
     */
    private int bmpW;
    /**
     * Page index the cursor was last moved to, used as the start point of the next cursor
     * animation.
     */
    private int prePosition;
    private List<View> viewList;
    private View view1, view2;


    /**
     * The order of the calls matters: initData writes to views bound by findViewById,
     * initViewPager inside initData creates swipeRefreshLayout, mRvNews and courseHomeAdapter
     * before setListener attaches to them, and the response listener is registered before
     * getChapterList sends the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_list_for_personal);
        findViewById();
        initData();
        setListener();
        getChapterList();

    }

    /**
     * Receives clicks for btn_back and iv_play, which setListener registers with this activity as
     * the listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                closeInput();
                finish();
                break;
            case R.id.iv_play:
                // Until a chapter has been shown, fileId is still "", so the user gets a prompt to
                // choose a chapter instead of a server request.
                if ("".equals(fileId)) {
                    Toast.shot(mContext, R.string.text_choose_one_chapter);
                } else {
                    checkCanPlayStatus();
                }
                break;
        }
    }

    @Override
    protected void findViewById() {
        btn_back = (LinearLayout) this.findViewById(R.id.btn_back);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_lesson = (TextView) this.findViewById(R.id.tv_lesson);
        iv_url = (ImageView) this.findViewById(R.id.iv_url);
        iv_play = (ImageView) this.findViewById(R.id.iv_play);
        llyt_tab = (LinearLayout) this.findViewById(R.id.llyt_tab);
        tv_contents = (TextView) this.findViewById(R.id.tv_contents);
        tv_course_introduce = (TextView) this.findViewById(R.id.tv_course_introduce);
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
    }

    @Override
    protected void initData() {
        // Clears the selection and paging before the lesson is read, so the first reply is treated
        // as page 0.
        fileId = "";
        mPagenumber = 0;
        // The extra is a JSON string; values are turned into text with String.valueOf, so a
        // missing key shows as the text "null".
        mCourseData = JSONUtil.toMap(getIntent().getStringExtra("from"));
        mTaskId = String.valueOf(mCourseData.get("taskid"));
        mLessonId = String.valueOf(mCourseData.get("lessonid"));

        tv_title.setText(String.valueOf(mCourseData.get("lessonname")));
        tv_lesson.setText(String.format(getString(R.string.label_lesson), String.valueOf(mCourseData.get("classhour"))));
        int screenWidth = sp.getScreenWidth();
        // Keeps a 16:9 image; for example a width of 1080 px gives 1080*9/16 = 607 px after
        // integer division.
        int imageHeight = screenWidth*9/16;
        FrameLayout.LayoutParams fl_param = null;
        fl_param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHeight);
        fl_param.setMargins(0, 0, 0, 0);
        iv_url.setLayoutParams(fl_param);

        /** 初始化导航线 **/
        initTabs();
        /** 初始化ViewPager **/
        initViewPager();
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        // The index given to each tab label matches its page position in viewList: 0 is the
        // chapter list and 1 is the introduction.
        tv_contents.setOnClickListener(new MyOnClickListener(0));
        tv_course_introduce.setOnClickListener(new MyOnClickListener(1));

        // One listener serves all three requests; the case labels are the same method strings
        // passed to dataRequest.submit, so a renamed endpoint must be changed in both places.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                String m = params.method;
                switch (m) {
                    case "api/aquserchapter/getpageorderby"://获取用户章节列表
                        setChapterList(data);
                        break;
                    case "api/aquserchapter/updatestate"://更新学习状态
                        setUpdateState(data);
                        break;
                    case "api/aquserchapter/canplay"://是否可以播放
                        setCanPlayStatus(data);
                        break;
                    default:
                        break;
                }
            }
        });

        //************ 其他消息监听  ************
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
                Toast.shot(mContext, R.string.toast_data_err);
                stopRefresh();
            }
        });

        // Empties the shown list, resets to page 0 and sets mIsRefresh, so the reply replaces the
        // list and turns off the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsRefresh = true;
                mNewsList.clear();
                //通知Binding的Adapter数据内容已经改变
                courseHomeAdapter.setDatas(mNewsList);
                mPagenumber = 0;
                getChapterList();
            }
        });
        //RecyclerView的滚动到底部监听事件:
        mRvNews.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                //在这里进行加载更多的网络请求和处理
                if (!mIsNoData) {
                    // 正在加载
                    courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING);
                    mPagenumber++;
                    getChapterList();
                }
            }
        });
        /*实现RecyclerView的item点击监听*/
        courseHomeAdapter.setOnItemClickListener(new ChapterHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Map v) {
                // Every row is reset first; for example, clicking position 2 of five rows leaves
                // rows 0, 1, 3 and 4 as "false" and only row 2 as "true".
                for (int i = 0; i < mNewsList.size(); i++) {
                    Map m = mNewsList.get(i);
                    m.put("ifSelect", "false");
                    if (i == position) {
                        m.put("ifSelect", "true");
                    }
                }
                courseHomeAdapter.notifyDataSetChanged();
                mChapterData = v;
                setImageAndIntroduce();
            }
        });
    }

    /**
     * Requires mChapterData to be set and tv_desc to have been created by initViewPager; it loads
     * the chapter image with Glide, showing the launcher icon while loading, and fills in fileId
     * and the description from the same map.
     */
    private void setImageAndIntroduce() {
        String url = HttpConfig.getImageUrlPrefix(mContext, String.valueOf(mChapterData.get("imageUrl")));
        Glide.with(mContext).load(url).placeholder(R.drawable.ic_launcher_round).into(iv_url);
        fileId = String.valueOf(mChapterData.get("fileId"));
        tv_desc.setText(String.valueOf(mChapterData.get("chaptermsg")));
    }


    /**
     * Builds a paged query: pagenumber, pagesize and the token as Key, plus an expressionjson
     * filter where taskid, username and lessonid must each be Equal, joined by And and sorted by
     * Id ascending.
     */
    private void getChapterList() {
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map m = new HashMap();
        m.put("pagenumber", String.valueOf(mPagenumber));
        m.put("pagesize", String.valueOf(mPagesize));
        m.put("Key", sp.getToken());
        Map ma = new HashMap();
        List<String> propertyNames = new ArrayList<>();
        propertyNames.add("taskid");
        propertyNames.add("username");
        propertyNames.add("lessonid");
        List<String> propertyValues = new ArrayList<>();
        propertyValues.add(mTaskId);
        propertyValues.add(sp.getUsername());
        propertyValues.add(mLessonId);
        // These lists are matched by position, so three property names need three operators and
        // two logicals to join them.
        List operators = new ArrayList();
        operators.add("Equal");
        operators.add("Equal");
        operators.add("Equal");
        List logicals = new ArrayList();
        logicals.add("And");
        logicals.add("And");
        ma.put("WhereClausePropertyNames", propertyNames);
        ma.put("WhereClausePropertyValues", propertyValues);
        ma.put("OrderbyPropertyName", "Id");
        ma.put("FilterOperators", operators);
        ma.put("OrderByDirection", "Ascending");
        ma.put("Logicals", logicals);
        ma.put("Shape", null);
        ma.put("SpatialRelation", "Contains");
        // The whole filter object travels as one JSON text parameter.
        m.put("expressionjson", JSONUtil.toJson(ma));
        //**********submit request******************
        dataRequest.submit(mContext, null, null, "GET", "api/aquserchapter/getpageorderby", HttpConfig.getBaseUrlPrefix(mContext, "api/aquserchapter/getpageorderby"), "", HttpStringFactory.onBuildParam(mContext, m));

    }

    /**
     * Only code 1000 reaches getChapterListSucc; -999, -2, -1 and any other code all close the
     * progress dialog, stop the refresh and show the server's msg if one is present, and a reply
     * without a code shows the generic data error.
     */
    protected void setChapterList(String response) {
        Map<String, Object> hashMap = JSONUtil.toMap(response);
        if (hashMap.get("code") != null) {
            int code = Integer.valueOf(hashMap.get("code").toString());
            switch (code) {
                case -999:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (hashMap.get("msg") != null) {
                        Toast.shot(mContext, hashMap.get("msg").toString());
                    }
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (hashMap.get("msg") != null) {
                        Toast.shot(mContext, hashMap.get("msg").toString());
                    }
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (hashMap.get("msg") != null) {
                        Toast.shot(mContext, hashMap.get("msg").toString());
                    }
                    break;
                case 1000:
                    getChapterListSucc(hashMap);
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    stopRefresh();
                    if (hashMap.get("msg") != null) {
                        Toast.shot(mContext, hashMap.get("msg").toString());
                    }
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            stopRefresh();
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    /**
     * Tags every new row as unselected, then either replaces or extends mNewsList and sets the
     * footer state from the page size: 15 rows give LOADING_COMPLETE so scrolling may load more,
     * while 7 rows give LOADING_END and set mIsNoData.
     */
    private void getChapterListSucc(Map<String, Object> hashMap) {
        List<Map<String, Object>> newList = (List<Map<String, Object>>) hashMap.get("result");
        for (int i = 0; i < newList.size(); i++) {
            Map map = newList.get(i);
            map.put("ifSelect", "false");
        }
        //如果是刷新
        if (mIsRefresh) {
            mIsRefresh = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // The list object from the reply becomes mNewsList itself, so later clear and addAll
            // calls act on that object.
            mNewsList = newList;
            //如果刚好有一页数据，说明可能还有数据
            if (newList.size() == mPagesize) {
                mIsNoData = false;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_COMPLETE);
            } else {
                mIsNoData = true;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_END);
            }
        } else {//如果不是刷新
            //请求完成后业务逻辑
            //第0页的时候重新加载数据
            if (mPagenumber == 0) {
                mNewsList = newList;
            } else {
                //如果上拉加载则增加数据
                mNewsList.addAll(newList);
            }
            //如果刚好有一页数据，说明可能还有数据
            if (newList.size() == mPagesize) {
                mIsNoData = false;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_COMPLETE);
            } else {
                mIsNoData = true;
                courseHomeAdapter.setLoadState(courseHomeAdapter.LOADING_END);
            }
        }
        //通知Binding的Adapter数据内容已经改变
        courseHomeAdapter.setDatas(mNewsList);

        //第一页默认显示第一章内容，加载更多时保留所选章节
        if (mPagenumber == 0 && !mNewsList.isEmpty()) {
            mChapterData = mNewsList.get(0);
            setImageAndIntroduce();
        }
    }

    //请求失败：停止下拉刷新
    private void stopRefresh() {
        mIsRefresh = false;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sends the token, username and the chapter's Id; setCanPlayStatus handles the reply through
     * the shared listener.
     */
    private void checkCanPlayStatus(){
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map m = new HashMap();
        m.put("key", sp.getToken());
        m.put("username", sp.getUsername());
        m.put("id", "" + mChapterData.get("Id"));
        dataRequest.submit(mContext, null, null, "GET", "api/aquserchapter/canplay", HttpConfig.getBaseUrlPrefix(mContext, "api/aquserchapter/canplay"), "", HttpStringFactory.onBuildParam(mContext, m));
    }


    /**
     * Uses the same code dispatch as setChapterList but has no refresh to stop: 1000 goes on to
     * getCanPlayStatusSucc, and every other case closes the dialog and shows the msg or the data
     * error.
     */
    protected void setCanPlayStatus(String response) {
        Map<String, Object> hashMap = JSONUtil.toMap(response);
        if (hashMap.get("code") != null) {
            int code = Integer.valueOf(hashMap.get("code").toString());
            switch (code) {
                case -999:
                    Dialog.closeProgress(mContext);
                    if (hashMap.get("msg") != null) {
                        Toast.shot(mContext, hashMap.get("msg").toString());
                    }
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    if (hashMap.get("msg") != null) {
                        Toast.shot(mContext, hashMap.get("msg").toString());
                    }
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    if (hashMap.get("msg") != null) {
                        Toast.shot(mContext, hashMap.get("msg").toString());
                    }
                    break;
                case 1000:
                    getCanPlayStatusSucc(hashMap);
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    if (hashMap.get("msg") != null) {
                        Toast.shot(mContext, hashMap.get("msg").toString());
                    }
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    /**
     * A result of "0" shows the toast_vip_check message and opens nothing; any other value is
     * stored as "canplay" in the chapter map, and the whole map is sent as JSON to
     * VodPlayerActivity under request code 1100, which onActivityResult listens for.
     */
    private void getCanPlayStatusSucc(Map<String, Object> hashMap) {
            String canPlay = hashMap.get("result")+"";
            if("0".equals(canPlay)){
                Toast.shot(mContext, R.string.toast_vip_check);
            }else{
                mChapterData.put("canplay",canPlay);
                ActivityUtil.toActivityForResult(mContext, VodPlayerActivity.class,
                        1100, JSONUtil.toJson(mChapterData));
            }
    }


    /**
     * Highlights the chapter-list tab label; it is called when the page is set to 0 in
     * initViewPager and by the first tab's click.
     */
    private void setContents() {

        tv_contents.setSelected(true);
        tv_course_introduce.setSelected(false);
    }

    private void setCourseIntroduce() {

        tv_contents.setSelected(false);
        tv_course_introduce.setSelected(true);
    }

    /**
     * Sizes the cursor to half the screen, for example 540 px on a 1080 px screen, so that one
     * cursor width equals one tab and the RELATIVE_TO_SELF animation moves it by whole tabs.
     */
    private void initTabs() {
        cursor = findViewById(R.id.cursor);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        bmpW = dm.widthPixels / 2;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        lp.width = bmpW;
        cursor.setLayoutParams(lp);
    }

    /**
     * Inflates both pages: page 0 holds the refresh layout and the chapter RecyclerView, whose
     * adapter gets a footer view for load state, and page 1 holds tv_desc; the order added to
     * viewList sets the page indices.
     */
    private void initViewPager() {
        LayoutInflater inflater = LayoutInflater.from(this);
        view1 = inflater.inflate(R.layout.layout_contents, null);
        swipeRefreshLayout = (SwipeRefreshLayout) view1.findViewById(R.id.refresh_news);
        mRvNews = (RecyclerView) view1.findViewById(R.id.rv_news);
        // 设置下拉进度的主题颜色
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));

        // 获取线性布局管理器
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        //给RecyclerView设置布局管理器
        mRvNews.setLayoutManager(mLayoutManager);
        // 设置增加或删除条目的动画
        mRvNews.setItemAnimator(new DefaultItemAnimator());
        courseHomeAdapter = new ChapterHomeAdapter(mContext);
        View footView = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        courseHomeAdapter.setmFooterView(footView);
        mRvNews.setAdapter(courseHomeAdapter);

        view2 = inflater.inflate(R.layout.layout_course_introduce, null);
        tv_desc = (TextView)view2.findViewById(R.id.tv_desc);
        viewList = new ArrayList<View>();
        viewList.add(view1);
        viewList.add(view2);

        viewPager.setAdapter(new MyPagerAdapter(viewList));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setCurrentItem(0);
        setContents();
    }

    /**
     * The pages are fixed views: instantiateItem adds and returns the view itself, so
     * isViewFromObject compares by identity and destroyItem removes the same view.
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
            return mListViews.size();// 返回页卡的数量
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);// 添加页卡
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so restoreState has nothing to read back.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * With RELATIVE_TO_SELF, the from and to X values are multiples of the cursor's own width;
         * moving from page 0 to page 1 animates X from 0 to 1, which is one half-screen step in
         * 100 ms, and fill-after keeps the cursor there.
         */
        @Override
        public void onPageSelected(int pos) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, prePosition,
                    Animation.RELATIVE_TO_SELF, pos,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

            animation.setDuration(100);
            animation.setFillAfter(true);
            cursor.startAnimation(animation);
            // Kept so that the next animation starts from where this one ended rather than from
            // the layout position.
            prePosition = pos;

        }
    }

    /**
     * The stored index chooses both which tab label is highlighted and which page is shown: 0
     * shows the chapter list, and any other value shows the introduction.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            if (index == 0) {
                setContents();
            } else {
                setCourseIntroduce();
            }
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Only request code 1100 is handled; a cancelled result or missing data means the player sent
     * back no position, so nothing is posted.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, @Nullable Intent data) {
        switch (requestCode) {
            case 1100://播放器返回
                if (responseCode != RESULT_OK || data == null) {
                    break; //视频未打开就返回，没有进度
                }
                // Each extra defaults to 0 when absent, which updateState turns into 0 percent
                // unless finish is 1.
                int lastVodHour = data.getIntExtra("progress", 0);
                int totalVideoTime = data.getIntExtra("duration", 0);
                int lastVideoStatus = data.getIntExtra("finish", 0);
                Log.d(TAG, "lastVodHour:" + lastVodHour);
                Log.d(TAG, "totalVideoTime:" + totalVideoTime);
                updateState(lastVodHour, totalVideoTime, lastVideoStatus);
                break;

        }
    }

    /**
     * Sends the chapter's Id as userchapterid, its lessonid and taskid, the raw lastvodhour, and a
     * percentage progress; the reply is routed by the shared listener to setUpdateState.
     */
    private void updateState(int lastVodHour, int totalVideoTime, int curStatus) {
        Dialog.showProgress(mContext, R.string.data_submiting);
        //*- userchapterid -*
        //*- lastvodhour -*
        //*- progress 播放进度-*
        //*- taskid -*
        //*- lessonid -*
        Map m = new HashMap();
        m.put("Key", sp.getToken());
        m.put("userchapterid", String.valueOf(mChapterData.get("Id")));
        m.put("lessonid", String.valueOf(mChapterData.get("lessonid")));
        m.put("taskid", String.valueOf(mChapterData.get("taskid")));

        // Integer percent; for example, 45 of 180 gives 4500/180 = 25, and a duration of 0 gives 0
        // instead of dividing by zero.
        int progress = totalVideoTime > 0 ? lastVodHour*100/totalVideoTime : 0;
        // A finish value of 1 reports 100 whatever the position was.
        if(curStatus==1){
            m.put("progress", String.valueOf(100));
        }else{
            m.put("progress", String.valueOf(progress));
        }

        m.put("lastvodhour", String.valueOf(lastVodHour));

        //**********submit request******************
        dataRequest.submit(mContext, null, null, "GET",
                "api/aquserchapter/updatestate", HttpConfig.getBaseUrlPrefix(mContext,
                        "api/aquserchapter/updatestate"), "",
                HttpStringFactory.onBuildParam(mContext, m));
    }

    /**
     * Uses the same code dispatch as setCanPlayStatus; only code 1000 continues to updateStateSucc
     * and reloads the list.
     */
    protected void setUpdateState(String response) {
        Map<String, Object> hashMap = JSONUtil.toMap(response);
        if (hashMap.get("code") != null) {
            int code = Integer.valueOf(hashMap.get("code").toString());
            switch (code) {
                case -999:
                    Dialog.closeProgress(mContext);
                    if (hashMap.get("msg") != null) {
                        Toast.shot(mContext, hashMap.get("msg").toString());
                    }
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    if (hashMap.get("msg") != null) {
                        Toast.shot(mContext, hashMap.get("msg").toString());
                    }
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    if (hashMap.get("msg") != null) {
                        Toast.shot(mContext, hashMap.get("msg").toString());
                    }
                    break;
                case 1000:
                    updateStateSucc(hashMap);
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    if (hashMap.get("msg") != null) {
                        Toast.shot(mContext, hashMap.get("msg").toString());
                    }
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    // 状态更新后重新加载章节列表
    private void updateStateSucc(Map<String, Object> hashMap) {
        // Emptying the list and resetting to page 0 makes the reply replace mNewsList and select
        // the first chapter again.
        mNewsList.clear();
        //通知Binding的Adapter数据内容已经改变
        courseHomeAdapter.setDatas(mNewsList);
        mPagenumber = 0;
        getChapterList();
    }
}
