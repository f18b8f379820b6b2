package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.layout.IViewLayoutStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds a new view, lets the attributes set it up, then builds the child elements into it.
 */
public abstract class AbsPViewBuilder<V extends View> implements IXMLSceneConcreteViewBuilder<V> {

    protected final List<IXMLSceneAttribute> attributes = new ArrayList<IXMLSceneAttribute>();
    protected final List<XMLSceneViewBuilder> childViewBuilders = new ArrayList<XMLSceneViewBuilder>();
    protected BuildingResult previousBuildingResult;
    private IViewLayoutStrategy layoutStrategy;

    protected abstract V createNewView(Context context);

    @Override
    public IXMLSceneConcreteViewBuilder<V> addAttributes(Collection<IXMLSceneAttribute> attributes) {
        if (attributes != null) {
            this.attributes.addAll(attributes);
        }
        return this;
    }

    @Override
    public IXMLSceneConcreteViewBuilder<V> addChildViewBuilders(Collection<XMLSceneViewBuilder> childViewBuilders) {
        if (childViewBuilders != null) {
            this.childViewBuilders.addAll(childViewBuilders);
        }
        return this;
    }

    @Override
    public BuildingResult build(Context context, IXMLSceneConcreteViewBuilder parent) {
        for (final IXMLSceneAttribute attribute : attributes) {
            attribute.onPreBuildView(context, parent, this);
        }
        final V view = createNewView(context);
        final BuildingResult result = new BuildingResult(view, this);
        // Sizes are set before the view joins its parent, which converts them to its own params.
        for (final IXMLSceneAttribute attribute : attributes) {
            attribute.apply(result);
        }
        onBuildChildViews(context, view);
        onFinishedBuild(view);
        previousBuildingResult = result;
        return result;
    }

    /**
     * How the built children are placed (the "layout" attribute); none keeps the layout's own.
     */
    public void setLayoutStrategy(IViewLayoutStrategy layoutStrategy) {
        this.layoutStrategy = layoutStrategy;
    }

    /**
     * Builds the child elements into the view when it is a ViewGroup, then places them.
     */
    protected void onBuildChildViews(Context context, V view) {
        if (view instanceof ViewGroup) {
            final List<BuildingResult> results = buildChildViews(context, (ViewGroup) view);
            if (layoutStrategy != null) {
                layoutStrategy.apply(view, results);
            }
        }
    }

    protected List<BuildingResult> buildChildViews(Context context, ViewGroup parentView) {
        final List<BuildingResult> results = new ArrayList<BuildingResult>(childViewBuilders.size());
        for (final XMLSceneViewBuilder childViewBuilder : childViewBuilders) {
            final BuildingResult childResult = childViewBuilder.build(context, this);
            if (childResult != null && childResult.view != null) {
                parentView.addView(childResult.view);
                results.add(childResult);
            }
        }
        return results;
    }

    protected void onFinishedBuild(View out) {
    }

    /**
     * Forgets the last built view, so the builder holds nothing of a scene that is gone.
     */
    public void resetPreviousBuildingResult() {
        previousBuildingResult = null;
    }
}
