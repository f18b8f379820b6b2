/*
 * Parses the opacity as a float and sets it as the view's alpha; the default of 1 is fully opaque.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.style.CSSStyle;

/**
 * "opacity": 0 (transparent) to 1.
 */
public class CSSAlpha implements ICSSAttribute
{
	private float alpha = 1;

	@Override
	public void setupValue(String value)
	{
		// Throws NumberFormatException on text that isn't a number.
		alpha = Float.parseFloat(value.trim());
	}

	@Override
	public void apply(View view, CSSStyle style)
	{
		view.setAlpha(alpha);
	}
}
