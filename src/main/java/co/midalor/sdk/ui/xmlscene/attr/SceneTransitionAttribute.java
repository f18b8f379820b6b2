/*
 * Makes the built view switch scenes when clicked by installing a listener that carries the target
 * scene name from the attribute value.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.sdk.ui.SceneTransitionOnClickListener;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class SceneTransitionAttribute implements IXMLSceneAttribute {

    private String targetSceneName;

    @Override
    public void setupValue(String value) {
        // Stored as given; a null or empty name reaches the listener unchanged.
        this.targetSceneName = value;
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        if (buildingResult != null && buildingResult.view != null) {
            // setOnClickListener replaces any click listener the view already had, so whichever
            // attribute sets a listener last wins.
            buildingResult.view.setOnClickListener(new SceneTransitionOnClickListener(targetSceneName));
        }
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
