/*
 * Chooses between two strings by the default locale's language only, so every Chinese region, such
 * as zh-CN or zh-TW, gets the chinese text.
 */
package org.brisarex.android.util;

import java.util.Locale;

/**
 * 简单的中英文选择
 */
public class I18n {

    /**
     * 按系统语言取文字：中文环境取 chinese，其他取 english
     */
    public static String T(String english, String chinese) {
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            return chinese;
        }
        return english;
    }
}
