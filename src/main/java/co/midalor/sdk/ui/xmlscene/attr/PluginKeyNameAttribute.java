/*
 * Holds a plugin key name and, before a view is built, passes it to a Rave connect friends widget
 * builder or a Rave connect widget builder; the apply hooks do nothing.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class PluginKeyNameAttribute implements IXMLSceneAttribute {

    private static final String TAG = ConnectedMessageAttribute.class.getSimpleName();

    private String message;

    @Override
    public void setupValue(String value) {
        // The value is stored as given, null or empty included.
        this.message = value;
    }

    @Override
    public void apply(BuildingResult buildingResult) {
    }

    @Override
    public void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder) {
    }

    @Override
    public void onPreBuildView(Context context,
            IXMLSceneConcreteViewBuilder parentViewBuilder,
            IXMLSceneConcreteViewBuilder viewBuilder) {
        // Only one setter runs; RaveConnectFriendsWidget is tested first, so a builder of both
        // types takes that branch. Other builders are skipped.
        if (viewBuilder instanceof RaveConnectFriendsWidget) {
            ((RaveConnectFriendsWidget)viewBuilder).setPluginKeyName(message);
        } else if (viewBuilder instanceof RaveConnectWidget) {
            ((RaveConnectWidget)viewBuilder).setPluginKeyName(message);
        }

    }

}
