package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;

import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A widget: the views of its child elements, with behaviour attached. A widget with one child
 * element is that child's view; otherwise its children sit in a PCustomLayout.
 */
public class AbsPWidgetBuilder extends AbsPViewBuilder<View> {

    private final Map<String, View.OnClickListener> tapListeners = new LinkedHashMap<String, View.OnClickListener>();

    /**
     * The listener goes on the view with that XML id inside the widget, each time it is built.
     */
    public void addOnTapListener(String id, View.OnClickListener listener) {
        tapListeners.put(id, listener);
    }

    @Override
    protected View createNewView(Context context) {
        final PCustomLayout container = new PCustomLayout(context);
        final List<BuildingResult> children = buildChildViews(context, container);
        if (children.size() == 1) {
            final View child = children.get(0).view;
            container.removeView(child);
            return child;
        }
        return container;
    }

    @Override
    protected void onBuildChildViews(Context context, View view) {
        // createNewView already built the children
    }

    @Override
    protected void onFinishedBuild(View out) {
        for (final Map.Entry<String, View.OnClickListener> entry : tapListeners.entrySet()) {
            final View target = XMLSceneUtils.findXMLViewById(out, entry.getKey());
            if (target != null) {
                target.setOnClickListener(entry.getValue());
            }
        }
    }
}
