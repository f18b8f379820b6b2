/*
 * Turns an attribute value into a CSS class selector and registers that selector on the built
 * view; the other lifecycle hooks do nothing.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.ui.xmlscene.RaveXMLSceneUtils;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class CSSClassSelectorAttribute implements IXMLSceneAttribute {
    private String clazz;

    @Override
    public void onPreBuildView(Context context,
            IXMLSceneConcreteViewBuilder parentViewBuilder,
            IXMLSceneConcreteViewBuilder viewBuilder) {
        // do nothing
    }

    @Override
    public void setupValue(String value) {
        // A null or empty value leaves clazz unchanged, which is null if it was never set, so
        // apply adds no selector.
        if (!TextUtils.isEmpty(value)) {
            // For example, value primary becomes selector .primary.
            clazz = "." + value;
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null && buildingResult.view != null
                && !TextUtils.isEmpty(clazz)) {
            RaveXMLSceneUtils.addCssSelector(buildingResult.view, clazz);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
        // do nothing
    }

}
