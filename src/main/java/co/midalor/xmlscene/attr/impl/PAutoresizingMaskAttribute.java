/*
 * Parses the mask names once into an enum set. On each built view, it sets the flexible dimensions
 * of the layout params to MATCH_PARENT and leaves the other dimension as it was.
 */
package co.midalor.xmlscene.attr.impl;

import android.view.ViewGroup;

import co.midalor.xmlscene.attr.autoresize_mask.AutoresizingMask;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import java.util.EnumSet;

/**
 * "autoresizingMask": space-separated AutoresizingMask names; a flexible dimension matches the
 * parent's.
 */
public class PAutoresizingMaskAttribute extends PAbsAttribute {

    private final EnumSet<AutoresizingMask> masks = EnumSet.noneOf(AutoresizingMask.class);

    @Override
    public void setupValue(String value) {
        // Clearing first means a repeated setupValue replaces the earlier masks instead of adding
        // to them.
        masks.clear();
        if (value != null) {
            // Separators are whitespace, "|" or commas, and names match case-insensitively;
            // "flexibleWidth|FlexibleHeight" sets both, and unknown names are ignored.
            for (final String name : value.trim().split("[\\s|,]+")) {
                for (final AutoresizingMask mask : AutoresizingMask.values()) {
                    if (mask.name().equalsIgnoreCase(name)) {
                        masks.add(mask);
                    }
                }
            }
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        // An empty set leaves the view's layout params untouched.
        if (buildingResult != null && buildingResult.view != null && !masks.isEmpty()) {
            final ViewGroup.LayoutParams params = PCustomLayout.LayoutParams.of(buildingResult.view);
            if (masks.contains(AutoresizingMask.FlexibleWidth)) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (masks.contains(AutoresizingMask.FlexibleHeight)) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            buildingResult.view.setLayoutParams(params);
        }
    }
}
