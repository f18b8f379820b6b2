package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * Widget to login with twitter. On click this widget displays a login dialog to
 * login via twitter.
 */
public class TwitterConnectWidget extends AbsPWidgetBuilder {

    private String connectedMessage;

    /**
     * Sets the message to be shown after user has been connected to twitter.
     * @param connectedMessage to be shown after user has logged in with twitter.
     */
    public void setConnectedMessage(String connectedMessage) {
        // The message is stored exactly as given. Null or empty values are accepted.
        this.connectedMessage = connectedMessage;
    }
}
