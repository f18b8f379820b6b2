/*
 * Holds a connected-message string and, just before a view is built, hands it to whichever of five
 * connect widget builder types is being built; both apply hooks do nothing.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.sdk.ui.xmlscene.builder.widget.FacebookConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GPlusConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.TwitterConnectWidget;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class ConnectedMessageAttribute implements IXMLSceneAttribute {

    private static final String TAG = ConnectedMessageAttribute.class.getSimpleName();

    private String message;

    @Override
    public void setupValue(String value) {
        // Stored as given with no empty check, so a null or empty value is forwarded unchanged.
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
        // The else-if chain calls at most one setter, so order matters for a builder that matches
        // more than one type: RaveConnectFriendsWidget is tested before RaveConnectWidget.
        // Builders of any other type are ignored.
        if (viewBuilder instanceof FacebookConnectWidget) {
            ((FacebookConnectWidget)viewBuilder).setConnectedMessage(message);
        } else if (viewBuilder instanceof TwitterConnectWidget) {
            ((TwitterConnectWidget)viewBuilder).setConnectedMessage(message);
        } else if (viewBuilder instanceof GPlusConnectWidget) {
            ((GPlusConnectWidget)viewBuilder).setConnectedMessage(message);
        } else if (viewBuilder instanceof RaveConnectFriendsWidget) {
            ((RaveConnectFriendsWidget)viewBuilder).setConnectedMessage(message);
        } else if (viewBuilder instanceof RaveConnectWidget) {
            ((RaveConnectWidget)viewBuilder).setConnectedMessage(message);
        }

    }

}
