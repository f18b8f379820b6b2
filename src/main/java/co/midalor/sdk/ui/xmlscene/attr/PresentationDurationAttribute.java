/*
 * Parses a number from the scene definition, falling back to 2. Before a welcome-back toast
 * builder's view is built, it passes that number times 1000, as a long, to the builder.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.ui.xmlscene.builder.widget.WelcomeBackToastWidget;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PresentationDurationAttribute implements IXMLSceneAttribute {

    /**
     * Default used when setupValue is never called or gets unusable input.
     */
    private float duration = 2;

    @Override
    public void setupValue(String value) {
        // An empty value resets the duration to 2, even if an earlier call had set another number.
        if (TextUtils.isEmpty(value)) {
            duration = 2;
        } else {
            try {
                duration = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                duration = 2;
            }
        }
    }

    @Override
    public void apply(BuildingResult buildingResult) {
        // do nothing
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
        // do nothing
    }

    @Override
    public void onPreBuildView(Context context,
            IXMLSceneConcreteViewBuilder parentViewBuilder,
            IXMLSceneConcreteViewBuilder viewBuilder) {
        // For example, 1.5 gives 1500 and unparsable text gives 2000; the long cast drops
        // fractions, so 0.0015 gives 1.
        if (viewBuilder instanceof WelcomeBackToastWidget) {
            ((WelcomeBackToastWidget)viewBuilder).setPresentationDuration((long)(duration * 1000));
        }
    }

}
