/*
 * Base activity that keeps a count of open progress requests and the message for a managed
 * progress dialog. addProgressDialogNum stops the count from going negative. The two
 * managed-dialog callbacks build a spinner dialog for the PROGRESS_DIALOG id and refresh its text.
 */
package org.brisarex.android.base;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import org.brisarex.android.dialog.Dialog;

/**
 * 库的基类：保存进度条对话框的打开次数和内容，供 {@link Dialog#showProgress}/{@link Dialog#closeProgress} 使用。
 */
public abstract class BaseActivity extends AppCompatActivity {

    private int progressDialogNum = 0;

    private String progressDialogMsg = "...";

    /**
     * 增减进度条对话框的打开次数（不小于0），返回增减后的次数
     */
    public int addProgressDialogNum(int value) {
        progressDialogNum += value;
        // Clamped at zero: with the count at 0, adding -1 returns 0 rather than -1, so an extra
        // close does not carry over.
        if (progressDialogNum < 0) {
            progressDialogNum = 0;
        }
        return progressDialogNum;
    }

    public void setProgressDialogMsg(String progressDialogMsg) {
        this.progressDialogMsg = progressDialogMsg;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected android.app.Dialog onCreateDialog(int id) {
        if (id == Dialog.PROGRESS_DIALOG) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(progressDialogMsg);// 对话框内容
            dialog.setIndeterminate(true);
            // Not cancelable, so Back cannot dismiss it; only code can close it.
            dialog.setCancelable(false);
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, android.app.Dialog dialog) {
        // Managed dialogs are created once and reused, so the message is set again here before
        // each showing.
        super.onPrepareDialog(id, dialog);
        if (id == Dialog.PROGRESS_DIALOG) {
            ((ProgressDialog) dialog).setMessage(progressDialogMsg);
        }
    }
}
