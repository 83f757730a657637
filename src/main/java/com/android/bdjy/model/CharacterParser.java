/*
 * Converts text to pinyin one character at a time through one shared instance. Its pinyin4j output
 * format is fixed in the constructor: lowercase, no tone marks, and ü written as v.
 */
package com.android.bdjy.model;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转换为拼音（小写、无声调），非汉字原样保留
 */
public class CharacterParser {

    /**
     * Created when the class loads; getInstance returns this one object every time.
     */
    private static CharacterParser characterParser = new CharacterParser();

    private HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 词组解析
     *
     * @param chs 中文
     * @return 拼音
     */
    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        if (chs == null) {
            return "";
        }
        // Example: "北京A1" becomes "beijingA1". A character with several readings contributes only
        // its first, and characters pinyin4j cannot convert, or that throw, are copied unchanged.
        for (char c : chs.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                pinyin = null;
            }
            if (pinyin != null && pinyin.length > 0) {
                buffer.append(pinyin[0]);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
