/*
 * Holds two UI tests. The first builds a scene from inline XML with an assets context that records
 * each path it is asked for and always returns the same stylesheet. It then checks the tree the
 * builder makes: a vertical root holding the navigation bar container and then the scene content,
 * dp sizes and margins scaled by the display density, and the CSS colors, font size and
 * background, with the id rule winning over the class rule. The second test starts an activity for
 * result through the proxy activity and checks that the result reaches a registered listener and
 * that the proxy finishes.
 */
package co.midalor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.RaveUniversalActivity;
import co.midalor.sdk.ui.xmlscene.RaveXMLSceneUtils;
import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.util.XMLSceneUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RaveSceneTest {

    /**
     * Both labels carry class header. The body's layout attribute stacks its children vertically
     * with 10dp gaps, and the back button's sceneTransition gives it a click listener.
     */
    private static final String SCENE = "<scene css='scene.css'>"
            + "<navigationitem id='nav'><button id='back' text='Back' sceneTransition='home'/></navigationitem>"
            + "<view id='body' size='{200,100}' layout='vertical 10dp'>"
            + "<label id='title' class='header' text='Hello' size='{100,30}'/>"
            + "<label id='note' class='header' text='Note' size='{50,20}'/>"
            + "</view></scene>";

    /**
     * The header rule makes both labels red at 12px; the later #title rule turns only the title
     * blue, so note stays red.
     */
    private static final String CSS = ".header { color: #ff0000; font-size: 12px; }\n"
            + "#title { color: #0000ff; }\n#back { background-color: #00ff00; }";

    @Test
    public void sceneFromXmlShowsItsViewsWithTheStylesApplied() throws Exception {
        final List<String> loaded = new ArrayList<String>();
        // the scene's files come from where it was found (the skin folder, or else the app's assets)
        IAssetsContext skin = new IAssetsContext() {
            @Override
            public InputStream open(Context context, String path) {
                // Every path is recorded and answered with a fresh stream of the stylesheet,
                // whatever the path is.
                loaded.add(path);
                return new ByteArrayInputStream(CSS.getBytes());
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        View root = RaveXMLSceneUtils.buildScene(context, new ByteArrayInputStream(SCENE.getBytes()), skin);

        // Exactly one file was opened, the one named in the scene's css attribute.
        assertEquals("[scene.css]", loaded.toString());
        // the scene: navigation bar over the content, both under a vertical layout
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) root).getOrientation());
        // These container ids come from the builder, not from the XML, and are looked up the same
        // way.
        ViewGroup navBar = (ViewGroup) XMLSceneUtils.findXMLViewById(root, "navigation_bar_container");
        ViewGroup content = (ViewGroup) XMLSceneUtils.findXMLViewById(root, "scene_content");
        assertSame(navBar, ((ViewGroup) root).getChildAt(0));
        assertSame(content, ((ViewGroup) root).getChildAt(1));
        // The navigationitem's view goes inside the navigation bar container.
        assertSame(navBar, XMLSceneUtils.findXMLViewById(root, "nav").getParent());
        View body = XMLSceneUtils.findXMLViewById(root, "body");
        assertSame(content, body.getParent());
        // scene children fill the content, whatever size they ask for
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, body.getLayoutParams().width);

        TextView title = (TextView) XMLSceneUtils.findXMLViewById(root, "title");
        TextView note = (TextView) XMLSceneUtils.findXMLViewById(root, "note");
        Button back = (Button) XMLSceneUtils.findXMLViewById(root, "back");
        assertEquals("Hello", title.getText().toString());
        // #0000ff is parsed as opaque, which matches Color.BLUE.
        assertEquals(Color.BLUE, title.getCurrentTextColor());
        assertEquals(Color.RED, note.getCurrentTextColor());
        // 12px is set in pixels, so the text size is 12 with no density scaling.
        assertEquals(12f, note.getTextSize(), 0.01f);
        float density = context.getResources().getDisplayMetrics().density;
        // dp sizes are scaled by density and truncated: 50dp at density 2 gives 100.
        assertEquals((int) (50 * density), note.getLayoutParams().width);
        // stacked by the layout attribute: 10dp gap, then 30dp title, 10dp gap
        assertEquals((int) (10 * density), ((ViewGroup.MarginLayoutParams) title.getLayoutParams()).topMargin);
        // Each term is truncated on its own: at density 1.5 the title's 45 plus two 15 gaps gives
        // 75.
        assertEquals((int) (30 * density) + 2 * (int) (10 * density),
                ((ViewGroup.MarginLayoutParams) note.getLayoutParams()).topMargin);
        // The background-color rule puts a ColorDrawable on the button.
        assertEquals(Color.GREEN, ((ColorDrawable) back.getBackground()).getColor());
        assertTrue(back.hasOnClickListeners());
    }

    @Test
    public void proxiedActivityResultReachesTheListeners() {
        final List<String> results = new ArrayList<String>();
        ProxyResultListener listener = new ProxyResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                results.add(requestCode + " " + resultCode + " " + data.getStringExtra("answer"));
            }
        };
        // The listener list is static, so the listener is removed in finally to keep other tests
        // clear of it.
        RaveSceneContext.addProxyResultListener(listener);
        try {
            Activity caller = Robolectric.buildActivity(Activity.class).create().get();
            Intent picker = new Intent(Intent.ACTION_PICK);
            // Request code 7; the proxy activity is started instead of the picker.
            RaveSceneContext.startProxyActivityForResult(caller, picker, 7);
            Intent proxyIntent = shadowOf(caller).getNextStartedActivity();
            assertEquals(RaveUniversalActivity.class.getName(), proxyIntent.getComponent().getClassName());

            // Creating the proxy from that intent makes it start the picker for result, forwarding
            // the same action and request code.
            RaveUniversalActivity proxy = Robolectric.buildActivity(RaveUniversalActivity.class, proxyIntent).create().get();
            ShadowActivity.IntentForResult started = shadowOf(proxy).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, started.intent.getAction());
            assertEquals(7, started.requestCode);

            // Delivers the picker's result to the proxy; RESULT_OK is -1, hence the expected text.
            shadowOf(proxy).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("answer", "picked"));
            assertEquals("[7 -1 picked]", results.toString());
            // The proxy finishes itself once it has passed the result on.
            assertTrue(proxy.isFinishing());
        } finally {
            RaveSceneContext.removeProxyResultListener(listener);
        }
    }
}
