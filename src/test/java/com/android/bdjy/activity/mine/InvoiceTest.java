/*
 * Tests the company's invoice records: a paged list, adding with a field-by-field check, and
 * editing. It reuses list helpers from RecordListTest and page helpers from MineHomeTest, and
 * checks the backend's "aqreceiptrecord" rows through the bills list after each save.
 */
package com.android.bdjy.activity.mine;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.HomeActivityForCompany;
import backend.BackendServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 开票记录（企业）：分页列表，新增（含输入检查），编辑，列表显示两者。 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    /**
     * FIELDS, MESSAGES and VALUES are parallel: index i is a field, the toast shown while it is
     * missing, and a valid value for it. Their order is the order the checks fire.
     */
    private static final int[] FIELDS = {R.id.et_buyer_name, R.id.et_buyer_tax_no, R.id.et_buyer_account, R.id.et_buyer_addr,
            R.id.et_buyer_tel, R.id.et_total_amount, R.id.et_invoice_type, R.id.et_receiver_name, R.id.et_receiver_contact,
            R.id.et_receiver_addr};
    private static final int[] MESSAGES = {R.string.toast_input_buyer_name, R.string.toast_input_buyer_tax_no,
            R.string.toast_input_buyer_account, R.string.toast_input_buyer_addr, R.string.toast_input_buyer_tel,
            R.string.toast_input_total_amount, R.string.toast_input_invoice_type, R.string.toast_input_receiver_name,
            R.string.toast_input_receiver_contact, R.string.toast_input_receiver_addr};
    private static final String[] VALUES = {"平安建设集团二分公司", "91310000987654321Y", "6222000033334444", "上海市徐汇区2号",
            "02166668888", "3000", "培训费", "刘强", "13711112222", "上海市徐汇区2号"};

    /**
     * Scrolls to the top and settles, so the returned texts come from the first rows rather than
     * the last scroll position.
     */
    private static String top(RecyclerView rv) {
        rv.scrollToPosition(0);
        TestEnv.settle();
        return TestEnv.texts(rv);
    }

    @Test
    public void invoicesArePagedAddedWithChecksAndEdited() {
        BackendServer backend = TestEnv.startBackend();
        RecordListTest.copies(backend, "aqreceiptrecord", 1, 14, "comment");
        // The list is held once and read again after saves, so later asserts see rows the backend
        // added or changed.
        List<Map<String, Object>> bills = backend.rows("aqreceiptrecord");
        MineHomeActivityForCompany mine = MineHomeTest.openMine("13900000000", HomeActivityForCompany.class,
                MineHomeActivityForCompany.class, "平安建设集团");
        mine.findViewById(R.id.llyt_invoice_get).performClick();
        InvoiceListActivity list = TestEnv.next(mine, InvoiceListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_news);
        // After seeding the table holds 16 rows: 15 come on the first page and load-more brings
        // the 16th.
        RecordListTest.waitRows(rv, 15);
        RecordListTest.loadMore(rv, 16);
        String shown = TestEnv.texts(rv);
        assertTrue(shown, shown.contains("副本13") && shown.contains("已寄出") && shown.contains("普通发票"));

        // 新增：逐项检查，每项缺失时提示且不提交
        list.findViewById(R.id.btn_ok).performClick();
        AddInvoiceActivity add = TestEnv.next(list, AddInvoiceActivity.class);
        // Each click names the first empty field. Filling that field lets the next click reach the
        // next check, until all ten pass.
        for (int i = 0; i < FIELDS.length; i++) {
            add.findViewById(R.id.btn_ok).performClick();
            assertEquals(add.getString(MESSAGES[i]), ShadowToast.getTextOfLatestToast());
            MineHomeTest.type(add, FIELDS[i], i == 8 ? "12345" : VALUES[i]);
            // Index 8 is the receiver contact. "12345" is typed first and rejected with the same
            // message before the valid number replaces it.
            if (i == 8) {   // 收件人电话不是手机号
                add.findViewById(R.id.btn_ok).performClick();
                assertEquals(add.getString(MESSAGES[8]), ShadowToast.getTextOfLatestToast());
                MineHomeTest.type(add, FIELDS[i], VALUES[i]);
            }
        }
        TestEnv.settle();
        // Still 16 rows: none of the failed clicks sent anything.
        assertEquals(16, bills.size());
        add.findViewById(R.id.rb_special_invoice).performClick();
        MineHomeTest.saveAndReturn(add, list);
        // The new record is the last row. "companyname" holds the login phone, "billtype" "1" is
        // the special invoice, and "isposted" "0" is shown as not sent.
        Map<String, Object> added = bills.get(bills.size() - 1);
        assertEquals("平安建设集团二分公司", added.get("buyname"));
        assertEquals("13900000000", added.get("companyname"));
        assertEquals("1", added.get("billtype"));
        assertEquals("0", added.get("isposted"));
        RecordListTest.waitRows(rv, 15);   // 从第一页重新加载
        shown = top(rv);
        assertTrue(shown, shown.contains("平安建设集团二分公司") && shown.contains("专用发票") && shown.contains("未寄出"));

        // 编辑最新的一张（列表第一行）
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditInvoiceActivity edit = TestEnv.next(list, EditInvoiceActivity.class);
        // The edit page is prefilled from the selected record.
        assertEquals("3000", ((EditText) edit.findViewById(R.id.et_total_amount)).getText().toString());
        MineHomeTest.type(edit, R.id.et_buyer_name, "");
        edit.findViewById(R.id.btn_ok).performClick();
        assertEquals(edit.getString(R.string.toast_input_buyer_name), ShadowToast.getTextOfLatestToast());
        MineHomeTest.type(edit, R.id.et_buyer_name, "平安建设集团三分公司");
        edit.findViewById(R.id.rb_normal_invoice).performClick();
        MineHomeTest.saveAndReturn(edit, list);
        // The same row map changes in place, and the count stays 17, so editing updates the record
        // and adds none.
        assertEquals("平安建设集团三分公司", added.get("buyname"));
        assertEquals("0", added.get("billtype"));
        assertEquals(17, bills.size());
        TestEnv.settle();
        RecordListTest.waitRows(rv, 15);
        shown = top(rv);
        assertTrue(shown, shown.contains("平安建设集团三分公司"));
        assertFalse(shown, shown.contains("平安建设集团二分公司"));
        // Last, a refresh against a stopped backend must fail and stop the spinner.
        RecordListTest.refreshFailsAndStops(backend, rv);
    }
}
