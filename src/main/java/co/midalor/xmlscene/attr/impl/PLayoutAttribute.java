/*
 * Parses the layout value once into a LinearViewLayoutStrategy, and before each build of the
 * element hands that same strategy to the element's builder.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;

import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.impl.AbsPViewBuilder;
import co.midalor.xmlscene.view.layout.LinearViewLayoutStrategy;

/**
 * "layout": "vertical 8dp" or "horizontal 8dp" stacks the children with that gap
 * (LinearViewLayoutStrategy).
 */
public class PLayoutAttribute extends PAbsAttribute {

    private LinearViewLayoutStrategy strategy;

    @Override
    public void setupValue(String value) {
        strategy = new LinearViewLayoutStrategy(value);
    }

    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder,
            IXMLSceneConcreteViewBuilder viewBuilder) {
        // Builders that are not AbsPViewBuilder ignore the attribute, and every build of this
        // element shares one strategy object.
        if (viewBuilder instanceof AbsPViewBuilder) {
            ((AbsPViewBuilder<?>) viewBuilder).setLayoutStrategy(strategy);
        }
    }
}
