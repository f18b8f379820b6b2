/*
 * Sets up the shared login widget builder for a Twitter sign-in button by passing three fixed
 * strings to its constructor.
 */
package co.midalor.sdk.ui.widget.twitter;

import co.midalor.sdk.ui.widget.facebook.LoginWidgetBuilder;

public class TwitterLoginWidgetBuilder extends LoginWidgetBuilder {

    public TwitterLoginWidgetBuilder() {
        super("signInWithTwitter", "Twitter", "sign-in-with-twitter-widget");
    }
    
}
