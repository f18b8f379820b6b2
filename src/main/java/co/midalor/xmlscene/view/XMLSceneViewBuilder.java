/*
 * Holds one parsed element and turns it into a concrete builder lazily. The first
 * getConcreteViewBuilder creates the builder for the element name, lets each attribute configure
 * it, then hands it a copy of the attributes and the child builders. Later calls return the cached
 * builder, so attributes or children added after the first build never reach it. build always goes
 * through this cached builder.
 */
package co.midalor.xmlscene.view;

import android.content.Context;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.util.XMLSceneUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One element of a scene XML: its name, attributes and child elements. The concrete builder for
 * the name is resolved on the first build and kept.
 */
public class XMLSceneViewBuilder {

    private String viewName;
    private IAssetsContext assetsContext;
    private final List<IXMLSceneAttribute> attributes = new ArrayList<IXMLSceneAttribute>();
    private final List<XMLSceneViewBuilder> childViewBuilders = new ArrayList<XMLSceneViewBuilder>();
    /**
     * Null until the first getConcreteViewBuilder call, then fixed for this element.
     */
    private IXMLSceneConcreteViewBuilder concreteViewBuilder;

    public XMLSceneViewBuilder() {
    }

    public XMLSceneViewBuilder(IAssetsContext assetsContext) {
        this.assetsContext = assetsContext;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getViewName() {
        return viewName;
    }

    public void addAttribute(IXMLSceneAttribute attribute) {
        attributes.add(attribute);
    }

    public void addChildViewBuilder(XMLSceneViewBuilder childViewBuilder) {
        childViewBuilders.add(childViewBuilder);
    }

    public IAssetsContext getAssetsContext() {
        return assetsContext;
    }

    public IXMLSceneConcreteViewBuilder getConcreteViewBuilder(Context context) {
        if (concreteViewBuilder == null) {
            concreteViewBuilder = XMLSceneUtils.createConcreteViewBuilder(viewName);
            // Assigned just above, before this loop, so an attribute that calls
            // getConcreteViewBuilder here gets the new builder instead of recursing.
            for (final IXMLSceneAttribute attribute : attributes) {
                attribute.apply(context, this);
            }
            // A fresh collection: some builders append attributes of their own to it.
            concreteViewBuilder.addAttributes(new ArrayList<IXMLSceneAttribute>(attributes));
            // The child list itself is passed, not a copy.
            concreteViewBuilder.addChildViewBuilders(childViewBuilders);
        }
        return concreteViewBuilder;
    }

    public BuildingResult build(Context context, IXMLSceneConcreteViewBuilder parent) {
        return getConcreteViewBuilder(context).build(context, parent);
    }
}
