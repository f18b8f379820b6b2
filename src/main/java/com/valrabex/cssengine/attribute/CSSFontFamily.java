/*
 * Takes a font path from a url value and asks CSSEngine.assetsContext() for that font in the
 * TextView's current style; views that aren't TextViews are left alone.
 */
package com.valrabex.cssengine.attribute;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.CSSUtil;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.style.CSSStyle;

/**
 * "font-family: url(fonts/Name.ttf)": a font file from the assets context, keeping the view's
 * bold/italic style.
 */
public class CSSFontFamily implements ICSSAttribute
{
	private String path;

	@Override
	public void setupValue(String value)
	{
		path = CSSUtil.parseUrl(value);
	}

	@Override
	public void apply(View view, CSSStyle style)
	{
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			Typeface current = textView.getTypeface();
			// Passes on the current bold and italic flags; for example, a bold view asks for the
			// BOLD variant of the new file.
			int typefaceStyle = current != null ? current.getStyle() : Typeface.NORMAL;
			textView.setTypeface(CSSEngine.assetsContext().getFont(view.getContext().getApplicationContext(), path, typefaceStyle));
		}
	}
}
