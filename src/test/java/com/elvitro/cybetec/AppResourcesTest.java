/*
 * Inflates each of the project's own layouts under the app theme and checks string resources
 * against the shapes the screens rely on. A LayoutInflater factory turns every fragment tag into
 * an empty frame and records the class it names, because real fragments need a hosting activity.
 * Layouts that fail are collected and reported together in one assertion.
 */
package com.elvitro.cybetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppResourcesTest {

    @Test
    public void everyAppLayoutInflates() throws Exception {
        // The theme wrapper lets layouts resolve themed attributes, which the bare application
        // context may not provide.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        final List<String> fragments = new ArrayList<>();
        // <fragment> tags need a hosting activity: check they name a class and stand in a frame
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override public View onCreateView(View parent, String name, Context ctx, AttributeSet attrs) {
                if (!"fragment".equals(name)) {
                    return null;
                }
                // This records the android:name attribute, so a fragment declared with class=
                // instead is recorded as null.
                fragments.add(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name"));
                // The empty frame takes the fragment's place so that inflating can go on past the
                // tag.
                return new FrameLayout(ctx);
            }

            // The older one-argument-less entry point is sent to the same handling with no parent.
            @Override public View onCreateView(String name, Context ctx, AttributeSet attrs) {
                return onCreateView(null, name, ctx, attrs);
            }
        });
        List<String> failed = new ArrayList<>();
        // The check below looks for the file relative to the working directory. Run from any other
        // directory, every layout is skipped and the fragment assertions fail.
        for (Field field : R.layout.class.getFields()) {
            // R.layout also holds the libraries' layouts; only the project's own are checked here
            if (!new File("src/main/res/layout", field.getName() + ".xml").exists()) {
                continue;
            }
            try {
                // Attaching to a throwaway FrameLayout gives the root a parent, so its layout_
                // attributes are resolved the way they are in use.
                inflater.inflate(field.getInt(null), new FrameLayout(context), true);
            } catch (RuntimeException e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        assertTrue("layouts that don't inflate:\n" + String.join("\n", failed), failed.isEmpty());
        // These two classes must be named by fragment tags in at least one of the inflated
        // layouts.
        assertTrue(fragments.contains("com.elvitro.cybetec.fragment.venue.VenuesListFragment"));
        assertTrue(fragments.contains("com.google.android.gms.maps.MapFragment"));
    }

    @Test
    public void textsMeetWhatTheCodeAssumes() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // LoginSelectFragment underlines no_account from index 23
        assertTrue(res.getString(R.string.no_account).length() > 23);
        // TellYourServerDialog colours the second app-name word inside the note
        String note = String.format(res.getString(R.string.tell_your_server_note), res.getString(R.string.app_name));
        assertTrue(note.contains(res.getString(R.string.app_name_first_word) + res.getString(R.string.app_name_second_word)));
        // BaseActivity matches drawer names to its 13 icons by index
        assertEquals(13, res.getStringArray(R.array.navigation_items).length);
        // Each entry must have the form "<number> %": "15 %" becomes 15. Any other form makes
        // parseInt throw.
        for (String tip : res.getStringArray(R.array.tip_percentages_registration)) {
            assertTrue(Integer.parseInt(tip.replace(" %", "")) > 0);
        }
        // The open_tabs string, formatted with 2, must give exactly this text.
        assertEquals("You have 2 open tab", String.format(res.getString(R.string.open_tabs), 2));
    }
}
