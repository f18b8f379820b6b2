package com.elvitro.tabbedoutsdk.activity.payment;

import static com.elvitro.cybetec.AppLauncher.await;
import static com.elvitro.cybetec.AppLauncher.follow;
import static com.elvitro.cybetec.AppLauncher.into;
import static com.elvitro.cybetec.AppLauncher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.standin.StandIns;
import com.elvitro.tabbedoutsdk.activity.card.AddEditCardActivity;
import com.elvitro.tabbedoutsdk.activity.card.ManageCardsActivity;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.issuer.IssuerBucket;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawer's payment methods: cards added through the card form are tokenized by Heartland,
 * verified by the backend, stored, edited, made default and deleted, each change reported.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsTest {
    private static final String EVENTS = "/payments/device-logs/";

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the class, before any test launches the app.
        AppLauncher.standInsAndSettings();
        // a user an earlier test class signed in would still be signed in when this class's app starts
        if (SdkConfigController.getInstance().getAppContext() != null) {
            UserController.getInstance().clearCurrentUser();
        }
    }

    /** Signs the user out here, so the next test's app starts without one (the Java singletons outlive a test). */
    @After
    public void signOut() {
        UserController.getInstance().clearCurrentUser();
    }

    @Test
    public void aCardAddedFromTheDrawerIsCheckedTokenizedStoredAndReportedWithItsIssuer() throws Exception {
        // The returned activity hosts the drawer that every later step opens payment methods from.
        Activity venues = signInAndLaunch("cards-add@example.com");
        // The logged events are ignored here; the services are run only so the issuer data exists
        // before the form needs it.
        runStartedServices();   // the issuers the app loads at its start
        IssuerBucket visa = SdkConfigController.getInstance().getIssuerBuckets().getBucket("visa");
        // The small logo file on disk shows that the issuer assets were fetched, not just the
        // issuer list.
        assertTrue(new File(visa.getSmallLogoFileName()).isFile());

        Activity form = openCardForm(openPaymentMethods(venues), R.id.menu_new_payment_method);
        // This number differs from the valid one only in its last digit and is rejected, so the
        // form stays on the number page and the next enter types into the same field.
        enter(form, "4111111111111112");
        assertEquals(form.getString(R.string.tosdk_invalid_card_number_error_message), field(form).getError());
        enter(form, "4111111111111111");
        // An empty expiry is rejected in the same way, leaving the form on the expiry page for
        // fill.
        enter(form, "");
        assertEquals(form.getString(R.string.tosdk_invalid_expiration_date_error_message), field(form).getError());
        // Expiry, security code and postal code in page order; the last page saves the card and
        // closes the form.
        fill(form, "12/30", "123", "78701");

        // Index 0 is taken to be the card just added; this test does not reset the store.
        PaymentSource card = Storage.sharedStorage().getAllPaymentSources().get(0);
        assertEquals("4111111111111111", card.getPan());
        // The "12/30" entered above is stored as the year 2030.
        assertEquals(2030, card.getExpirationYear());
        assertTrue(card.isPreferred());
        // These are the services started by the save, so the last logged event is the one for this
        // card.
        JsonObject added = lastEvent(runStartedServices());
        assertEquals("added", added.get("event").getAsString());
        assertEquals("visa", added.get("issuer").getAsString());
        // The event's key is the card's hash data, not its number.
        assertEquals(card.getHashData(), added.get("key").getAsString());
    }

    @Test
    public void cardsAreEditedMadeDefaultAndDeletedFromTheList() throws Exception {
        Activity venues = signInAndLaunch("cards-manage@example.com");
        // a fresh install: no cards that other tests in this JVM left in the shared store
        Storage.sharedStorage().resetDatabase();
        // The form finishes when the card is saved, so the screen is opened again from the drawer
        // for the second card.
        fill(openCardForm(openPaymentMethods(venues), R.id.menu_new_payment_method), "4111111111111111", "12/30", "123", "78701");
        fill(openCardForm(openPaymentMethods(venues), R.id.menu_new_payment_method), "5555555555554444", "01/31", "456", "73301");
        // Runs the services queued by both saves, so the two added events are logged before the
        // edits start.
        runStartedServices();
        List<PaymentSource> cards = Storage.sharedStorage().getAllPaymentSources();
        assertEquals(2, cards.size());

        // edit: the form opens on the expiry of the selected card
        Activity methods = openPaymentMethods(venues);
        // Index 1 is the second card added; select shifts it by the list's header rows.
        select(methods, 1);
        Activity form = openCardForm(methods, R.id.menu_modify_payment_method);
        fill(form, "11/32", "457", "73301");
        // The card is read back by its database id, so the edit has to change that row and not add
        // a new one.
        assertEquals(2032, Storage.sharedStorage().getPaymentSource(cards.get(1).getDatabaseID()).getExpirationYear());
        assertEquals("edited", lastEvent(runStartedServices()).get("event").getAsString());

        // set as default
        methods = openPaymentMethods(venues);
        select(methods, 1);
        // Opens the menu action, then presses the dialog button whose text is the given string
        // resource.
        confirm(methods, R.id.menu_set_as_default_payment_method, R.string.payment_method_dialog_set_as_default);
        assertEquals(cards.get(1).getDatabaseID(), Storage.sharedStorage().getPreferredPaymentSource().getDatabaseID());
        assertEquals("preferred", lastEvent(runStartedServices()).get("event").getAsString());

        // delete the default: the other card becomes preferred
        confirm(methods, R.id.menu_delete_payment_method, R.string.payment_method_dialog_delete);
        // The delete is confirmed from the screen where the default was just set, with the same
        // card still selected.
        assertEquals(1, Storage.sharedStorage().getAllPaymentSources().size());
        // The card left is the first one added, and it is now the preferred one.
        assertEquals(cards.get(0).getDatabaseID(), Storage.sharedStorage().getPreferredPaymentSource().getDatabaseID());
        List<JsonObject> events = runStartedServices();
        // Deleting the default logs two events, the removal and then the new preference, so the
        // removal is second from last.
        assertEquals("removed", events.get(events.size() - 2).get("event").getAsString());
        assertEquals("preferred", lastEvent(events).get("event").getAsString());
    }

    private static Activity signInAndLaunch(String email) throws Exception {
        AppLauncher.registerUser(email);
        // follow goes from the launched splash to the activity it started, which is the screen
        // returned.
        return follow(launch());
    }

    private static Activity openPaymentMethods(Activity venues) {
        ListView drawer = (ListView) venues.findViewById(R.id.left_drawer).findViewById(R.id.list_view);
        int row = 0;
        // Rows are found by their label, so a change in drawer order does not move the click.
        while (!"Payment methods".equals(drawer.getAdapter().getItem(row))) {
            row++;
        }
        // The click listener gets no view; only the row position is used.
        drawer.performItemClick(null, row, 0);
        // Advances one second of main-looper time so the posted work of the click runs before the
        // next activity is followed.
        idle(1000);
        return follow(venues);
    }

    /** The add item goes through the card management screen's add button; edit opens the form. */
    private static Activity openCardForm(Activity methods, int menuItem) {
        // The shadowed options menu runs the item by id, without opening the menu.
        shadowOf(methods).getOptionsMenu().performIdentifierAction(menuItem, 0);
        Activity next = follow(methods);
        if (next instanceof ManageCardsActivity) {
            next.findViewById(R.id.fab_button_add).performClick();
            next = follow(next);
        }
        // Fails the test when neither path ends on the card form.
        assertTrue(next instanceof AddEditCardActivity);
        return next;
    }

    private static ViewGroup form(Activity form) {
        // The form is a fragment; its root view is the group that field and enter index into.
        return (ViewGroup) ((FragmentActivity) form).getSupportFragmentManager().findFragmentById(R.id.fragment_add_edit_card).getView();
    }

    private static EditText field(Activity form) {
        // Child 1 is the current page's text field and child 2, used in enter, is its submit
        // control; both helpers rely on this order.
        return (EditText) form(form).getChildAt(1);
    }

    private static void enter(Activity form, String value) {
        field(form).setText(value);
        // Submits the page; the second of idle lets validation and the page change run.
        form(form).getChildAt(2).performClick();
        idle(1000);
    }

    /** Fills the remaining pages; the last one saves the card and the form closes. */
    private static void fill(Activity form, String... values) throws InterruptedException {
        for (String value : values) {
            enter(form, value);
        }
        // Waits at most 400 rounds of 25 ms of looper time plus 25 ms of real sleep, about 10 s
        // each, for the save to finish the form.
        for (int i = 0; i < 400 && !form.isFinishing(); i++) {
            idle(25);
            Thread.sleep(25);
        }
        assertTrue("the card was not saved", form.isFinishing());
    }

    private static void select(Activity methods, int index) {
        ListView list = (ListView) methods.findViewById(R.id.payment_method_list_view);
        // Adapter positions count the header rows, so a data index of 1 with one header builds and
        // clicks the row at position 2.
        list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list).performClick();
    }

    private static void confirm(Activity methods, int menuItem, int action) {
        shadowOf(methods).getOptionsMenu().performIdentifierAction(menuItem, 0);
        // Gives the menu action time to add its dialog fragment.
        idle(100);
        DialogFragment dialog = null;
        // When more than one dialog fragment is present, the last one in the manager's list is
        // used.
        for (android.support.v4.app.Fragment f : ((FragmentActivity) methods).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                dialog = (DialogFragment) f;
            }
        }
        assertNotNull(dialog);
        button((ViewGroup) dialog.getView(), methods.getString(action)).performClick();
        idle(100);
    }

    private static View button(ViewGroup group, String text) {
        // Depth-first search in child order; it gives the first matching button, or null when none
        // in the tree has that text.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                return child;
            }
            View found = child instanceof ViewGroup ? button((ViewGroup) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the services the app started, as the system would, and returns the payment events the backend got. */
    private static List<JsonObject> runStartedServices() throws Exception {
        Intent intent;
        // Takes queued start requests until none remain, so a service started by a service handled
        // here also runs in this loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The component class is loaded as an IntentService, created, given the intent to
            // handle on this thread, then destroyed.
            Robolectric.buildIntentService(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(IntentService.class), intent).create().handleIntent().destroy();
        }
        List<JsonObject> events = new ArrayList<>();
        // Every event logged so far is returned, including those from earlier runs, so callers
        // check from the end of the list.
        for (JsonElement e : StandIns.capi().deviceLogs(EVENTS)) {
            events.add(e.getAsJsonObject());
        }
        return events;
    }

    private static JsonObject lastEvent(List<JsonObject> events) {
        // An empty log fails with an assertion rather than an index error.
        assertFalse(events.isEmpty());
        return events.get(events.size() - 1);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by the given time and runs the tasks that come
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
