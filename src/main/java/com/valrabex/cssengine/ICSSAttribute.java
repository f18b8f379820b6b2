package com.valrabex.cssengine;

import android.view.View;

import com.valrabex.cssengine.style.CSSStyle;

/**
 * One "name: value" line of a style sheet.
 */
public interface ICSSAttribute
{
	public void setupValue(String value);

	/**
	 * Sets the value on the view. The style holds the same attribute for the other states
	 * (pressed, selected, ...), so a state-dependent value can be built from all of them.
	 */
	public void apply(View view, CSSStyle style);
}
