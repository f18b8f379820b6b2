/*
 * Reads horizontal and vertical keywords in any order and copies them onto the background as
 * positionX and positionY.
 */
package com.valrabex.cssengine.attribute;

/**
 * "background-position: center", "right bottom", ...
 */
public class CSSBackgroundPosition extends CSSBackgroundModifier
{
	private String positionX;
	private String positionY;

	@Override
	public void setupValue(String value)
	{
		for (String word : value.trim().split("\\s+")) {
			if (word.equals("left") || word.equals("right")) {
				positionX = word;
			} else if (word.equals("top") || word.equals("bottom")) {
				positionY = word;
			} else if (word.equals("center")) {
				// "center" fills whichever axis is still unset, so "center right" ends with right
				// horizontally and center vertically.
				if (positionX == null) {
					positionX = word;
				}
				if (positionY == null || positionY.equals("center")) {
					positionY = word;
				}
			}
		}
	}

	@Override
	public void setupToBackground(CSSBackground background)
	{
		if (background != null) {
			background.setPositionX(positionX);
			background.setPositionY(positionY);
		}
	}
}
