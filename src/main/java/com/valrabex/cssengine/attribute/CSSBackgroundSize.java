/*
 * Keeps width and height as unparsed length strings; CSSBackground converts them to pixels when it
 * builds the drawable.
 */
package com.valrabex.cssengine.attribute;

/**
 * "background-size: width height" (lengths); one length sets both.
 */
public class CSSBackgroundSize extends CSSBackgroundModifier
{
	private String width;
	private String height;

	@Override
	public void setupValue(String value)
	{
		String[] parts = value.trim().split("\\s+");
		width = parts[0];
		// "20px" sets both sides to 20px; any words after the second are ignored.
		height = parts.length > 1 ? parts[1] : parts[0];
	}

	@Override
	public void setupToBackground(CSSBackground background)
	{
		if (background != null) {
			background.setWidth(width);
			background.setHeight(height);
		}
	}
}
