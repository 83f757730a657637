/*
 * Lets the user change one invoice record that the list screen passes in as a JSON string under
 * the "from" extra. initData parses that string into mData and fills each input and the
 * invoice-kind radio buttons from it. From then on the radio listener keeps mInvoiceType in step
 * with the user's choice. Pressing OK runs editInvoice, which checks the inputs and sends the
 * edited fields to api/aqreceiptrecord/editmybill, along with the record's Id and isposted values
 * taken from mData. The reply arrives in setEditInvoice, which on code 1000 returns RESULT_OK and
 * closes the screen.
 */
package com.android.bdjy.activity.mine;

import android.content.Intent;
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

/**
 * 修改开票记录
 */
public class EditInvoiceActivity extends BaseActivity {

    private static final String TAG = LogUtil.makeLogTag(EditInvoiceActivity.class);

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
     * Parsed copy of the record being edited. Besides filling the inputs, it supplies the Id and
     * isposted values that editInvoice sends back unchanged.
     */
    private Map mData;
    /**
     * Holds "0" or "1", which is sent as billtype. It is set first in initData and afterwards only
     * by the radio group listener.
     */
    private String mInvoiceType;//发票类型 0:非增值 1:增值


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_invoice);
        // Views must be bound before initData writes to them. The radio listener is added only
        // afterwards by setListener, so initData's setChecked calls do not fire it, which is why
        // initData sets mInvoiceType itself.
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
        Intent intent = getIntent();
        String from = intent.getStringExtra("from");
        // The keys read below must match the field names in the record passed in. String.valueOf
        // turns a missing or null value into the text "null", and that text then appears in the
        // input.
        mData = JSONUtil.toMap(from);
        mEtBuyerName.setText(String.valueOf(mData.get("buyname")));
        mEtBuyerTaxNo.setText(String.valueOf(mData.get("buytaxnum")));
        mEtBuyerAccount.setText(String.valueOf(mData.get("buybanknum")));
        mEtBuyerAddr.setText(String.valueOf(mData.get("buyaddress")));
        mEtBuyerTel.setText(String.valueOf(mData.get("buytel")));
        mEtTotalAmount.setText(String.valueOf(mData.get("summoney")));
        mEtInvoiceType.setText(String.valueOf(mData.get("taxkind")));
        mEtInvoiceDesc.setText(String.valueOf(mData.get("comment")));
        mEtReceiverName.setText(String.valueOf(mData.get("consignee")));
        mEtReceiverContact.setText(String.valueOf(mData.get("consigneetel")));
        mEtReceiverAddr.setText(String.valueOf(mData.get("sjraddress")));
        // Only a billtype whose text is exactly "0" selects the normal invoice. Any other value,
        // including a missing one shown as "null", selects the special invoice and "1".
        if("0".equals(String.valueOf(mData.get("billtype")))){
            mRbNormalInvoice.setChecked(true);
            mInvoiceType = "0";
        }else{
            mRbSpecialInvoice.setChecked(true);
            mInvoiceType = "1";
        }
    }

    @Override
    protected void setListener() {
        mBtnBack.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        //发票类型
        mRgInvoicetype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the special button maps to "0".
                if (checkedId == R.id.rb_special_invoice) {
                    mInvoiceType = "1";
                } else {
                    mInvoiceType = "0";
                }
            }
        });

        dataRequest.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
            @Override
            public void onGetString(String wsid, String data, HttpParams params) throws Exception {
                // Replies are routed by the method name given to dataRequest.submit in
                // editInvoice. Replies for other methods are ignored here.
                switch (params.method) {
                    case "api/aqreceiptrecord/editmybill":
                        setEditInvoice(data);
                        break;
                }
            }
        });
        dataRequest.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
            @Override
            public void onOtherMessage(String wsid, String data, HttpParams param) throws Exception {
                // Handles replies that do not reach onGetString; only a generic data error toast
                // is shown.
                Toast.shot(mContext, R.string.toast_data_err);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back leaves without setting a result, so the list screen does not reload.
            case R.id.btn_back:
                closeInput();
                finish();
                break;
            case R.id.btn_ok:
                editInvoice();
                break;
        }
    }


    /**
     * 校验并提交修改后的开票信息
     */
    private void editInvoice() {
        // Inputs are checked top to bottom, and the first failure shows its own toast and stops,
        // so one problem is reported per tap. Every value is trimmed first, so a field holding
        // only spaces counts as empty.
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
        // The description is the only input sent without a check, so it may be empty.
        String invoiceDesc = mEtInvoiceDesc.getText().toString().trim();
        String receiverName = mEtReceiverName.getText().toString().trim();
        if (ValidateUtil.isEmpty(receiverName)) {
            Toast.shot(mContext, R.string.toast_input_receiver_name);
            return;
        }
        String receiverContact = mEtReceiverContact.getText().toString().trim();
        // The receiver contact must be non-empty and also accepted by ValidateUtil.isMobileNumber.
        // Either failure shows the same toast.
        if (ValidateUtil.isEmpty(receiverContact)
                || !ValidateUtil.isMobileNumber(receiverContact)) {
            Toast.shot(mContext, R.string.toast_input_receiver_contact);
            return;
        }
        String receiverAddr = mEtReceiverAddr.getText().toString().trim();
        if (ValidateUtil.isEmpty(receiverAddr)) {
            Toast.shot(mContext, R.string.toast_input_receiver_addr);
            return;
        }
        // The progress dialog appears only after every check has passed. setEditInvoice closes it
        // on each non-success path.
        Dialog.showProgress(mContext, R.string.data_submiting);
        Map<String, String> data = new HashMap<String, String>();
        // Key carries the stored token. The other keys mirror the ones initData read, except id,
        // which comes from the record's "Id" key, and billtype, which comes from mInvoiceType
        // rather than a text input.
        data.put("Key", sp.getToken());
        data.put("id", String.valueOf(mData.get("Id")));
        data.put("billtype", mInvoiceType);
        data.put("buyname", buyerName);
        data.put("buytaxnum", buyerTaxNo);
        data.put("buybanknum", buyerAccount);
        data.put("buyaddress", buyerAddr);
        data.put("buytel", buyerTel);
        data.put("summoney", totalAmount);
        data.put("taxkind", invoiceType);
        data.put("comment", invoiceDesc);
        data.put("consignee", receiverName);
        data.put("consigneetel", receiverContact);
        data.put("sjraddress", receiverAddr);
        data.put("isposted", String.valueOf(mData.get("isposted")));
        // The method name passed here is the same string the onGetString switch matches on, so
        // changing one requires changing the other.
        dataRequest.submit(mContext,
                null,
                null, "GET",
                "api/aqreceiptrecord/editmybill",
                HttpConfig.getBaseUrlPrefix(mContext, "api/aqreceiptrecord/editmybill"),
                "",
                HttpStringFactory.onBuildParam(mContext, data));
    }

    /**
     * Parses the JSON reply into a map and branches on its code. A missing code gives a data error
     * toast and 1000 means success. Every other code closes the progress dialog and shows the
     * server's msg if there is one: for example, code -2 with a msg shows that msg, while a reply
     * without msg just closes the dialog.
     */
    protected void setEditInvoice(String result) {
        Map map = JSONUtil.toMap(result);
        if (map.get("code") == null) {
            Dialog.closeProgress(mContext);
            Toast.shot(mContext, R.string.toast_data_err);
            return;
        }
        // The code is converted through its text form, which must be a plain integer such as 1000
        // or -2.
        int code = Integer.valueOf(map.get("code").toString());
        switch (code) {
            case 1000:
                getEditInvoiceSucc(map);
                break;
            case -999:
                Dialog.closeProgress(mContext);
                if (map.get("msg") != null)
                    Toast.shot(mContext, map.get("msg").toString());
                break;
            case -2:
                Dialog.closeProgress(mContext);
                if (map.get("msg") != null)
                    Toast.shot(mContext, map.get("msg").toString());
                break;
            case -1:
                Dialog.closeProgress(mContext);
                if (map.get("msg") != null)
                    Toast.shot(mContext, map.get("msg").toString());
                break;
            default:
                Dialog.closeProgress(mContext);
                if (map.get("msg") != null)
                    Toast.shot(mContext, map.get("msg").toString());
                break;
        }
    }

    /**
     * RESULT_OK makes InvoiceListActivity's onActivityResult reload the first page, so the edited
     * record shows its new values.
     */
    private void getEditInvoiceSucc(Map<String, Object> resultMap) {
        Toast.shot(mContext, R.string.toast_oper_succ);
        setResult(RESULT_OK);
        finish();
    }
}
