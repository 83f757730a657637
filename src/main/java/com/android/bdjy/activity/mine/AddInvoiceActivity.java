/*
 * Collects invoice details from a form, checks them field by field, and sends them as a GET
 * request for the api/aqreceiptrecord/createmybill method through the inherited dataRequest
 * handler. onCreate sets the layout, looks up the views, sets the default invoice type and
 * registers listeners, in that order. The radio-group listener keeps mInvoiceType in step with the
 * chosen invoice kind until submit reads it. When a response arrives, the string listener routes
 * it by method name to setAddInvoice. That method parses the JSON code and either finishes with
 * RESULT_OK or closes the progress dialog and shows the server message.
 */
package com.android.bdjy.activity.mine;

import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.dialog.Dialog;
import org.brisarex.android.dialog.Toast;
import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;
import org.brisarex.android.util.ValidateUtil;

public class AddInvoiceActivity extends BaseActivity {
	/** 日志标签. */
	private static final String TAG = LogUtil.makeLogTag(AddInvoiceActivity.class);

	private RelativeLayout mRoot;
	private LinearLayout mLlytWindow;
	private RelativeLayout mWindowTop;
	private LinearLayout mBtnBack;
	private TextView mTvMytitle;
	private RadioGroup mRgInvoicetype;
	private RadioButton mRbSpecialInvoice;
	private RadioButton mRbNormalInvoice;
	private EditText mEtBuyerName;
	private EditText mEtBuyerTaxNo;
	private EditText mEtBuyerAccount;
	private EditText mEtBuyerAddr;
	private EditText mEtBuyerTel;
	private EditText mEtTotalAmount;
	private EditText mEtInvoiceType;
	private EditText mEtInvoiceDesc;
	private EditText mEtReceiverName;
	private EditText mEtReceiverContact;
	private EditText mEtReceiverAddr;
	private Button mBtnOk;

	/**
	 * Holds the billtype value sent to the server: "1" when the special-invoice button is checked,
	 * "0" otherwise. It is separate from mEtInvoiceType, whose text is sent as taxkind.
	 */
	private String mInvoiceType;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById runs, because every lookup there resolves
		// against it; setListener in turn needs those fields already assigned.
		setContentView(R.layout.activity_add_invoice);

