/*
 * Lets the user add a member by entering a name, age, mobile number and gender, then sends them as
 * a GET request for api/aqcompanyusers/createmyuser through the inherited dataRequest handler. The
 * gender radio group keeps mGender set to a localized label string. Tapping the profile image
 * opens a SelectUserlogo popup anchored at the bottom of the root view. The response is routed by
 * method name to setAddMember, which finishes with RESULT_OK on code 1000 or otherwise closes the
 * progress dialog and shows the server message. onDestroy also closes the progress dialog.
 */
package com.android.bdjy.activity.mine;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;
import com.android.bdjy.util.SelectUserlogo;

import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.ValidateUtil;
import org.brisarex.android.view.RoundImageView;

public class AddMemberActivity extends BaseActivity {
	/** 日志标签. */
	private static final String TAG = LogUtil.makeLogTag(AddMemberActivity.class);

	// label
	private LinearLayout mLlytWindow;
	private RelativeLayout mWindowTop;
	private LinearLayout mBtnBack;
	private TextView mTvMytitle;
	// content
	private RoundImageView mIvProfile;
	private EditText mEtName;
	private EditText mEtAge;
	private EditText mEtMobile;
	private RadioGroup mRgUsergender;
	private RadioButton mRbMale;
	private RadioButton mRbFemale;
	// button
	private Button mBtnOk;

	// Data
	private String mGender;
	/**
	 * A new popup is created on each tap of the profile image, and this field keeps only the
	 * latest one.
	 */
	private SelectUserlogo selectUserlogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member);

		findViewById();
		initData();
		setListener();
	}

	@Override
	protected void findViewById() {
		mLlytWindow = (LinearLayout) findViewById(R.id.llyt_window);
		mWindowTop = (RelativeLayout) findViewById(R.id.windowTop);
		mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
		mTvMytitle = (TextView) findViewById(R.id.tv_mytitle);
		mIvProfile = (RoundImageView) findViewById(R.id.iv_profile);
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtAge = (EditText) findViewById(R.id.et_age);
		mEtMobile = (EditText) findViewById(R.id.et_mobile);
		mRgUsergender = (RadioGroup) findViewById(R.id.rg_usergender);
		mRbMale = (RadioButton) findViewById(R.id.rb_male);
		mRbFemale = (RadioButton) findViewById(R.id.rb_female);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
	}

	@Override
	protected void initData() {
		// The gender is sent as the label text itself rather than a code, so the value follows the
		// current locale's string resource. It starts as the male label, matching what the
		// listener sets for rb_male.
		mGender = getString(R.string.label_usergender_male);
	}

	@Override
	protected void setListener() {
		mBtnBack.setOnClickListener(this);
		mIvProfile.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);

		mRgUsergender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rb_male, not just rb_female, yields the female label.
				if (checkedId == R.id.rb_male) {
					mGender = getString(R.string.label_usergender_male);
				} else {
					mGender = getString(R.string.label_usergender_female);
				}
			}
		});

		dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
			@Override
			public void onGetString(String wsid, String data, HttpParams params) throws Exception {
				String method = params.method;
				switch (method) {
					case "api/aqcompanyusers/createmyuser" : {
						setAddMember(data);
					}
					break;
					default : {
						break;
					}
				}
			}
		});
		dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {

			@Override
			public void onOtherMessage(String wsid, String data, HttpParams params) throws Exception {
				Toast.shot(mContext, R.string.toast_data_err);
			}
		});
	}

	/**
	 * 按钮响应
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back : {
				closeInput();
				finish();
			}
			break;
			case R.id.iv_profile : {
				selectUserlogo = new SelectUserlogo(AddMemberActivity.this);
				// The popup is anchored to R.id.root, centred horizontally at the bottom, with
				// zero offset.
				selectUserlogo.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
			case R.id.btn_ok : {
				addMember();
			}
			break;
		}
	}

	/**
	 * 添加成员
	 */
	private void addMember() {
		String mobile = mEtMobile.getText().toString().trim();
		// Only the mobile number is checked, and it must pass both isMobileNumber and
		// isMobileUnsigned. Name and age are sent as typed after trimming, even when empty.
		if (ValidateUtil.isMobileNumber(mobile) && ValidateUtil.isMobileUnsigned(mobile)) {
			// 显示提示
			Dialog.showProgress(mContext, R.string.data_submiting);

			Map<String, String> params = new HashMap<String, String>();

			params.put("Key", sp.getToken());
			// The logged-in user is sent as companyusername, and the entered mobile number becomes
			// the new member's employeeusername.
			params.put("companyusername", sp.getUsername());
			params.put("employeeusername", mobile);
			params.put("fullname", mEtName.getText().toString().trim());
			params.put("employeegender", mGender);
			params.put("employeeage", mEtAge.getText().toString().trim());

			// The same method string selects the URL prefix and is the key onGetString matches to
			// route the reply to setAddMember.
			dataRequest.submit(mContext, null, null, "GET", "api/aqcompanyusers/createmyuser", HttpConfig.getBaseUrlPrefix(mContext, "api/aqcompanyusers/createmyuser"), "", HttpStringFactory.onBuildParam(mContext, params));
		} else {
			Toast.shot(mContext, R.string.toast_check_phone);
		}
	}

	/**
	 * 处理添加成员的返回结果
	 */
	@SuppressWarnings("unchecked")
	protected void setAddMember(String result) {
		Map<String, Object> mapJson = JSONUtil.toMap(result);
		if (mapJson.get("code") != null) {
			// A code whose text is not an integer makes Integer.valueOf throw, and the exception
			// leaves onGetString, which declares throws Exception.
			int code = Integer.valueOf(mapJson.get("code").toString());
			switch (code) {
				// 成功
				case 1000 : {
					// As with invoices, 1000 is success, and every other code closes the progress
					// dialog and shows msg when present.
					getAddMemberSucc(mapJson);
				}
				break;
				case -2 : {
					Dialog.closeProgress(mContext);
					if (mapJson.get("msg") != null) {
						Toast.shot(mContext, mapJson.get("msg").toString());
					}
				}
				break;
				case -999 : {
					Dialog.closeProgress(mContext);
					if (mapJson.get("msg") != null) {
						Toast.shot(mContext, mapJson.get("msg").toString());
					}
				}
				break;
				case -1 : {
					Dialog.closeProgress(mContext);
					if (mapJson.get("msg") != null) {
						Toast.shot(mContext, mapJson.get("msg").toString());
					}
				}
				break;
				default : {
					Dialog.closeProgress(mContext);
					if (mapJson.get("msg") != null) {
						Toast.shot(mContext, mapJson.get("msg").toString());
					}
				}
			}
		} else {
			Dialog.closeProgress(mContext);
			Toast.shot(mContext, R.string.toast_data_err);
		}
	}

	/**
	 * 添加成员成功
	 */
	private void getAddMemberSucc(Map<String, Object> mapJson) {
		// Shows a success toast, sets RESULT_OK for the launching activity, then finishes.
		Toast.shot(mContext, R.string.toast_oper_succ);
		// 返回成功结果并后退
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Closing the progress dialog here covers an activity destroyed while a request is still
		// pending, so the dialog is not left open after the activity is gone.
		super.onDestroy();
		// 关闭进度提示
		Dialog.closeProgress(mContext);
	}
}
