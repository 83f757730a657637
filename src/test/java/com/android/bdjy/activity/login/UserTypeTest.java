/*
 * Tests ChooseUsertypeActivity, started directly rather than after a login, and
 * EnterpriseNameActivity. Confirming the personal type stores "0" and just closes. Choosing
 * enterprise stores nothing checked here and opens the name page, which rejects a blank name,
 * saves a trimmed one and shows it again when reopened.
 */
package com.android.bdjy.activity.login;

import android.content.Intent;

import com.android.bdjy.R;
import com.android.bdjy.TestEnv;
import com.android.bdjy.activity.mine.EnterpriseNameActivity;
import com.android.bdjy.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.android.bdjy.activity.login.RegisterTest.text;
import static com.android.bdjy.activity.login.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 选择用户类型（直接启动）与企业名称。 */
@RunWith(RobolectricTestRunner.class)
public class UserTypeTest {

    @Test
    public void personalSavesTypeAndEnterpriseNamesTheCompany() {
        SharePreferenceUtil sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
        // Storing "1" first proves that confirming writes "0", rather than the value being a
        // default.
        sp.setCheckUsertype("1");
        ChooseUsertypeActivity choose = TestEnv.start(ChooseUsertypeActivity.class, new Intent());
        // Nothing is clicked before confirming, so this relies on personal being preselected.
        choose.findViewById(R.id.btn_confirm).performClick();
        assertEquals("0", sp.getCheckUsertype());
        assertTrue(choose.isFinishing());
        assertNull(shadowOf(choose).getNextStartedActivity());

        choose = TestEnv.start(ChooseUsertypeActivity.class, new Intent());
        choose.findViewById(R.id.rb_enterprise).performClick();
        choose.findViewById(R.id.btn_confirm).performClick();
        EnterpriseNameActivity name = TestEnv.next(choose, EnterpriseNameActivity.class);
        assertTrue(choose.isFinishing());
        // A name of only spaces is rejected like an empty one, and the page stays open.
        type(name, R.id.et_name, "  ");
        name.findViewById(R.id.btn_confirm).performClick();
        assertEquals(name.getString(R.string.toast_content_check), ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        // The trailing space is trimmed: "平安建设集团 " is stored as "平安建设集团".
        type(name, R.id.et_name, "平安建设集团 ");
        name.findViewById(R.id.btn_confirm).performClick();
        assertTrue(name.isFinishing());
        assertEquals("平安建设集团", sp.getEnterpriseName());

        // A new instance prefills the field from the stored name.
        name = TestEnv.start(EnterpriseNameActivity.class, new Intent());
        assertEquals("平安建设集团", text(name, R.id.et_name));
    }
}
