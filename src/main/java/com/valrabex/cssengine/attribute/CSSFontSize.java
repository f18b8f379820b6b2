/*
 * Stores the raw size text and converts it on each apply, so the scale mode and screen metrics in
 * force at that moment decide the pixels.
 */
package com.valrabex.cssengine.attribute;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.CSSUtil;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.style.CSSStyle;

/**
 * "font-size": a length (see CSSUtil.parseLength).
 */
public class CSSFontSize implements ICSSAttribute
{
	private String size;

	@Override
	public void setupValue(String value)
	{
		size = value;
	}

	@Override
	public void apply(View view, CSSStyle style)
	{
		// The size is set in raw pixels because parseLength has already done any dp or
		// design-height scaling.
		if (view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, CSSUtil.parseLength(view.getContext(), size));
		}
	}
}
