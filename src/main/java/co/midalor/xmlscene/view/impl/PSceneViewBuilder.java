/*
 * Builds a vertical linear layout that fills its parent and holds two fixed child builders: a
 * relative-layout container with id navigation_bar_container and a match-parent view with id
 * scene_content. Child builders added later are not placed directly under the layout but routed
 * into one of these two containers by view name, so both container fields must be set before any
 * routed add.
 */
package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.LinearLayout;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.autoresize_mask.AutoresizingMask;
import co.midalor.xmlscene.attr.impl.PAutoresizingMaskAttribute;
import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.util.ArrayList;
import java.util.Collection;

public class PSceneViewBuilder extends PLinearLayoutBuilder {

    private XMLSceneViewBuilder navigationItemContainer;
    private XMLSceneViewBuilder sceneContent;

    public PSceneViewBuilder() {
        super();
        addSceneSizeAttribute();

        final Collection<XMLSceneViewBuilder> childViews = new ArrayList<XMLSceneViewBuilder>(2);
        navigationItemContainer = createNavigationItemContainer();
        sceneContent = createSceneContent();

        childViews.add(navigationItemContainer);
        childViews.add(sceneContent);
        // Calls the parent's add directly because the override below would route the two
        // containers into the scene content themselves.
        super.addChildViewBuilders(childViews);
    }

    @Override
    protected LinearLayout createNewView(Context context) {
        final LinearLayout newView = super.createNewView(context);
        // The navigation container, added first, therefore stacks above the scene content.
        newView.setOrientation(LinearLayout.VERTICAL);

        return newView;
    }

    private static XMLSceneViewBuilder createSceneContent() {
        final XMLSceneViewBuilder viewBuilder = new XMLSceneViewBuilder();
        viewBuilder.setViewName("view");
        viewBuilder.addAttribute(createIdAttribute("scene_content"));
        viewBuilder.addAttribute(AttrUtil.MATCH_PARENT_SIZE_ATTRIBUTE);
        return viewBuilder;
    }

    private static IXMLSceneAttribute createIdAttribute(String id) {
        final IXMLSceneAttribute attribute = new PIdAttribute();
        attribute.setupValue(id);
        return attribute;
    }

    private static XMLSceneViewBuilder createNavigationItemContainer() {
        final XMLSceneViewBuilder viewBuilder = new XMLSceneViewBuilder();
        viewBuilder.setViewName("RelativeLayout");
        viewBuilder.addAttribute(createIdAttribute("navigation_bar_container"));
        return viewBuilder;
    }

    private void addSceneSizeAttribute() {
        final Collection<IXMLSceneAttribute> attrs = new ArrayList<IXMLSceneAttribute>(1);
        attrs.add(AttrUtil.MATCH_PARENT_SIZE_ATTRIBUTE);
        addAttributes(attrs);
    }

    @Override
    public IXMLSceneConcreteViewBuilder<LinearLayout> addChildViewBuilders(Collection<XMLSceneViewBuilder> childViewBuilders) {

        // A null or empty collection adds nothing and still returns this builder.
        if (childViewBuilders != null && childViewBuilders.size() > 0) {
            for (final XMLSceneViewBuilder childBuilder : childViewBuilders) {
                // Only the exact, case-sensitive view name "navigationitem" goes to the navigation
                // container; every other child goes to the scene content.
                if ("navigationitem".equals(childBuilder.getViewName())) {
                    navigationItemContainer.addChildViewBuilder(childBuilder);
                } else {
                    // Each routed content child gets its own new mask attribute with the value
                    // "FlexibleWidth FlexibleHeight", added to the passed builder itself.
                    final IXMLSceneAttribute attribute = new PAutoresizingMaskAttribute();
                    attribute.setupValue(AutoresizingMask.FlexibleWidth.name() + " " + AutoresizingMask.FlexibleHeight.name());
                    childBuilder.addAttribute(attribute);
                    sceneContent.addChildViewBuilder(childBuilder);
                }
            }
        }

        return this;
    }
}
