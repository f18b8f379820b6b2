/*
 * Records a string of CSS file names and stores it as a tag on the built view under
 * R.id.css_attribute; it also keeps the assets context from the scene view builder.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.R;
import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class CSSFilesAttribute implements IXMLSceneAttribute {
    private String cssFileNames;
    private IAssetsContext assetsContext;

    @Override
    public void onPreBuildView(Context context,
            IXMLSceneConcreteViewBuilder parentViewBuilder,
            IXMLSceneConcreteViewBuilder viewBuilder) {
        // do nothing
    }

    @Override
    public void setupValue(String value) {
        // A null or empty value keeps the earlier names, which start as null.
        if (!TextUtils.isEmpty(value)) {
            cssFileNames = value;
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null && buildingResult.view != null) {
            // This runs even when cssFileNames is null, and the tag is then set to null.
            buildingResult.view.setTag(R.id.css_attribute, cssFileNames);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
        assetsContext = pegasusViewBuilder.getAssetsContext();
    }

}
