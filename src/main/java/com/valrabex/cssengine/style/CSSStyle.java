package com.valrabex.cssengine.style;

import android.view.View;

import com.valrabex.cssengine.ICSSAttribute;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The attributes that apply to one view, per state (null = normal). A later attribute of the
 * same class and state replaces the earlier one.
 */
public class CSSStyle
{
	private final Map<String, Map<Class<?>, ICSSAttribute>> states = new LinkedHashMap<String, Map<Class<?>, ICSSAttribute>>();

	public void addAttribute(String state, ICSSAttribute attribute)
	{
		Map<Class<?>, ICSSAttribute> attributes = states.get(state);
		if (attributes == null) {
			attributes = new LinkedHashMap<Class<?>, ICSSAttribute>();
			states.put(state, attributes);
		}
		attributes.put(attribute.getClass(), attribute);
	}

	/**
	 * The attributes of one class by state (key null for the normal state).
	 */
	public Map<String, ICSSAttribute> getStates(Class<?> attributeClass)
	{
		Map<String, ICSSAttribute> out = new LinkedHashMap<String, ICSSAttribute>();
		for (Map.Entry<String, Map<Class<?>, ICSSAttribute>> entry : states.entrySet()) {
			ICSSAttribute attribute = entry.getValue().get(attributeClass);
			if (attribute != null) {
				out.put(entry.getKey(), attribute);
			}
		}
		return out;
	}

	/**
	 * Applies each attribute class once, through its normal-state attribute when there is one;
	 * state-dependent attributes (color, background) build their value from all states.
	 */
	public void apply(View view)
	{
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		for (Map<Class<?>, ICSSAttribute> attributes : states.values()) {
			classes.addAll(attributes.keySet());
		}
		for (Class<?> attributeClass : classes) {
			Map<String, ICSSAttribute> byState = getStates(attributeClass);
			ICSSAttribute attribute = byState.containsKey(null) ? byState.get(null) : byState.values().iterator().next();
			attribute.apply(view, this);
		}
	}

	/**
	 * The Android state set of a CSS state: pressed, selected, focused, checked, disabled; the
	 * normal state is the empty set.
	 */
	public static int[] stateSet(String state)
	{
		if (state == null) {
			return new int[0];
		} else if (state.equals("pressed") || state.equals("active")) {
			return new int[] { android.R.attr.state_pressed };
		} else if (state.equals("selected")) {
			return new int[] { android.R.attr.state_selected };
		} else if (state.equals("focused") || state.equals("focus")) {
			return new int[] { android.R.attr.state_focused };
		} else if (state.equals("checked")) {
			return new int[] { android.R.attr.state_checked };
		} else if (state.equals("disabled")) {
			return new int[] { -android.R.attr.state_enabled };
		}
		return null;
	}
}
