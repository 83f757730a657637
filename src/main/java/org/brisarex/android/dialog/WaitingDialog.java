/*
 * A themed dialog whose body is the loading layout, with a message label. The message is kept in a
 * field and written to the label whenever the label exists, and onStart writes it again, so text
 * set before show() still appears.
 */
package org.brisarex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class WaitingDialog extends android.app.Dialog {

  private Context context = null;
  private String message = "";

  public WaitingDialog(Context context) {
    // The theme is looked up by name in the app's own package; getIdentifier returns 0 when no
    // such style exists.
    super(context, context.getResources().getIdentifier("Theme.WaitingDialog", "style", context.getPackageName()));
    this.context = context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 载入等待界面
    setContentView(org.brisarex.android.R.layout.loading);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Reapplies the stored message now that the content view exists.
    setMessage(message);
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  public void setMessage(String message) {
    this.message = message;
    // Before onCreate has set the content view, the label is not found, so the message is only
    // stored until onStart.
    if (findViewById(org.brisarex.android.R.id.message) != null) {
      TextView label = (TextView) findViewById(org.brisarex.android.R.id.message);
      label.setText(message);
    }
  }

  public void setMessage(int resourceId) {
    setMessage(context.getString(resourceId));
  }
}
