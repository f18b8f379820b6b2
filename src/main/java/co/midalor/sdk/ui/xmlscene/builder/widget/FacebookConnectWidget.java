package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * Widget to login via facebook. on click this widget displays a login dialog to login via facebook.
 */
public class FacebookConnectWidget extends AbsPWidgetBuilder {

    private String connectedMessage;

    /**
     * Sets the message to be shown after connecting via facebook..
     * @param connectedMessage to be shown after user is connected via facebook
     */
    public void setConnectedMessage(String connectedMessage) {
        // The message is stored exactly as given. Null or empty values are accepted.
        this.connectedMessage = connectedMessage;
    }
}
