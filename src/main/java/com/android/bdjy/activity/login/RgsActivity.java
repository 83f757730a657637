/*
 * Drives a phone-number and SMS-code screen that serves both new sign-up and password reset, with
 * the mode taken from the "from" intent extra. Text watchers on the phone and code fields keep
 * input flags current and show the get-code control only for a valid mobile number. Tapping that
 * control starts a 60-second countdown and sends a GET to api/verify/sms. Server replies come back
 * through the shared dataRequest listener, which routes them by request method to setVerifyCode or
 * setRegister. Confirm saves the username in sp and hands the typed code and a mode to
 * ResetActivity.
 */
package com.android.bdjy.activity.login;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.bdjy.R;
import com.android.bdjy.activity.GrantActivity;
import com.android.bdjy.activity.WebViewActivity;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;
import com.android.bdjy.http.HttpStringFactory;
import com.android.bdjy.util.PhoneInfoUtils;

import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.ActivityUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.ValidateUtil;

/**
 * 注册、找回密码界面
 */
public class RgsActivity extends BaseActivity {

	private LinearLayout btn_back;
	private TextView tv_mytitle;
	private EditText et_phone;
	private EditText et_captcha;
	private Button btn_confirm;
	/**
	 * Hidden until the phone field holds a valid number, and disabled while a countdown runs.
	 */
	private TextView tv_get_captcha;
	private LinearLayout tv_argeement;

	/**
	 * Null until the first code request. Kept so onDestroy can cancel it, since a running
	 * CountDownTimer keeps calling onTick after the activity is gone.
	 */
	private MyCount mc = null;
	/**
	 * Set by the phone watcher. Together with isCodeIn and isPwdIn it decides in
	 * setEnableBtnConfirm whether confirm is enabled.
	 */
	private boolean isPhoneIn = false;
	private boolean isCodeIn = false;
	private boolean isPwdIn = false;
	/**
	 * Holds the trimmed code as typed. It is never compared locally; it is forwarded to
	 * ResetActivity.
	 */
	private String localCaptcha = "";

	private LinearLayout llyt_radio; //用户类型布局
	private RadioGroup mRgUsertype; //用户类型选择
	private RadioButton mRbPersonal, mRbEnterprise; //个人、企业
	/**
	 * Rewritten and saved to sp on every radio change.
	 */
	private String mUsertype = "0"; //用户类型（0，个人；1，企业）

