package com.elvitro.cybetec.fragment.payment;

import static com.elvitro.cybetec.AppLauncher.await;
import static com.elvitro.cybetec.AppLauncher.follow;
import static com.elvitro.cybetec.AppLauncher.into;
import static com.elvitro.cybetec.AppLauncher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.payment.PaymentActivity;
import com.elvitro.cybetec.activity.payment.PaymentReceiptActivity;
import com.elvitro.cybetec.activity.tab.NativeTabJobsTest;
import com.elvitro.cybetec.activity.venue.VenueActivity;
import com.elvitro.cybetec.application.TOApplication;
import com.elvitro.standin.CapiStandIn;
import com.elvitro.standin.StandIns;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.google.gson.JsonElement;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSourceType;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import com.elvitro.tabbedoutsdk.capi.models.tabs.TabAmount;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.manager.TabManager;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.task.payment.VerifyCardTask;
import com.elvitro.tabbedoutsdk.util.tab.TabActionType;
import com.elvitro.tabbedoutsdk.util.tab.TabActionUtils;

import java.math.BigDecimal;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;
import rx.schedulers.Schedulers;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Tabs at the Newcleus venue (103) over the payment websocket, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NewcleusTabJobsTest {
    private static final long VENUE = 103;
    private static Venue sVenue;

    @BeforeClass
    public static void standIns() throws Exception {
        AppLauncher.standInsAndSettings();
    }

    /**
     * Signs a new user in (the sign-in connects Neutron and enrolls) and saves a card through the SDK, as
     * AddEditCardFragment does. UserController keeps the Neutron of the first app of this JVM; in one process
     * the app hands it its own, so the test hands it this app's.
     */
    public static long signedInWithCard(String email, String pan) throws Exception {
        // the device's own id, which a device always has
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + email);
        java.lang.reflect.Field neutron = UserController.class.getDeclaredField("mNeutron");
        neutron.setAccessible(true);
        neutron.set(UserController.getInstance(), TOApplication.getComponent().neutron());
        AppLauncher.registerUser(email);
        AtomicReference<TaskResult> done = new AtomicReference<>();
        UserController.getInstance().authenticateUser(email, "secret-pass", into(done));
        assertEquals(0, await(done).getReturnCode());
        // the sign-in enrolled: the keymaster's chain is stored
        for (int i = 0; i < 200 && !RuntimeEnvironment.getApplication().getSharedPreferences("key_storage", 0).contains("chain"); i++) {
            Thread.sleep(25);
        }
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("key_storage", 0).contains("chain"));
        NativeTabJobsTest.addCard(pan);
        return StandIns.capi().userForToken(UserController.getInstance().getCurrentUser().getAccessToken());
    }

    public static void settle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    /** Starts the newest activity of the type the app started, as the host would. */
    static <T extends Activity> T to(Class<T> type) throws Exception {
        Intent next, found = null;
        for (int i = 0; i < 1000 && found == null; i++) {
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(type.getName())) found = next;
            }
            settle(1);
        }
        assertNotNull("no " + type.getSimpleName() + " was started", found);
        T activity = Robolectric.buildActivity(type, found).setup().get();
        settle(5);
        AppLauncher.printScreen(activity);
        return activity;
    }

    /** From the venue list to the Newcleus venue's screen. */
    public static Activity venueScreen() throws Exception {
        Activity list = follow(launch());
        ListView venues = (ListView) list.findViewById(R.id.list_view);
        int row = -1;
        for (int i = 0; i < 200 && row < 0; i++) {
            settle(1);
            for (int r = 0; r < venues.getCount(); r++) {
                if (venues.getItemAtPosition(r) instanceof Venue && ((Venue) venues.getItemAtPosition(r)).getId() == VENUE) row = r;
            }
        }
        venues.performItemClick(venues.getChildAt(row), row, venues.getItemIdAtPosition(row));
        Activity venue = to(VenueActivity.class);
        sVenue = venue.getIntent().getParcelableExtra("com.elvitro.cybetec.intent.EXTRA_VENUE");
        return venue;
    }

    static void holdToPay(Activity payment) throws Exception {
        View pay = payment.findViewById(R.id.payTab);
        long now = SystemClock.uptimeMillis();
        pay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle(20);
    }

    @After
    public void signOut() {
        UserController.getInstance().clearCurrentUser();
    }

    /** Opens a tab from the Newcleus venue's screen and returns the payment screen; the tab's key is the websocket's guid. */
    static PaymentActivity openedTab(long user) throws Exception {
        venueScreen().findViewById(R.id.open_tab_button).performClick();
        PaymentActivity payment = to(PaymentActivity.class);
        Tab tab = ((TOApplication) RuntimeEnvironment.getApplication()).getSessionData().getOpenTabs().get(0);
        assertEquals(CapiStandIn.STATUS_OPEN, StandIns.capi().tabState(String.valueOf(VENUE), tab.getKey().toString(), null, user)[0]);
        return payment;
    }

    static String tabKey() {
        return ((TOApplication) RuntimeEnvironment.getApplication()).getSessionData().getOpenTabs().get(0).getKey().toString();
    }

    @Test
    public void openAndPayATabAtANewcleusVenue() throws Exception {
        long user = signedInWithCard("newcleus-pay@example.com", "4111111111111111");
        PaymentActivity payment = openedTab(user);
        CapiStandIn capi = StandIns.capi();
        String guid = tabKey();
        // the point of sale rings up two drinks
        capi.addItem(guid, "IPA", "6.50", 2);
        // the user leaves the screen and comes back to it: it asks for the tab again
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(payment);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(payment);
        android.widget.TextView due = (android.widget.TextView) payment.findViewById(R.id.balanceDue);
        for (int i = 0; i < 400 && !due.getText().toString().equals("$16.67"); i++) {
            settle(1);
        }
        assertEquals("$16.67", due.getText().toString());
        holdToPay(payment);
        // the receipt shows the tip the user paid: 20% of 13.00
        assertEquals("$2.60", ((android.widget.TextView) to(PaymentReceiptActivity.class).findViewById(R.id.your_tip_amount)).getText().toString());
        assertEquals(CapiStandIn.STATUS_PAID, capi.tabState(String.valueOf(VENUE), guid, null, user)[0]);
        // the paid tab event carries the approval code the payment server gave
        assertEquals(java.util.Collections.singletonList(StandIns.newcleus().authCode(guid).toUpperCase()), capi.authCodes(guid));
        String metrics = capi.deviceLogs("/metrics/device-logs/").toString();
        assertTrue(metrics, metrics.contains("tab/open?platform=newcleus") && metrics.contains("tab/pay?platform=newcleus"));
    }

    @Test
    public void cancelATabAtANewcleusVenue() throws Exception {
        long user = signedInWithCard("newcleus-cancel@example.com", "5555555555554444");
        PaymentActivity payment = openedTab(user);
        String guid = tabKey();
        // the user cancels once the screen has settled: its first query has come back and that query's progress has
        // faded out (a cancel pressed before then shows its progress in the fading dialog, which goes with it, and the
        // cancel's end then finds no progress to end and leaves the screen up)
        String code = ((TOApplication) RuntimeEnvironment.getApplication()).getSessionData().getOpenTabs().get(0).getCode();
        for (int i = 0; i < 400 && (!queried(code) || payment.getSupportFragmentManager().findFragmentByTag("ProgressIndicatorFragment") != null); i++) {
            settle(1);
        }
        assertTrue(queried(code));
        payment.findViewById(R.id.cancelTab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 1000 && !payment.isFinishing(); i++) {
            settle(1);
        }
        TaskResult result = SdkConfigController.getInstance().getActionTabResultFromMap(VENUE);
        assertTrue(result == null ? "no result" : result.getReturnCode() + " " + result.getReturnMessage(), payment.isFinishing());
        assertEquals(CapiStandIn.STATUS_CANCELED, StandIns.capi().tabState(String.valueOf(VENUE), guid, null, user)[0]);
    }

    /** Whether the payment screen's query of the tab has come back: it logs the query's time to the backend. */
    static boolean queried(String code) {
        for (JsonElement log : StandIns.capi().deviceLogs("/metrics/device-logs/")) {
            if (log.toString().contains("tab/query") && log.toString().contains("\"tab_code\":\"" + code + "\"")) {
                return true;
            }
        }
        return false;
    }

    /** Runs a tab action to its end through the subscriber the screens use; returns what TabManager reported. */
    static TaskResult outcome(rx.Observable<?> action, String type) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        NeutronErrorHandingSubscriber<Object> subscriber = new NeutronErrorHandingSubscriber<Object>(VENUE, TabManager.getInstance(), type) {
            @Override public void onCompleted() { }
            @Override public void onNext(Object o) { done.countDown(); }
            @Override public void onError(Throwable e) {
                super.onError(e);
                done.countDown();
            }
        };
        if (action == null) {
            subscriber.onError(new TimeoutException());
        } else {
            action.subscribeOn(Schedulers.io()).subscribe(subscriber);
        }
        assertTrue(done.await(25, TimeUnit.SECONDS));
        return SdkConfigController.getInstance().getActionTabResultFromMap(VENUE);
    }

    @Test
    public void refusedBusyPaidAndTimedOutComeBackAsNeutronMessages() throws Exception {
        long user = signedInWithCard("newcleus-errors@example.com", "4111111111111111");
        openedTab(user);
        Tab tab = ((TOApplication) RuntimeEnvironment.getApplication()).getSessionData().getOpenTabs().get(0);
        TabActionUtils tabActions = new TabActionUtils(TOApplication.getComponent().neutron(), TabManager.getInstance());
        PaymentSource card = Storage.sharedStorage().getPreferredPaymentSource();
        android.content.Context app = RuntimeEnvironment.getApplication();
        TabAmount more = new TabAmount(), tip = new TabAmount();
        more.setAmount(new BigDecimal("50.00"));
        more.setCurrency("USD");
        tip.setAmount(BigDecimal.ZERO);
        tip.setCurrency("USD");

        // paying more than the (empty) tab's balance: the tab is taken as paid, and it stays busy paying
        TaskResult paid = outcome(tabActions.pay(sVenue, tab, card, more, tip), TabActionType.PAY.name());
        assertEquals(106, paid.getReturnCode());
        assertEquals(app.getString(com.cybetec.neutron.R.string.tab_already_paid), paid.getErrorMessage(app));
        TaskResult busy = outcome(tabActions.cancel(sVenue, tab.getCode(), tab.getNativeId(), tab.getKey().toString()), TabActionType.CANCEL.name());
        assertEquals(103, busy.getReturnCode());
        assertEquals(app.getString(com.cybetec.neutron.R.string.tab_busy), busy.getErrorMessage(app));

        // a card the processor refuses (past its expiration), with the card check skipped as the QA screen sets it
        PaymentSource expired = new PaymentSource();
        expired.setSourceType(PaymentSourceType.USER);
        expired.setPan("4111111111111111");
        expired.setExpirationMonth(1);
        expired.setExpirationYear(2020);
        VerifyCardTask.skipHeartlandVerification = true;
        try {
            TaskResult refused = outcome(tabActions.open(sVenue, expired), TabActionType.OPEN.name());
            assertEquals(102, refused.getReturnCode());
            assertEquals(app.getString(com.cybetec.neutron.R.string.card_not_accepted), refused.getErrorMessage(app));
        } finally {
            VerifyCardTask.skipHeartlandVerification = false;
        }

        TaskResult timedOut = outcome(null, TabActionType.PAY.name());
        assertEquals(1501, timedOut.getReturnCode());
        assertEquals(app.getString(com.cybetec.neutron.R.string.connectivity_issues), timedOut.getErrorMessage(app));
    }
}
