/*
 * Robolectric test that shows both kinds of progress dialog from Dialog on a plain Activity, then
 * finishes the Activity and calls the matching close method for each. It checks both dialogs are
 * hidden afterwards.
 */
package org.brisarex.android.dialog;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 普通 Activity 的进度框：界面结束时关闭，照样关掉对话框并不再记着它。
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    @Test
    public void finishingPlainActivityClosesItsProgressDialogs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog.showProgress(activity, "加载中");
        // ShadowDialog.getLatestDialog returns the most recently shown dialog, so each handle must
        // be read right after its own show call, before the next show replaces it.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        Dialog.showCustomProgress(activity, "加载中");
        android.app.Dialog custom = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing() && custom.isShowing());

        // finish() runs before the close calls, so the closes act on a finishing Activity, which
        // is the case under test.
        activity.finish();
        Dialog.closeProgress(activity);
        Dialog.closeCustomProgress(activity);

        assertFalse(progress.isShowing());
        assertFalse(custom.isShowing());
    }
}
