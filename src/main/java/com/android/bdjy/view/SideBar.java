/*
 * Vertical index bar that paints the 27 entries of letters in equal bands and reports which band a
 * finger is on. dispatchTouchEvent maps the touch y to a band index and stores it in choose. It
 * fires the listener and updates the optional overlay TextView only when the band changes, and
 * onDraw highlights the band in choose. Lifting or cancelling clears the selection and hides the
 * overlay.
 */
package com.android.bdjy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧 A-Z 字母索引条，触摸的字母通过 OnTouchingLetterChangedListener 回调，并显示在 setTextView 设置的 TextView 中
 */
public class SideBar extends View {

    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted entry, or -1 while nothing is touched.
     */
    private int choose = -1;// 选中
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division, so any remainder of the height stays blank at the bottom.
        int singleHeight = height / letters.length;
        // The text fits both the band height and the bar width: band 40 and width 30 give min(32,
        // 18) = 18.
        float textSize = Math.min(singleHeight * 0.8f, width * 0.6f);
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.rgb(33, 65, 98));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setFakeBoldText(i == choose);
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom edge of band i, so each glyph is drawn inside its
            // own band.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            // The paint is reset after each entry, which is why every property is set again at the
            // top of the loop.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // Example: height 540 and y 100 give 100 / 540 * 27 = 5.0, so index 5, "F". A y past the
        // bottom yields 27 or more and is filtered out below.
        final int c = (int) (y / getHeight() * letters.length);// 点击y坐标所占总高度的比例*letters数组的长度就等于点击letters中的个数

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                setBackgroundColor(0x22000000);
                // The range check keeps moves past either end from indexing outside the array. The
                // oldChoose check fires callbacks once per band rather than on every move event.
                if (oldChoose != c && c >= 0 && c < letters.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(letters[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Returning true unconditionally keeps the whole gesture, including later moves and the up
        // event, coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
