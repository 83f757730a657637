/*
 * Fetches the company's members from the server, sorts them by the pinyin initial of each name,
 * and lets the user filter, jump by letter, edit, add and delete them. onCreate binds the views,
 * configures the list, registers listeners and then sends the first getall request. Replies arrive
 * through the dataRequest string listener, which routes them by request method to setNewsData or
 * setDelMember. mSourceDateList holds the full sorted result, and filterData derives
 * mFilterDateList from it as the search text changes. A delete remembers the tapped row in
 * mPosition and mPositionMap so the success handler can drop it locally, while a RESULT_OK return
 * from the add or edit screens reloads everything.
 */
package com.android.bdjy.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.adapter.ManageMemberAdapter;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;
import com.android.bdjy.model.CharacterParser;
import com.android.bdjy.model.PinyinComparator;
import com.android.bdjy.view.ClearEditText;
import com.android.bdjy.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.JSONUtil;

public class ManageMemberActivity extends BaseActivity {

    /**
     * Request code for the edit screen; onActivityResult handles it exactly like M_ADD_MEMBER,
     * reloading the list on RESULT_OK.
     */
    private final int M_MODIFY_MEMBER = 2001;
    private static final int M_ADD_MEMBER = 2002;//添加新成员

    private LinearLayout mBtnBack;
    private SideBar sideBar;
    private TextView dialog;
    private ClearEditText mClearEditText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRvNews;
    private RecyclerView.LayoutManager mLayoutManager;
    private ManageMemberAdapter mNewsAdapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;//根据拼音首写字母排序
    private LinearLayout mBtnOk;

    /**
     * Full member list from the last successful getall, each entry a Map given a "sort" letter by
     * filledData; a load replaces it rather than appending to it.
     */
    private List mSourceDateList = new ArrayList();
    /**
     * Subset shown while search text is present; when the text is empty it becomes the very same
     * list object as mSourceDateList.
     */
    private List mFilterDateList = new ArrayList();

    /**
     * Chooses the branch in getNewsDataSucc that also stops the SwipeRefreshLayout spinner; that
     * branch resets it to false.
     */
    private boolean mIsRefresh = false;//是否刷新

