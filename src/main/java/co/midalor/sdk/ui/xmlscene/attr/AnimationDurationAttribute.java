/*
 * Passes the inherited animation duration to a welcome-back toast builder just before its view is
 * built; other builders are left untouched.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.sdk.ui.xmlscene.builder.widget.WelcomeBackToastWidget;
import co.midalor.xmlscene.attr.impl.PAnimationDurationAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

public class AnimationDurationAttribute extends PAnimationDurationAttribute {

    @Override
    public void onPreBuildView(Context context,
            IXMLSceneConcreteViewBuilder parentViewBuilder,
            IXMLSceneConcreteViewBuilder viewBuilder) {
        // The cast to long drops any fractional part of the value.
        if (viewBuilder instanceof WelcomeBackToastWidget) {
            ((WelcomeBackToastWidget)viewBuilder).setAnimationDuration((long) animationDuration);
        }
    }

}
