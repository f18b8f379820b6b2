package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 *
 *
 * <p>Widget for changing username.</p>
 *
 */
public class ChangeUserNameWidget  extends AbsPWidgetBuilder {
}
