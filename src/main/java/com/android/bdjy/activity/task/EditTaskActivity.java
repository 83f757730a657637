/*
 * Loads one existing task, lets the user edit it, and sends the changes back over HTTP. The task
 * id comes from a JSON string passed in with the starting Intent. The task record, its members and
 * its lessons are loaded in that order: the task reply's success handler starts the member and
 * lesson requests. Replies arrive through one shared listener that routes each reply by the
 * endpoint path it was sent with. Picker screens opened with request codes replace the member
 * list, course list, type and paper when they return. editTask checks the form, turns the state
 * into request parameters and finishes the screen when the server reports success.
 */
package com.android.bdjy.activity.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.adapter.AddTaskAdapter;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;
import com.android.bdjy.view.SelectDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.DateUtil;
import org.brisarex.android.util.JSONUtil;
import org.json.JSONArray;

public class EditTaskActivity extends BaseActivity {
    private LinearLayout mBtnBack;
    private EditText mEtTaskname;
    private TextView mTvTaskexectime;
    private ImageView mIvTaskexectime;
    private ImageView mIvTaskMember;
    private RecyclerView mRvTaskMember;
    private TextView mTvTasktype;
    private ImageView mIvTaskType;
    private ImageView mIvTaskCourse;
    private RecyclerView mRvTaskCourse;
    private EditText mEtTaskContent;
    private TextView mTvTaskpaper;
    private ImageView mIvTaskPaper;
    private Button mBtnOk;
    /**
     * Request codes for the four picker screens. onActivityResult uses them to tell which picker
     * returned, so they must stay distinct from each other.
     */
    public static final int mAddPerson = 0x3e9;
    public static final int mAddCourse = 0x3ea;
    public static final int mAddPaper = 0x3eb;
    public static final int mAddTaskType = 0x3ec;
    /**
     * JSON text of the task being edited, read from the Intent extra "from"; only its "Id" entry
     * is used.
     */
    private String mFrom;
    /**
     * First record of the task query's result list, kept after getGetTaskSucc fills the form from
     * it.
     */
    private Map mMapTaskInfo;
    /**
     * Member and course entries, as maps. They are filled by the server replies or by the pickers
     * and serialized in editTask. Each member needs an "employeeid" entry and each course an "Id"
     * entry.
     */
    private List mPersonList = new ArrayList();
    private List mCourseList = new ArrayList();
    /**
     * Selected task type and paper as maps with "name" and "Id" entries, whether they come from
     * the loaded task or from a picker. editTask reads "Id" from both.
     */
    private Map mTaskTypeMap = new HashMap();
    private Map mPaperMap = new HashMap();
    private AddTaskAdapter mPersonAdapter;
    private AddTaskAdapter mCourseAdapter;
    private SelectDate mSelectDate;
    /**
     * Chosen start and end dates as text; the empty string means not chosen yet, and editTask
     * rejects the form while either is empty.
     */
    private String sBeginDate = "";
    private String sEndDate = "";
    /**
     * Id of the edited task. It is sent as "taskid" on edit and lesson requests and used as the
     * filter value on the task and member queries.
     */
    private String mTaskId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);

        // Order matters here. initData must run before setListener because the listeners are
        // attached to the adapters it creates. Both must run before getTask, which needs mTaskId
        // and a reply listener already in place.
        findViewById();
        initData();
        setListener();
        getTask();
    }

    @Override
    protected void findViewById() {
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mEtTaskname = (EditText) findViewById(R.id.et_taskname);
        mTvTaskexectime = (TextView) findViewById(R.id.tv_taskexectime);
        mIvTaskexectime = (ImageView) findViewById(R.id.iv_taskexectime);
        mIvTaskMember = (ImageView) findViewById(R.id.iv_task_member);
        mRvTaskMember = (RecyclerView) findViewById(R.id.rv_task_member);
        mTvTasktype = (TextView) findViewById(R.id.tv_tasktype);
        mIvTaskType = (ImageView) findViewById(R.id.iv_task_type);
        mIvTaskCourse = (ImageView) findViewById(R.id.iv_task_course);
        mRvTaskCourse = (RecyclerView) findViewById(R.id.rv_task_course);
        mEtTaskContent = (EditText) findViewById(R.id.et_task_content);
        mTvTaskpaper = (TextView) findViewById(R.id.tv_taskpaper);
        mIvTaskPaper = (ImageView) findViewById(R.id.iv_task_paper);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void initData() {
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The setOrientation call overrides the VERTICAL passed to the constructor, so the member
        // list scrolls horizontally; the course list below is set up the same way.
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvTaskMember.setLayoutManager(llm);
        mPersonAdapter = new AddTaskAdapter(mContext);
        mRvTaskMember.setAdapter(mPersonAdapter);

        LinearLayoutManager llm1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        llm1.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvTaskCourse.setLayoutManager(llm1);
        mCourseAdapter = new AddTaskAdapter(mContext);
        mRvTaskCourse.setAdapter(mCourseAdapter);

        // getStringExtra returns null when the caller set no "from" extra, and that null is then
        // handed to JSONUtil.toMap.
        mFrom = getIntent().getStringExtra("from");
        // String.valueOf on a missing "Id" entry gives the four-letter text null, which would then
        // be sent as the task id.
        mTaskId = String.valueOf(JSONUtil.toMap(mFrom).get("Id"));
    }

    @Override
    protected void setListener() {
        mBtnBack.setOnClickListener(this);
        mIvTaskMember.setOnClickListener(this);
        mIvTaskexectime.setOnClickListener(this);
        mIvTaskType.setOnClickListener(this);
        mIvTaskCourse.setOnClickListener(this);
        mIvTaskPaper.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);

        mPersonAdapter.setOnItemClickListener(new AddTaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final Map data) {
                // Tapping a member chip asks for confirmation; only the OK button removes it, and
                // Cancel just closes the dialog.
                Dialog.showMessage(mContext, getString(R.string.dlg_del_item), getString(R.string.btn_ok), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // List.remove(Object) removes the first entry equal to the tapped map,
                        // while the adapter is told about the tapped position.
                        mPersonList.remove(data);
                        mPersonAdapter.notifyItemRemoved(position);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });

        mCourseAdapter.setOnItemClickListener(new AddTaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final Map data) {
                Dialog.showMessage(mContext, getString(R.string.dlg_del_item), getString(R.string.btn_ok), getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Same confirm-then-remove flow as for members, applied to the course list
                        // and its adapter.
                        mCourseList.remove(data);
                        mCourseAdapter.notifyItemRemoved(position);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // All four requests share dataRequest, so replies are routed by httpParams.method. Each
        // case string must match, character for character, the method path passed to submit; a
        // reply with no match is ignored.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams httpParams) throws Exception {
                switch (httpParams.method) {
                    case "api/aqcompanytask/edittask":
                        setEditTaskData(data);
                        break;
                    case "api/aqcompanytask/getall":
                        setGetTask(data);
                        break;
                    case "api/aqusertask/getall":
                        setGetTaskMember(data);
                        break;
                    case "api/aquserlesson/gettasklesson":
                        setGetTaskLesson(data);
                        break;
                }
            }
        });

        // Replies the HTTP helper does not deliver as strings, for any of the four requests, end
        // here with one generic data-error toast.
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams httpParams) throws Exception {
                Toast.shot(mContext, R.string.toast_data_err);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                closeInput();
                finish();
                break;
            case R.id.iv_taskexectime:
                // The picker opens on sBeginDate; the current date in yyyy-MM-dd form is used only
                // when sBeginDate is null. The final argument 1 starts the two-step start/end
                // selection in getDate.
                getDate(mTvTaskexectime, null == sBeginDate ? DateUtil.getCurDateStr("yyyy-MM-dd") : sBeginDate, 2, 1);
                break;
            case R.id.iv_task_member:
                // Each picker gets the current selection serialized as JSON. Its result replaces
                // that selection in onActivityResult under the same request code.
                ActivityUtil.toActivityForResult(mContext, AddPersonActivity.class, mAddPerson, JSONUtil.toJson(mPersonList));
                break;
            case R.id.iv_task_course:
                ActivityUtil.toActivityForResult(mContext, AddCourseActivity.class, mAddCourse, JSONUtil.toJson(mCourseList));
                break;
            case R.id.iv_task_paper:
                // The paper and task type pickers receive the single selected map rather than a
                // list.
                ActivityUtil.toActivityForResult(mContext, AddPaperActivity.class, mAddPaper, JSONUtil.toJson(mPaperMap));
                break;
            case R.id.iv_task_type:
                ActivityUtil.toActivityForResult(mContext, AddTaskTypeActivity.class, mAddTaskType, JSONUtil.toJson(mTaskTypeMap));
                break;
            case R.id.btn_ok:
                editTask();
                break;
        }
    }

    // type 1 picks the start date and then opens the picker again for the end date
    private void getDate(final TextView tvDate, String date, int dateType, final int type) {
        // A new picker is created on each call, and mSelectDate is reassigned. The submit listener
        // below therefore dismisses whichever picker was opened last.
        mSelectDate = new SelectDate(this, date, dateType);
        mSelectDate.showAtLocation(findViewById(R.id.root),
                Gravity.BOTTOM, 0, 0);
        mSelectDate.setOnSubmitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    sBeginDate = mSelectDate.getDayText();
                    mSelectDate.dismiss();
                    // The end date is seeded with the chosen start date, so the second picker
                    // opens on the start date. The null check on the next line does not fire here
                    // because sEndDate was just given a value.
                    sEndDate = sBeginDate;
                    // The second step always writes to mTvTaskexectime, whatever tvDate the first
                    // call received.
                    getDate(mTvTaskexectime, null == sEndDate ? DateUtil.getCurDateStr("yyyy-MM-dd") : sEndDate, 2, 2);
                } else {
                    sEndDate = mSelectDate.getDayText();
                    // With start A and end B the field shows "A至B", the same format getGetTaskSucc
                    // uses for the loaded dates. The end date is not checked against the start
                    // date.
                    tvDate.setText(sBeginDate + "至" + sEndDate);
                    mSelectDate.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Stays empty when the picker returned no Intent, for example when it was closed without a
        // result.
        String sData = "";
        if (null != data) {
            sData = data.getStringExtra("data");
        }
        switch (requestCode) {
            case mAddPerson:
                if (resultCode == RESULT_OK) {
                    // The picker's result replaces the whole list rather than adding to it. The
                    // new list is then handed to the adapter.
                    mPersonList = JSONUtil.toList(sData);
                    mPersonAdapter.setDatas(mPersonList);
                } else {
                    // Results other than RESULT_OK leave the current selection unchanged and go to
                    // the base class.
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case mAddCourse:
                if (resultCode == RESULT_OK) {
                    mCourseList = JSONUtil.toList(sData);
                    mCourseAdapter.setDatas(mCourseList);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case mAddPaper:
                if (resultCode == RESULT_OK) {
                    mPaperMap = JSONUtil.toMap(sData);
                    // The label shows the map's "name" entry; String.valueOf turns a missing name
                    // into the text null.
                    mTvTaskpaper.setText(String.valueOf(mPaperMap.get("name")));
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case mAddTaskType:
                if (resultCode == RESULT_OK) {
                    mTaskTypeMap = JSONUtil.toMap(sData);
                    mTvTasktype.setText(String.valueOf(mTaskTypeMap.get("name")));
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    private void editTask() {
        String sTaskname = mEtTaskname.getText().toString().trim();
        // Checks run in the form's order, and the first failure shows its own toast and stops the
        // submit. The paper is the only optional choice.
        if ("".equals(sTaskname)) {
            Toast.shot(mContext, "任务名称未填写");
            return;
        }
        if ("".equals(sBeginDate) || "".equals(sEndDate)) {
            Toast.shot(mContext, "执行时间未填写");
            return;
        }
        if (0 == mPersonList.size()) {
            Toast.shot(mContext, "请选择参与人");
            return;
        }
        // The type check reads the label text, not mTaskTypeMap. A type loaded from the server or
        // picked in AddTaskTypeActivity sets both.
        String sTasktype = mTvTasktype.getText().toString().trim();
        if ("".equals(sTasktype)) {
            Toast.shot(mContext, "请选择任务类型");
            return;
        }
        if (0 == mCourseList.size()) {
            Toast.shot(mContext, "请选择培训课程");
            return;
        }
        String sContent = mEtTaskContent.getText().toString().trim();
        if ("".equals(sContent)) {
            Toast.shot(mContext, "任务内容未填写");
            return;
        }
        String sTaskpaper = mTvTaskpaper.getText().toString().trim();
        // The progress dialog opened here is closed by setEditTaskData on every non-success reply.
        Dialog.showProgress(mContext, R.string.data_submiting);
        Map<String, String> params = new HashMap<>();
        // Every request carries the stored token under "Key"; sp and dataRequest come from
        // BaseActivity.
        params.put("Key", sp.getToken());
        params.put("taskid", mTaskId);//任务编码
        params.put("companyusername", sp.getUsername());
        params.put("taskname", sTaskname);//任务名称
        // String.valueOf turns a missing "Id" into the text null, so the type map must hold an
        // "Id" entry.
        params.put("typeid", String.valueOf(mTaskTypeMap.get("Id")));//任务类型
        params.put("typename", sTasktype);
        // With no paper chosen, the request sends paperid -1 and a single space as the paper name
        // in place of real values.
        if ("".equals(sTaskpaper)) {
            params.put("paperid", "-1");
            params.put("papername", " ");
        } else {
            params.put("paperid", String.valueOf(mPaperMap.get("Id")));
            params.put("papername", String.valueOf(mPaperMap.get("name")));
        }
        params.put("starttime", sBeginDate);
        params.put("endtime", sEndDate);
        // Members become a JSON array of employeeid strings; two members with employeeid 7 and 9
        // give ["7","9"]. Courses below are sent the same way from their "Id" entries.
        JSONArray jaPersonId = new JSONArray();
        for (int i = 0; i < mPersonList.size(); i++) {
            jaPersonId.put(String.valueOf(((Map) mPersonList.get(i)).get("employeeid")));
        }
        params.put("userids", jaPersonId.toString());
        JSONArray jaCourseId = new JSONArray();
        for (int i = 0; i < mCourseList.size(); i++) {
            jaCourseId.put(String.valueOf(((Map) mCourseList.get(i)).get("Id")));
        }
        params.put("lessonids", jaCourseId.toString());
        params.put("content", sContent);//任务内容
        // The edit is sent as GET, and the parameters are encoded by
        // HttpStringFactory.onBuildParam. The reply comes back through the dispatcher to
        // setEditTaskData.
        dataRequest.submit(mContext, null, null, "GET", "api/aqcompanytask/edittask",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqcompanytask/edittask"), "", HttpStringFactory.onBuildParam(mContext, params));
    }

    protected void setEditTaskData(String result) {
        Map<String, Object> map = JSONUtil.toMap(result);
        // A reply without a "code" entry is treated as malformed: the progress dialog is closed
        // and a generic error is shown.
        if (null != map.get("code")) {
            // The code is read through its text form. A non-integer value makes Integer.valueOf
            // throw NumberFormatException, which leaves onGetString, since that method declares
            // throws Exception.
            int code = Integer.valueOf(map.get("code") + "");
            switch (code) {
                case 1000:
                    getEditTaskSucc(map);
                    break;
                // Every non-1000 code is handled the same way, like the default branch: close the
                // progress dialog and show the server's msg if one is present.
                case -999:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    private void getEditTaskSucc(Map<String, Object> map) {
        Toast.shot(mContext, R.string.toast_oper_succ);
        // Closing the screen returns to the caller with no result data.
        finish();
    }

    private void getTask() {
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> params = new HashMap<>();
        params.put("Key", sp.getToken());
        // The query filter matches records whose "Id" equals mTaskId and sorts them by Id
        // ascending. The other properties are sent empty or with fixed values.
        Map<String, Object> expressionjson = new HashMap<>();
        List<String> WhereClausePropertyNames = new ArrayList<>();
        WhereClausePropertyNames.add("Id");
        List<String> WhereClausePropertyValues = new ArrayList<>();
        WhereClausePropertyValues.add(mTaskId);
        List<String> FilterOperators = new ArrayList<>();
        FilterOperators.add("Equal");
        ArrayList<String> Logicals = new ArrayList<>();
        expressionjson.put("WhereClausePropertyNames", WhereClausePropertyNames);
        expressionjson.put("WhereClausePropertyValues", WhereClausePropertyValues);
        expressionjson.put("OrderbyPropertyName", "Id");
        expressionjson.put("FilterOperators", FilterOperators);
        expressionjson.put("OrderByDirection", "Ascending");
        expressionjson.put("Logicals", Logicals);
        expressionjson.put("Shape", null);
        expressionjson.put("SpatialRelation", "Contains");
        // The filter is sent as one JSON string parameter, expressionjson, rather than as separate
        // fields.
        params.put("expressionjson", JSONUtil.toJson(expressionjson));
        dataRequest.submit(mContext, null, null, "GET", "api/aqcompanytask/getall",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqcompanytask/getall"), "", HttpStringFactory.onBuildParam(mContext, params));
    }

    /**
     * Same code handling as setEditTaskData; only code 1000 moves on to filling the form.
     */
    protected void setGetTask(String result) {
        Map<String, Object> map = JSONUtil.toMap(result);
        if (null != map.get("code")) {
            int code = Integer.valueOf(map.get("code") + "");
            switch (code) {
                case 1000:
                    getGetTaskSucc(map);
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    private void getGetTaskSucc(Map<String, Object> map) {
        // Only the first result is used. An empty result list makes get(0) throw
        // IndexOutOfBoundsException.
        mMapTaskInfo = ((List<Map>) map.get("result")).get(0);
        if (null != mMapTaskInfo.get("name"))
            mEtTaskname.setText(String.valueOf(mMapTaskInfo.get("name")));
        if (null != mMapTaskInfo.get("starttime") && null != mMapTaskInfo.get("endtime")) {
            // Only the first ten characters of each time are kept, the yyyy-MM-dd part of a longer
            // timestamp. A value shorter than ten characters makes substring throw.
            sBeginDate = String.valueOf(mMapTaskInfo.get("starttime")).substring(0, 10);
            sEndDate = String.valueOf(mMapTaskInfo.get("endtime")).substring(0, 10);
            mTvTaskexectime.setText(sBeginDate + "至" + sEndDate);
        }
        if (null != mMapTaskInfo.get("typename")) {
            // The loaded type and paper are stored under the same "name" and "Id" keys a picker
            // result uses. This lets editTask and the pickers treat both sources alike.
            mTaskTypeMap.put("name", String.valueOf(mMapTaskInfo.get("typename")));
            mTaskTypeMap.put("Id", String.valueOf(mMapTaskInfo.get("typeid")));
            mTvTasktype.setText(String.valueOf(mMapTaskInfo.get("typename")));
        }
        if (null != mMapTaskInfo.get("content"))
            mEtTaskContent.setText(String.valueOf(mMapTaskInfo.get("content")));
        // A task with no papername leaves mPaperMap empty and the label blank, so an unchanged
        // form is submitted with paperid -1.
        if (null != mMapTaskInfo.get("papername")) {
            mPaperMap.put("name", String.valueOf(mMapTaskInfo.get("papername")));
            mPaperMap.put("Id", String.valueOf(mMapTaskInfo.get("paperid")));
            mTvTaskpaper.setText(String.valueOf(mMapTaskInfo.get("papername")));
        }
        // Members and lessons are requested only after the task itself has loaded. Both requests
        // go out at once and may reply in either order.
        getTaskMember();
        getTaskLesson();
    }

    /**
     * Queries the member records whose "taskid" equals mTaskId, using the same filter layout as
     * getTask.
     */
    private void getTaskMember() {
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> params = new HashMap<>();
        params.put("Key", sp.getToken());
        Map<String, Object> expressionjson = new HashMap<>();
        List<String> WhereClausePropertyNames = new ArrayList<>();
        WhereClausePropertyNames.add("taskid");
        List<String> WhereClausePropertyValues = new ArrayList<>();
        WhereClausePropertyValues.add(mTaskId);
        List<String> FilterOperators = new ArrayList<>();
        FilterOperators.add("Equal");
        ArrayList<String> Logicals = new ArrayList<>();
        expressionjson.put("WhereClausePropertyNames", WhereClausePropertyNames);
        expressionjson.put("WhereClausePropertyValues", WhereClausePropertyValues);
        expressionjson.put("OrderbyPropertyName", "Id");
        expressionjson.put("FilterOperators", FilterOperators);
        expressionjson.put("OrderByDirection", "Ascending");
        expressionjson.put("Logicals", Logicals);
        expressionjson.put("Shape", null);
        expressionjson.put("SpatialRelation", "Contains");
        params.put("expressionjson", JSONUtil.toJson(expressionjson));
        dataRequest.submit(mContext, null, null, "GET", "api/aqusertask/getall",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqusertask/getall"), "", HttpStringFactory.onBuildParam(mContext, params));
    }

    /**
     * Same code handling as the other reply handlers; only code 1000 replaces the member list.
     */
    protected void setGetTaskMember(String result) {
        Map<String, Object> map = JSONUtil.toMap(result);
        if (null != map.get("code")) {
            int code = Integer.valueOf(map.get("code") + "");
            switch (code) {
                case 1000:
                    getGetTaskMemberSucc(map);
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    private void getGetTaskMemberSucc(Map<String, Object> map) {
        // The server's result list replaces mPersonList, so its entries are what editTask later
        // reads "employeeid" from.
        mPersonList = (List) map.get("result");
        for (int i = 0; i < mPersonList.size(); i++) {
            Map map1 = (Map) mPersonList.get(i);
            // Each map is changed in place so it carries the username under "UserName" as well.
            // That copy goes to the adapter and, later, to AddPersonActivity as JSON.
            map1.put("UserName", map1.get("username"));
        }
        mPersonAdapter.setDatas(mPersonList);
    }

    /**
     * Lessons are fetched by taskid directly, with no filter expression.
     */
    private void getTaskLesson() {
        Dialog.showProgress(mContext, R.string.waiting_loading);
        Map<String, String> params = new HashMap<>();
        params.put("Key", sp.getToken());
        params.put("taskid", mTaskId);
        dataRequest.submit(mContext, null, null, "GET", "api/aquserlesson/gettasklesson",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aquserlesson/gettasklesson"), "", HttpStringFactory.onBuildParam(mContext, params));
    }

    /**
     * Same code handling as the other reply handlers; only code 1000 replaces the course list.
     */
    protected void setGetTaskLesson(String result) {
        Map<String, Object> map = JSONUtil.toMap(result);
        if (null != map.get("code")) {
            int code = Integer.valueOf(map.get("code") + "");
            switch (code) {
                case 1000:
                    getGetTaskLessonSucc(map);
                    break;
                case -999:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
                case -2:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
                case -1:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
                default:
                    Dialog.closeProgress(mContext);
                    if (null != map.get("msg"))
                        Toast.shot(mContext, map.get("msg") + "");
                    break;
            }
        } else {
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
        }
    }

    private void getGetTaskLessonSucc(Map<String, Object> map) {
        // The server's lesson list replaces mCourseList whole. editTask later reads each entry's
        // "Id" to build lessonids.
        mCourseList = (List) map.get("result");
        mCourseAdapter.setDatas(mCourseList);
    }
}
