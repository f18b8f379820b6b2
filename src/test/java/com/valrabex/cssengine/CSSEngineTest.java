/*
 * Checks CSSEngine against stylesheets parsed from strings. The helper loads one sheet's
 * qualifiers into a new engine, views get selectors attached through CSSUtil, and applying the
 * engine to a view or a tree of views sets text color, text size, padding and background. The
 * tests fix which selector wins, how :state rules become state lists, and how repeated selectors
 * and later sheets merge.
 */
package com.valrabex.cssengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSSEngineTest {

    private static CSSEngine engine(String css) {
        CSSEngine engine = new CSSEngine();
        // getBytes() uses the platform default charset; the parsed qualifiers are added to this
        // engine.
        engine.addQualifiers(CSSParser.parseStream(new ByteArrayInputStream(css.getBytes())));
        return engine;
    }

    private static TextView label(String... selectors) {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        for (String selector : selectors) {
            // A view can carry several selectors, with ids written with # and classes with a dot.
            CSSUtil.addSelector(view, selector);
        }
        return view;
    }

    @Test
    public void selectorsMatchClassesAndIdsAndIdRulesWin() {
        // The comment and the rule naming two selectors both have to parse; #none matches no view,
        // and badname has no space before its brace.
        CSSEngine engine = engine("/* header */ .title, .other {\n color: #ff0000; font-size: 20px; }\n"
                + "#main { color: rgb(0, 0, 255); }\n #none { color: #00ff00; }\n"
                + "badname{ color: #00ff00; }");
        LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView both = label("#main", ".title");
        TextView classOnly = label(".other");
        TextView plain = label();
        root.addView(both);
        root.addView(classOnly);
        root.addView(plain);
        // Read before applying, to show that a view without selectors keeps its color.
        int plainColor = plain.getCurrentTextColor();
        engine.applyToHierarchy(root);

        // Both #main and .title set a color and the id rule's blue wins, while the class's font
        // size still applies.
        assertEquals(Color.BLUE, both.getCurrentTextColor());
        // 20px comes through as 20 raw pixels.
        assertEquals(20f, both.getTextSize(), 0.01f);
        assertEquals(Color.RED, classOnly.getCurrentTextColor());
        assertEquals(plainColor, plain.getCurrentTextColor());
        // no whitespace before "{": not a rule
        assertNull(engine.getQualifier(new com.valrabex.cssengine.style.CSSQualifierIdentifier("badname")));
    }

    @Test
    public void stateQualifiersGiveStateDependentColorsAndBackgrounds() {
        // ".button : disabled", with spaces around the colon, still parses as the disabled state,
        // as the gray check below shows.
        CSSEngine engine = engine(".button { color: #000000; background-color: #ffffff; }\n"
                + ".button:pressed { color: #ff0000; background-color: #0000ff; }\n"
                + ".button : disabled { color: #888888; }");
        TextView button = label(".button");
        engine.applyToView(button);

        // State sets as Android matches them: pressed is given with enabled, and an empty set
        // stands for disabled.
        int[] pressed = { android.R.attr.state_enabled, android.R.attr.state_pressed };
        int[] normal = { android.R.attr.state_enabled };
        int[] disabled = {};
        // Pressed gives red, enabled gives black, and the empty set gives the disabled rule's
        // gray.
        assertEquals(Color.RED, button.getTextColors().getColorForState(pressed, 0));
        assertEquals(Color.BLACK, button.getTextColors().getColorForState(normal, 0));
        assertEquals(0xff888888, button.getTextColors().getColorForState(disabled, 0));
        // A background-color with a pressed variant becomes a StateListDrawable of ColorDrawables.
        StateListDrawable background = (StateListDrawable) button.getBackground();
        background.setState(pressed);
        assertEquals(Color.BLUE, ((ColorDrawable) background.getCurrent()).getColor());
        background.setState(normal);
        assertEquals(Color.WHITE, ((ColorDrawable) background.getCurrent()).getColor());
    }

    @Test
    public void repeatedSelectorsMergeAndLaterValuesWin() {
        // within one sheet, and across sheets added to one engine
        CSSEngine engine = engine(".a { color: #ff0000; font-size: 10px; }\n.a { color: #00ff00; }");
        // A second sheet for the same selector adds padding without wiping the earlier color and
        // size.
        engine.addQualifiers(CSSParser.parseStream(new ByteArrayInputStream(".a { padding: 4px; }".getBytes())));
        TextView view = label(".a");
        engine.applyToView(view);

        // The later #00ff00 replaced #ff0000, while the 10px size from the first block survived.
        assertEquals(Color.GREEN, view.getCurrentTextColor());
        assertEquals(10f, view.getTextSize(), 0.01f);
        assertEquals(4, view.getPaddingLeft());

        // a qualifier added later to the engine overrides, the parsed one stays unchanged
        CSSEngine other = engine(".a { color: #0000ff; }");
        // The same selector in a sheet added later replaces the earlier blue with red.
        other.addQualifiers(CSSParser.parseStream(new ByteArrayInputStream(".a { color: #ff0000; }".getBytes())));
        TextView second = label(".a");
        other.applyToView(second);
        assertEquals(Color.RED, second.getCurrentTextColor());
    }
}
