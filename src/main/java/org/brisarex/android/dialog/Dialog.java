/*
 * Static helpers that show alert dialogs for an activity and reference-counted progress dialogs.
 * The alert variants return null without showing anything when the activity is finishing; some
 * close themselves after a timeout, and the "AndFinish" variants finish the activity with a result
 * code once the dialog closes. For a BaseActivity, a progress show or close goes through the
 * activity's own counter and its managed dialog PROGRESS_DIALOG. For any other activity, the
 * dialog and its count live in static maps keyed by the activity. Each show must be paired with a
 * matching close, because the dialog closes only when the count returns to zero.
 */
package org.brisarex.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import org.brisarex.android.base.BaseActivity;
import org.brisarex.android.util.I18n;
import org.brisarex.android.util.ThrowableUtil;

public class Dialog {

  public static final int PROGRESS_DIALOG = 1;
  public static final int ALERT_DIALOG = 2;

  /**
   * Holds an entry only while a plain activity has a progress dialog open; the count map records
   * how many shows are still waiting for a close.
   */
  private static Map<Context, ProgressDialog> mapProgressDialog = new HashMap<Context, ProgressDialog>(); // 进度条对话框
  private static Map<Context, Integer> mapProgressDialogCount = new HashMap<Context, Integer>();

  /**
   * The same bookkeeping for the custom WaitingDialog, counted separately so the two kinds of
   * dialog never affect each other for a plain activity.
   */
  private static Map<Context, WaitingDialog> mapCustomProgressDialog = new HashMap<Context, WaitingDialog>(); // 进度条对话框，定制界面
  private static Map<Context, Integer> mapCustomProgressDialogCount = new HashMap<Context, Integer>();

  /**
   * 显示对话框的内容，timeout不为0时到时自动关闭
   * 
   * @param Activity context
   * @param String message
   */
  public static AlertDialog showMessage(final Activity context, String message, String ok, final long timeout,
      DialogInterface.OnClickListener okListener) {
    // Returns null when the activity is finishing, so callers must check the result before using
    // it.
    if (context.isFinishing())
      return null;

    final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(I18n.T("Information", "提示")).setMessage(message)
        .setPositiveButton(ok, okListener).create();
    dialog.show();
    // A timeout of 0 disables auto-close. Otherwise a Handler on the calling thread's looper
    // dismisses the dialog after that many milliseconds, but only if it is still showing and the
    // activity is alive, so a dialog the user already closed is left alone.
    if (0 != timeout)
      new Handler().postDelayed(new Runnable() {
        public void run() {
          if (dialog != null && dialog.isShowing() && !context.isFinishing())
            dialog.dismiss();
        }
      }, timeout);
    return dialog;
  }

  public static AlertDialog showMessage(final Activity context, final int id, String ok, final long timeout,
      DialogInterface.OnClickListener okListener) {
    return showMessage(context, context.getString(id), ok, timeout, okListener);
  }

  public static AlertDialog showMessage(final Context context, final String message, String ok, String cancel, DialogInterface.OnClickListener okListener,
      DialogInterface.OnClickListener cancelListener) {
    // The cast requires an Activity; any other Context throws ClassCastException here.
    return showMessage((Activity) context, message, ok, cancel, okListener, cancelListener);
  }

  public static AlertDialog showMessage(final Activity context, final String message, String ok, String cancel, DialogInterface.OnClickListener okListener,
      DialogInterface.OnClickListener cancelListener) {
    if (context.isFinishing())
      return null;
    AlertDialog dialog = new AlertDialog.Builder(context).setTitle(I18n.T("Information", "提示")).setMessage(message)
        .setPositiveButton(ok, okListener).setNegativeButton(cancel, cancelListener).create();
    // Cancelable, so the back key closes the dialog without calling either button listener.
    dialog.setCancelable(true);
    dialog.show();
    return dialog;
  }

  public static AlertDialog showMessage(final Activity context, final int id, String ok, String cancel,
      DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
    return showMessage(context, context.getString(id), ok, cancel, okListener, cancelListener);
  }

