/*
 * Implements the three build-time hooks of IXMLSceneAttribute as no-ops and leaves setupValue
 * abstract. Each subclass must parse its own value and overrides only the build steps it needs.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * Base of the attributes below: every step does nothing unless overridden.
 */
public abstract class PAbsAttribute implements IXMLSceneAttribute {

    @Override
    public void apply(BuildingResult buildingResult) {
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder,
            IXMLSceneConcreteViewBuilder viewBuilder) {
    }
}
