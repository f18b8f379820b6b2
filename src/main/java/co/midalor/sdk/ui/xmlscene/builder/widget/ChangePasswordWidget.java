package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 *
 *
 * <p>Widget for changing password of the player.</p>
 *
 */
public class ChangePasswordWidget extends AbsPWidgetBuilder {
}
