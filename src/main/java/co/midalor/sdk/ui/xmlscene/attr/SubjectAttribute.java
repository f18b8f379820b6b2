/*
 * Stores a subject string from the scene definition; its three lifecycle hooks take no action on
 * the view or its builder.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class SubjectAttribute implements IXMLSceneAttribute {

    private String subject;

    @Override
    public void setupValue(String value) {
        // Kept as given, with no check for null or empty input.
        this.subject = value;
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
