/*
 * Draws a translucent black circle that grows from the point of each press over the layout and its
 * children. A press stores the touch point and restarts a frame counter. Each draw paints one
 * circle, advances the counter and posts a redraw FRAME ms later, so the animation keeps itself
 * going until the counter passes DURATION.
 */
package com.android.bdjy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 点击时从触点扩散水波纹的布局
 */
public class RippleView extends RelativeLayout {

    private static final int DURATION = 300;//扩散时间（毫秒）
    private static final int FRAME = 15;//帧间隔（毫秒）

    private Paint mPaint;
    private float mX;
    private float mY;
    /**
     * Frame counter of the running ripple; -1 means none is drawn. Frame 20 is drawn at full size
     * (20 * 15 = 300), and frame 21 (315) ends it.
     */
    private int mTimer = -1;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip their own drawing by default; without this the overridden draw would not
        // paint the ripple.
        setWillNotDraw(false);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0x33000000);
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mX = event.getX();
            mY = event.getY();
            // Resetting to 0 restarts the ripple even while one is still running, and the super
            // call still lets children receive the event.
            mTimer = 0;
            invalidate();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child takes reach this view directly, so the same ACTION_DOWN handling
        // runs here too.
        onInterceptTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mTimer < 0) {
            return;
        }
        if (mTimer * FRAME > DURATION) {
            mTimer = -1;
            return;
        }
        // The radius grows linearly up to the larger side: width 600, height 200 and frame 10 give
        // 600 * 150 / 300 = 300 px.
        float radius = Math.max(getWidth(), getHeight()) * (mTimer * FRAME) / (float) DURATION;
        canvas.drawCircle(mX, mY, radius, mPaint);
        mTimer++;
        // Each drawn frame schedules the next invalidate, which keeps the loop alive until the end
        // check above resets the counter.
        postDelayed(mRunnable, FRAME);
    }
}
