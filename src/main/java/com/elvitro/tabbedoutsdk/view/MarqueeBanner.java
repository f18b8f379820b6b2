/*
 * An ImageView that remembers the bitmap given to setImageBitmap and uses it to size itself,
 * keeping the image's aspect ratio at whatever width it is given. The bitmap is recycled when the
 * view is finalized.
 */
package com.elvitro.tabbedoutsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MarqueeBanner extends ImageView {

    private Bitmap bitmap;

    public MarqueeBanner(Context context) {
        super(context);
    }

    public MarqueeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Multiplying before dividing keeps integer precision: a 200x100 bitmap at a width of
            // 1080 gives 100*1080/200 = 540.
            int height = bitmap.getHeight() * width / bitmap.getWidth();
            setMeasuredDimension(width, height);
        } else {
            // Images set by other means are not recorded, so they get the normal ImageView
            // measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void finalize() {
        // Any failure during cleanup, including in super.finalize(), is ignored
        try {
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            // nothing
        }
        try {
            super.finalize();
        } catch (Throwable t) {
            // nothing -ignored!
        }

    }
}
