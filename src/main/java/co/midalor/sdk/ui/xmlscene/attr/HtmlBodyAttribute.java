/*
 * Stores an HTML body string taken from the scene definition; each of its three lifecycle hooks
 * leaves the view and builder unchanged.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class HtmlBodyAttribute implements IXMLSceneAttribute {

    private String htmlBody;

    @Override
    public void setupValue(String value) {
        // The value is kept as given, with no check for null or empty input.
        this.htmlBody = value;
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        // do nothing
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
        // do nothing
    }

    @Override
    public void onPreBuildView(Context context,
            IXMLSceneConcreteViewBuilder parentViewBuilder,
            IXMLSceneConcreteViewBuilder viewBuilder) {
        // do nothing
    }

}
