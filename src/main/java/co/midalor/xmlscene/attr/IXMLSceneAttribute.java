package co.midalor.xmlscene.attr;

import android.content.Context;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * One attribute of a scene XML element. Calls come in this order: setupValue with the XML value;
 * apply(Context, XMLSceneViewBuilder) when the element's builder is resolved; onPreBuildView
 * before each build of the view; apply(BuildingResult) on each built view.
 */
public interface IXMLSceneAttribute {
    public void setupValue(String value);

    public void apply(BuildingResult buildingResult);

    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder);

    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder,
            IXMLSceneConcreteViewBuilder viewBuilder);
}
