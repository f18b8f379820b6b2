package com.valrabex.cssengine.attribute;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.style.CSSStyle;

/**
 * A "background-*" property that tunes the background of its own block; with no background in
 * the block it does nothing.
 */
public abstract class CSSBackgroundModifier implements ICSSAttribute
{
	public abstract void setupToBackground(CSSBackground background);

	@Override
	public void apply(View view, CSSStyle style)
	{
		// never handed to a style: CSSStyleBlock sets it up on the block's background
	}
}