    /**
     * Adapter position of the row whose delete was last requested, -1 until one is; paired with
     * mPositionMap, that row's data, so getDelMemberSucc can remove it from both lists and animate
     * the removal.
     */
    private int mPosition = -1;
    private Map mPositionMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_member);
        // Order matters: views must be bound before initData configures them, and the adapter
        // created in initData must exist before setListener attaches its row listeners.
        findViewById();
        initData();
        setListener();
        getNewsData();//第一次进入获取成员数据
    }

    @Override
    protected void findViewById() {
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        dialog = (TextView) findViewById(R.id.dialog);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_news);
        mRvNews = (RecyclerView) findViewById(R.id.rv_news);
        mBtnOk = (LinearLayout) findViewById(R.id.btn_ok);
    }

    @Override
    protected void initData() {
        // Sets the colors used in the refresh animation.
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#999999"));
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvNews.setLayoutManager(mLayoutManager);
        mRvNews.setItemAnimator(new DefaultItemAnimator());
        // specify an adapter
        mNewsAdapter = new ManageMemberAdapter(mContext);
        //init footerview
        View view = LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer, null);
        // Footer row inflated without a parent and handed to the adapter; getNewsDataSucc later
        // sets the adapter's load state to LOADING_END.
        mNewsAdapter.setmFooterView(view);
        mRvNews.setAdapter(mNewsAdapter);
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // Hands the overlay TextView bound as R.id.dialog to the side bar.
        sideBar.setTextView(dialog);
    }

    @Override
    protected void setListener() {
        mBtnBack.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        // Pull-to-refresh is switched off, so the list is reloaded only from onCreate and from
        // onActivityResult.
        swipeRefreshLayout.setEnabled(false);

        // 右侧滑动条触屏监听事件
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is looked up; a result of -1
                // means no matching row, and the list then stays where it is.
                int position = mNewsAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mRvNews.getLayoutManager().scrollToPosition(position);
                }
            }
        });

        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 这里是根据输入框中的数据变化动态去获取想要的员工姓名数据
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mNewsAdapter.setOnBtnEditClickListener(new ManageMemberAdapter.OnBtnEditClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onBtnEditClick(int position, Map map) {
                // The row's map is serialized to JSON and passed to the edit screen; on RESULT_OK,
                // onActivityResult reloads the whole list rather than patching this one row.
                ActivityUtil.toActivityForResult(mContext, ModifyMemberActivity.class, M_MODIFY_MEMBER, JSONUtil.toJson(map));
            }
        });

        mNewsAdapter.setOnBtnTerminalClickListener(new ManageMemberAdapter.OnBtnTerminalClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onBtnTerminalClick(int position, Map map) {
                // Stored before the confirm dialog opens, because the delete reply arrives later
                // through setDelMember and carries no row index.
                mPosition = position;
                mPositionMap = map;
                delMember(map);
            }
        });

        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                // One listener serves both requests, so each case string must match the method
                // path passed to dataRequest.submit exactly; replies for any other method are
                // ignored.
                switch (params.method) {
                    case "api/aqcompanyusers/getall"://获取所有成员
                        setNewsData(data);
                        break;
                    case "api/aqcompanyusers/delete"://删除成员
                        setDelMember(data);
                        break;
                    default:
                        break;
                }
            }
        });

        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
                // Shows the same generic data-error toast whichever request produced the message.
                Toast.shot(mContext, R.string.toast_data_err);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                closeInput();
                this.finish();
                break;
            case R.id.btn_ok:
                // The add screen is started for a result; a RESULT_OK return reloads the list in
                // onActivityResult.
                ActivityUtil.toActivityForResult(mContext, AddMemberActivity.class, M_ADD_MEMBER);
                break;
            default:
                break;
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新RecyclerView
     *
     * @param filterStr
     */
    @SuppressWarnings("unchecked")
    private void filterData(String filterStr) {
        // A fresh list is created first, so the clear in the else branch never empties
        // mSourceDateList, even after an earlier call made the two the same object.
        mFilterDateList = new ArrayList();

        if (TextUtils.isEmpty(filterStr)) {
            // Empty text shows everyone: the filter list becomes the source list itself, so the
            // sort below also reorders mSourceDateList.
            mFilterDateList = mSourceDateList;
        } else {
            mFilterDateList.clear();
            for (int i = 0; i < mSourceDateList.size(); i++) {
                Map map = (Map) mSourceDateList.get(i);
                String name = String.valueOf(map.get("NickName"));
                String phone = String.valueOf(map.get("employeeusername"));
                // A member matches if the text occurs anywhere in NickName or employeeusername, or
                // if the pinyin of either starts with it; e.g. typing "zh" matches a name whose
                // pinyin begins with "zh" although "zh" is not in the name. A missing key turns
                // into the string "null" through String.valueOf.
                if ((name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(filterStr.toString()))
                        ||
                        (phone.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(phone).startsWith(filterStr.toString()))
                        ) {
                    mFilterDateList.add(mSourceDateList.get(i));
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(mFilterDateList, pinyinComparator);
        // The adapter is handed the sorted filtered list in place of what it showed before.
        mNewsAdapter.setDatas(mFilterDateList);
    }

    /**
     * 为数据填充排序字母
     *
     * @param date
     * @return
     */
    @SuppressWarnings("unchecked")
    private List filledData(List date) {
        // Works in place: each map gains a "sort" key, and the same list object is returned.
        for (int i = 0; i < date.size(); i++) {
            Map map = (Map) date.get(i);
            // 汉字转换成拼音
            String selling = characterParser.getSelling(String.valueOf(map.get("UserName")));
            // Only the first pinyin character decides the section, upper-cased; e.g. pinyin "wang"
            // gives "W", while anything that is not a letter A-Z, such as a digit, falls to "#"
            // below. UserName is used here, not the NickName that the filter searches.
            String sortString = selling.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                map.put("sort", sortString.toUpperCase());
            } else {
                map.put("sort", "#");
            }
        }
        return date;

    }

    /**
     * 获取员工数据
     */
    @SuppressWarnings("unchecked")
    private void getNewsData() {
        // The progress dialog opened here is closed by setNewsData when a failure code or a
        // missing code comes back.
        Dialog.showProgress(mContext, R.string.waiting_loading);

        Map<String, String> param = new HashMap<>();
        // Key carries the token, and expressionjson carries the query built below.
        param.put("Key", sp.getToken());

        // Query expression: a single condition, companyusername Equal the value of
        // sp.getUsername(), ordered by Id ascending. The names, values and operators lists line up
        // by index, so index 0 of each forms that one condition, and Logicals is left empty.
        Map map = new HashMap<>();
        List WhereClausePropertyNames = new ArrayList();
        WhereClausePropertyNames.add("companyusername");
        List WhereClausePropertyValues = new ArrayList();
        WhereClausePropertyValues.add(sp.getUsername());
        List FilterOperators = new ArrayList();
        FilterOperators.add("Equal");
        List Logicals = new ArrayList();
        map.put("WhereClausePropertyNames", WhereClausePropertyNames);
        map.put("WhereClausePropertyValues", WhereClausePropertyValues);
        map.put("OrderbyPropertyName", "Id");
        map.put("FilterOperators", FilterOperators);
        map.put("OrderByDirection", "Ascending");
        map.put("Logicals", Logicals);
        map.put("Shape", null);
        map.put("SpatialRelation", "Contains");

        param.put("expressionjson", JSONUtil.toJson(map));

        //提交服务器
        dataRequest.submit(mContext, null, null, "GET",
                "api/aqcompanyusers/getall", HttpConfig.
                        getBaseUrlPrefix(mContext, "api/aqcompanyusers/getall"), "", HttpStringFactory.onBuildParam(mContext, param));
    }

    /**
     * 获取员工数据
     *
     * @param s
     */
    @SuppressWarnings("unchecked")
    protected void setNewsData(String s) {
        // The reply is read as a JSON object with a code, a msg and, on success, a result.
        Map map = JSONUtil.toMap(s);
        if (map.get("code") != null) {
            // Only 1000 counts as success; -999, -1, -2 and any other code are handled alike,
            // closing the progress dialog and toasting msg when it is present. A code that is not
            // an integer string makes Integer.valueOf throw NumberFormatException.
            switch (Integer.valueOf(map.get("code").toString())) {
                case 1000:
                    getNewsDataSucc(map);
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
            // A reply with no code at all is treated as malformed data.
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    /**
     * 获取数据成功
     *
     * @param map
     */
    @SuppressWarnings("unchecked")
    private void getNewsDataSucc(Map<String, Object> map) {
        // result is taken as a list of member maps; both branches then fill, sort and set the load
        // state in the same way, and the refresh branch also stops the spinner.
        List list = (List) map.get("result");

        if (mIsRefresh) {
            mIsRefresh = false;
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            mSourceDateList = filledData(list);
            // 根据a-z进行排序源数据
            Collections.sort(mSourceDateList, pinyinComparator);

            mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);

        } else {
            mSourceDateList = filledData(list);
            // 根据a-z进行排序源数据
            Collections.sort(mSourceDateList, pinyinComparator);

            mNewsAdapter.setLoadState(mNewsAdapter.LOADING_END);
        }
        // The full source list is shown, whatever text is currently in the search box.
        mNewsAdapter.setDatas(mSourceDateList);
    }

    //删除员工
    @SuppressWarnings("unchecked")
    private void delMember(Map map) {
        // Asks for confirmation first; only the positive button dismisses the dialog, shows
        // progress and sends the delete request with the member's Id.
        org.brisarex.android.dialog.Dialog.showMessage(mContext,
                getString(R.string.dlg_del_item),
                getString(R.string.btn_ok),
                getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Dialog.showProgress(mContext, R.string.data_submiting);
                        Map<String, String> param = new HashMap<>();
                        param.put("Key", sp.getToken());
                        // String.valueOf turns a missing Id into the text "null" rather than
                        // throwing.
                        param.put("id", String.valueOf(map.get("Id")));
                        //提交服务器
                        dataRequest.submit(mContext, null, null, "GET",
                                "api/aqcompanyusers/delete", HttpConfig.
                                        getBaseUrlPrefix(mContext, "api/aqcompanyusers/delete"), "", HttpStringFactory.onBuildParam(mContext, param));
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    //删除员工
    protected void setDelMember(String s) {
        // Same code handling as setNewsData: 1000 goes to getDelMemberSucc, every other code
        // closes progress and toasts msg if present, and a missing code toasts a generic error.
        Map map = JSONUtil.toMap(s);
        if (map.get("code") != null) {
            switch (Integer.valueOf(map.get("code").toString())) {
                case 1000:
                    getDelMemberSucc(map);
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
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    /**
     * 删除成功
     *
     * @param map
     */
    private void getDelMemberSucc(Map<String, Object> map) {
        // Removes the remembered map by equality from both lists and animates its removal at the
        // remembered adapter position; while mPosition is still -1, only the toast appears.
        Toast.shot(mContext, R.string.toast_oper_succ);
        if (mPosition != -1) {
            mSourceDateList.remove(mPositionMap);
            mFilterDateList.remove(mPositionMap);
            mNewsAdapter.notifyItemRemoved(mPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Add and edit share one reload path: RESULT_OK from either screen fetches the whole list
        // again, and any other result changes nothing.
        switch (requestCode) {
            case M_ADD_MEMBER:
            case M_MODIFY_MEMBER:
                if (resultCode == RESULT_OK) {
                    getNewsData();
                }
                break;

            default:
                break;
        }
    }


}
