package co.midalor.xmlscene.view;

import android.view.View;

/**
 * A built view and the builder that made it.
 */
public class BuildingResult {
    public View view;
    public IXMLSceneConcreteViewBuilder builder;

    public BuildingResult(View view, IXMLSceneConcreteViewBuilder builder) {
        this.view = view;
        this.builder = builder;
    }
}
