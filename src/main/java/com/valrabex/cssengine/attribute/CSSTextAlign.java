/*
 * Sets the horizontal part of a TextView's gravity from a text-align keyword; other views are left
 * alone.
 */
package com.valrabex.cssengine.attribute;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.style.CSSStyle;

/**
 * "text-align": left, center or right.
 */
public class CSSTextAlign implements ICSSAttribute
{
	private int gravity;

	@Override
	public void setupValue(String value)
	{
		value = value.trim();
		// Unknown values fall back to left.
		gravity = value.equals("center") ? Gravity.CENTER_HORIZONTAL : value.equals("right") ? Gravity.RIGHT : Gravity.LEFT;
	}

	@Override
	public void apply(View view, CSSStyle style)
	{
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// Keeps the current vertical gravity and drops the old horizontal bits; for example,
			// CENTER_VERTICAL stays when aligning right.
			textView.setGravity((textView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | gravity);
		}
	}
}
