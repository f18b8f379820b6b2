/*
 * Draws three layers on each onDraw: a filled circle, the ImageView's own drawing clipped to that
 * circle, and a stroked ring on top. The circle is centred in the view, and its radius is half the
 * smaller side. The fill and the clip shrink by the border width, so the ring sits outside the
 * image.
 */
package com.elvitro.tabbedoutsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to a circle over a fill colour, ringed by a border.
 */
public class CircleBorderImageView extends ImageView {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    /**
     * Measured in pixels. At 0, the default, no ring is drawn and the image fills the whole
     * circle.
     */
    private int mBorderWidth;

    public CircleBorderImageView(Context context) {
        this(context, null);
    }

    public CircleBorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillPaint.setStyle(Paint.Style.FILL);
        // Transparent by default, so only the image shows until setFillColor is called.
        mFillPaint.setColor(Color.TRANSPARENT);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // Example: a 100x80 view with a 6px border has radius 40 and inner radius 34.
        float innerRadius = radius - mBorderWidth;

        canvas.drawCircle(cx, cy, innerRadius, mFillPaint);

        mClipPath.reset();
        mClipPath.addCircle(cx, cy, innerRadius, Path.Direction.CW);
        // Saving and restoring limits the clip to the super call, so the border drawn afterwards
        // isn't clipped away.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        if (mBorderWidth > 0) {
            // A stroke is centred on its path, so subtracting half the width puts the ring's outer
            // edge at the view edge: with a 6px border, 40 - 3 = 37 spans 34 to 40.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
