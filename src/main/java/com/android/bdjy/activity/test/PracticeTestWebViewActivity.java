/*
 * Reuses the exam web page screen with its own title and loads the page from practice/<id> instead
 * of exam/<id>.
 */
package com.android.bdjy.activity.test;

/**
 * 练习页面：打开练习试卷（from 为试卷id），网页取自服务器 practice/<id>
 */
public class PracticeTestWebViewActivity extends TestWebViewActivity {

    @Override
    protected String getPageTitle() {
        return "模拟练习";
    }

    @Override
    protected String getPagePath(String id) {
        return "practice/" + id;
    }
}