  /**
   * 提示对话框，关闭后不再执行任何操作
   * 
   * @param message 消息内容
   */
  public static AlertDialog showMessage(final Context context, final String message) {

    // Like the other Context overloads, this casts to Activity, so the context must be an
    // Activity.
    if (((Activity) (context)).isFinishing())
      return null;

    AlertDialog msgDialog = new AlertDialog.Builder(context).setTitle(I18n.T("Information", "提示")).setMessage(message)
        .setPositiveButton(I18n.T("OK", "确定"), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
          } // end onClick()
        }).create();
    msgDialog.show();
    return msgDialog;
  }

  /**
   * 提示对话框，关闭后不再执行任何操作
   * 
   * @param id 消息内容
   */
  public static AlertDialog showMessage(final Context context, final int id) {
    return showMessage(context, context.getString(id));
  }

  /**
   * 提示对话框，关闭后不再执行任何操作 该对话框有超时时间，能够自主关闭。
   * 
   * @param Activity context
   * @param String message
   */
  public static AlertDialog showMessage(final Context context, final String message, final long timeout) {
    if (((Activity) (context)).isFinishing())
      return null;
    final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(I18n.T("Information", "提示")).setMessage(message)
        .setPositiveButton(I18n.T("OK", "确定"), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
          } // end onClick()
        }).create();
    dialog.show();
    // Same auto-close rule as the timed overload above: 0 means the dialog stays until the user
    // closes it.
    if (0 != timeout)
      new Handler().postDelayed(new Runnable() {
        public void run() {
          if (dialog != null && dialog.isShowing() && !((Activity) (context)).isFinishing())
            dialog.dismiss();
        }
      }, timeout);
    return dialog;
  }

  /**
   * 提示对话框，关闭后不再执行任何操作 该对话框有超时时间，能够自主关闭。
   * 
   * @param Activity context
   * @param int id
   */
  public static AlertDialog showMessage(final Context context, final int id, final long timeout) {
    return showMessage(context, context.getString(id), timeout);
  }

  /**
   * 提示对话框，关闭后执行finish操作
   * 
   * @param Activity context
   * @param String message 用户的消息内容
   */
  public static AlertDialog showMessageAndFinish(final Activity context, final String message, final long timeout) {
    // Uses RESULT_OK as the result code.
    return showMessageAndFinish(context, message, timeout, Activity.RESULT_OK);
  }

  /**
   * 提示对话框，关闭后执行finish操作
   * 
   * @param Activity context
   * @param String message 用户的消息内容
   * @param int resultCode OnActivityResult传递的值
   */
  public static AlertDialog showMessageAndFinish(final Activity context, final String message, final long timeout, final int resultCode) {
    if (context.isFinishing())
      return null;

    final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(I18n.T("Information", "提示")).setMessage(message)
        .setPositiveButton(I18n.T("OK", "确定"), new DialogInterface.OnClickListener() {
          // Pressing OK closes the dialog, then sets the result and finishes the activity.
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
            context.setResult(resultCode);
            context.finish();
          } // end onClick()
        }).create();
    dialog.show();
    // On timeout the activity finishes with the same result as pressing OK. The isShowing check
    // means that once OK has been pressed, the timer does nothing, so the activity is not finished
    // twice.
    if (0 != timeout)
      new Handler().postDelayed(new Runnable() {
        public void run() {
          if (dialog != null && dialog.isShowing() && !context.isFinishing()) {
            context.setResult(resultCode);
            context.finish();
            dialog.dismiss();
          }
        }
      }, timeout);
    return dialog;
  }

  /**
   * 提示对话框，关闭后执行finish操作
   * 
   * @param Activity context
   * @param int id 用户的消息内容
   */
  public static AlertDialog showMessageAndFinish(final Activity context, final int id, final long timeout) {
    return showMessageAndFinish(context, context.getString(id), timeout);
  }

  public static AlertDialog showMessage(final Context context, Throwable throwable) {
    // The text shown is the one ThrowableUtil.getCauseMessage derives from the throwable.
    return showMessage(context, ThrowableUtil.getCauseMessage(throwable));
  }

  // ---------------------------------------------------------------------------------------------------

  /**
   * 提示对话框，关闭后执行finish操作
   * 
   * @param context
   * @param message 用户的消息内容
   */
  public static void showMessageAndFinish(final Activity context, final String message) {

    if (context.isFinishing())
      return;

    // Finishing is attached to the cancel listener, and the OK button calls cancel(). Pressing OK
    // and pressing back therefore take the same path and finish the activity with RESULT_OK.
    new AlertDialog.Builder(context).setTitle(I18n.T("Information", "提示")).setMessage(message)
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface arg0) {
            context.setResult(Activity.RESULT_OK);
            context.finish();
          }
        }).setPositiveButton(I18n.T("OK", "确定"), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
          } // end onClick()
        }).create().show();
  }

  /**
   * 提示对话框，关闭后执行finish操作
   * 
   * @param Activity context
   * @param String message 用户的消息内容
   */
  public static void showMessageAndFinish(final Activity context, final String message, final int activityResultInt) {
    if (context.isFinishing())
      return;

    // Same path as above, but with the caller's result code.
    new AlertDialog.Builder(context).setTitle(I18n.T("Information", "提示")).setMessage(message)
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface arg0) {
            context.setResult(activityResultInt);
            context.finish();
          }
        }).setPositiveButton(I18n.T("OK", "确定"), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
          } // end onClick()
        }).create().show();
  }

  public static void showMessageAndFinish(final Activity context, final String message, final int activityResultInt, final String resultData) {
    if (context.isFinishing())
      return;

    new AlertDialog.Builder(context).setTitle(I18n.T("Information", "提示")).setMessage(message)
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface arg0) {
            // The result Intent carries resultData under the extra key "resultData".
            Intent intent = new Intent();
            intent.putExtra("resultData", resultData);
            context.setResult(activityResultInt, intent);
            context.finish();
          }
        }).setPositiveButton(I18n.T("OK", "确定"), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
          } // end onClick()
        }).create().show();
  }

  public static void showMessageAndFinish(final Activity context, final int id) {
    showMessageAndFinish(context, context.getString(id));
  }

  // ---------------------------------------------------------------------------------------------------

  /**
   * 警告信息的提示框,关闭后执行finish操作.
   * 
   * @param Activity context
   * @param String message 用户的消息内容
   */
  public static void showWarnMessageAndFinish(final Activity context, final String message) {
    if (context.isFinishing())
      return;

    // Behaves like showMessageAndFinish(Activity, String), with an info icon added to the title.
    new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_menu_info_details).setTitle(I18n.T("Information", "提示"))
        .setMessage(message).setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface arg0) {
            context.setResult(Activity.RESULT_OK);
            context.finish();
          }
        }).setPositiveButton(I18n.T("OK", "确定"), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
          } // end onClick()
        }).create().show();
  }

  /**
   * 警告信息的提示框,关闭后执行finish操作
   * 
   * @param Activity context
   * @param int id 用户的消息内容
   */
  public static void showWarnMessageAndFinish(final Activity context, final int id) {
    showWarnMessageAndFinish(context, context.getString(id));
  }

  /**
   * 显示对话框的内容, 点击确认后，进行context的finish操作。
   * 
   * @param Activity context
   * @param int message
   */
  public static void showConfirmMessageAndFinish(final Activity context, final int message) {
    if (context.isFinishing())
      return;

    // OK finishes the activity without setting a result; Cancel only closes the dialog.
    new AlertDialog.Builder(context).setTitle(I18n.T("Information", "提示")).setMessage(message)
        .setPositiveButton(I18n.T("OK", "确定"), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
            context.finish();
          } // end onClick()
        }).setNegativeButton(I18n.T("Cancel", "取消"), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
          } // end onClick()
        }).create().show();
  }

  // ---------------------------------------------------------------------------------------------------
  // 进度条对话框
  public static void showProgress(final Context context, final int resourceId) {
    showProgress(context, context.getString(resourceId));
  }

  @SuppressWarnings("deprecation")
  public static void showProgress(Context context, String message) {

    if (((Activity) (context)).isFinishing())
      return;

    // For a BaseActivity, the count and message are kept by the activity itself and the dialog is
    // its managed PROGRESS_DIALOG, so nothing is stored in the static maps.
    if (context instanceof BaseActivity) {
      BaseActivity activity = (BaseActivity) context;
      activity.addProgressDialogNum(1);
      activity.setProgressDialogMsg(message);
      activity.showDialog(PROGRESS_DIALOG);
    } else if (context instanceof Activity) {
      // If a dialog is already open for this activity, the count goes up and the message is
      // replaced instead of a second dialog being shown. For example, two calls give a count of 2
      // and one dialog showing the second message.
      if (mapProgressDialog.containsKey(context)) {
        Integer count = mapProgressDialogCount.get(context);
        mapProgressDialogCount.put(context, count + 1);
        mapProgressDialog.get(context).setMessage(message);// 对话框内容
      } else {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setOwnerActivity((Activity) context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);// 对话框内容
        dialog.setIndeterminate(true);
        // Not cancelable, so the back key cannot close the dialog; only the matching closeProgress
        // calls can.
        dialog.setCancelable(false);
        dialog.show();

        mapProgressDialog.put(context, dialog);
        mapProgressDialogCount.put(context, 1);
      }
    }
  }

  public static void closeProgress(Context context) {
    // A finishing BaseActivity returns here before its counter is decremented.
    if (context instanceof BaseActivity && ((Activity) (context)).isFinishing())
      return;

    // Any exception raised while closing is ignored, so this method never throws to its caller.
    try {
      if (context instanceof BaseActivity) {
        BaseActivity activity = (BaseActivity) context;

        // The managed dialog is dismissed only when the value returned for the decrement is 0.
        if (activity.addProgressDialogNum(-1) == 0)
          ((BaseActivity) context).dismissDialog(PROGRESS_DIALOG);
      } else if (context instanceof Activity) {
        ProgressDialog dialog = mapProgressDialog.get(context);
        if (dialog != null) {
          // Going from 2 to 1 keeps the dialog open. Going from 1 to 0 cancels it and removes both
          // map entries, so the next showProgress builds a fresh dialog.
          Integer count = mapProgressDialogCount.get(context) - 1;
          if (count == 0) {
            dialog.cancel();
            mapProgressDialog.remove(context);
            mapProgressDialogCount.remove(context);
          } else {
            mapProgressDialogCount.put(context, count);
          }
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * @param Activity context
   * @return 进度条对话框是否被多次打开
   */
  public static boolean waitState(Context context) {
    // Reports true only when a plain activity has more than one show outstanding. A BaseActivity
    // never has a map entry, so it always gets false.
    if (((Activity) (context)).isFinishing())
      return false;

    ProgressDialog dialog = mapProgressDialog.get(context);
    if (dialog != null) {
      return mapProgressDialogCount.get(context) > 1;
    } else {
      return false;
    }

  }

  // 进度条对话框，定制界面
  public static void showCustomProgress(final Context context, final int resourceId) {
    showCustomProgress(context, context.getString(resourceId));
  }

  @SuppressWarnings("deprecation")
  public static void showCustomProgress(Context context, String message) {
    if (((Activity) (context)).isFinishing())
      return;

    // The BaseActivity path is identical to showProgress and shares the same counter and
    // PROGRESS_DIALOG; only plain activities get a WaitingDialog.
    if (context instanceof BaseActivity) {
      BaseActivity activity = (BaseActivity) context;
      activity.addProgressDialogNum(1);
      activity.setProgressDialogMsg(message);
      activity.showDialog(PROGRESS_DIALOG);
    } else if (context instanceof Activity) {
      // Nested calls raise the count and replace the message, in the same way as for the spinner
      // dialog.
      if (mapCustomProgressDialog.containsKey(context)) {
        Integer count = mapCustomProgressDialogCount.get(context);
        mapCustomProgressDialogCount.put(context, count + 1);
        mapCustomProgressDialog.get(context).setMessage(message);// 对话框内容
      } else {
        WaitingDialog dialog = new WaitingDialog(context);
        dialog.setOwnerActivity((Activity) context);
        dialog.setMessage(message);// 对话框内容
        // Not cancelable, so only closeCustomProgress removes the dialog.
        dialog.setCancelable(false);
        dialog.show();

        mapCustomProgressDialog.put(context, dialog);
        mapCustomProgressDialogCount.put(context, 1);
      }
    }
  }

  /**
   * Mirrors closeProgress but works on the custom maps; for a plain activity each call must pair
   * with a showCustomProgress.
   */
  public static void closeCustomProgress(Context context) {
    if (context instanceof BaseActivity && ((Activity) (context)).isFinishing())
      return;

    // Exceptions are ignored here, as in closeProgress.
    try {
      if (context instanceof BaseActivity) {
        BaseActivity activity = (BaseActivity) context;

        if (activity.addProgressDialogNum(-1) == 0)
          ((BaseActivity) context).dismissDialog(PROGRESS_DIALOG);
      } else if (context instanceof Activity) {
        WaitingDialog dialog = mapCustomProgressDialog.get(context);
        if (dialog != null) {
          // The dialog is cancelled and both entries are removed only when the count reaches 0;
          // otherwise the lower count is stored.
          Integer count = mapCustomProgressDialogCount.get(context) - 1;
          if (count == 0) {
            dialog.cancel();
            mapCustomProgressDialog.remove(context);
            mapCustomProgressDialogCount.remove(context);
          } else {
            mapCustomProgressDialogCount.put(context, count);
          }
        }
      }
    } catch (Exception e) {
    }
  }
}
