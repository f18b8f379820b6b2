/*
 * Holds a message string and passes it to a phone book connect widget builder just before its view
 * is built; the apply hooks leave the view as it is.
 */
package co.midalor.sdk.ui.xmlscene.attr;

import android.content.Context;

import co.midalor.sdk.ui.xmlscene.builder.widget.PhoneBookConnectWidget;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

public class ContactsAddedMessage implements IXMLSceneAttribute {

    private static final String TAG = ContactsAddedMessage.class.getSimpleName();

    private String message;

    @Override
    public void setupValue(String value) {
        // Kept as given, null or empty included.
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
        // For any other builder type the message is not passed on.
        if (viewBuilder instanceof PhoneBookConnectWidget) {
            ((PhoneBookConnectWidget)viewBuilder).setContactsAddedMessage(message);
        }
    }

}
