package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A layout that places each child at its top/left margins with its own width and height, the
 * way a scene XML positions views.
 */
public class PCustomLayout extends FrameLayout {

    public PCustomLayout(Context context) {
        super(context);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected FrameLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height, Gravity.TOP | Gravity.LEFT);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source.width, source.height, Gravity.TOP | Gravity.LEFT);
            if (source instanceof MarginLayoutParams) {
                final MarginLayoutParams margins = (MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
        }

        /**
         * The view's layout params, or new wrap-content ones before it has any.
         */
        public static ViewGroup.LayoutParams of(View view) {
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            return params != null ? params : new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        }
    }
}
