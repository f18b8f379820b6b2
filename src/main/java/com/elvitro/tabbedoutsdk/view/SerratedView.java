package com.elvitro.tabbedoutsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.util.DeviceUtils;

/**
 * Custom view class which draws serrated bottom
 */
public class SerratedView extends FrameLayout{

	public SerratedView(Context context) {
		this(context, null);
		init();
	}

	public SerratedView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.tabViewStyle);
		init();
	}
	
	public SerratedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Pre setup steps
	 */
	
	private void init() {
		// ViewGroups skip onDraw by default, so without this the circle cutouts below would never
		// be drawn.
		setWillNotDraw(false);
		// This is required to use porterduff transfermode
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.tosdk_tab_serrated_bottom_view_height));
		setLayoutParams(params);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int circleSize = DeviceUtils.convertDpToPixelInt(15, getContext());
		int circleYPos = DeviceUtils.convertDpToPixelInt(23, getContext());
		int circleSpacing = DeviceUtils.convertDpToPixelInt(2, getContext());

		// The drawing algorithm works with holes. To get circles cut out of the rectangle of the surface, 
    	// we first set the background of the view to be the drawable drawn underneath this layer in the 
    	// framelayout. The surface is then filled with drawCircle(...)'s with porterduff transfermode 
    	// set to clear. This will make whatever is underneath this layout visible.  In this case, it will
		// be the background drawable that we set in TabView.
		Paint p = new Paint();

		// Draw the circle cut out in white with porterduff mode
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The opaque white fill is what remains after the CLEAR circles, which leave the pixels
		// they cover transparent.
		canvas.drawARGB (255,255,255,255);

		// Calculate even circles, starting from the left, across the width of the screen
		int circlePos = (circleSize / 2) * -1;
		// Spacing follows the full screen width rather than this view's width, so circles past the
		// right edge are clipped. Each step adds size plus spacing before drawing, so the first
		// center lands at radius + spacing. With size 30 px, spacing 4 px and width 1080 px there
		// are 37 circles, centered at 19, 53, ... up to 1243.
		int screenWIdth = DeviceUtils.getScreenWidthPixels(getContext());
		int circleCount = (screenWIdth / circleSize) + 1;
		for (int i = 0;i < circleCount; i++) {
			circlePos += circleSize + circleSpacing;
			canvas.drawCircle(circlePos, circleYPos, circleSize / 2, p);
		}
	}
}
