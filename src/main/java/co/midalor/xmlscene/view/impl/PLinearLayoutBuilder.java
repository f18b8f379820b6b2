package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A LinearLayout with the scene element's children in order.
 */
public class PLinearLayoutBuilder extends AbsPViewBuilder<LinearLayout> {

    @Override
    protected LinearLayout createNewView(Context context) {
        return new LinearLayout(context);
    }
}
