package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;

/**
 * Builds a plain Android view of the given class (it needs a (Context) constructor).
 */
public class PViewBuilder<V extends View> extends AbsPViewBuilder<V> {

    private final Class<V> viewClass;

    public PViewBuilder(Class<V> viewClass) {
        this.viewClass = viewClass;
    }

    @Override
    protected V createNewView(Context context) {
        try {
            return viewClass.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + viewClass.getName(), e);
        }
    }
}
