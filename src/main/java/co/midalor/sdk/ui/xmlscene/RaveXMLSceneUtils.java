/*
 * Registers Rave's scene attribute and element names with xmlscene in a static initializer, which
 * Java runs before any call into this class, so buildScene always sees them registered. buildScene
 * parses the XML, builds the whole view tree, and then walks it depth-first. During that walk it
 * gathers every style sheet named on any view into one CSSEngine. Only after that does it apply
 * the engine to the whole tree, so a sheet named on a child element also styles its siblings and
 * ancestors.
 */
package co.midalor.sdk.ui.xmlscene;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.sdk.R;
import co.midalor.sdk.ui.widget.gplus.GplusLoginWidgetBuilder;
import co.midalor.sdk.ui.widget.twitter.TwitterLoginWidgetBuilder;
import co.midalor.sdk.ui.xmlscene.attr.AnimationDurationAttribute;
import co.midalor.sdk.ui.xmlscene.attr.CSSClassSelectorAttribute;
import co.midalor.sdk.ui.xmlscene.attr.CSSFilesAttribute;
import co.midalor.sdk.ui.xmlscene.attr.CSSIdSelectorAttribute;
import co.midalor.sdk.ui.xmlscene.attr.ConnectedMessageAttribute;
import co.midalor.sdk.ui.xmlscene.attr.ContactsAddedMessage;
import co.midalor.sdk.ui.xmlscene.attr.HtmlBodyAttribute;
import co.midalor.sdk.ui.xmlscene.attr.PluginKeyNameAttribute;
import co.midalor.sdk.ui.xmlscene.attr.PresentationDurationAttribute;
import co.midalor.sdk.ui.xmlscene.attr.SceneTransitionAttribute;
import co.midalor.sdk.ui.xmlscene.attr.SubjectAttribute;
import co.midalor.sdk.ui.xmlscene.builder.widget.AddFacebookFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.AddGplusFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.AddPhoneContactsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.ChangePasswordWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.ChangeUserNameWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.EditProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.EmailRecommendWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.FacebookConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GPlusConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GameCenterWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.GameRecommendWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.PhoneBookConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.TwitterConnectWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.UserProfilePictureWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.WelcomeBackToastWidget;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.util.XMLSceneUtils;

import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.CSSParser;
import com.valrabex.cssengine.CSSUtil;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Rave's scene elements and attributes on top of xmlscene, and the building of a scene with its
 * style sheets applied.
 */
public class RaveXMLSceneUtils {

    static {
        // Attribute names are registered first and element builders after; both run once per class
        // load, before any scene is parsed through this class.
        XMLSceneUtils.registerAttribute("id", CSSIdSelectorAttribute.class);
        XMLSceneUtils.registerAttribute("class", CSSClassSelectorAttribute.class);
        XMLSceneUtils.registerAttribute("css", CSSFilesAttribute.class);
        XMLSceneUtils.registerAttribute("sceneTransition", SceneTransitionAttribute.class);
        XMLSceneUtils.registerAttribute("animationDuration", AnimationDurationAttribute.class);
        XMLSceneUtils.registerAttribute("presentationDuration", PresentationDurationAttribute.class);
        XMLSceneUtils.registerAttribute("connectedMessage", ConnectedMessageAttribute.class);
        XMLSceneUtils.registerAttribute("contactsAddedMessage", ContactsAddedMessage.class);
        XMLSceneUtils.registerAttribute("pluginKeyName", PluginKeyNameAttribute.class);
        XMLSceneUtils.registerAttribute("subject", SubjectAttribute.class);
        XMLSceneUtils.registerAttribute("htmlBody", HtmlBodyAttribute.class);
        // The element tag written in scene XML selects the builder class, so a new widget needs
        // its own line here before scenes can use its tag.
        XMLSceneUtils.registerViewBuilder("sign-in-with-gplus-widget", GplusLoginWidgetBuilder.class);
        XMLSceneUtils.registerViewBuilder("sign-in-with-twitter-widget", TwitterLoginWidgetBuilder.class);
        XMLSceneUtils.registerViewBuilder("user-profile-picture-widget", UserProfilePictureWidget.class);
        XMLSceneUtils.registerViewBuilder("edit-profile-picture-widget", EditProfilePictureWidget.class);
        XMLSceneUtils.registerViewBuilder("welcome-back-toast-widget", WelcomeBackToastWidget.class);
        XMLSceneUtils.registerViewBuilder("facebook-connect-widget", FacebookConnectWidget.class);
        XMLSceneUtils.registerViewBuilder("gplus-connect-widget", GPlusConnectWidget.class);
        XMLSceneUtils.registerViewBuilder("twitter-connect-widget", TwitterConnectWidget.class);
        XMLSceneUtils.registerViewBuilder("rave-connect-widget", RaveConnectWidget.class);
        XMLSceneUtils.registerViewBuilder("rave-connect-friends-widget", RaveConnectFriendsWidget.class);
        XMLSceneUtils.registerViewBuilder("phone-book-connect-widget", PhoneBookConnectWidget.class);
        XMLSceneUtils.registerViewBuilder("add-facebook-friends-widget", AddFacebookFriendsWidget.class);
        XMLSceneUtils.registerViewBuilder("add-gplus-friends-widget", AddGplusFriendsWidget.class);
        XMLSceneUtils.registerViewBuilder("add-phone-contacts-widget", AddPhoneContactsWidget.class);
        XMLSceneUtils.registerViewBuilder("change-password-widget", ChangePasswordWidget.class);
        XMLSceneUtils.registerViewBuilder("change-username-widget", ChangeUserNameWidget.class);
        XMLSceneUtils.registerViewBuilder("email-recommend-widget", EmailRecommendWidget.class);
        XMLSceneUtils.registerViewBuilder("game-center-widget", GameCenterWidget.class);
        XMLSceneUtils.registerViewBuilder("game-recommend-widget", GameRecommendWidget.class);
    }

