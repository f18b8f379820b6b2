/*
 * Keeps three static registries, each read and written under the class lock: element names to
 * builder or View classes, attribute names to attribute classes, and scene ids to generated
 * Android ids. parseScene walks the XML once with a pull parser. For each start tag it makes one
 * XMLSceneViewBuilder, fills it with attributes from createAttribute, and hangs it under the
 * builder on top of a stack. No concrete builder is made while parsing; createConcreteViewBuilder
 * is called later, when an element is first built. findXMLViewById only finds scene ids that
 * getViewId has already given an Android id.
 */
package co.midalor.xmlscene.util;

import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.impl.PAnimationDurationAttribute;
import co.midalor.xmlscene.attr.impl.PAutoresizingMaskAttribute;
import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.attr.impl.PLayoutAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.attr.impl.PTextAttribute;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;
import co.midalor.xmlscene.view.impl.PLinearLayoutBuilder;
import co.midalor.xmlscene.view.impl.PSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PViewBuilder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads scene XML into XMLSceneViewBuilders. An element name maps to a concrete builder class
 * (or to a View class, built by PViewBuilder), an XML attribute name to an IXMLSceneAttribute
 * class; unknown elements become plain PCustomLayouts, unknown attributes are skipped.
 */
public class XMLSceneUtils {

    private static final String TAG = XMLSceneUtils.class.getSimpleName();

    /**
     * Keys match exactly, case included: "RelativeLayout" is registered with capitals, so
     * "relativelayout" falls back to PCustomLayout.
     */
    private static final Map<String, Class<?>> viewBuilders = new HashMap<String, Class<?>>();
    private static final Map<String, Class<? extends IXMLSceneAttribute>> attributes = new HashMap<String, Class<? extends IXMLSceneAttribute>>();
    /**
     * Lives for the whole process, so one scene id maps to the same Android id in every scene
     * built.
     */
    private static final Map<String, Integer> viewIds = new HashMap<String, Integer>();

    static {
        // Runs once when the class loads; a later register call with the same name replaces these
        // entries.
        registerViewBuilder("scene", PSceneViewBuilder.class);
        registerViewBuilder("view", PCustomLayout.class);
        registerViewBuilder("navigationitem", PCustomLayout.class);
        registerViewBuilder("RelativeLayout", RelativeLayout.class);
        registerViewBuilder("linearlayout", PLinearLayoutBuilder.class);
        registerViewBuilder("label", TextView.class);
        registerViewBuilder("button", Button.class);
        registerViewBuilder("image", ImageView.class);
        registerViewBuilder("textfield", EditText.class);
        registerAttribute("id", PIdAttribute.class);
        registerAttribute("size", PSizeAttribute.class);
        registerAttribute("autoresizingMask", PAutoresizingMaskAttribute.class);
        registerAttribute("animationDuration", PAnimationDurationAttribute.class);
        registerAttribute("text", PTextAttribute.class);
        registerAttribute("layout", PLayoutAttribute.class);
    }

    /**
     * builderClass is an IXMLSceneConcreteViewBuilder with a no-argument constructor, or a View.
     */
    public static synchronized void registerViewBuilder(String elementName, Class<?> builderClass) {
        // Only concrete builders created after this call see the new class; an XMLSceneViewBuilder
        // keeps the one it made on its first build.
        viewBuilders.put(elementName, builderClass);
    }

    public static synchronized void registerAttribute(String attributeName, Class<? extends IXMLSceneAttribute> attributeClass) {
        attributes.put(attributeName, attributeClass);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static synchronized IXMLSceneConcreteViewBuilder createConcreteViewBuilder(String elementName) {
        Class<?> builderClass = viewBuilders.get(elementName);
        if (builderClass == null) {
            Log.w(TAG, "Unknown scene element " + elementName);
            builderClass = PCustomLayout.class;
        }
        // View classes are wrapped in PViewBuilder, which creates the view through its (Context)
        // constructor at build time.
        if (View.class.isAssignableFrom(builderClass)) {
            return new PViewBuilder((Class<? extends View>) builderClass);
        }
        try {
            // Needs an accessible no-argument constructor; a failed instantiation, or a class that
            // is neither a View nor a builder (a ClassCastException), becomes an
            // IllegalStateException.
            return (IXMLSceneConcreteViewBuilder) builderClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the builder of " + elementName, e);
        }
    }

    public static synchronized IXMLSceneAttribute createAttribute(String attributeName, String value) {
        final Class<? extends IXMLSceneAttribute> attributeClass = attributes.get(attributeName);
        // Null tells parseScene to skip the attribute; every other call makes a fresh instance, so
        // no two elements share attribute state.
        if (attributeClass == null) {
            return null;
        }
        try {
            final IXMLSceneAttribute attribute = attributeClass.newInstance();
            attribute.setupValue(value);
            return attribute;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the attribute " + attributeName, e);
        }
    }

    /**
     * The root element's builder; each element keeps its attributes and children in XML order.
     */
    public static XMLSceneViewBuilder parseScene(InputStream in, IAssetsContext assetsContext)
            throws XmlPullParserException, IOException {
        final XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect it from the stream.
        parser.setInput(in, null);
        final List<XMLSceneViewBuilder> stack = new ArrayList<XMLSceneViewBuilder>();
        XMLSceneViewBuilder root = null;
        // Starts at START_DOCUMENT and ignores every event but start and end tags, so text and
        // comments inside elements are dropped.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                final XMLSceneViewBuilder builder = new XMLSceneViewBuilder(assetsContext);
                builder.setViewName(parser.getName());
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    final IXMLSceneAttribute attribute = createAttribute(parser.getAttributeName(i), parser.getAttributeValue(i));
                    if (attribute != null) {
                        builder.addAttribute(attribute);
                    }
                }
                // An empty stack means a top-level element, which becomes the returned root; root
                // stays null if no start tag is seen.
                if (stack.isEmpty()) {
                    root = builder;
                } else {
                    stack.get(stack.size() - 1).addChildViewBuilder(builder);
                }
                // Pushed after attaching, so nested tags attach here until its end tag pops it: in
                // <scene><view><label/></view></scene> the label goes under view and view under
                // scene.
                stack.add(builder);
            } else if (event == XmlPullParser.END_TAG) {
                stack.remove(stack.size() - 1);
            }
        }
        return root;
    }

    /**
     * The Android id a scene XML id is given (made on first use).
     */
    public static synchronized int getViewId(String xmlId) {
        Integer id = viewIds.get(xmlId);
        if (id == null) {
            // Made only once per scene id; later calls return the stored value.
            id = View.generateViewId();
            viewIds.put(xmlId, id);
        }
        return id;
    }

    public static View findXMLViewById(View rootView, String xmlId) {
        final Integer id;
        // Only the map read holds the lock; findViewById runs outside it.
        synchronized (XMLSceneUtils.class) {
            id = viewIds.get(xmlId);
        }
        // Null when the scene id was never assigned or there is no root; unlike getViewId this
        // never creates an id.
        return id == null || rootView == null ? null : rootView.findViewById(id);
    }
}
