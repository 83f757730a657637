/*
 * Shows toasts centred on the screen. The show methods use LENGTH_LONG and the shot methods use
 * LENGTH_SHORT. Each accepts a string resource id, a plain string, or a throwable, whose text
 * comes from ThrowableUtil.getCauseMessage.
 */
package org.brisarex.android.dialog;

import android.content.Context;
import android.view.Gravity;

import org.brisarex.android.util.ThrowableUtil;

public final class Toast {

  public static void show(Context context, int resourceId) {
    android.widget.Toast toast = android.widget.Toast.makeText(context, resourceId, android.widget.Toast.LENGTH_LONG);
    // Centres the toast with zero offsets in place of the platform's default position.
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.setText(resourceId);
    toast.show();
  }

  public static void show(Context context, String resourceString) {
    android.widget.Toast toast = android.widget.Toast.makeText(context, resourceString, android.widget.Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.setText(resourceString);
    toast.show();
  }

  public static void show(Context context, Throwable throwable) {
    // Delegates to the String overload, so the throwable's message gets the same long, centred
    // display.
    Toast.show(context, ThrowableUtil.getCauseMessage(throwable));
  }

  public static void shot(Context context, int resourceId) {
    android.widget.Toast toast = android.widget.Toast.makeText(context, resourceId, android.widget.Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.setText(resourceId);
    toast.show();
  }

  public static void shot(Context context, String resourceString) {
    android.widget.Toast toast = android.widget.Toast.makeText(context, resourceString, android.widget.Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.setText(resourceString);
    toast.show();
  }

  public static void shot(Context context, Throwable throwable) {
    // Delegates to the String overload for short display.
    Toast.shot(context, ThrowableUtil.getCauseMessage(throwable));
  }
}
