/*
 * Sets up the shared login widget builder for a Google+ sign-in button. Before handing attributes
 * to the parent builder, it looks up the Google+ connect plugin and can add a zero-size attribute.
 */
package co.midalor.sdk.ui.widget.gplus;

import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.ui.widget.facebook.LoginWidgetBuilder;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import java.util.Collection;

public class GplusLoginWidgetBuilder extends LoginWidgetBuilder {

    public GplusLoginWidgetBuilder() {
        super("signInWithGooglePlus", "Google+", "sign-in-with-gplus-widget");
    }
    
    @Override
    public IXMLSceneConcreteViewBuilder<View> addAttributes(Collection<IXMLSceneAttribute> attributes) {
        // The lookup result is cast to RaveConnectPlugin; a null result passes the cast and is
        // caught by the check below.
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager
                .getConnectPlugin("Google+");
        // hide the widget when Google+ sign-in is not available
        if (plugin == null || !plugin.isServiceAvailable()) {
            // The attribute goes into the caller's collection before super.addAttributes runs, so
            // the parent builder gets it along with the rest.
            PSizeAttribute zeroSizeAttr = new PSizeAttribute();
            zeroSizeAttr.setupValue("{0,0}");
            attributes.add(zeroSizeAttr);
        }
        return super.addAttributes(attributes);
    }
}
