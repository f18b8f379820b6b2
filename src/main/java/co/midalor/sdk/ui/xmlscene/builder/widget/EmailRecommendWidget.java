package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * <p>Widget to invite a user via email.</p>
 *
 */
public class EmailRecommendWidget extends AbsPWidgetBuilder {
}
