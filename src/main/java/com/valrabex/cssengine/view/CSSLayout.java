package com.valrabex.cssengine.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.valrabex.cssengine.CSSEngine;

/**
 * A layout that keeps the engine that styled it and styles the views added to it later.
 */
public class CSSLayout extends FrameLayout
{
	private CSSEngine engine;

	public CSSLayout(Context context)
	{
		super(context);
	}

	public void setEngine(CSSEngine engine)
	{
		this.engine = engine;
	}

	@Override
	public void onViewAdded(View child)
	{
		super.onViewAdded(child);
		if (engine != null) {
			engine.applyToHierarchy(child);
		}
	}
}
