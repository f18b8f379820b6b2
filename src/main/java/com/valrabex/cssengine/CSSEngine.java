/*
 * Keeps a map of qualifiers keyed by identifier, filled from parsed CSS, and styles view trees
 * with them. Loading goes through a static wrapper, so the asset delegate set here is shared by
 * every engine instance. Qualifiers with an identifier already stored are merged into the stored
 * copy rather than replacing it. Styling walks the tree depth-first, styling each view before its
 * children.
 */
package com.valrabex.cssengine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valrabex.cssengine.style.CSSQualifierIdentifier;
import com.valrabex.cssengine.style.CSSStyle;
import com.valrabex.cssengine.style.Qualifier;
import com.valrabex.cssengine.view.CSSLayout;

import java.util.Collection;
import java.util.HashMap;

public class CSSEngine
{
	public static enum ScaleMode {
		DIPS,
		FIXED
	}
	/**
	 * Scale settings are static, so they are shared by every engine; this file does not read them.
	 */
	public static ScaleMode scaleMode = ScaleMode.FIXED;
	public static int fixedScaleHeight = 0;
	public static float textScaleHeight = 0.64f;

	/**
	 * One entry per identifier; later qualifiers with the same identifier are merged into the
	 * stored one.
	 */
	private HashMap<CSSQualifierIdentifier, Qualifier> qualifiers = new HashMap<CSSQualifierIdentifier, Qualifier>();

	/**
	 * Static, so a delegate set through setAssetsContext applies to all engines at once.
	 */
	private static final CSSAssetsContextDefaultWrapper assetsContextWrapper = new CSSAssetsContextDefaultWrapper();
	
	private static final Object syncObject = new Object();

	public static CSSAssetsContext assetsContext() {
		return assetsContextWrapper;
	}

	public static void setAssetsContext(CSSAssetsContext assetsContext) {
		assetsContextWrapper.setAssetsContext(assetsContext);
	}

	public void loadFromAssetsContext(Context context, String path) {
		addQualifiers(assetsContextWrapper.getCss(context, path));
	}

	public void addQualifiers(Collection<Qualifier> qualifiers)
	{
		// A null or empty collection adds nothing.
		if(qualifiers != null && qualifiers.size()!=0) {
				for (Qualifier qualifier : qualifiers) {
					addQualifier(qualifier);
				}
		}
	}

	public void addQualifier(Qualifier qualifier)
	{
		if(qualifier != null) {
			
			Qualifier storedQualifier = qualifiers.get(qualifier.identifier);

			if(storedQualifier == null) {
				// Store a copy so later inheritance does not modify the caller's qualifier
				Qualifier newQualifier = new Qualifier(qualifier);
				qualifiers.put(newQualifier.identifier, newQualifier);
			} else {
				// The stored copy absorbs the new qualifier through inherit, so the caller's
				// object stays unchanged here too.
				storedQualifier.inherit(qualifier);
			}
		}
	}
	
	public void applyToHierarchy(View rootView)
	{
		if(rootView != null) {
			// A CSSLayout receives this engine before it and its children are styled.
			if(rootView instanceof CSSLayout) {
				((CSSLayout)rootView).setEngine(this);
			}
			
			applyToView(rootView);
			
			if(rootView instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) rootView;
				// Children are visited in index order, each recursively before the next sibling.
				for(int i=0;i<viewGroup.getChildCount();i++) {
					View child = viewGroup.getChildAt(i);
					applyToHierarchy(child);
				}
			}
		}
	}
	
	public void applyToView(View view)
	{
		if(view != null) {
			// Ask CSSUtil to fill CSSStyle
			CSSStyle style = CSSUtil.getStyleForView(this, view);
			
			// Apply to view
			style.apply(view);
		}
	}

	public Qualifier getQualifier(CSSQualifierIdentifier qualifierIdentifier)
	{
		// Returns null when no qualifier with that identifier was added.
		return qualifiers.get(qualifierIdentifier);
	}
}
