package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * <p>Connect and Add friends from a plugin.</p>
 * 
 *
 */
public class RaveConnectFriendsWidget extends AbsPWidgetBuilder {
    
    private String connectedMessage;
    private String pluginKeyName;
    
    /**
     * Sets pluginKeyName
     * @param pluginKeyName
     */
    public void setPluginKeyName(String pluginKeyName) {
        // The plugin key name is stored exactly as given. It is not checked against registered
        // plugins.
        this.pluginKeyName = pluginKeyName;
    }
    
    /**
     * Sets connected message
     * @param connectedMessage
     */
    public void setConnectedMessage(String connectedMessage) {
        // The message is stored exactly as given. Null or empty values are accepted.
        this.connectedMessage = connectedMessage;
    }
    
}
