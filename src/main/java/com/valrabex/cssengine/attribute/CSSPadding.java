/*
 * Keeps the padding words as given and turns them into whole pixels through parseLength at apply
 * time.
 */
package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.CSSUtil;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.style.CSSStyle;

/**
 * "padding": one to four lengths, in CSS order (top, right, bottom, left).
 */
public class CSSPadding implements ICSSAttribute
{
	private String[] lengths;

	@Override
	public void setupValue(String value)
	{
		lengths = value.trim().split("\\s+");
	}

	@Override
	public void apply(View view, CSSStyle style)
	{
		int n = lengths.length;
		int top = px(view, lengths[0]);
		int right = px(view, lengths[n > 1 ? 1 : 0]);
		int bottom = px(view, lengths[n > 2 ? 2 : 0]);
		// Follows the CSS shorthand: one value sets all sides, two set vertical then horizontal,
		// and with three, left copies right. For example, "4px 8px" gives top 4, right 8, bottom 4
		// and left 8.
		int left = px(view, lengths[n > 3 ? 3 : n > 1 ? 1 : 0]);
		view.setPadding(left, top, right, bottom);
	}

	private static int px(View view, String length)
	{
		return Math.round(CSSUtil.parseLength(view.getContext(), length));
	}
}
