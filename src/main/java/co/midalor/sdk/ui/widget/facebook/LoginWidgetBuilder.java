/*
 * After the widget's views are built, hooks a tap handler onto either the view with the XML id
 * action or the whole widget, and the handler asks MidaLor to connect through the plugin
 * pluginKey. Success is not reported here; a failure is only logged with the element tag and
 * plugin key.
 */
package co.midalor.sdk.ui.widget.facebook;

import android.view.View;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * A sign-in widget (element xmlTag): a tap on its view with the XML id action, or on the widget
 * itself when it has none, connects through the plugin pluginKey.
 */
public class LoginWidgetBuilder extends AbsPWidgetBuilder {

    private static final String TAG = LoginWidgetBuilder.class.getSimpleName();

    private final String action;
    private final String pluginKey;
    private final String xmlTag;

    public LoginWidgetBuilder(String action, String pluginKey, String xmlTag) {
        this.action = action;
        this.pluginKey = pluginKey;
        this.xmlTag = xmlTag;
    }

    @Override
    protected void onFinishedBuild(View out) {
        super.onFinishedBuild(out);
        // The lookup is limited to this widget's own view tree; when it returns null, the widget's
        // root view becomes the tap target.
        View target = XMLSceneUtils.findXMLViewById(out, action);
        if (target == null) {
            target = out;
        }
        // Android keeps one click listener per view, so this replaces any listener set on the
        // target earlier.
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MidaLor.connectTo(pluginKey, new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException exception) {
                        // A null exception means the connection finished without error, so only
                        // the failure path logs.
                        if (exception != null) {
                            RaveLog.e(TAG, xmlTag + ": connecting to " + pluginKey + " failed: " + exception.getMessage());
                        }
                    }
                });
            }
        });
    }
}
