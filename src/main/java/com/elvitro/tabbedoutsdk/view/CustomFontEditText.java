/*
 * An EditText that sets its typeface from a bundled font file, chosen either by the custom_font
 * XML attribute or by calling setCustomFont with a CustomFont or its id.
 */
package com.elvitro.tabbedoutsdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elvitro.tabbedoutsdk.R;

public class CustomFontEditText extends EditText {
    public CustomFontEditText(Context context) {
        super(context);
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomFont, defStyle, 0);
        if(attributes != null){
            // An attribute value of 0 is treated as unset and keeps the default typeface, so font
            // id 0 can be applied only through setCustomFont.
            int fontIndex = attributes.getInt(R.styleable.CustomFont_custom_font, 0);
            if(fontIndex != 0){
                setCustomFont(fontIndex);
            }
            attributes.recycle();
        }
    }

    public void setCustomFont(CustomFont font){
        setCustomFont(font.getValue());
    }

    public void setCustomFont(int fontId){
        // Loading is skipped in the layout editor. An unknown id leads to a null asset path being
        // passed to createFromAsset.
        if(!isInEditMode()){
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), CustomFont.getFullPathFromFontId(fontId));
            this.setTypeface(typeface);
        }
    }
}
