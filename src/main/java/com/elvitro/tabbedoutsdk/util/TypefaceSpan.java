package com.elvitro.tabbedoutsdk.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

import com.elvitro.tabbedoutsdk.view.CustomFont;

/**
 * Span that draws text with a font file from the assets' fonts folder (e.g. "Ubuntu-M.ttf").
 */
public class TypefaceSpan extends MetricAffectingSpan {

    /** Loaded typefaces by file name, so each font file is read once. */
    private static final LruCache<String, Typeface> sTypefaceCache = new LruCache<>(12);

    private final Typeface mTypeface;

    public TypefaceSpan(Context context, String typefaceName) {
        Typeface typeface = sTypefaceCache.get(typefaceName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), CustomFont.FONTS_FOLDER + typefaceName);
            sTypefaceCache.put(typefaceName, typeface);
        }
        mTypeface = typeface;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(mTypeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
