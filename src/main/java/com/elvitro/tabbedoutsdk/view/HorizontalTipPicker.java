/*
 * A horizontal picker from the wefika library whose touch handling and scroll computation run
 * inside try blocks. A failure in either does not leave the view: a failed touch is reported as
 * consumed, and a failed scroll step just ends that frame's update.
 */
package com.elvitro.tabbedoutsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.wefika.horizontalpicker.HorizontalPicker;

public class HorizontalTipPicker extends HorizontalPicker {
    public HorizontalTipPicker(Context context) {
        super(context);
    }

    public HorizontalTipPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalTipPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Exceptions from the underlying picker are swallowed; the event then counts as handled
        boolean isEventHandled = true;
        try {
            isEventHandled = super.onTouchEvent(event);
        } catch (Exception e) {}
        return isEventHandled;
    }

    @Override
    public void computeScroll() {
        // Exceptions from the underlying picker are swallowed
        try {
            super.computeScroll();
        } catch (Exception e) {
        }
    }
}
