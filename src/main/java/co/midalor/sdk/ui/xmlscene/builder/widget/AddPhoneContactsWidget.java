package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * <p>Widget to add phone contacts as friends.</p>
 *
 */
public class AddPhoneContactsWidget extends AbsPWidgetBuilder {
}
