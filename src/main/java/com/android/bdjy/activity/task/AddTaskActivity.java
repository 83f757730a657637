/*
 * Provides a form for creating a task: it gathers a name, a begin and end date, participants, a
 * task type, courses, content text and an optional paper, then sends one createtask request.
 * Participants, courses, type and paper are each picked in a separate activity started for a
 * result. The result replaces the matching list or map and refreshes its adapter or label. The two
 * dates come from two chained SelectDate popups. On submit, addTask checks the required fields in
 * a fixed order and builds the parameters; the response comes back through dataRequest to
 * setAddTaskData, which on success returns RESULT_OK to the caller and closes the screen.
 */
package com.android.bdjy.activity.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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

/**
 * Description:添加任务
 */
public class AddTaskActivity extends BaseActivity {

    // 返回按钮
    private LinearLayout mBtnBack;
    private EditText mEtTaskname;
    // 执行时间
    private TextView mTvTaskexectime;
    private ImageView mIvTaskexectime;
    // 参与人
    private ImageView mIvTaskMember;
    private RecyclerView mRvTaskMember;
    // 任务类型
    private TextView mTvTasktype;
    private ImageView mIvTaskType;
    // 关联课程
    private ImageView mIvTaskCourse;
    private RecyclerView mRvTaskCourse;
    // 任务内容
    private EditText mEtTaskContent;
    // 关联试卷
    private TextView mTvTaskpaper;
    private ImageView mIvTaskPaper;
    // 确定
    private Button mBtnOk;

    /**
     * Shows the chosen participants; items are removed after a confirm dialog, and the whole list
     * is replaced when a participant pick returns.
     */
    private AddTaskAdapter mPersonAdapter;
    /**
     * Raw list of maps from the participant picker's JSON; addTask reads each entry's "employeeid"
     * key and refuses to submit while the list is empty.
     */
    private List mPersonList = new ArrayList();

    private AddTaskAdapter mCourseAdapter;
    /**
     * Raw list of maps from the course picker; addTask reads each entry's "Id" key, and at least
     * one course is required.
     */
    private List mCourseList = new ArrayList();

    /**
     * Holds the task type chosen in AddTaskTypeActivity; its "Id" becomes typeid and its "name"
     * fills mTvTasktype.
     */
    private Map mTaskTypeMap = new HashMap();

    /**
     * Holds the chosen paper; stays empty when no paper is picked, in which case addTask sends the
     * placeholder paper values.
     */
    private Map mPaperMap = new HashMap();

    /**
     * Current date popup; getDate reassigns it, and the submit listener reads the field at click
     * time, so each click acts on the popup that is showing.
     */
    private SelectDate mSelectDate;
    private DatePicker datePicker;
    /**
     * Holds the begin date from SelectDate.getDayText; initData sets it to today, so the first
     * picker opens on today's date.
     */
    private String sBeginDate = "";
    /**
     * Starts empty, and addTask blocks submission while it is empty; it gets a value once the
     * first date picker is submitted.
     */
    private String sEndDate = "";

