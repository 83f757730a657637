/*
 * Wraps a PopupWindow that holds a Cancel/OK bar above a DatePicker seeded from yyyy-MM-dd text.
 * Callers build it, attach the OK listener, show it against a parent view and read the chosen date
 * back as yyyy-MM-dd text. Cancel only dismisses, while OK does only what the attached listener
 * does.
 */
package com.android.bdjy.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 选择日期的弹出框（yyyy-MM-dd）：确定按钮回调 setOnSubmitListener，取值 getDayText()
 */
public class SelectDate {

    //PopupWindow 的 showAtLocation 有 View 和 IBinder 两个重载，页面传 findViewById(..) 会有歧义，所以包装而不继承
    private PopupWindow mPopupWindow;

    private DatePicker mDatePicker;
    /**
     * OK button; it has no listener, and it does not close the popup, until setOnSubmitListener
     * supplies one.
     */
    private Button mBtnSubmit;

    /**
     * @param date       初始日期 yyyy-MM-dd，无法解析时为今天
     * @param selectType 选择类型（页面都传2：年月日）
     */
    public SelectDate(Activity context, String date, int selectType) {
        // Starts at the current moment and stays there when parsing fails, including for a null
        // date, because the catch takes any exception.
        Calendar calendar = Calendar.getInstance();
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
            calendar.setTime(d);
        } catch (Exception e) {
            // 使用今天
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.END);
        Button btnCancel = new Button(context);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mBtnSubmit = new Button(context);
        mBtnSubmit.setText("确定");
        bar.addView(btnCancel);
        bar.addView(mBtnSubmit);
        layout.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDatePicker = new DatePicker(context);
        // Calendar.MONTH is zero-based, as DatePicker expects, so it passes through unchanged. No
        // change listener is needed because the value is read on demand.
        mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        layout.addView(mDatePicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Full width and height fitted to content; the true flag makes the popup focusable, so it
        // receives key input such as Back.
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    /**
     * 确定按钮的监听
     */
    public void setOnSubmitListener(View.OnClickListener listener) {
        mBtnSubmit.setOnClickListener(listener);
    }

    /**
     * 选中的日期 yyyy-MM-dd
     */
    public String getDayText() {
        // DatePicker months count from 0, hence the +1. Month index 0 and day 5 come out as -01-05
        // after zero padding.
        return String.format(Locale.CHINA, "%04d-%02d-%02d", mDatePicker.getYear(),
                mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
    }
}
