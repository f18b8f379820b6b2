/*
 * Exercises the promotion screens a signed-in user reaches from the navigation drawer, and
 * supplies static helpers that the tab tests import. Each SDK call that reports through a callback
 * is bridged with AppLauncher's into and await on an AtomicReference. Each UI step is followed by
 * polling the Robolectric main looper until a view or dialog shows the expected state. Users and
 * promo codes are kept in the UserController and PromoController singletons and in the StandIns
 * backend, so state carries over between tests unless signOut runs after each one. Tests register
 * users first, then call start and menu to reach a screen, and wait with until before reading it.
 */
package com.elvitro.cybetec.activity.promo;

import static com.elvitro.cybetec.AppLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.payment.PaymentActivity;
import com.elvitro.cybetec.activity.tab.NativeTabJobsTest;
import com.elvitro.standin.StandIns;
import com.elvitro.tabbedoutsdk.capi.models.promo.Promotion;
import com.elvitro.tabbedoutsdk.controller.FeatureController;
import com.elvitro.tabbedoutsdk.controller.PromoController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Promotions from the drawer of a signed-in user: unlock a code, rewards progress, promo history, refer a friend. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        AppLauncher.standInsAndSettings();
    }

    /** The next test starts the app without a signed-in user (the user singleton outlives the test). */
    @After
    public void signOut() throws Exception {
        // Destroys the activities that NativeTabJobsTest.to built and empties its shared list
        // before the user is signed out.
        NativeTabJobsTest.endStarted();
        AtomicReference<TaskResult> done = new AtomicReference<>();
        UserController.getInstance().signOutCurrentUser(into(done));
        // await gives back the TaskResult the callback stored, so the sign-out has reported before
        // the next test begins.
        await(done);
    }

    /** Registers a user and loads the features, as the app's sign-in does; returns the user's referral code. */
    public static String register(String email) throws Exception {
        // the device's id, sent with a signed-in user's realtime connection
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "standin-device");
        AppLauncher.registerUser(email);
        AtomicReference<TaskResult> done = new AtomicReference<>();
        FeatureController.getInstance().loadFeatures(RuntimeEnvironment.getApplication(), into(done));
        // A return code other than 0 from the feature load fails the test here, rather than later
        // on a screen.
        assertEquals(0, await(done).getReturnCode());
        // Emptied so that the reference can be reused for the promotion lookup, and await sees
        // that call's result instead of the feature load's.
        done.set(null);
        PromoController.getInstance().getMyPromotion(into(done));
        // The result is cast to Promotion, and its code is the one friends pass to applyPromoCode
        // or type on the unlock screen, as the tests below do.
        return ((Promotion) await(done).getResult()).getCode();
    }

    public static void signIn(String email) throws Exception {
        // A fresh instance is enough because signOut reads no instance fields; it ends started
        // activities and signs the current user out first.
        new PromotionsTest().signOut();
        AtomicReference<TaskResult> done = new AtomicReference<>();
        // The email must belong to a user registered earlier in the same test, as
        // rewardsProgressAndPromoHistoryWithCashMeOut does for the referrer.
        UserController.getInstance().authenticateUser(email, "secret-pass", into(done));
        assertEquals(0, await(done).getReturnCode());
    }

    /** Starts the app, agrees to the licence it asks for and returns the venue list. */
    public static Activity start() {
        Activity venues = follow(launch());
        // follow(venues) is the licence prompt the venue list opens; pressing its OK button
        // accepts it, and the caller gets back the venue list, not the prompt.
        follow(venues).findViewById(R.id.button_ok).performClick();
        return venues;
    }

    /** Taps the drawer row with this label and starts what it opens. */
    public static Activity menu(Activity from, String label) {
        // The drawer's rows are a ListView inside left_drawer, and each adapter item is compared
        // with the whole label.
        ListView list = (ListView) from.findViewById(R.id.left_drawer).findViewById(R.id.list_view);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // There is no break, so when two rows carry the same label the last one is tapped; row
            // stays -1 when none matches.
            if (label.equals(list.getAdapter().getItem(i))) row = i;
        }
        assertTrue("no row " + label, row >= 0);
        // The click goes through the list's item-click handling with no row view, and the position
        // is also passed as the id.
        list.performItemClick(null, row, row);
        // Two seconds of looper time let delayed messages from the click run before follow looks
        // for the activity it started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return follow(from);
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of one idle and a 25 ms sleep, about 15 seconds of wall time; the
        // loop ends as soon as the condition holds.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // The condition is checked once more after the loop, and the failure message carries the
        // text of any dialog the app is showing instead.
        assertTrue("timed out; dialog: " + dialogText(), condition.getAsBoolean());
    }

    public static boolean loaded(Activity activity) {
        View progress = activity.findViewById(R.id.progress_indicator);
        // A second of looper time runs before the read, so a pending hide of the indicator can
        // take effect; GONE and INVISIBLE both count as loaded.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return progress.getVisibility() != View.VISIBLE;
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view adds nothing, and neither do its children; TextView subclasses such as
        // EditText and Button are included. Example: a visible layout holding "$5" and "Done"
        // gives "$5\nDone\n".
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog was shown or the latest one is closed, so a
        // contains check simply fails and until keeps polling.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    public static void enterCode(Activity unlock, String code) throws InterruptedException {
        ((EditText) unlock.findViewById(R.id.promo_code_edit_text)).setText(code);
        unlock.findViewById(R.id.fab_button_done).performClick();
        // Waits only for the progress indicator to hide; callers wait for the resulting dialog
        // themselves.
        until(() -> loaded(unlock));
    }

    @Test
    public void unlockAPromoCodeGoodWrongAndEmpty() throws Exception {
        // The friend registers first, and the second registration becomes the user who unlocks, so
        // the code belongs to someone else.
        String friendsCode = register("promo-friend@example.com");
        register("promo-unlock@example.com");
        Activity unlock = menu(start(), "Unlock perks");
        until(() -> loaded(unlock));
        // The history stays hidden before any code has been applied.
        assertEquals(View.GONE, unlock.findViewById(R.id.promo_code_history).getVisibility());

        ((EditText) unlock.findViewById(R.id.promo_code_edit_text)).setText("");
        // An empty field hides the done button, so the blank case is entered as three spaces
        // instead.
        assertEquals(View.GONE, unlock.findViewById(R.id.fab_button_done).getVisibility());
        enterCode(unlock, "   ");
        // A code of spaces alone is answered with invalid_promo_code, and that dialog has to be
        // dismissed before the next entry.
        assertTrue(dialogText(), dialogText().contains(unlock.getString(R.string.invalid_promo_code)));
        ShadowDialog.getLatestDialog().dismiss();

        enterCode(unlock, "ZZZZ99");
        // An unknown code ends in the PROMO_CODE_NOT_FOUND message, which is polled for rather
        // than read at once.
        until(() -> dialogText().contains(unlock.getString(R.string.PROMO_CODE_NOT_FOUND)));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();

        // The code is sent in lower case and still accepted; the reward dialog's first line is the
        // amount, "$5".
        enterCode(unlock, friendsCode.toLowerCase());
        until(() -> dialogText().startsWith("$5\n"));
        assertTrue(dialogText().contains("The reward comes when the first tab is paid."));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
        // One idle after OK lets the screen show the history, which then lists the friend's code.
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.promo_code_history).getVisibility());
        assertTrue(texts(unlock.findViewById(R.id.tab_view)).contains(friendsCode));

        // Entering the same code again, in its own case, is answered with the PROMO_CODE_UNLOCKED
        // message, not a second reward.
        enterCode(unlock, friendsCode);
        until(() -> dialogText().contains(unlock.getString(R.string.PROMO_CODE_UNLOCKED)));
    }

    @Test
    public void rewardsProgressAndPromoHistoryWithCashMeOut() throws Exception {
        String code = register("promo-referrer@example.com");
        // Each friend's registration makes that friend the current user, so applyPromoCode runs as
        // the friend.
        for (String friend : new String[] {"promo-f1@example.com", "promo-f2@example.com"}) {
            register(friend);
            AtomicReference<TaskResult> done = new AtomicReference<>();
            PromoController.getInstance().applyPromoCode(code, into(done));
            assertEquals(0, await(done).getReturnCode());
        }
        // signIn signs the last friend out and the referrer back in before the app starts.
        signIn("promo-referrer@example.com");
        Activity venues = start();

        Activity unlock = menu(venues, "Unlock perks");
        until(() -> loaded(unlock));
        String rewards = texts(unlock.findViewById(R.id.tab_view));
        // split with limit -1 keeps trailing empty parts, so n occurrences give n + 1 parts: for
        // "A CODE B CODE" the parts are "A ", " B " and "", and 3 - 1 = 2 referrals are listed.
        assertEquals(rewards, 2, rewards.split(code, -1).length - 1);
        assertTrue(rewards.contains("joined with a referral code"));

        Activity history = menu(venues, "Promo history");
        until(() -> loaded(history));
        String item = texts(history.findViewById(R.id.tab_view));
        assertTrue(item, item.contains(code + "\n2\n0\nShare your code"));
        history.findViewById(R.id.cash_me_out_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialogText().contains(history.getString(R.string.cash_me_out_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        until(() -> StandIns.capi().deviceLogs("/metrics/device-logs/").toString().contains("cybetec:///cashmeout"));

        // the backend fails the rewards list when the user opens unlock perks again: the two referrals are kept
        StandIns.capi().setAnswer("/rewards/progress/", 500, "{\"error_code\":1501,\"error_message\":\"SERVER_ERROR\"}");
        try {
            Activity again = menu(venues, "Unlock perks");
            until(() -> loaded(again));
        } finally {
            // Restored in finally, so later tests get the normal answer even when opening the
            // screen fails or times out.
            StandIns.capi().setAnswer("/rewards/progress/", 0, null);
        }
        // A null referral list counts as 0, so the assertion reports a count instead of throwing.
        assertEquals(2, PromoController.getInstance().getReferralList() == null ? 0 : PromoController.getInstance().getReferralList().size());
    }

    @Test
    public void aCodeSentFromThePaymentScreenThenBackStillRefreshesTheTab() throws Exception {
        String friendsCode = register("promo-back-friend@example.com");
        // openTab registers another new user, so the friend's code is applied by someone else.
        PaymentActivity payment = NativeTabJobsTest.openTab("promo-back@example.com", 101);
        // Two items at 6.50 make 13.00; with 8.25% tax, 1.0725 rounded to 1.07, the tab comes to
        // $14.07.
        StandIns.capi().addItem(NativeTabJobsTest.text(payment, R.id.tabCode), "House IPA", "6.50", 2);
        payment.findViewById(R.id.enterPromoCode).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog is taken from the fragment found under its tag, not from ShadowDialog.
        Dialog dialog = ((DialogFragment) payment.getSupportFragmentManager().findFragmentByTag(PromoCodeDialogFragment.PROMO_CODE_DIALOG)).getDialog();
        ((EditText) dialog.findViewById(R.id.promo_code_edit_text)).setText(friendsCode);
        // the user sends the code and presses back before the reply comes
        dialog.findViewById(R.id.promo_code_button).performClick();
        // Back is pressed right after the send click, with no looper turn in between.
        dialog.onBackPressed();
        // The wait passes only once the payment screen shows the full $14.07.
        until(() -> "$14.07".equals(NativeTabJobsTest.text(payment, R.id.tabAmount)));
        assertNull(payment.getSupportFragmentManager().findFragmentByTag(PromoCodeDialogFragment.PROMO_CODE_DIALOG));
    }

    @Test
    public void referAFriendSharesTheCodeThroughTheShareSheet() throws Exception {
        String code = register("promo-refer@example.com");
        Activity refer = menu(start(), "Refer a friend");
        until(() -> loaded(refer));
        String screen = texts(refer.findViewById(R.id.fragment_refer_friend));
        assertTrue(screen, screen.startsWith("Refer a friend\nShare your code: when a friend pays their first tab"));
        assertEquals(code, ((TextView) refer.findViewById(R.id.referral_code)).getText().toString());

        refer.findViewById(R.id.share_button).performClick();
        // The started chooser is polled for, then taken off the shadow's queue.
        until(() -> shadowOf(refer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Use my code " + code + " when you pay your first tab with CybeTec.", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", share.getType());
        // The attached stream must point at a file on disk that is not empty.
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }
}
