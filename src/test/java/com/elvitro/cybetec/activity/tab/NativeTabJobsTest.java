/*
 * Covers a tab's life from the venue list: opening it, following items the point of sale adds,
 * tipping, changing or refusing cards, sharing and joining, paying, cancelling, and the tab
 * history. Its static helpers are also used by AwesomeRewardsTest and PromotionsTest. Tab actions
 * are queued by the SDK and carried out by MrdProcessTabActionService, so each action is followed
 * by runTabActions, which starts that service as the system would; then settle runs the looper,
 * and to builds the activity the app asked for. Activities built by to are kept in sStarted and
 * destroyed by settle once finishing, or by endStarted after each test; sVenue holds the venue
 * pickVenue last chose, for tests that call TabManager directly.
 */
package com.elvitro.cybetec.activity.tab;

import static com.elvitro.cybetec.AppLauncher.await;
import static com.elvitro.cybetec.AppLauncher.follow;
import static com.elvitro.cybetec.AppLauncher.into;
import static com.elvitro.cybetec.AppLauncher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import com.elvitro.tabbedoutsdk.inf.SdkIntentConstants;
import java.util.concurrent.atomic.AtomicInteger;
import com.elvitro.tabbedoutsdk.activity.payment.PaymentMethodsActivity;
import org.robolectric.shadows.ShadowToast;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;
import com.elvitro.cybetec.fragment.tab.EditTipDialog;
import com.elvitro.cybetec.fragment.tab.TipConfirmationDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import com.elvitro.cybetec.fragment.payment.TabCodeDialogFragment;
import com.elvitro.cybetec.fragment.tab.ShareTabCodeDialog;
import com.elvitro.cybetec.fragment.tab.SplitTabPayOptionsDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.robolectric.android.controller.ActivityController;
import android.view.ViewGroup;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabAmount;
import com.elvitro.tabbedoutsdk.manager.TabManager;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.view.TabView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.elvitro.cybetec.activity.payment.PaymentReceiptActivity;
import com.elvitro.cybetec.activity.promo.PromoCodeDialogFragment;
import com.elvitro.cybetec.activity.promo.PromotionsTest;
import com.elvitro.standin.StandIns;
import java.lang.reflect.Field;
import com.elvitro.cybetec.activity.venue.VenueActivity;
import com.elvitro.cybetec.activity.payment.PaymentActivity;
import java.util.concurrent.TimeUnit;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.service.MrdProcessTabActionService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import android.widget.ListView;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSourceType;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.CardUtils;
import com.elvitro.tabbedoutsdk.util.payment.CardDataInfo;
import com.elvitro.tabbedoutsdk.util.payment.PaymentSourceUtils;
import com.elvitro.tabbedoutsdk.model.venue.Venue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NativeTabJobsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the class, before any test.
        AppLauncher.standInsAndSettings();
    }

    /** A new signed-in user with a visa card saved through the SDK, as AddEditCardFragment saves it. */
    static void userWithCard(String email) throws Exception {
        // Delegates with a default card number; the overload below takes any PAN.
        userWithCard(email, "4111111111111111");
    }

    static void userWithCard(String email, String pan) throws Exception {
        AppLauncher.registerUser(email);
        addCard(pan);
        // the user picks it as their card (an earlier user's card stays on this device)
        for (PaymentSource saved : Storage.sharedStorage().getAllPaymentSources()) {
            if (pan.equals(saved.getPan())) Storage.sharedStorage().setPreferredPaymentSource(saved.getDatabaseID());
        }
    }

    /** Saves a card the way AddEditCardFragment does. */
    public static void addCard(String pan) throws Exception {
        AtomicReference<TaskResult> done = new AtomicReference<>();
        // The card gets a fixed expiry month and year;
        // payWithACardWhoseMonthHasPassedShowsTheAppsMessage builds its expired card with card
        // directly instead.
        PaymentSourceUtils.savePaymentSource(card(pan, 12, 2030), into(done));
        // The return message becomes the failure text; 0 is the return code every success is
        // checked against.
        assertEquals(await(done).getReturnMessage(), 0, done.get().getReturnCode());
    }

    static PaymentSource card(String pan, int month, int year) {
        // A user-type card with a fixed CVC and postal code.
        PaymentSource card = new PaymentSource();
        card.setSourceType(PaymentSourceType.USER);
        card.setPan(pan);
        card.setExpirationMonth(month);
        card.setExpirationYear(year);
        card.setCvc("123");
        card.setZipCode("78701");
        CardDataInfo info = new CardDataInfo();
        info.setCardType(PaymentSourceUtils.getCardType(card.getPan()));
        // The nickname is built by CardUtils from the card type detected from the PAN, not set by
        // hand.
        card.setNickname(CardUtils.getCardNickname(info, card, card.getPan()));
        return card;
    }

    /** Lets the main looper run, delayed messages included, while background work finishes. */
    public static void settle() throws Exception {
        // 40 rounds of 100 ms of looper time and a 25 ms sleep: about 4 seconds of delayed
        // messages and 1 second of wall time for background threads.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        // the host destroys the activities that finished
        for (Iterator<ActivityController<? extends Activity>> it = sStarted.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> started = it.next();
            if (started.get().isFinishing()) {
                started.pause().stop().destroy();
                it.remove();
            }
        }
    }

    static void sleep(long ms) {
        // An interruption becomes an AssertionError, so callers such as to need not declare
        // InterruptedException.
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /**
     * Holds each controller built by to; settle and endStarted take them through pause, stop and
     * destroy.
     */
    private static final List<ActivityController<? extends Activity>> sStarted = new ArrayList<>();

    /** Starts the latest activity of the given class that the app started, as the host would, and prints it. */
    public static <T extends Activity> T to(Class<T> type) {
        Intent next, found = null;
        // a tab action's result may still be on its way when the queue has drained
        for (int i = 0; i < 40 && found == null; i++) {
            // Every started intent is taken off the queue; the last one for the class wins and the
            // rest are dropped, so a later call of to cannot find them.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(type.getName())) found = next;
            }
            if (found == null) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); sleep(100); }
        }
        assertTrue("no " + type.getSimpleName() + " was started", found != null);
        // setup runs the activity through create, start, resume and visible with the found intent,
        // and the controller is kept so it can be destroyed later.
        ActivityController<T> controller = Robolectric.buildActivity(type, found).setup();
        sStarted.add(controller);
        T activity = controller.get();
        // One idle lets work the activity posted while starting run before the screen is printed
        // and returned.
        ShadowLooper.idleMainLooper();
        AppLauncher.printScreen(activity);
        return activity;
    }

    /** Starts the tab action service the app asked for, as the system would, and lets it drain the queue. */
    public static void runTabActions() throws Exception {
        Intent started = null;
        // Each poll takes one started service off the queue, so services of other classes are
        // consumed and skipped; up to 200 rounds of 25 ms, about 5 seconds.
        for (int i = 0; i < 200 && (started == null
                || !MrdProcessTabActionService.class.getName().equals(started.getComponent().getClassName())); i++) {
            // other services the app starts (the issuers' loading) are not this test's
            ShadowLooper.idleMainLooper();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Thread.sleep(25);
        }
        assertEquals(MrdProcessTabActionService.class.getName(), started.getComponent().getClassName());
        // The service receives the very intent the app sent, with flags 0 and start id 1.
        Robolectric.buildIntentService(MrdProcessTabActionService.class, started).create().startCommand(0, 1);
        // Then up to 400 × 25 ms, about 10 seconds, for SdkConfigController's tab-action queue to
        // empty.
        for (int i = 0; i < 400 && !SdkConfigController.getInstance().isTabActionWrapperQueueEmpty(); i++) {
            Thread.sleep(25);
        }
        // A fixed half second after the queue empties, then an idle, so results posted to the main
        // looper are delivered.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The last venue pickVenue chose; tests that drive TabManager directly pass it as the tab's
     * venue.
     */
    private static Venue sVenue;

    @After
    public void signOut() {
        endStarted();
        // Clears the user locally, without the server sign-out that PromotionsTest.signOut
        // performs.
        UserController.getInstance().clearCurrentUser();
    }

    /** The host ends the test's activities, so none keeps listening for tab actions. */
    public static void endStarted() {
        for (ActivityController<? extends Activity> started : sStarted) {
            // Only controllers not yet destroyed are taken down, and the list is emptied either
            // way so the next test starts with none.
            if (!started.get().isDestroyed()) started.pause().stop().destroy();
        }
        sStarted.clear();
    }

    /** From the app's start: a user with a card picks the venue in the list and opens a tab there. */
    public static PaymentActivity openTab(String email, long venueId) throws Exception {
        Activity venue = venueScreen(email, venueId);
        // The click queues an open action; running the service, settling and to then yield the
        // payment screen it started, and one more settle lets that screen load.
        venue.findViewById(R.id.open_tab_button).performClick();
        runTabActions();
        settle();
        PaymentActivity payment = to(PaymentActivity.class);
        settle();
        return payment;
    }

    /** A new user with a card starts the app and picks the venue in the list. */
    static Activity venueScreen(String email, long venueId) throws Exception {
        return venueScreen(email, venueId, "4111111111111111");
    }

    static Activity venueScreen(String email, long venueId, String pan) throws Exception {
        userWithCard(email, pan);
        // The user and card exist before the app is launched, and the first activity the launch
        // starts is taken as the venue list.
        return pickVenue(follow(launch()), venueId);
    }

    /** The user picks the venue in the app's venue list. */
    public static VenueActivity pickVenue(Activity list, long venueId) throws Exception {
        ListView venues = (ListView) list.findViewById(R.id.list_view);
        // Waits up to 100 × 25 ms for the list to hold at least two rows before searching it.
        for (int i = 0; i < 100 && venues.getCount() < 2; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(25); }
        int row = 0;
        while (!(venues.getItemAtPosition(row) instanceof Venue) || ((Venue) venues.getItemAtPosition(row)).getId() != venueId) row++;
        // Kept for the tests that later call TabManager with the same venue.
        sVenue = (Venue) venues.getItemAtPosition(row);
        // The click passes the row's view, position and adapter id, as a tap would.
        venues.performItemClick(venues.getChildAt(row), row, venues.getItemIdAtPosition(row));
        return to(VenueActivity.class);
    }

    /** Every text the view shows, one a line. */
    static String screen(View view) {
        // A hidden view yields nothing, children included; otherwise its own text comes first,
        // then each child's. Example: a visible row holding "2" and "House IPA" gives "2\nHouse
        // IPA\n".
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(screen(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user pulls the tab down to refresh it. */
    static void refresh(Activity payment) throws Exception {
        // the fragment's root, the swipe layout, takes the id of the <fragment> tag
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) payment.findViewById(R.id.fragment_payment);
        // The swipe layout keeps its listener in the private field mListener, which is read by
        // reflection so onRefresh runs as after a pull, with no gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // settle then lets the refreshed tab reach the screen.
        settle();
    }

    /** The user holds the pay button until it fills. */
    static void holdToPay(Activity payment) throws Exception {
        View pay = payment.findViewById(R.id.payTab);
        // Only ACTION_DOWN is sent, at (5, 5) inside the button, and no ACTION_UP follows, so the
        // button stays held while settle runs about 4 seconds of looper time.
        pay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle();
    }

    @Test
    public void openATabAndFollowWhatThePointOfSaleAdds() throws Exception {
        PaymentActivity payment = openTab("tab-open@example.com", 101);
        // A newly opened tab owes nothing.
        assertEquals("$0.00", text(payment, R.id.balanceDue));
        // The two items at 6.50 are added on the backend only; the screen shows them after the
        // refresh.
        StandIns.capi().addItem(text(payment, R.id.tabCode), "House IPA", "6.50", 2);
        refresh(payment);
        // 13.00 plus 8.25% tax, 1.0725 rounded to 1.07, gives 14.07.
        assertEquals("$14.07", text(payment, R.id.tabAmount));
        payment.findViewById(R.id.yourTabClick).performClick();
        String itemised = screen(to(YourTabActivity.class).getWindow().getDecorView());
        // The itemised texts in view order: quantity, name, two $13.00 amounts, then the subtotal
        // label, and later the taxes line.
        assertTrue(itemised, itemised.contains("2\nHouse IPA\n$13.00\n$13.00\nItems subtotal") && itemised.contains("Taxes\n$1.07"));
    }

    @Test
    public void payATabThenItsReceiptAndTheTabHistoryWithItsNextPage() throws Exception {
        PaymentActivity payment = openTab("tab-pay@example.com", 101);
        StandIns.capi().addItem(text(payment, R.id.tabCode), "Burger", "12.00", 1);
        refresh(payment);
        assertEquals("-$2.00", text(payment, R.id.rewardAmount));                      // the "$2 off" offer is done
        String due = text(payment, R.id.balanceDue);                                   // 12.00 + 8.25% tax + the tip - 2.00
        AtomicInteger payResults = new AtomicInteger();                                // the payment's outcome comes once
        // Registered before paying, so the finish broadcast of the PAY action is counted;
        // broadcasts with other type names are ignored.
        LocalBroadcastManager.getInstance(payment).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                if ("PAY".equals(intent.getStringExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_ACTION_TYPE_NAME"))) payResults.incrementAndGet();
            }
        }, new IntentFilter(SdkIntentConstants.ACTION_TAB_ACTION_IS_FINISHED_EVENT));
        holdToPay(payment);
        runTabActions();
        settle();
        // The PAY action reported its finish exactly once.
        assertEquals(1, payResults.get());
        PaymentReceiptActivity receipt = to(PaymentReceiptActivity.class);
        assertTrue(screen(receipt.getWindow().getDecorView()).contains("Burger\n$12.00"));
        // The amount due read before paying is what the receipt shows both as paid and as total.
        assertEquals(due, text(receipt, R.id.you_paid_amount));
        assertEquals(due, text(receipt, R.id.total_paid));

        // ten more closed tabs at the venue, each opened and cancelled through TabManager
        for (int i = 0; i < 10; i++) {
            // Each tab is opened and cancelled straight away; the opened tab is read from
            // SdkConfigController's result map under the venue id right after openTab returns.
            TabManager.getInstance().openTab(sVenue, Storage.sharedStorage().getPreferredPaymentSource());
            Tab tab = (Tab) SdkConfigController.getInstance().getActionTabResultFromMap(sVenue.getId()).getResult();
            TabManager.getInstance().cancelTab(sVenue, tab.getCode(), tab.getNativeId());
        }
        receipt.navigateToTabHistory();
        TabHistoryActivity history = to(TabHistoryActivity.class);
        settle();
        TabView tabs = (TabView) history.findViewById(R.id.tab_view);
        // The history shows ten rows at first, the ten newer cancelled tabs.
        assertEquals(10, all(tabs, R.id.total_paid).size());
        history.findViewById(R.id.more_tabs_button).performClick();
        settle();
        // The more button adds the eleventh row, the paid tab, and then hides because nothing is
        // left.
        assertEquals(11, all(tabs, R.id.total_paid).size());
        assertEquals(View.GONE, history.findViewById(R.id.more_tabs_button).getVisibility());
        // the paid tab, the oldest, comes last; it opens itemised in history mode
        String listed = screen(tabs);
        // Index 10 is the last of the eleven rows.
        String paidAmount = text(all(tabs, R.id.total_paid).get(10));
        assertTrue(listed, listed.endsWith("\n" + due + "\n") && paidAmount.equals(due));
        ((View) all(tabs, R.id.total_paid).get(10).getParent()).performClick();
        String paid = screen(to(YourTabActivity.class).getWindow().getDecorView());
        assertTrue(paid, paid.contains("Burger") && paid.contains("You paid\n" + paidAmount));
    }

    @Test
    public void aFriendPaidHalfOnTheirPhoneSoTheScreensOlderTotalIsRefusedThenTheRestIsPaid() throws Exception {
        PaymentActivity payment = openTab("tab-stale@example.com", 104);              // Harbor Grill's tabs can't be split
        String code = text(payment, R.id.tabCode);
        // Two at 15.00 make 30.00; with 8.25% tax, 2.475 rounded to 2.48, the tab is $32.48.
        StandIns.capi().addItem(code, "Ramen", "15.00", 2);
        refresh(payment);                                                              // $32.48; no offers to redeem
        // on a friend's phone, while this screen waits for its next refresh: they join with the code and pay half
        userWithCard("tab-stale-friend@example.com");
        // The friend joins with the host's code, and the joined tab is read from the result map
        // under that venue's id.
        TabManager.getInstance().joinTab(sVenue, code, Storage.sharedStorage().getPreferredPaymentSource());
        Tab joined = (Tab) SdkConfigController.getInstance().getActionTabResultFromMap(sVenue.getId()).getResult();
        TabAmount half = new TabAmount(), noTip = new TabAmount();
        half.setAmount(new java.math.BigDecimal("15.24"));
        noTip.setAmount(java.math.BigDecimal.ZERO);
        // Half, 15.24 of 32.48, is paid with a zero tip.
        TabManager.getInstance().payTab(sVenue, joined, Storage.sharedStorage().getPreferredPaymentSource(), half, noTip);
        AtomicReference<TaskResult> done = new AtomicReference<>();
        // The host signs back in, so the screen's next payment is made as the host, whose screen
        // still shows $32.48.
        UserController.getInstance().authenticateUser("tab-stale@example.com", "secret-pass", into(done));
        assertEquals(0, await(done).getReturnCode());

        holdToPay(payment);
        runTabActions();
        settle();
        TextView message = (TextView) inDialog(payment, "ProgressIndicatorFragment", R.id.messageText);
        // The payment made with the screen's older total is refused with the total-mismatch
        // message.
        assertEquals(payment.getString(R.string.tosdk_total_mismatch_error_message), message.getText().toString());
        inDialog(payment, "ProgressIndicatorFragment", R.id.to_progressbar).performClick();  // the user taps the message away
        settle();
        assertEquals("$17.24", text(payment, R.id.tabAmount));                        // queried again: less the friend's $15.24
        holdToPay(payment);
        runTabActions();
        settle();
        // to fails the test unless a receipt screen was started, so the second payment must go
        // through.
        to(PaymentReceiptActivity.class);
    }

    /** The views with the id that the view holds, in order. */
    static List<View> all(View view, int id) {
        List<View> found = new ArrayList<>();
        // The view itself is checked before its children, so results come in depth-first preorder;
        // unlike screen, hidden views are searched too.
        if (view.getId() == id) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }

    @Test
    public void cancelATab() throws Exception {
        PaymentActivity payment = openTab("tab-cancel@example.com", 101);
        // the user removes their card while the tab is open: change card opens the payment methods, none picked
        for (PaymentSource saved : Storage.sharedStorage().getAllPaymentSources()) Storage.sharedStorage().deletePaymentSource(saved.getDatabaseID());
        payment.findViewById(R.id.changeCardClick).performClick();
        // Change card starts the payment methods screen for a result that is never sent back.
        assertEquals(PaymentMethodsActivity.class.getName(), shadowOf(payment).getNextStartedActivityForResult().intent.getComponent().getClassName());
        settle();
        payment.findViewById(R.id.cancelTab).performClick();
        // The dialog's positive button confirms the cancel, which queues the tab action run next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTabActions();
        settle();
        // A successful cancel finishes the payment screen.
        assertTrue(payment.isFinishing());
    }

    @Test
    public void cancelATabThePointOfSaleHasAddedToIsRefused() throws Exception {
        PaymentActivity payment = openTab("tab-cancel-added@example.com", 101);
        StandIns.capi().addItem(text(payment, R.id.tabCode), "Soda", "3.00", 1);     // while the screen shows it empty
        payment.findViewById(R.id.cancelTab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runTabActions();
        settle();
        // The cancel is refused because the backend tab holds an item the screen never showed.
        assertEquals(payment.getString(R.string.tosdk_your_tab_has_already_been_modified_by_a_server_it_may_not_be_cancelled),
                text(inDialog(payment, "ProgressIndicatorFragment", R.id.messageText)));
        assertTrue(!payment.isFinishing());
    }

    @Test
    public void shareTheTabCodeJoinItAsASecondUserWhoSeesTheSplitOptions() throws Exception {
        PaymentActivity host = openTab("tab-host@example.com", 102);
        // Two at 7.00 make 14.00, and the split options below show that total plus tax with no
        // reward taken off.
        StandIns.capi().addItem(text(host, R.id.tabCode), "Ramen", "7.00", 2);       // under the $15.00 of its offer
        assertTrue(host.findViewById(R.id.inviteFriends).isShown());                   // Lantern's tabs can be shared
        host.findViewById(R.id.inviteFriends).performClick();
        settle();
        DialogFragment share = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(ShareTabCodeDialog.SHARE_TAB_CODE_DIALOG_TAG);
        String code = ((TextView) share.getDialog().findViewById(R.id.tab_code)).getText().toString();
        // The code in the share dialog matches the one on the payment screen.
        assertEquals(text(host, R.id.tabCode), code);
        share.getDialog().findViewById(R.id.share_sms_icon).performClick();              // the SMS app gets a text with the code
        PromotionsTest.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent sms = shadowOf(host).getNextStartedActivity();
        // The code is searched for anywhere in the SMS intent's extras.
        assertTrue(String.valueOf(sms.getExtras()), String.valueOf(sms.getExtras()).contains(code));
        // Ends the host's activities and clears the host, so the guest below starts as a new user.
        signOut();

        VenueActivity venue = (VenueActivity) venueScreen("tab-guest@example.com", 102);
        assertTrue(venue.findViewById(R.id.join_tab_button).isShown());
        venue.findViewById(R.id.join_tab_button).performClick();                     // first with a wrong code
        settle();
        DialogFragment wrong = (DialogFragment) venue.getSupportFragmentManager().findFragmentByTag(TabCodeDialogFragment.TAG);
        ((EditText) wrong.getDialog().findViewById(R.id.tabCode)).setText(code.equals("ZZZZZ") ? "YYYYY" : "ZZZZZ");
        wrong.getDialog().findViewById(R.id.join).performClick();
        runTabActions();
        String shown = null;                                                           // the message shows for a while
        // Up to 100 rounds of 100 ms of looper time, reading the progress fragment's message each
        // round; shown stays null while no such dialog is up.
        for (int i = 0; i < 100 && !venue.getString(R.string.invalid_tab_code).equals(shown); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            DialogFragment message = (DialogFragment) venue.getSupportFragmentManager().findFragmentByTag("ProgressIndicatorFragment");
            shown = message == null || message.getDialog() == null ? null : text(message.getDialog().findViewById(R.id.messageText));
        }
        assertEquals(venue.getString(R.string.invalid_tab_code), shown);
        // settle lets the message go away before the join button is tapped again.
        settle();
        venue.findViewById(R.id.join_tab_button).performClick();
        settle();
        DialogFragment join = (DialogFragment) venue.getSupportFragmentManager().findFragmentByTag(TabCodeDialogFragment.TAG);
        ((EditText) join.getDialog().findViewById(R.id.tabCode)).setText(code);
        join.getDialog().findViewById(R.id.join).performClick();
        runTabActions();
        settle();
        PaymentActivity guest = to(PaymentActivity.class);
        settle();
        assertEquals(code, text(guest, R.id.tabCode));

        // On this shared tab, holding pay opens the split options instead of paying.
        holdToPay(guest);
        DialogFragment split = (DialogFragment) guest.getSupportFragmentManager().findFragmentByTag(SplitTabPayOptionsDialog.SPLIT_TAB_PAY_OPTIONS_TAG);
        String options = screen(split.getDialog().getWindow().getDecorView());
        assertTrue(options, options.contains("$15.16") && options.contains("$7.58"));  // 14.00 + 8.25% tax, and half of it
        // Paying only the guest's share queues a PAY action, and a receipt screen must follow.
        split.getDialog().findViewById(R.id.pay_my_share_button).performClick();
        runTabActions();
        settle();
        to(PaymentReceiptActivity.class);
    }

    /** The view with the id in the dialog fragment the activity shows under the tag. */
    static View inDialog(FragmentActivity activity, String tag, int id) {
        // Expects a fragment under the tag whose dialog is showing; the view is looked up inside
        // that dialog.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    @Test
    public void editTheTipToACustomPercentage() throws Exception {
        PaymentActivity payment = openTab("tab-tip@example.com", 101);
        StandIns.capi().addItem(text(payment, R.id.tabCode), "Steak", "40.00", 1);
        refresh(payment);
        payment.findViewById(R.id.editTipClick).performClick();
        settle();
        ((TabHost) inDialog(payment, EditTipDialog.EDIT_TIP_DIALOG_TAG, R.id.tab_host)).setCurrentTab(1);
        EditText percent = (EditText) inDialog(payment, EditTipDialog.EDIT_TIP_DIALOG_TAG, R.id.edit_text_percent);
        percent.requestFocus();
        percent.setText("25");
        inDialog(payment, EditTipDialog.EDIT_TIP_DIALOG_TAG, R.id.edit_tip_done).performClick();
        settle();
        // Done opens a confirmation dialog, and confirming applies the tip.
        inDialog(payment, TipConfirmationDialog.TIP_CONFIRMATION_DIALOG_TAG, R.id.confirm_button).performClick();
        settle();
        assertEquals("$10.00", text(payment, R.id.tipAmount));                       // 25% of 40.00
        assertEquals("$46.30", text(payment, R.id.balanceDue));                      // 40.00 + 3.30 tax + 10.00 less the offers' 7.00
    }

    @Test
    public void applyAFriendsPromoCodeFromThePaymentScreen() throws Exception {
        // The friend registers first; openTab then registers the user who applies the code.
        String friendsCode = PromotionsTest.register("tab-promo-friend@example.com");
        PaymentActivity payment = openTab("tab-promo@example.com", 101);
        payment.findViewById(R.id.enterPromoCode).performClick();
        settle();
        String tag = PromoCodeDialogFragment.PROMO_CODE_DIALOG;
        ((EditText) inDialog(payment, tag, R.id.promo_code_edit_text)).setText(friendsCode);
        inDialog(payment, tag, R.id.promo_code_button).performClick();
        settle();
        // A valid code from the payment screen starts the rewards screen and closes the code
        // dialog.
        to(AwesomeRewardsActivity.class);
        assertNull(payment.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void aCardTheVenueDoesNotTakeIsRefusedWithTheAppsMessage() throws Exception {
        // A card of a kind that the venue picked first does not take.
        userWithCard("tab-amex@example.com", "378282246310005");
        Activity list = follow(launch());
        Activity venue = pickVenue(list, 102);                                                  // Lantern takes visa and mastercard
        venue.findViewById(R.id.open_tab_button).performClick();
        settle();
        // The refusal is a toast with the app's message, and no tab action was queued, so there is
        // no service to run.
        assertEquals(venue.getString(R.string.card_is_not_accepted_at_that_venue_message), ShadowToast.getTextOfLatestToast());
        assertTrue(SdkConfigController.getInstance().isTabActionWrapperQueueEmpty());
        // The same list, still open, is used to pick the other venue, where the card is accepted.
        pickVenue(list, 101).findViewById(R.id.open_tab_button).performClick();                // Copper Tap takes American Express
        runTabActions();
        settle();
        PaymentActivity payment = to(PaymentActivity.class);
        settle();
        // The payment screen shows the card's last four digits.
        assertEquals("*0005", text(payment, R.id.selectedCard));
    }

    /** The user picks the card on the payment methods screen the tab's change card opens. */
    static void changeCard(PaymentActivity payment, String last4) throws Exception {
        payment.findViewById(R.id.changeCardClick).performClick();
        // The payment methods intent taken here is answered below as if the user had picked a
        // card.
        Intent methods = shadowOf(payment).getNextStartedActivityForResult().intent;
        assertEquals(PaymentMethodsActivity.class.getName(), methods.getComponent().getClassName());
        // the user picks the card there
        long picked = 0;
        for (PaymentSource saved : Storage.sharedStorage().getAllPaymentSources()) {
            // The last saved card whose PAN ends with the digits is picked; picked stays 0 when
            // none does.
            if (saved.getPan().endsWith(last4)) picked = saved.getDatabaseID();
        }
        // The result carries the picked database id under PAYMENT_SOURCE_ID_SELECTED_KEY.
        shadowOf(payment).receiveResult(methods, Activity.RESULT_OK, new Intent().putExtra("PAYMENT_SOURCE_ID_SELECTED_KEY", picked));
        settle();
    }

    @Test
    public void changeTheCardOnTheTab() throws Exception {
        PaymentActivity payment = openTab("tab-card@example.com", 101);
        // The second card is saved but not made preferred.
        addCard("5555555555554444");                                                           // the user adds a second card
        // The tab keeps the first card until the user changes it.
        assertEquals("*1111", text(payment, R.id.selectedCard));
        changeCard(payment, "4444");
        refresh(payment);
        assertEquals("*4444", text(payment, R.id.selectedCard));
    }

    @Test
    public void payWithACardWhoseMonthHasPassedShowsTheAppsMessage() throws Exception {
        PaymentActivity payment = openTab("tab-expired@example.com", 101);
        StandIns.capi().addItem(text(payment, R.id.tabCode), "Nachos", "9.00", 1);
        // a card saved on the device while it was good, whose month has since passed
        YearMonth last = YearMonth.now().minusMonths(1);
        // Saved straight into Storage, not through savePaymentSource as addCard does.
        Storage.sharedStorage().savePaymentSource(card("5555555555554444", last.getMonthValue(), last.getYear()));
        changeCard(payment, "4444");
        refresh(payment);
        holdToPay(payment);
        runTabActions();
        settle();
        // The payment is refused with the expiration-date message, and the screen stays open.
        assertEquals(payment.getString(R.string.tosdk_invalid_expiration_date_error_message),
                ((TextView) inDialog(payment, "ProgressIndicatorFragment", R.id.messageText)).getText().toString());
        assertTrue(!payment.isFinishing());
    }
}
