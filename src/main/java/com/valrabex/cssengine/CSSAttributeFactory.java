/*
 * Turns a property name from a style sheet into a fresh, unset ICSSAttribute, and the caller then
 * hands the value to setupValue. Matching ignores case because the name is lowercased first. Every
 * call returns a new instance, so no two blocks share an attribute.
 */
package com.valrabex.cssengine;

import com.valrabex.cssengine.attribute.CSSAlpha;
import com.valrabex.cssengine.attribute.CSSBackground;
import com.valrabex.cssengine.attribute.CSSBackgroundPosition;
import com.valrabex.cssengine.attribute.CSSBackgroundRepeat;
import com.valrabex.cssengine.attribute.CSSBackgroundSize;
import com.valrabex.cssengine.attribute.CSSColor;
import com.valrabex.cssengine.attribute.CSSFontFamily;
import com.valrabex.cssengine.attribute.CSSFontSize;
import com.valrabex.cssengine.attribute.CSSPadding;
import com.valrabex.cssengine.attribute.CSSTextAlign;

/**
 * Maps a style sheet property name to a new attribute; unknown names give null.
 */
public class CSSAttributeFactory
{
	public static ICSSAttribute createAttribute(String name)
	{
		if (name == null) {
			return null;
		}
		// Names aren't trimmed, so a name with surrounding spaces gives null.
		name = name.toLowerCase();
		if (name.equals("background")) {
			return new CSSBackground();
		} else if (name.equals("background-color")) {
			return new CSSBackground(CSSBackground.PART_COLOR);
		} else if (name.equals("background-image")) {
			return new CSSBackground(CSSBackground.PART_IMAGE);
		} else if (name.equals("background-repeat")) {
			// These three modifiers adjust the background of their block instead of applying to a
			// view themselves.
			return new CSSBackgroundRepeat();
		} else if (name.equals("background-position")) {
			return new CSSBackgroundPosition();
		} else if (name.equals("background-size")) {
			return new CSSBackgroundSize();
		} else if (name.equals("color")) {
			return new CSSColor();
		} else if (name.equals("font-size")) {
			return new CSSFontSize();
		} else if (name.equals("font-family")) {
			return new CSSFontFamily();
		} else if (name.equals("text-align")) {
			return new CSSTextAlign();
		} else if (name.equals("padding")) {
			return new CSSPadding();
		} else if (name.equals("opacity")) {
			return new CSSAlpha();
		}
		return null;
	}
}
