package com.valrabex.cssengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.valrabex.cssengine.style.Qualifier;

import java.util.Collection;

/**
 * Source of the style sheets, images and fonts a style sheet names. A null answer means "not
 * here": CSSEngine then falls back to the app's assets.
 */
public interface CSSAssetsContext
{
	public Collection<Qualifier> getCss(Context context, String path);

	public Bitmap getImage(Context context, String path);

	public Typeface getFont(Context context, String path, int style);
}
