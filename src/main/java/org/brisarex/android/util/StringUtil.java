/*
 * Treats a string as empty when it is null or contains only characters that trim removes.
 */
package org.brisarex.android.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null 或只有空白时为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
