/*
 * Builds a menu in code: a vertical white layout with three full-width buttons inside a focusable
 * PopupWindow. Every button uses this object as its click listener. onClick dismisses the popup,
 * then calls the take-photo or pick-photo callback if one is set. The page registers callbacks
 * before the user taps and shows the menu through showAtLocation.
 */
package com.android.bdjy.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 选择头像的弹出菜单：拍照、从相册选择、取消
 */
public class SelectUserlogo implements View.OnClickListener {

    //PopupWindow 的 showAtLocation 有 View 和 IBinder 两个重载，页面传 findViewById(..) 会有歧义，所以包装而不继承
    private PopupWindow mPopupWindow;

    private Button mBtnTakePhoto;
    private Button mBtnPickPhoto;

    private OnTakePhotoBtnClickListener mTakePhotoListener;
    private OnPickPhotoBtnClickListener mPickPhotoListener;

    public SelectUserlogo(Activity context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        mBtnTakePhoto = addButton(layout, "拍照");
        mBtnPickPhoto = addButton(layout, "从相册选择");
        // No reference is kept for the cancel button; its click matches neither stored button, so
        // onClick only dismisses.
        addButton(layout, "取消");

        // The final true makes the popup focusable so it receives key events such as back; a
        // background drawable together with setOutsideTouchable lets a touch outside dismiss it.
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    private Button addButton(LinearLayout layout, String text) {
        Button button = new Button(layout.getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        layout.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the popup is already closed when a callback starts another
        // activity.
        mPopupWindow.dismiss();
        if (v == mBtnTakePhoto && mTakePhotoListener != null) {
            mTakePhotoListener.OnTakePhotoBtnClick();
        } else if (v == mBtnPickPhoto && mPickPhotoListener != null) {
            mPickPhotoListener.OnPickPhotoBtnClick();
        }
    }

    public void setOnTakePhotoBtnClickListener(OnTakePhotoBtnClickListener listener) {
        mTakePhotoListener = listener;
    }

    public void setOnPickPhotoBtnClickListener(OnPickPhotoBtnClickListener listener) {
        mPickPhotoListener = listener;
    }

    public interface OnTakePhotoBtnClickListener {
        void OnTakePhotoBtnClick();
    }

    public interface OnPickPhotoBtnClickListener {
        void OnPickPhotoBtnClick();
    }
}
