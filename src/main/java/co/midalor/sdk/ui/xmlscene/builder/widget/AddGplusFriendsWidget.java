package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * Widget to add GPlus friends.
 */
public class AddGplusFriendsWidget extends AbsPWidgetBuilder {
}
