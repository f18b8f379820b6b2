package co.midalor.xmlscene.attr.impl;

import android.text.TextUtils;

import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;

/**
 * "id": gives the view the Android id that XMLSceneUtils keeps for this XML id, so
 * XMLSceneUtils.findXMLViewById finds it.
 */
public class PIdAttribute extends PAbsAttribute {

    private String xmlId;

    @Override
    public void setupValue(String value) {
        xmlId = value;
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null && buildingResult.view != null && !TextUtils.isEmpty(xmlId)) {
            buildingResult.view.setId(XMLSceneUtils.getViewId(xmlId));
        }
    }
}
