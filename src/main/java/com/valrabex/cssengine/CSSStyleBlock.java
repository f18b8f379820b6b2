/*
 * Collects the attributes parsed from one CSS rule, keyed by class so a later attribute of the
 * same class replaces an earlier one. Background attributes are merged field by field into a fresh
 * CSSBackground, and attributes implementing CSSBackgroundModifier are tracked and applied onto
 * that background instead of being handed to the style. apply passes the remaining attributes to a
 * CSSStyle under a given state.
 */
package com.valrabex.cssengine;

import com.valrabex.cssengine.attribute.CSSBackground;
import com.valrabex.cssengine.attribute.CSSBackgroundModifier;
import com.valrabex.cssengine.style.CSSStyle;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CSSStyleBlock
{
	/**
	 * Keyed by concrete class, so the block holds at most one attribute per class.
	 */
	public final Map<Class<? extends ICSSAttribute>, ICSSAttribute> attributes = new HashMap<Class<? extends ICSSAttribute>, ICSSAttribute>();
	
	/**
	 * Background
	 */
	private final Map<String, CSSBackgroundModifier> backgroundModifiers = new HashMap<String, CSSBackgroundModifier>(4, 1.0f);
	/**
	 * Merged background built by addAttribute; stays null until a CSSBackground is added and is
	 * handed to modifiers even when null.
	 */
	private CSSBackground background;
	
	/**
	 * Only non-null fields are copied, so the newer background keeps older values it leaves unset;
	 * e.g. older color red and path x, newer path y, gives color red and path y.
	 */
	private static void setupBackgroundAttribute(CSSBackground to, CSSBackground from) {
		if(to!=null && from!=null) {
			if(from.getColor()!=null) {
				to.setColor(from.getColor());
			}
			if(from.getPath()!=null) {
				to.setPath(from.getPath());
			}
			if(from.getHeight()!=null) {
				to.setHeight(from.getHeight());
			}
			if(from.getPositionX()!=null) {
				to.setPositionX(from.getPositionX());
			}
			if(from.getPositionY()!=null) {
				to.setPositionY(from.getPositionY());
			}
			if(from.getTileMode()!=null) {
				to.setTileMode(from.getTileMode());
			}
			if(from.getWidth()!=null) {
				to.setWidth(from.getWidth());
			}
		}
	}

	/**
	 * The other block's attributes pass through addAttribute, so its backgrounds merge with this
	 * block's instead of replacing it.
	 */
	public void addAttributesFromBlock(CSSStyleBlock styleBlock)
	{
		Collection<ICSSAttribute> attributes = styleBlock.attributes.values();
		if(attributes.size()!=0) {
			for(ICSSAttribute attribute : attributes) 
			{
				addAttribute(attribute);
			}
		}
	}

	public void addAttribute(ICSSAttribute attribute)
	{
		if (attribute != null)
		{
			// Exact class match: subclasses of CSSBackground skip the merge and are stored as they
			// are.
			if (CSSBackground.class.equals(attribute.getClass()))
			{
				// The previous background and the new one are merged into a copy, the new one's
				// fields winning, so neither object (possibly shared with other blocks) is changed.
				CSSBackground merged = new CSSBackground();
				setupBackgroundAttribute(merged, background);
				setupBackgroundAttribute(merged, (CSSBackground) attribute);
				attribute = merged;
				
				background = merged;
			}
			
			/**
			 * Save "background" attributes for later setup to `CSSBackground`
			 */
			if (attribute instanceof CSSBackgroundModifier)
			{
				// Keyed by class name, so a newer modifier of the same kind replaces the older; it
				// is also kept in the attributes map below.
				backgroundModifiers.put(attribute.getClass().getName(), (CSSBackgroundModifier) attribute);
			}
			
			attributes.put(attribute.getClass(), attribute);
		}
	}
	
	/**
	 * Pushes every tracked modifier onto the current merged background.
	 */
	public void setupBackground()
	{
		for (CSSBackgroundModifier backgroundModifier : backgroundModifiers.values())
		{
			backgroundModifier.setupToBackground(background);
		}
	}

	public void apply(String state, CSSStyle params)
	{
		// HashMap iteration order is unspecified, so attributes reach the style in no fixed order.
		for (ICSSAttribute attribute : attributes.values())
		{
			if (attribute instanceof CSSBackgroundModifier)
			{
				((CSSBackgroundModifier) attribute).setupToBackground(background);
			}
			else
			{
				// The state is passed through so the style can keep attributes per state.
				params.addAttribute(state, attribute);
			}
		}
	}
}
