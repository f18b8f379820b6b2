/*
 * Extends the standard id attribute so that the built view also gets a CSS id selector alongside
 * the normal id handling; the remaining overrides only delegate to the parent.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.ui.xmlscene.RaveXMLSceneUtils;
import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class CSSIdSelectorAttribute extends PIdAttribute {

    private String id;

    @Override
    public void setupValue(String value) {
        // The parent always gets the raw value, null or empty included, even though this class
        // then skips such values.
        super.setupValue(value);
        if (!TextUtils.isEmpty(value)) {
            // For example, value header becomes selector #header.
            this.id = "#" + value;
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        // Parent id handling runs before the selector is added.
        super.apply(buildingResult);
        if (buildingResult != null && buildingResult.view != null
                && !TextUtils.isEmpty(id)) {
            RaveXMLSceneUtils.addCssSelector(buildingResult.view, id);
        }
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
        super.apply(context, pegasusViewBuilder);
    }

    @Override
    public void onPreBuildView(Context context,
            IXMLSceneConcreteViewBuilder parentViewBuilder,
            IXMLSceneConcreteViewBuilder viewBuilder) {
        super.onPreBuildView(context, parentViewBuilder, viewBuilder);
    }

}
