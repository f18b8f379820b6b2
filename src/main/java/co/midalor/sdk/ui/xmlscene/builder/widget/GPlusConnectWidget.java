package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.Collection;

/**
 * Widget to login via google plus. On click this widget displays a login dialog to log via google+.
 */
public class GPlusConnectWidget extends AbsPWidgetBuilder {

    private String connectedMessage;

    /**
     * Sets the connected message to be shown after user has logged in via google+.
     * @param connectedMessage to be shown after user has logged in using google+
     */
    public void setConnectedMessage(String connectedMessage) {
        this.connectedMessage = connectedMessage;
    }

    
    
    /**
     * Adds attributes to the widget; it gets a zero size when the Google+ plugin is missing or unavailable.
     */
    @Override
    public IXMLSceneConcreteViewBuilder<View> addAttributes(Collection<IXMLSceneAttribute> attributes) {
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("Google+");
        // If no plugin is registered under "Google+", or it reports the service unavailable, the
        // widget is collapsed instead of failing. The cast assumes that key always maps to a
        // RaveConnectPlugin.
        if (plugin == null || !plugin.isServiceAvailable()) {
            PSizeAttribute sizeAttribute = new PSizeAttribute();
            // Width and height are both zero.
            sizeAttribute.setupValue("{0,0}");
            attributes.add(sizeAttribute);
        }
        
        // The size is appended before delegating, so the base builder processes it together with
        // the scene's own attributes.
        return super.addAttributes(attributes);
    }
    
    
}
