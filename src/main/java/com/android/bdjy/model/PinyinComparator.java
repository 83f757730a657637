/*
 * Orders maps by their "sort" value: rank puts "@" first, ordinary values next and "#" last.
 * Within a group String.compareTo decides, so uppercase letters come before lowercase.
 */
package com.android.bdjy.model;

import java.util.Comparator;
import java.util.Map;

/**
 * 按成员的排序字母 "sort" 排序："@" 在最前，"#" 在最后，其余按字母
 */
public class PinyinComparator implements Comparator<Map> {

    @Override
    public int compare(Map o1, Map o2) {
        // A missing key becomes the string "null", which ranks with ordinary values.
        String s1 = String.valueOf(o1.get("sort"));
        String s2 = String.valueOf(o2.get("sort"));
        int r1 = rank(s1);
        int r2 = rank(s2);
        if (r1 != r2) {
            return r1 - r2;
        }
        return s1.compareTo(s2);
    }

    private int rank(String s) {
        if ("@".equals(s)) {
            return 0;
        } else if ("#".equals(s)) {
            return 2;
        }
        return 1;
    }
}