	/**
	 * Expected to be "IS_REGISTER" or "IS_RESET_PWD". It picks the title, button text, hidden
	 * views and the mode passed on by rgsSucc.
	 */
	private String mFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rgs);
		// Views must be bound before initData sets their text and setListener attaches handlers.
		findViewById();
		initData();
		setListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_back:
				closeInput();
				finish();
				break;
			case R.id.tv_get_captcha:
				closeInput();
				getVerifyCode();
				break;
			case R.id.tv_argeement:
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("title", getString(R.string.label_agreement));
				intent.putExtra("url", "file:///android_asset/agreement.html");
				startActivity(intent);
				break;
			// Confirm goes straight to rgsSucc with no network call, so the code is only checked
			// later on the server.
			case R.id.btn_confirm:
				rgsSucc();

				break;

		}

	}

	@Override
	protected void findViewById() {
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		tv_mytitle = (TextView) findViewById(R.id.tv_mytitle);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		tv_get_captcha = (TextView) findViewById(R.id.tv_get_captcha);
		tv_argeement = (LinearLayout) findViewById(R.id.tv_argeement);

		llyt_radio = (LinearLayout) findViewById(R.id.llyt_radio);
		mRgUsertype = (RadioGroup) findViewById(R.id.rg_usertype);
		mRbPersonal = (RadioButton) findViewById(R.id.rb_personal);
		mRbEnterprise = (RadioButton) findViewById(R.id.rb_enterprise);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mc != null) {
			mc.cancel();
		}
		tv_get_captcha.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		localCaptcha = "";
		// 动态申请权限
		if (GrantActivity.hasPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
			sp.setIMEI(PhoneInfoUtils.getImeiOrMeid(mContext));
		} else {
			ActivityUtil.toActivity(mContext, GrantActivity.class);
		}

		mFrom = getIntent().getStringExtra("from");
		// Any other value leaves the title and button text as the layout defines them.
		switch (mFrom) {
			case "IS_REGISTER":
				tv_mytitle.setText(R.string.label_register);
				btn_confirm.setText(R.string.label_read_and_agree);
				break;
			case "IS_RESET_PWD":
				tv_mytitle.setText(R.string.label_forget);
				String phone = getIntent().getStringExtra("phone");
				// An empty phone extra leaves the field unchanged.
				if (!"".equals(phone)) {
					et_phone.setText(phone);
				}
				btn_confirm.setText(R.string.label_next);
				// Reset mode hides the agreement link and the user-type choice.
				tv_argeement.setVisibility(View.GONE);
				llyt_radio.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		tv_get_captcha.setOnClickListener(this);
		tv_argeement.setOnClickListener(this);

		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = s.toString();

				// Both checks must pass before the get-code control appears.
				if (ValidateUtil.isMobileNumber(phone) && ValidateUtil.isMobileUnsigned(phone)) {
					tv_get_captcha.setVisibility(View.VISIBLE);
					isPhoneIn = true;
				} else {
					// The warning fires only at exactly 11 characters, so typing a partial number
					// shows no toast. A full-length string that fails validation does.
					if (s.length() == 11) {
						Toast.shot(mContext, R.string.toast_check_phone);
					}
					tv_get_captcha.setVisibility(View.GONE);

					isPhoneIn = false;
				}

			}
		});
		et_captcha.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Four or more characters count as entered: "123" sets false and "1234" sets true.
				if (s.length() >= 4) {
					isCodeIn = true;
				} else {
					isCodeIn = false;
				}
			}
		});
		dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
			@Override
			public void onGetString(String method, String output,
									HttpParams params) throws Exception {
				// One listener serves both requests, so it routes by params.method. A new request
				// type needs its own branch here.
				if ("api/verify/sms".equals(params.method)) {
					setVerifyCode(output);
				} else if ("api/identityuser/RemoteRegist".equals(params.method)) {
					setRegister(output);
				}
			}
		});
		// Every other message from the handler shows the same generic data-error toast.
		dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
			@Override
			public void onOtherMessage(String method, String msg,
									   HttpParams params) throws Exception {
				Toast.shot(mContext, R.string.toast_data_err);

			}
		});

		mRgUsertype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_personal) {
					mUsertype = "0";
				} else {
					mUsertype = "1";
				}
				sp.setCheckUsertype(mUsertype);
			}
		});

		// Checking the button after the listener is attached fires onCheckedChanged, so "0" is
		// written to sp on every create.
		mRbPersonal.setChecked(true);
	}

	protected void setEnableBtnConfirm() {

		// Confirm is enabled only when all three flags are true.
		if (isPhoneIn && isCodeIn && isPwdIn) {
			btn_confirm.setEnabled(true);
		} else {
			btn_confirm.setEnabled(false);
		}
	}

	/**
	 * 获取验证码
	 */
	protected void getVerifyCode() {
		// The number is validated again here because the control can be tapped without going
		// through the watcher check.
		if (!(ValidateUtil.isMobileNumber(et_phone) && ValidateUtil.isMobileUnsigned(et_phone))) {
			Toast.shot(mContext, R.string.toast_check_phone);
			return;
		}

		// The control stays disabled until MyCount.onFinish re-enables it after 60000 ms, with a
		// tick every 1000 ms.
		tv_get_captcha.setEnabled(false);
		mc = new MyCount(60000, 1000);
		mc.start();

		Map<String, String> params = new HashMap<>();
		params.put("phoneNumber", et_phone.getText().toString().trim());

		dataRequest.submit(mContext, null, null, "GET", "api/verify/sms",
				HttpConfig.getBaseUrlPrefix(mContext, "api/verify/sms"), "",
				HttpStringFactory.onBuildParam(mContext, params), null, null,
				null);

	}

	/**
	 * 获取验证码回调方法
	 */
	protected void setVerifyCode(String object) {
		// The reply is read as a flat map with "code" as a string. A non-numeric code makes
		// Integer.valueOf throw, and the exception passes out of onGetString.
		Map response = JSONUtil.toSimpleMap(object);

		if (response.get("code") != null) {
			int code = Integer.valueOf((String) response.get("code"));
			switch (code) {
				case 1000: // success
					if (response.get("msg") != null) {
						Toast.shot(mContext, R.string.toast_sms_success);
					}
					// On success the phone field is locked, so the sent code stays tied to that
					// number.
					et_phone.setEnabled(false);

					break;
				// Every non-1000 code shows the server's msg when one is present, and shows
				// nothing otherwise.
				case -1: // 失败
					if (response.get("msg") != null) {
						Toast.shot(mContext, (String) response.get("msg"));
					}
					break;
				case -2: // 失败
					if (response.get("msg") != null) {
						Toast.shot(mContext, (String) response.get("msg"));
					}
					break;
				case -999: // 失败
					if (response.get("msg") != null) {
						Toast.shot(mContext, (String) response.get("msg"));
					}
					break;
				default:
					if (response.get("msg") != null) {
						Toast.shot(mContext, (String) response.get("msg"));
					}
					break;
			}

		} else {
			Toast.shot(mContext, R.string.toast_data_err);

		}
	}

	/**
	 * 注册
	 */
	private void register() {

		if (!(ValidateUtil.isMobileNumber(et_phone) && ValidateUtil.isMobileUnsigned(et_phone))) {
			Toast.shot(mContext, R.string.toast_check_phone);
			return;
		}

		//验证码由服务器校验
		localCaptcha = et_captcha.getText().toString().trim();
		if (TextUtils.isEmpty(localCaptcha)) {
			Toast.shot(mContext, R.string.toast_check_captcha);

			return;
		}

		Map<String, String> params = new HashMap<>();
		params.put("username", et_phone.getText().toString().trim());
		params.put("sms", localCaptcha);

		// Unlike the code request, this uses load with POST. Its reply reaches setRegister through
		// the shared listener.
		dataRequest.load(mContext, null, null, "POST",
				"api/identityuser/RemoteRegist",
				HttpConfig.getBaseUrlPrefix(mContext,
						"api/identityuser/RemoteRegist"), "",
				HttpStringFactory.onBuildParam(mContext, params));

	}

	/**
	 * 注册回调
	 */
	protected void setRegister(String object) {

		Map response = JSONUtil.toSimpleMap(object);

		if (response.get("code") != null) {
			int code = Integer.valueOf((String) response.get("code"));
			switch (code) {
				case 1000: // success
					// Success continues through rgsSucc, the same path confirm takes.
					rgsSucc();
					break;
				case -1: // 失败
					if (response.get("msg") != null) {
						Toast.shot(mContext, (String) response.get("msg"));
					}
					break;
				case -2: // 失败
					if (response.get("msg") != null) {
						Toast.shot(mContext, (String) response.get("msg"));
					}
					break;
				case -999: // 失败
					if (response.get("msg") != null) {
						Toast.shot(mContext, (String) response.get("msg"));
					}
					break;
				default:
					if (response.get("msg") != null) {
						Toast.shot(mContext, (String) response.get("msg"));
					}
					break;
			}

		} else {
			Toast.shot(mContext, R.string.toast_data_err);

		}
	}

	/**
	 * Requires a non-empty code and saves the phone as the username before leaving. In register
	 * mode the next screen receives "IS_SET_PWD"; in reset mode it receives "IS_RESET_PWD". Any
	 * other mode sends no "from" extra.
	 */
	private void rgsSucc() {
		//验证码由服务器在注册、重置密码时校验
		localCaptcha = et_captcha.getText().toString().trim();
		if (TextUtils.isEmpty(localCaptcha)) {
			Toast.shot(mContext, R.string.toast_check_captcha);
			return;
		}

		sp.setUsername(et_phone.getText().toString().trim());

		Intent intent = new Intent();
		intent.putExtra("localCaptcha", localCaptcha);

		switch (mFrom) {

			case "IS_REGISTER":
				intent.putExtra("from", "IS_SET_PWD");

				break;
			case "IS_RESET_PWD":
				intent.putExtra("from", "IS_RESET_PWD");
				break;
		}

		ActivityUtil.toActivity(mContext, ResetActivity.class, intent);
	}

	/**
	 * Countdown that updates tv_get_captcha each tick and re-enables it at the end.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tv_get_captcha.setEnabled(true);
			tv_get_captcha.setText(R.string.label_get_captcha_again);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division turns milliseconds into whole seconds, so 45300 ms shows 45 between
			// the bracket strings.
			tv_get_captcha.setText(getString(R.string.label_get_captcha_again) + getString(R.string.label_left_bracket) + millisUntilFinished / 1000
					+ getString(R.string.label_right_bracket));
		}
	}

}
