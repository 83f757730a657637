/*
 * Runs the app from GrantActivity against a local test backend and prints each screen it reaches,
 * by class name and visible text. Each step advances the main looper, settles, and then opens
 * whatever activity the current screen started. When the user property is set, the loop swipes
 * past the last guide page and submits the login form once. It stops when a screen starts nothing
 * or after eight steps.
 */
package com.android.bdjy;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.android.bdjy.activity.GrantActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import static org.robolectric.Shadows.shadowOf;

/**
 * 启动命令（README）：启动后端替身，从启动界面 GrantActivity 运行应用，打印到达的每个界面和它显示的文字。
 * -Duser=手机号 -Dpassword=密码 时越过引导页并登录。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        TestEnv.startBackend();
        TestEnv.grantPermissions();
        Activity screen = TestEnv.start(GrantActivity.class, new Intent());
        print(screen);
        String user = System.getProperty("user");
        String password = System.getProperty("password");
        // Eight steps bound the walk, so a chain of screens cannot run forever.
        for (int step = 0; step < 8; step++) {
            // Advances the main looper's clock by two seconds, so delayed jumps such as the
            // welcome screen's timer fire.
            ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
            TestEnv.settle();
            Intent intent = shadowOf(screen).getNextStartedActivity();
            // The guide and login screens are handled only when they started nothing themselves.
            if (intent == null && user != null && screen.getClass().getSimpleName().equals("WhatsNewActivity")) {
                TestEnv.swipePastLastPage((ViewPager) screen.findViewById(R.id.whatsnew_viewpager));
                intent = shadowOf(screen).getNextStartedActivity();
            } else if (intent == null && user != null && screen.getClass().getSimpleName().equals("LoginActivity")) {
                ((EditText) screen.findViewById(R.id.et_phone)).setText(user);
                ((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
                screen.findViewById(R.id.btn_login).performClick();
                // Clearing user prevents a second login attempt; continue skips the start check,
                // so the next step waits for the login reply.
                user = null;
                continue;
            }
            if (intent == null) {
                break;
            }
            screen = TestEnv.start(loadClass(intent), intent);
            print(screen);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) throws ClassNotFoundException {
        // Loads the target class by the name in the intent's explicit component.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        // Prints the visible text of the whole window, including any dialog decor view content.
        System.out.println("   " + TestEnv.texts(screen.getWindow().getDecorView()));
    }
}
