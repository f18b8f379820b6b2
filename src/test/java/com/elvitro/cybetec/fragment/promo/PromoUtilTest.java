/*
 * Tests PromoUtil's singleton against fixed inputs. isValidPromoCode is expected to decide by
 * character count, with six as the lower bound, and to throw on null. getPromoErrorMessage is
 * expected to map four known server codes to the app's string resource of the same name. Any other
 * code, and null, fall back to the not-found text.
 */
package com.elvitro.cybetec.fragment.promo;

import static org.junit.Assert.*;

import android.app.Activity;

import com.elvitro.cybetec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A promo code is sent only from six characters on; the server's answers map to the app's messages. */
@RunWith(RobolectricTestRunner.class)
public class PromoUtilTest {

    @Test
    public void codesOfSixCharactersOrMoreAreValid() {
        PromoUtil util = PromoUtil.getInstance();
        assertFalse(util.isValidPromoCode(""));
        assertFalse(util.isValidPromoCode("AB123"));
        assertTrue(util.isValidPromoCode("AB1234"));
        // Six spaces pass, so the check counts characters without trimming or looking at content.
        assertTrue(util.isValidPromoCode("      "));
        try {
            // Null is expected to throw a NullPointerException rather than return false; fail()
            // catches a call that returns normally.
            util.isValidPromoCode(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void serverMessagesMapToTheAppsTextsAndOthersToNotFound() {
        // A bare Activity, built without setup, is enough to supply the resources that getString
        // reads.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        PromoUtil util = PromoUtil.getInstance();
        // known and texts are parallel arrays: index i pairs a server code with the resource it
        // must map to.
        String[] known = {"PROMO_CODE_NOT_FOUND", "PROMO_CODE_UNLOCKED", "CAMPAIGN_ACTIVE", "CAMPAIGN_EXPIRED"};
        int[] texts = {R.string.PROMO_CODE_NOT_FOUND, R.string.PROMO_CODE_UNLOCKED, R.string.CAMPAIGN_ACTIVE, R.string.CAMPAIGN_EXPIRED};
        for (int i = 0; i < known.length; i++) {
            assertEquals(activity.getString(texts[i]), util.getPromoErrorMessage(activity, known[i]));
        }
        // "OWN_CODE" is not one of the four codes, so like null it falls back to the not-found
        // text.
        assertEquals(activity.getString(R.string.PROMO_CODE_NOT_FOUND), util.getPromoErrorMessage(activity, "OWN_CODE"));
        assertEquals(activity.getString(R.string.PROMO_CODE_NOT_FOUND), util.getPromoErrorMessage(activity, null));
    }
}
