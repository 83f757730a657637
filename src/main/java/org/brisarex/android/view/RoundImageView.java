/*
 * Draws the image through a circular clip centred in the view, with a diameter equal to the
 * shorter side, so the corners outside the circle stay undrawn.
 */
package org.brisarex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示的 ImageView（如头像）：以视图中心、较短边为直径裁成圆形后绘制
 */
public class RoundImageView extends ImageView {

    /**
     * Reused on every draw instead of allocating a new path; reset below clears the previous
     * circle.
     */
    private final Path clipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Skips drawing until layout has given the view a size.
        if (width == 0 || height == 0) {
            return;
        }
        clipPath.reset();
        // Example: a 200x100 view gets a circle at (100, 50) with radius 50.
        clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        // save and restoreToCount undo the clip, so later drawing on the same canvas is not cut to
        // the circle.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
