/*
 * Tests ValidateUtil's two mobile number checks on plain strings and on EditText contents, and the
 * output form of MD5Util.md5.
 */
package org.brisarex.android.util;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ValidateUtilTest {

    @Test
    public void mobileNumberRule() {
        assertTrue(ValidateUtil.isMobileNumber("13800138000"));
        assertTrue(ValidateUtil.isMobileUnsigned("13800138000"));
        assertFalse(ValidateUtil.isMobileNumber("1380013800"));   // 10位
        assertFalse(ValidateUtil.isMobileNumber("138001380001")); // 12位
        assertFalse(ValidateUtil.isMobileNumber("12800138000"));  // 第二位不是3-9
        assertFalse(ValidateUtil.isMobileNumber("23800138000"));
        // A leading + and country code make isMobileUnsigned refuse the number.
        assertFalse(ValidateUtil.isMobileUnsigned("+8613800138000"));
        // An empty string is refused.
        assertFalse(ValidateUtil.isMobileNumber(""));

        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText("15912345678");
        assertTrue(ValidateUtil.isMobileNumber(editText) && ValidateUtil.isMobileUnsigned(editText));
        editText.setText("159-1234-5678");
        // Dashes make both checks fail, so the EditText overloads strip no separators.
        assertFalse(ValidateUtil.isMobileNumber(editText) || ValidateUtil.isMobileUnsigned(editText));
    }

    @Test
    public void md5IsLowercaseHex() {
        // The expected value is a 32-character lower-case hex string.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.md5("123456"));
    }
}
