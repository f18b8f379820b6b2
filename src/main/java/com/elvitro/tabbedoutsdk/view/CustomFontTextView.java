/*
 * Reads the custom_font index from the layout attributes. When it isn't 0, the view loads the
 * matching asset font through CustomFont.getFullPathFromFontId and sets it on itself.
 */
package com.elvitro.tabbedoutsdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvitro.tabbedoutsdk.R;

/**
 * TextView that takes its font from the assets' fonts folder, chosen by the custom_font attribute.
 */
public class CustomFontTextView extends TextView {
    /**
     * Views created in code read no attributes, so they get no custom font.
     */
    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the theme's default TextView styling for views inflated from
        // XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomFont, defStyle, 0);
        if(attributes != null){
            // As in CustomFontEditText, 0 (the default) keeps the view's own typeface.
            int fontIndex = attributes.getInt(R.styleable.CustomFont_custom_font, 0);
            if(fontIndex != 0){
                setCustomFont(fontIndex);
            }
            attributes.recycle();
        }
    }

    private void setCustomFont(int fontId){
        // Skipped in the layout editor's preview.
        if(!isInEditMode()){
            // Each call creates a new Typeface from the assets; unlike TypefaceSpan, there is no
            // cache.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), CustomFont.getFullPathFromFontId(fontId));
            this.setTypeface(typeface);
        }
    }
}
