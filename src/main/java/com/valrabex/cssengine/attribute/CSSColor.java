/*
 * Sets a TextView's text colours as a ColorStateList built from every state's CSSColor in the
 * style. Views that aren't TextViews are left alone.
 */
package com.valrabex.cssengine.attribute;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.valrabex.cssengine.CSSUtil;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.style.CSSStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * "color": the text colour, with a colour per state when the style has them.
 */
public class CSSColor implements ICSSAttribute
{
	private Integer color;

	@Override
	public void setupValue(String value)
	{
		color = CSSUtil.parseColor(value);
	}

	@Override
	public void apply(View view, CSSStyle style)
	{
		if (!(view instanceof TextView)) {
			return;
		}
		TextView textView = (TextView) view;
		// These are parallel lists: entry i of stateSets pairs with entry i of colors.
		List<int[]> stateSets = new ArrayList<int[]>();
		List<Integer> colors = new ArrayList<Integer>();
		Map<String, ICSSAttribute> states = style.getStates(CSSColor.class);
		for (Map.Entry<String, ICSSAttribute> entry : states.entrySet()) {
			int[] stateSet = CSSStyle.stateSet(entry.getKey());
			Integer stateColor = ((CSSColor) entry.getValue()).color;
			// States with an unknown name or an unreadable colour are skipped.
			if (entry.getKey() != null && stateSet != null && stateColor != null) {
				stateSets.add(stateSet);
				colors.add(stateColor);
			}
		}
		CSSColor normal = (CSSColor) states.get(null);
		int normalColor = normal != null && normal.color != null ? normal.color : textView.getCurrentTextColor();
		// The empty state set matches any state, so the normal colour must come last. With no
		// normal rule, the view's current text colour fills that slot.
		stateSets.add(new int[0]);
		colors.add(normalColor);
		int[] colorArray = new int[colors.size()];
		for (int i = 0; i < colorArray.length; i++) {
			colorArray[i] = colors.get(i);
		}
		textView.setTextColor(new ColorStateList(stateSets.toArray(new int[0][]), colorArray));
	}
}
