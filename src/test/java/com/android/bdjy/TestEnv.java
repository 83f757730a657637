/*
 * Provides shared helpers for Robolectric tests. Its startBackend starts a local backend on a free
 * port and points the app at it through the bdjy.server system property; other helpers grant
 * runtime permissions, start fully set-up activities and follow the intents they fire. Requests
 * run on real background threads while their UI callbacks wait in the main looper, so waitFor and
 * settle alternate between idling the looper and short sleeps. texts flattens visible TextView
 * text for assertions. swipePastLastPage and pullToRefresh reach private listener fields by
 * reflection to imitate gestures, and refreshFails uses them to check the error path of a refresh.
 */
package com.android.bdjy;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.bdjy.activity.login.LoginActivity;

import backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试环境：启动后端替身，把应用的服务器设置指向它，并提供等待与跳转的小工具。
 */
public final class TestEnv {

    /**
     * No instances; every member is static.
     */
    private TestEnv() {
    }

    /** 启动一个新的后端替身（任意空闲端口），应用从此请求它。 */
    public static BackendServer startBackend() {
        // Port 0 lets the server choose a free port, which is read back with getPort.
        BackendServer server = BackendServer.start(0);
        System.setProperty("bdjy.server", "http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    /** 授予应用所要的权限。 */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    /** 经由登录界面登录（种子数据的密码都是 123456），返回登录后打开的界面的 Intent。 */
    public static Intent loginAs(String phone) {
        // Granted here so callers need not grant permissions first.
        grantPermissions();
        final LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Waits until the login screen calls finish; the intent it started is then returned.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Returns null if the login screen finished without starting another screen.
        return shadowOf(login).getNextStartedActivity();
    }

    /** 让主线程处理消息，直到条件成立（后台请求在真实线程上运行）。 */
    public static void waitFor(Callable<Boolean> condition) {
        // Ten-second deadline; the condition is checked after each idle, so a reply that is
        // already posted is seen at once.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // The short sleep gives background threads time to post their replies.
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // AssertionError is rethrown unchanged so that JUnit reports the timeout, while other
            // exceptions from the condition are wrapped.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 处理主线程消息一段时间（等待所有请求的回答）。 */
    public static void settle() {
        // Thirty rounds of idling plus a 15 ms sleep, about 450 ms of wall time, let outstanding
        // replies arrive.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Finally runs the posted UI tasks, including delayed ones, by advancing the clock past
        // their delays.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /** 打开 from 所启动的下一个界面。 */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        // Compares class names, so a wrong target fails with both names in the message.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        // Starts the expected class with the same intent, so its extras reach the new screen.
        return start(expected, intent);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // setup takes the activity through create, start, resume and visible, so the returned
        // screen is laid out and ready for clicks.
        return controller.setup().get();
    }

    /** 界面上所有可见文字，用于断言与打印。 */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        // Each non-empty text is followed by " | "; for example, a title and an author give "Title
        // | Author | ".
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view prunes its whole subtree, so text inside a GONE or INVISIBLE parent is
        // skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button are TextViews, so their text is collected as well.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                sb.append(text).append(" | ");
            }
        }
        // Visits children depth-first in index order, so text appears in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** 在最后一页上拖动再松开：ViewPager 报告 拖动 -> 空闲。 */
    public static void swipePastLastPage(ViewPager pager) throws Exception {
        // Jumps to the last page without animation.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Field field = ViewPager.class.getDeclaredField("mOnPageChangeListener");
        field.setAccessible(true);
        // Calls the private listener the screen registered, imitating a drag that ends idle on the
        // last page without touch events.
        ViewPager.OnPageChangeListener listener = (ViewPager.OnPageChangeListener) field.get(pager);
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
    }

    /** 下拉刷新：SwipeRefreshLayout 在手势后调用的监听。 */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            // The spinner is switched on first, as the real gesture does, so the test can later
            // check that the screen turned it off.
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** 服务器不可达时下拉刷新：等到提示、进度框关闭，提示为数据异常，刷新圈不再转。 */
    public static void refreshFails(Context screen, SwipeRefreshLayout refresh) {
        // Clears earlier toasts, so the wait below sees only a toast raised by this refresh.
        ShadowToast.reset();
        pullToRefresh(refresh);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.app.Dialog d = ShadowDialog.getLatestDialog();
                // Done when a toast exists and no progress dialog is showing, so the assertions
                // below run after the failure is fully handled.
                return ShadowToast.getTextOfLatestToast() != null && !(d instanceof ProgressDialog && d.isShowing());
            }
        });
        assertEquals(screen.getString(R.string.toast_data_err), ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
    }
}