    /**
     * The view then answers to the selector (".class" or "#id") in the style sheets.
     */
    public static void addCssSelector(View view, String selector) {
        // buildScene applies its style sheets only after the whole tree is built, so selectors
        // added while the views are being built are already in place when the rules are matched.
        CSSUtil.addSelector(view, selector);
    }

    /**
     * Builds the scene XML into views, loads the style sheets its elements name (css="a.css b.css")
     * through the assets context and applies them to the whole tree. A style sheet that can't be
     * read is logged and left out.
     */
    public static View buildScene(Context context, InputStream sceneXml, IAssetsContext assetsContext)
            throws XmlPullParserException, IOException {
        // Parsing and building come before any CSS work, because loadStyleSheets finds the sheet
        // names on the built views rather than in the XML; sceneXml is not closed here, and
        // showScene closes it in its finally block.
        final View root = XMLSceneUtils.parseScene(sceneXml, assetsContext).build(context, null).view;
        // One engine per scene holds the rules of every sheet named in that tree, so one scene's
        // sheets never style another scene.
        final CSSEngine engine = new CSSEngine();
        // Loading finishes before applying; applying each sheet as it is found would miss rules
        // from sheets found later in the walk.
        loadStyleSheets(context, engine, root, assetsContext);
        engine.applyToHierarchy(root);
        return root;
    }

    private static void loadStyleSheets(Context context, CSSEngine engine, View view, IAssetsContext assetsContext) {
        // The tag holds the raw css attribute text; any non-String value, including null, means
        // this view names no sheets.
        final Object files = view.getTag(R.id.css_attribute);
        if (files instanceof String) {
            // Trims, then splits on runs of whitespace or commas, so " a.css, b.css" yields a.css
            // and b.css, each opened through the same assets context as the scene.
            for (final String file : ((String) files).trim().split("[\\s,]+")) {
                // try-with-resources closes each stream, even when reading or parsing it fails.
                try (InputStream in = assetsContext.open(context, file)) {
                    // Rules are added in walk order: a view's own sheets come before those of its
                    // children, and siblings go left to right.
                    engine.addQualifiers(CSSParser.parseStream(in));
                } catch (IOException e) {
                    RaveLog.w("RaveXMLSceneUtils", "Cannot read style sheet " + file + ": " + e);
                }
            }
        }
        // Recursion visits every descendant; views that are not ViewGroups end it.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadStyleSheets(context, engine, ((ViewGroup) view).getChildAt(i), assetsContext);
            }
        }
    }
}
