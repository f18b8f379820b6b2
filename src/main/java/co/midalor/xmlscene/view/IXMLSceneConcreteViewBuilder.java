package co.midalor.xmlscene.view;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;

import java.util.Collection;

/**
 * Builds the Android view of one kind of scene element.
 */
public interface IXMLSceneConcreteViewBuilder<V extends View> {

    public IXMLSceneConcreteViewBuilder<V> addAttributes(Collection<IXMLSceneAttribute> attributes);

    public IXMLSceneConcreteViewBuilder<V> addChildViewBuilders(Collection<XMLSceneViewBuilder> childViewBuilders);

    /**
     * Builds a new view with its children; parent is the builder of the enclosing element, or null.
     */
    public BuildingResult build(Context context, IXMLSceneConcreteViewBuilder parent);
}
