/*
 * Maps a repeat value to the REPEAT tile mode and copies it onto the background.
 */
package com.valrabex.cssengine.attribute;

import android.graphics.Shader;

/**
 * "background-repeat": repeat or no-repeat.
 */
public class CSSBackgroundRepeat extends CSSBackgroundModifier
{
	private Shader.TileMode tileMode;

	@Override
	public void setupValue(String value)
	{
		// Any value that starts with "repeat", such as repeat-x, tiles both ways. Anything else,
		// such as no-repeat, gives null, which draws one positioned image.
		tileMode = value.trim().startsWith("repeat") ? Shader.TileMode.REPEAT : null;
	}

	@Override
	public void setupToBackground(CSSBackground background)
	{
		if (background != null) {
			background.setTileMode(tileMode);
		}
	}
}