		findViewById();
		initData();
		setListener();
	}

	@Override
	protected void findViewById() {
		mRoot = (RelativeLayout) findViewById(R.id.root);
		mLlytWindow = (LinearLayout) findViewById(R.id.llyt_window);
		mWindowTop = (RelativeLayout) findViewById(R.id.windowTop);
		mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
		mTvMytitle = (TextView) findViewById(R.id.tv_mytitle);
		mRgInvoicetype = (RadioGroup) findViewById(R.id.rg_invoicetype);
		mRbSpecialInvoice = (RadioButton) findViewById(R.id.rb_special_invoice);
		mRbNormalInvoice = (RadioButton) findViewById(R.id.rb_normal_invoice);
		mEtBuyerName = (EditText) findViewById(R.id.et_buyer_name);
		mEtBuyerTaxNo = (EditText) findViewById(R.id.et_buyer_tax_no);
		mEtBuyerAccount = (EditText) findViewById(R.id.et_buyer_account);
		mEtBuyerAddr = (EditText) findViewById(R.id.et_buyer_addr);
		mEtBuyerTel = (EditText) findViewById(R.id.et_buyer_tel);
		mEtTotalAmount = (EditText) findViewById(R.id.et_total_amount);
		mEtInvoiceType = (EditText) findViewById(R.id.et_invoice_type);
		mEtInvoiceDesc = (EditText) findViewById(R.id.et_invoice_desc);
		mEtReceiverName = (EditText) findViewById(R.id.et_receiver_name);
		mEtReceiverContact = (EditText) findViewById(R.id.et_receiver_contact);
		mEtReceiverAddr = (EditText) findViewById(R.id.et_receiver_addr);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
	}

	@Override
	protected void initData() {
		// Starts as "0", the value the change listener assigns for any checked id other than
		// rb_special_invoice, so a submit without touching the group sends billtype "0".
		mInvoiceType = "0";
	}

	@Override
	protected void setListener() {
		mBtnBack.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);

		mRgInvoicetype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Example: checking rb_special_invoice sets "1"; checking rb_normal_invoice, or
				// any other id, falls to the else branch and sets "0".
				if (checkedId == R.id.rb_special_invoice) {
					// 专用发票
					mInvoiceType = "1";
				} else {
					// 普通发票
					mInvoiceType = "0";
				}
			}
		});

		// Responses are dispatched on params.method, the same string passed as the method argument
		// of submit, so the case label must match it exactly; any other method is ignored.
		dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
			@Override
			public void onGetString(String wsid, String data, HttpParams params) throws Exception {
				String method = params.method;
				switch (method) {
					case "api/aqreceiptrecord/createmybill" : {
						setAddInvoice(data);
					}
					break;
					default : {
						break;
					}
				}
			}
		});
		// Messages delivered to this listener only show a generic data-error toast, whatever their
		// content.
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
			case R.id.btn_ok : {
				addInvoice();
			}
			break;
		}
	}

	/**
	 * 提交发票申请
	 */
	private void addInvoice() {
		// Required fields are trimmed and checked in form order; the first empty one shows its own
		// toast and returns, so nothing is sent and no progress dialog opens.
		String buyerName = mEtBuyerName.getText().toString().trim();
		if (ValidateUtil.isEmpty(buyerName)) {
			Toast.shot(mContext, R.string.toast_input_buyer_name);
			return;
		}
		String buyerTaxNo = mEtBuyerTaxNo.getText().toString().trim();
		if (ValidateUtil.isEmpty(buyerTaxNo)) {
			Toast.shot(mContext, R.string.toast_input_buyer_tax_no);
			return;
		}
		String buyerAccount = mEtBuyerAccount.getText().toString().trim();
		if (ValidateUtil.isEmpty(buyerAccount)) {
			Toast.shot(mContext, R.string.toast_input_buyer_account);
			return;
		}
		String buyerAddr = mEtBuyerAddr.getText().toString().trim();
		if (ValidateUtil.isEmpty(buyerAddr)) {
			Toast.shot(mContext, R.string.toast_input_buyer_addr);
			return;
		}
		String buyerTel = mEtBuyerTel.getText().toString().trim();
		if (ValidateUtil.isEmpty(buyerTel)) {
			Toast.shot(mContext, R.string.toast_input_buyer_tel);
			return;
		}
		String totalAmount = mEtTotalAmount.getText().toString().trim();
		if (ValidateUtil.isEmpty(totalAmount)) {
			Toast.shot(mContext, R.string.toast_input_total_amount);
			return;
		}
		String invoiceType = mEtInvoiceType.getText().toString().trim();
		if (ValidateUtil.isEmpty(invoiceType)) {
			Toast.shot(mContext, R.string.toast_input_invoice_type);
			return;
		}
		// The description is the one field left unchecked, so it may be sent as an empty string.
		String invoiceDesc = mEtInvoiceDesc.getText().toString().trim();
		String receiverName = mEtReceiverName.getText().toString().trim();
		if (ValidateUtil.isEmpty(receiverName)) {
			Toast.shot(mContext, R.string.toast_input_receiver_name);
			return;
		}
		String receiverContact = mEtReceiverContact.getText().toString().trim();
		// The contact must be non-empty and also pass isMobileNumber; either failure shows the
		// same toast.
		if (ValidateUtil.isEmpty(receiverContact) || !ValidateUtil.isMobileNumber(receiverContact)) {
			Toast.shot(mContext, R.string.toast_input_receiver_contact);
			return;
		}
		String receiverAddr = mEtReceiverAddr.getText().toString().trim();
		if (ValidateUtil.isEmpty(receiverAddr)) {
			Toast.shot(mContext, R.string.toast_input_receiver_addr);
			return;
		}
		// The progress dialog opens only after every check passes; setAddInvoice closes it for
		// each non-success code.
		Dialog.showProgress(mContext, R.string.data_submiting);

		Map<String, String> params = new HashMap<String, String>();

		// Map keys are the server's parameter names. Key carries the stored token and companyname
		// the stored user name, both read from sp, and isposted is always sent as "0".
		params.put("Key", sp.getToken());
		// 发票类型
		params.put("billtype", mInvoiceType);
		// 购货单位名称
		params.put("buyname", buyerName);
		// 购货单位税号
		params.put("buytaxnum", buyerTaxNo);
		// 购货单位开户行及账号
		params.put("buybanknum", buyerAccount);
		// 购货单位地址
		params.put("buyaddress", buyerAddr);
		// 购货单位联系电话
		params.put("buytel", buyerTel);
		// 开票金额
		params.put("summoney", totalAmount);
		// 发票明细的名称（比如劳保用品等）
		params.put("taxkind", invoiceType);
		// 备注
		params.put("comment", invoiceDesc);
		// 收货人
		params.put("consignee", receiverName);
		// 收货人联系电话
		params.put("consigneetel", receiverContact);
		// 收货人的详细地址
		params.put("sjraddress", receiverAddr);
		// 是否邮寄
		params.put("isposted", "0");
		// 当前登录用户
		params.put("companyname", sp.getUsername());

		// The method string is passed twice: once to pick the URL prefix and once as the method
		// that onGetString later matches to route the response.
		dataRequest.submit(mContext, null, null, "GET", "api/aqreceiptrecord/createmybill", HttpConfig.getBaseUrlPrefix(mContext, "api/aqreceiptrecord/createmybill"), "", HttpStringFactory.onBuildParam(mContext, params));
	}

	/**
	 * 处理提交发票的返回结果
	 */
	@SuppressWarnings("unchecked")
	protected void setAddInvoice(String result) {
		// The code field decides the outcome; a response without one takes the else branch and
		// shows a generic error toast.
		Map<String, Object> mapJson = JSONUtil.toMap(result);
		if (mapJson.get("code") != null) {
			// The code is read through toString, so a value whose text is not an integer makes
			// Integer.valueOf throw; onGetString declares throws Exception, so the exception
			// leaves the listener.
			int code = Integer.valueOf(mapJson.get("code").toString());
			switch (code) {
				// 成功
				case 1000 : {
					// Code 1000 is success. The -2, -999 and -1 cases and default all do the same
					// thing: close the progress dialog and show msg when it is present.
					getAddInvoiceSucc(mapJson);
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
	 * 提交发票成功
	 */
	private void getAddInvoiceSucc(Map<String, Object> mapJson) {
		// Setting RESULT_OK before finish lets the launching activity tell a submitted invoice
		// apart from a back press, which finishes without setting a result.
		Toast.shot(mContext, R.string.toast_oper_succ);
		// 返回成功结果并后退
		setResult(RESULT_OK);
		finish();
	}
}
