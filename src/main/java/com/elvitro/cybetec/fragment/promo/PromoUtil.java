/*
 * A single shared helper with two promo checks: a minimum-length test for promo codes, and a
 * mapping from message keys to localized error text taken from the activity's resources.
 */
package com.elvitro.cybetec.fragment.promo;

import android.app.Activity;

import com.elvitro.cybetec.R;

public class PromoUtil {

    private static final int PROMO_CODE_MIN_CHAR_COUNT = 6;


    /**
     * Created once when the class loads; the private constructor means getInstance always returns
     * this object.
     */
    private static PromoUtil ourInstance = new PromoUtil();

    public static PromoUtil getInstance() {
        return ourInstance;
    }

    private PromoUtil() {}

    public boolean isValidPromoCode(String promoCode) {
        // Example: "ABC123" has 6 characters and passes, "ABC12" fails. A null code throws
        // NullPointerException.
        return promoCode.length() >= PROMO_CODE_MIN_CHAR_COUNT;
    }

    public String getPromoErrorMessage(Activity activity, String message) {

        String errorMessage = "";

        if ("PROMO_CODE_NOT_FOUND".equals(message)) {
            errorMessage = activity.getString(R.string.PROMO_CODE_NOT_FOUND);
        } else if ("PROMO_CODE_UNLOCKED".equals(message)) {
            errorMessage = activity.getString(R.string.PROMO_CODE_UNLOCKED);
        } else if ("CAMPAIGN_ACTIVE".equals(message)) {
            errorMessage = activity.getString(R.string.CAMPAIGN_ACTIVE);
        } else if ("CAMPAIGN_EXPIRED".equals(message)) {
            errorMessage = activity.getString(R.string.CAMPAIGN_EXPIRED);
        } else {
            // Any other message, including null (the literal-first equals calls handle it), falls
            // back to the not-found text.
            errorMessage = activity.getString(R.string.PROMO_CODE_NOT_FOUND);
        }

        return errorMessage;
    }
}
