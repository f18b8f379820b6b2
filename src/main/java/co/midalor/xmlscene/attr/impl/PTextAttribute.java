/*
 * Stores the attribute value as given and, on apply, sets it as the text of a built TextView; a
 * null result or any other view is left unchanged.
 */
package co.midalor.xmlscene.attr.impl;

import android.widget.TextView;

import co.midalor.xmlscene.view.BuildingResult;

/**
 * "text": the text of a label, button or text field.
 */
public class PTextAttribute extends PAbsAttribute {

    private String text;

    @Override
    public void setupValue(String value) {
        text = value;
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null && buildingResult.view instanceof TextView) {
            ((TextView) buildingResult.view).setText(text);
        }
    }
}
