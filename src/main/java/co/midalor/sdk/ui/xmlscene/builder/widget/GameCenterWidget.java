package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.Collection;

/**
 * <p>Widget for launching GameCenter activities such as achievements and leaderboards.
 * It is always laid out with a zero size.
 * </p>
 */
public class GameCenterWidget extends AbsPWidgetBuilder {

    /**
     * Every call appends a zero-size attribute before the base builder processes the collection,
     * so the widget is never given visible space by this step.
     */
    @Override
    public IXMLSceneConcreteViewBuilder<View> addAttributes(Collection<IXMLSceneAttribute> attributes) {
        PSizeAttribute sizeAttribute = new PSizeAttribute();
        sizeAttribute.setupValue("{0,0}");
        attributes.add(sizeAttribute);
        return super.addAttributes(attributes);
    }

}
