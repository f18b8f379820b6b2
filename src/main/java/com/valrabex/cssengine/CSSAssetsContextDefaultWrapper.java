/*
 * Resolves CSS, images and fonts by asking an optional delegate first and falling back to the
 * app's asset folder when no delegate is set or it returns null. Each getter follows that same
 * order, so a delegate may handle only some paths. Fonts always pass through Typeface.create with
 * the requested style, and a missing font falls back to the default family in that style.
 */
package com.valrabex.cssengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;

import com.valrabex.cssengine.style.Qualifier;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

class CSSAssetsContextDefaultWrapper implements CSSAssetsContext
{
	/**
	 * Optional delegate; while null, only the asset-folder defaults are used.
	 */
	private CSSAssetsContext assetsContext;
	
	public void setAssetsContext(CSSAssetsContext assetsContext)
	{
		this.assetsContext = assetsContext;
	}
	
	@Override
	public Collection<Qualifier> getCss(Context context, String path)
	{
		Collection<Qualifier> out = null;
		if(assetsContext!=null) {
			out = assetsContext.getCss(context, path);
		}
		// A null from the delegate also triggers the fallback, not only a missing delegate.
		if(out == null) {
			out = getDefaultCss(context, path);
		}
		return out;
	}

	protected Collection<Qualifier> getDefaultCss(Context context, String path)
	{
		Collection<Qualifier> result = null;
		
		InputStream inputStream = null;
		try
		{
			// The path is relative to the assets folder; a missing file raises
			// FileNotFoundException, is logged, and the method returns null.
			inputStream = context.getAssets().open(path);
			result = CSSParser.parseStream(inputStream);
		}
		catch (FileNotFoundException e)
		{
			Log.w("CSSAssetsContextDefaultWrapper", "File Not Found - "+path);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing happens after parsing, so a close failure is ignored and the parsed result
			// is still returned.
			if (inputStream != null)
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
				}

		}
		
		return result;
	}

	@Override
	public Bitmap getImage(Context context, String path)
	{
		Bitmap out = null;
		if(assetsContext!=null) {
			out = assetsContext.getImage(context, path);
		}
		if(out == null) {
			out = getDefaultImage(context, path);
		}
		return out;
	}

	protected Bitmap getDefaultImage(Context context, String path)
	{
		try
		{
			InputStream file = context.getAssets().open(path);
			try
			{
				// The decoder yields null for undecodable data; the finally block still closes the
				// stream after this return.
				return BitmapFactoryInstrumentation.decodeStream(file);
			}
			finally
			{
				try
				{
					file.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		catch (FileNotFoundException e)
		{
			Log.w("CSSAssetsContextDefaultWrapper", "File Not Found - "+path);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// Reached only when opening or reading the asset failed.
		return null;
	}

	@Override
	public Typeface getFont(Context applicationContext, String fontPath, int type)
	{
    	android.graphics.Typeface typeface = null;
		if(assetsContext!=null) {
			typeface = assetsContext.getFont(applicationContext, fontPath, type);
		}
		if(typeface == null) {
	    	// createFromAsset throws a RuntimeException for a missing or unreadable font; it is
	    	// swallowed so the default-family fallback below runs.
	    	try {
				typeface = android.graphics.Typeface.createFromAsset(applicationContext.getAssets(), fontPath);
			} catch(RuntimeException e) {
			}
		}
		
		if(typeface == null) {
    		// A null family gives the default typeface in the requested style, e.g. type
    		// Typeface.BOLD gives default bold.
    		typeface = android.graphics.Typeface.create((Typeface)null, type);
    	} else {
			// The requested style is applied to a delegate's result as well as to an asset font.
			typeface = android.graphics.Typeface.create(typeface, type);
		}
		return typeface;
	}
}
