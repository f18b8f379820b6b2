package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * Widget to add facebook friends.
 */
public class AddFacebookFriendsWidget extends AbsPWidgetBuilder {
}
