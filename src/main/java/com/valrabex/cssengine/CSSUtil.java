package com.valrabex.cssengine;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.valrabex.cssengine.style.CSSQualifierIdentifier;
import com.valrabex.cssengine.style.CSSStyle;
import com.valrabex.cssengine.style.Qualifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CSSUtil
{
	/**
	 * The selectors (".class", "#id") each view answers to, in the order they were added.
	 */
	private static final Map<View, List<String>> selectors = new WeakHashMap<View, List<String>>();

	public static synchronized void addSelector(View view, String selector)
	{
		List<String> list = selectors.get(view);
		if (list == null) {
			list = new ArrayList<String>(2);
			selectors.put(view, list);
		}
		if (!list.contains(selector)) {
			list.add(selector);
		}
	}

	public static synchronized List<String> getSelectors(View view)
	{
		List<String> list = selectors.get(view);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	/**
	 * The style of a view: the rules of its class selectors first, then those of its id
	 * selectors, so an id rule wins over a class rule for the same property.
	 */
	public static CSSStyle getStyleForView(CSSEngine engine, View view)
	{
		CSSStyle style = new CSSStyle();
		List<String> viewSelectors = getSelectors(view);
		for (int pass = 0; pass < 2; pass++) {
			for (String selector : viewSelectors) {
				if (selector.startsWith("#") == (pass == 1)) {
					Qualifier qualifier = engine.getQualifier(new CSSQualifierIdentifier(selector));
					if (qualifier != null) {
						qualifier.applyTo(style);
					}
				}
			}
		}
		return style;
	}

	/**
	 * "#rgb", "#rrggbb", "#aarrggbb", a colour name, or "rgb(r,g,b)" / "rgba(r,g,b,a)" with a
	 * from 0 to 1. Null when unreadable.
	 */
	public static Integer parseColor(String value)
	{
		if (value == null) {
			return null;
		}
		value = value.trim().toLowerCase();
		try {
			if (value.startsWith("rgb")) {
				String[] parts = value.substring(value.indexOf('(') + 1, value.indexOf(')')).split("\\s*,\\s*");
				int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3]) * 255) : 255;
				return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
			}
			if (value.length() == 4 && value.charAt(0) == '#') {
				value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
			}
			return Color.parseColor(value);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * A length in pixels: "12px" or a plain number follow the engine's scale mode, "12dp" is
	 * density independent. In FIXED mode with a fixedScaleHeight, lengths are scaled from that
	 * design height to the screen height.
	 */
	public static float parseLength(Context context, String value)
	{
		value = value.trim().toLowerCase();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		boolean dips = value.endsWith("dp") || value.endsWith("dip");
		float number = Float.parseFloat(value.replaceAll("[a-z%]+$", ""));
		if (dips || CSSEngine.scaleMode == CSSEngine.ScaleMode.DIPS) {
			return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, number, metrics);
		}
		if (CSSEngine.fixedScaleHeight > 0) {
			return number * metrics.heightPixels / CSSEngine.fixedScaleHeight;
		}
		return number;
	}

	/**
	 * "url(path)" or a bare path, without quotes.
	 */
	public static String parseUrl(String value)
	{
		value = value.trim();
		if (value.startsWith("url(") && value.endsWith(")")) {
			value = value.substring(4, value.length() - 1).trim();
		}
		return value.replaceAll("^[\"']|[\"']$", "");
	}
}
