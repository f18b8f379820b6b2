package co.midalor.sdk.ui.xmlscene.builder.widget;

import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * <p>Dynamic widget for recommending a game. If being used within a friend list item
 * template, it will recommend a game to a friend. Otherwise, when tapped, it will
 * show a template for selecting a list of friends.</p>
 */
public class GameRecommendWidget extends AbsPWidgetBuilder {
}
