/*
 * Parses "{w,h}" once into two floats. On each built view, it writes both values into the layout
 * params, turning non-negative values from dp into pixels with the display density.
 */
package co.midalor.xmlscene.attr.impl;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "size": "{width,height}" in dp; -1 is match parent and -2 wrap content.
 */
public class PSizeAttribute extends PAbsAttribute {

    /**
     * find is used rather than matches, so text around the braces is allowed; "{100, 40}" gives
     * width 100 and height 40.
     */
    private static final Pattern SIZE_PATTERN = Pattern.compile("\\{\\s*(-?[0-9.]+)\\s*,\\s*(-?[0-9.]+)\\s*\\}");

    /**
     * Both default to WRAP_CONTENT and keep that value when setupValue finds no match or gets
     * null.
     */
    private float width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private float height = ViewGroup.LayoutParams.WRAP_CONTENT;

    @Override
    public void setupValue(String value) {
        final Matcher matcher = SIZE_PATTERN.matcher(value == null ? "" : value);
        if (matcher.find()) {
            width = Float.parseFloat(matcher.group(1));
            height = Float.parseFloat(matcher.group(2));
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null && buildingResult.view != null) {
            final View view = buildingResult.view;
            final ViewGroup.LayoutParams params = PCustomLayout.LayoutParams.of(view);
            // Both dimensions are always written, so this attribute replaces any width and height
            // set on the params before it.
            params.width = toPixels(view, width);
            params.height = toPixels(view, height);
            view.setLayoutParams(params);
        }
    }

    private static int toPixels(View view, float size) {
        // Negative values pass through as raw constants: -1 is MATCH_PARENT and -2 is
        // WRAP_CONTENT, and -1.5 truncates to -1.
        if (size < 0) {
            return (int) size;
        }
        // Example: 100 dp at density 2.0 gives 200 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                view.getContext().getResources().getDisplayMetrics());
    }
}