    /**
     * Request codes for the four pickers; onActivityResult switches on them, so each must be
     * distinct.
     */
    public static final int mAddPerson = 0x3E9;
    public static final int mAddCourse = 0x3EA;
    public static final int mAddPaper = 0x3EB;
    public static final int mAddTaskType = 0x3EC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);
        // Views must be bound before initData creates the adapters on them, and the adapters must
        // exist before setListener attaches item listeners, so this order is required.
        findViewById();
        initData();
        setListener();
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
        // 参与人员数据
        LinearLayoutManager mPersonLayoutManager = new LinearLayoutManager(AddTaskActivity.this, OrientationHelper.VERTICAL, false);
        // This call overrides the vertical orientation passed to the constructor, so the
        // participant row scrolls horizontally.
        mPersonLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvTaskMember.setLayoutManager(mPersonLayoutManager);
        mPersonAdapter = new AddTaskAdapter(mContext);
        mRvTaskMember.setAdapter(mPersonAdapter);

        // 关联课程数据
        LinearLayoutManager mCourseLayoutManager = new LinearLayoutManager(AddTaskActivity.this, OrientationHelper.VERTICAL, false);
        // Same override as for participants: the course row ends up horizontal.
        mCourseLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvTaskCourse.setLayoutManager(mCourseLayoutManager);
        mCourseAdapter = new AddTaskAdapter(mContext);
        mRvTaskCourse.setAdapter(mCourseAdapter);

        sBeginDate = DateUtil.getCurrentDate();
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
            public void onItemClick(int position, final Map data) {
                Dialog.showMessage(mContext, getString(R.string.dlg_del_item), getString(R.string.btn_ok),
                        getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Removes by object equality from mPersonList, the list handed to
                                // the adapter by the last setDatas call.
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
            public void onItemClick(int position, final Map data) {
                Dialog.showMessage(mContext, getString(R.string.dlg_del_item), getString(R.string.btn_ok),
                        getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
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

        // Responses are routed by httpParams.method, which addTask sets to the createtask path, so
        // that path string must match in both places.
        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams httpParams) throws Exception {
                switch (httpParams.method) {
                    case "api/aqcompanytask/createtask":
                        setAddTaskData(data);
                        break;
                }
            }
        });

        // Any non-standard reply to a request only shows the generic data-error toast.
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
                // Hides the keyboard before the activity closes.
                closeInput();
                finish();
                break;

            case R.id.iv_task_member:
                // 参与人员
                ActivityUtil.toActivityForResult(mContext, AddPersonActivity.class, mAddPerson, JSONUtil.toJson(mPersonList));
                break;

            case R.id.iv_taskexectime:
                // 执行时间
                getDate(mTvTaskexectime, sBeginDate == null
                        ? DateUtil.getCurDateStr("yyyy-MM-dd") : sBeginDate, 2, 1);
                break;

            case R.id.iv_task_type:
                // 任务类型
                ActivityUtil.toActivityForResult(mContext, AddTaskTypeActivity.class, mAddTaskType, JSONUtil.toJson(mTaskTypeMap));
                break;

            case R.id.iv_task_course:
                // 关联课程
                ActivityUtil.toActivityForResult(mContext, AddCourseActivity.class, mAddCourse, JSONUtil.toJson(mCourseList));
                break;

            case R.id.iv_task_paper:
                // 关联试卷
                ActivityUtil.toActivityForResult(mContext, AddPaperActivity.class, mAddPaper, JSONUtil.toJson(mPaperMap));
                break;

            case R.id.btn_ok:
                // 确定提交
                addTask();
                break;
        }
    }


    // type 1 picks the begin date and then opens the end date picker; type 2 picks the end date
    private void getDate(final TextView tvDate, String date, int selectType, final int type) {
        // Builds a new popup each call and anchors it to the bottom of the R.id.root view.
        mSelectDate = new SelectDate(this, date, selectType);
        mSelectDate.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
        mSelectDate.setOnSubmitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {
                    // Stores the begin date, then seeds the end date with the same value so the
                    // second picker opens on it. Example: picking 2 May sets both dates to that
                    // day before the end picker appears.
                    sBeginDate = mSelectDate.getDayText();
                    mSelectDate.dismiss();
                    sEndDate = sBeginDate;
                    // Opens the end-date picker as type 2; it writes into mTvTaskexectime, not the
                    // tvDate passed to this call.
                    getDate(mTvTaskexectime, sEndDate == null
                            ? DateUtil.getCurDateStr("yyyy-MM-dd") : sEndDate, 2, 2);
                } else {
                    sEndDate = mSelectDate.getDayText();
                    // Shows the range as begin, the character 至, then end, in one TextView.
                    tvDate.setText(sBeginDate + "至" + sEndDate);
                    mSelectDate.dismiss();

                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Stays empty when the picker returns no intent, so a parse on the RESULT_OK path works on
        // an empty string.
        String spData = "";
        if (data != null) {
            // Each picker returns its selection as a JSON string in the "data" extra: a list for
            // people and courses, an object for paper and type.
            spData = data.getStringExtra("data");
        }
        switch (requestCode) {
            case mAddPerson:
                if (resultCode == Activity.RESULT_OK) {
                    // Replaces the list with a new one rather than merging, so the picker's reply
                    // is the full selection.
                    mPersonList = JSONUtil.toList(spData);
                    mPersonAdapter.setDatas(mPersonList);
                } else {
                    // A cancelled or failed pick keeps the previous selection and defers to the
                    // base class.
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;

            case mAddCourse:
                if (resultCode == Activity.RESULT_OK) {
                    mCourseList = JSONUtil.toList(spData);
                    mCourseAdapter.setDatas(mCourseList);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;

            case mAddPaper:
                if (resultCode == Activity.RESULT_OK) {
                    mPaperMap = JSONUtil.toMap(spData);
                    // String.valueOf turns a missing "name" into the text "null" instead of
                    // throwing.
                    mTvTaskpaper.setText(String.valueOf(mPaperMap.get("name")));
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;

            case mAddTaskType:
                if (resultCode == Activity.RESULT_OK) {
                    mTaskTypeMap = JSONUtil.toMap(spData);
                    // The label text set here is what addTask later validates and sends as
                    // typename.
                    mTvTasktype.setText(String.valueOf(mTaskTypeMap.get("name")));
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    private void addTask() {
        // 任务名称
        String sTaskName = mEtTaskname.getText().toString().trim();
        if ("".equals(sTaskName)) {
            Toast.shot(mContext, "任务名称未填写");
            return;
        }

        // 执行时间
        if ("".equals(sBeginDate) || "".equals(sEndDate)) {
            Toast.shot(mContext, "执行时间未填写");
            return;
        }

        // 人员ID
        if (mPersonList.size() == 0) {
            Toast.shot(mContext, "请选择参与人");
            return;
        }

        // 任务类型(名称)
        String sTaskType = mTvTasktype.getText().toString().trim();
        if ("".equals(sTaskType)) {
            Toast.shot(mContext, "请选择任务类型");
            return;
        }

        // 课程ID
        if (mCourseList.size() == 0) {
            Toast.shot(mContext, "请选择培训课程");
            return;
        }

        // 任务内容
        String sTaskContent = mEtTaskContent.getText().toString().trim();
        if ("".equals(sTaskContent)) {
            Toast.shot(mContext, "任务内容未填写");
            return;
        }

        // 试卷名称
        String sPaperName = mTvTaskpaper.getText().toString().trim();

        // 执行任务
        Dialog.showProgress(mContext, R.string.data_submiting);
        // 请求所需数据
        Map<String, String> params = new HashMap<>();
        // Token and username come from the base class's stored session in sp.
        params.put("Key", sp.getToken());
        params.put("companyusername", sp.getUsername());
        params.put("taskname", sTaskName);
        // String.valueOf(null) gives "null", so a type map without "Id" sends that text.
        params.put("typeid", String.valueOf(mTaskTypeMap.get("Id")));
        params.put("typename", sTaskType);
        // With no paper picked, paperid is "-1" and papername is a single space; otherwise both
        // come from mPaperMap's "Id" and "name".
        if ("".equals(sPaperName)) {
            params.put("paperid", "-1");
            params.put("papername", " ");
        } else {
            params.put("paperid", String.valueOf(mPaperMap.get("Id")));
            params.put("papername", String.valueOf(mPaperMap.get("name")));
        }
        params.put("starttime", sBeginDate);
        params.put("endtime", sEndDate);
        // Sent as a JSON array of strings. Example: employee ids 12 and 34 give ["12","34"] in
        // userids.
        JSONArray arrayPerson = new JSONArray();
        for (int i = 0; i < mPersonList.size(); i++) {
            Map map = (Map) mPersonList.get(i);
            arrayPerson.put(String.valueOf(map.get("employeeid")));
        }
        params.put("userids", arrayPerson.toString());

        // Course ids are built the same way from each map's "Id", for example ["5"] for one
        // course.
        JSONArray arrayCourse = new JSONArray();
        for (int i = 0; i < mCourseList.size(); i++) {
            Map map = (Map) mCourseList.get(i);
            arrayCourse.put(String.valueOf(map.get("Id")));
        }
        params.put("lessonids", arrayCourse.toString());
        params.put("content", sTaskContent);

        // Sent as a GET, with the API path as the method name; the reply reaches onGetString,
        // which routes it by that name.
        dataRequest.submit(mContext, null, null, "GET", "api/aqcompanytask/createtask",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqcompanytask/createtask"), "",
                HttpStringFactory.onBuildParam(mContext, params));
    }

    protected void setAddTaskData(String content) {
        // Expects a JSON object with an integer "code" and an optional "msg"; when code is absent,
        // the generic data-error toast is shown.
        Map map = JSONUtil.toMap(content);
        // 判断是否有数据
        if (map.get("code") != null) {
            // 判断状态
            switch (Integer.valueOf(map.get("code").toString())) {
                case -999:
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

                case -1:
                    Dialog.closeProgress(mContext);
                    if (map.get("msg") != null) {
                        Toast.shot(mContext, map.get("msg").toString());
                    }
                    break;

                case 1000:
                    getAddTaskSucc(map);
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

    // 执行任务成功
    private void getAddTaskSucc(Map<String, Object> map) {
        // Reports success, sets RESULT_OK so the calling screen can refresh, then closes; this
        // branch does not call closeProgress itself.
        Toast.shot(mContext, R.string.toast_oper_succ);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
