package com.elvitro.tabbedoutsdk.util.payment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.model.issuer.IssuerBucket;
import com.elvitro.tabbedoutsdk.model.issuer.IssuersBuckets;
import com.elvitro.tabbedoutsdk.model.payment.CardType;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.payment.VerifyCardTask;
import com.elvitro.tabbedoutsdk.util.ImageUtils;
import com.elvitro.tabbedoutsdk.util.IssuerUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.crypto.DataHasher;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

@SuppressWarnings("SpellCheckingInspection")
public class PaymentSourceUtils {

	/* BINs (leading digits of the card) used to detect the card type */
	private static final int MC_BIN_FLOOR   = 510000;
	private static final int MC_BIN_CEILING = 560000;

	private static final int AMEX_BIN_FLOOR   = 340000;
	private static final int AMEX_BIN_CEILING = 380000;

	private static final int DISCOVER_BIN_1        = 6011;   /* only one */
	private static final int DISCOVER_BIN_2_FLOOR  = 6440;
	private static final int DISCOVER_BIN_2_CEILING= 6600;

	private static final int DINERS_CLUB_BIN_1_FLOOR  = 3600;
	private static final int DINERS_CLUB_BIN_1_CEILING= 3700;
	private static final int DINERS_CLUB_BIN_2_FLOOR  = 3000;
	private static final int DINERS_CLUB_BIN_2_CEILING= 3060;

	/**
	 * Returns a card type according to the partial PAN passed in
	 * @param partialPan (first 6 or more digits of PAN)
	 * @return
	 */
	public static CardType getCardType(String partialPan) {
	
		CardType cardType = CardType.UNKNOWN;
		
		/* sanity check */
		if (partialPan == null || partialPan.equals("null") || partialPan.length() == 0) {
			return cardType;
		}

		/* this should be a visa card */
		if (partialPan.charAt(0) == '4') {
			cardType = CardType.VISA;
		}
		else {
			/* 1 digit long, use the rules below */
			if (partialPan.length() == 1) {
				switch (partialPan.charAt(0)) {
					case '3':
						cardType = CardType.AMERICAN_EXPRESS;
						break;
					case '5':
						cardType = CardType.MASTERCARD;
						break;
					case '6':
						cardType = CardType.DISCOVER;
						break;
					default:
						break;
				}
			}
			else if (partialPan.length() > 1) {
				int bin = Integer.parseInt(partialPan.substring(0, 2));
				if (bin >= 51 && bin <= 55) {
					cardType = CardType.MASTERCARD;
				}
				else if ((bin == 34) || (bin == 35) || (bin == 37)) {
					cardType = CardType.AMERICAN_EXPRESS;
				}
				else if ((bin == 30) || (bin == 36) || (bin == 38)) {
					cardType = CardType.DINERS_CLUB;
				}
				else if ((bin == 60) || ((bin >= 64) && (bin < 66))) {
					cardType = CardType.DISCOVER;
				}


				if (partialPan.length() >= 4 && partialPan.length() < 6) {
                    /* the two-digit guess is rechecked against the 4-digit BINs */
					if (cardType == CardType.DISCOVER || cardType == CardType.DINERS_CLUB) {
						cardType = CardType.UNKNOWN;
					}

					int fourDigitsBin = Integer.parseInt(partialPan.substring(0, 4));

					/* test 4-digit BINs */
					if (fourDigitsBin == DISCOVER_BIN_1 || (fourDigitsBin >= DISCOVER_BIN_2_FLOOR && fourDigitsBin < DISCOVER_BIN_2_CEILING)) {
						cardType = CardType.DISCOVER;
					}
					else if (fourDigitsBin >= DINERS_CLUB_BIN_1_FLOOR && fourDigitsBin < DINERS_CLUB_BIN_1_CEILING ||
							fourDigitsBin >= DINERS_CLUB_BIN_2_FLOOR && fourDigitsBin < DINERS_CLUB_BIN_2_CEILING) {
						cardType = CardType.DINERS_CLUB;
					}
				} else if (partialPan.length() >= 6) {
                    /* the two-digit guess is rechecked against the 6-digit BINs */
					if (cardType == CardType.MASTERCARD || cardType == CardType.AMERICAN_EXPRESS) {
						cardType = CardType.UNKNOWN;
					}

					int sixDigitsBin = Integer.parseInt(partialPan.substring(0, 6));

					if (sixDigitsBin >= AMEX_BIN_FLOOR && sixDigitsBin < AMEX_BIN_CEILING && cardType != CardType.DINERS_CLUB) {
						cardType = CardType.AMERICAN_EXPRESS;
					}
					else if (sixDigitsBin >= MC_BIN_FLOOR && sixDigitsBin < MC_BIN_CEILING) {
						cardType = CardType.MASTERCARD;
					}
				}
			}
		}
		return cardType;
	}

	/**
	 * Determines if a credit card PAN passes the Luhn Checksum algorithm.
	 * @param pan - the card number
	 * @return result Luhn Checksum algorithm to a PAN
	 */
	public static boolean isValidPan(String pan) {
		boolean isInputValid = true;
		if (!TextUtils.isDigitsOnly(pan)) {
			return false;
		}
		CardType cardType = PaymentSourceUtils.getCardType(pan);

		/* check card type predefined pan length */
		if (cardType != CardType.UNKNOWN) {
			if (pan.length() == cardType.getPanLength()) {
				isInputValid = true;
			} else {
				isInputValid = false;
			}
		}

		if (!isInputValid) {
			return false;
		}

		int digits = pan.length();
		if (digits < 13 || digits > 19) {
			return false;
		}

		int sum = 0;
		boolean alternate = false;
		for (int i = digits - 1; i > -1; i--) {
			if (!Character.isDigit(pan.charAt(i))) {
				return false;
			}

			int n = pan.charAt(i) - '0';
			if (alternate) {
				n *= 2;
				if (n > 9) {
					n = (n % 10) + 1;
				}
			}
			alternate = !alternate;
			sum += n;
		}
		return sum % 10 == 0;
	}

	/**
	 * Check if payment source is allowed in a venue
	 * @param venue Venue where payment source is used
	 * @param source Payment source
	 * @return true if the source can be used for the venue
     */
	public static boolean isPaymentSourceAllowed(Venue venue, PaymentSource source){

		if (source == null){
			return false;
		}

		// All sources are usable if the venue is not specified
		if (venue == null){
			return true;
		}

		return isPaymentSourceAllowed(venue.getPaymentMethods(), source);
	}

	/**
	 * Check if payment source is in a list of allowed sources
	 * @param paymentsAllowed Long names of the allowed card types
	 * @param source Payment source
	 * @return true if the source can be used for the venue
	 */
	public static boolean isPaymentSourceAllowed(String[] paymentsAllowed, PaymentSource source){

        for (String usableSource : paymentsAllowed){
            if (PaymentSourceUtils.getCardType(source.getPan()).getLongName().equalsIgnoreCase(usableSource)) {
                return true;
            }
        }

        return false;
	}

	/**
	 * Verifies and saves a card with Heartland
	 * @param paymentSource Payment source to be verified and saved
	 * @param taskListener Task completion listener
     */
	public static void savePaymentSource(PaymentSource paymentSource, SdkAsyncTaskListener taskListener) {
		VerifyCardTask verifyCardWithHeartlandTask = new VerifyCardTask(taskListener, true);
		if (!(verifyCardWithHeartlandTask instanceof AsyncTask)) {
			verifyCardWithHeartlandTask.execute(paymentSource);
		} else {
			AsyncTaskInstrumentation.execute((AsyncTask) verifyCardWithHeartlandTask, paymentSource);
		}
	}

	public static void calculatePaymentHash(PaymentSource payment) {
		String newHashData;

		String PAN = payment.getPan();
		String cvv = payment.getCvc();
		if (TextUtils.isEmpty(cvv)) {
			cvv = "N/A";
		}
		int expYear = payment.getExpirationYear();
		int expMonth = payment.getExpirationMonth();
		String zip = payment.getZipCode();

		byte[] hash = DataHasher.hashCC(PAN, cvv, expYear, expMonth, zip);

		newHashData = Base64.encodeToString(hash, Base64.NO_WRAP);
		payment.setHashData(newHashData);

		SdkLog.i("calculatePaymentHash : google : " + false + ", expYear = " + expYear + ", expMonth = " + expMonth
				+ " : new hash = " + newHashData);		
	}

	public static void setCardImage(Context ctx, ImageView mCardImageView, PaymentSource payment, IssuersBuckets buckets) {
		if (mCardImageView == null) {
			SdkLog.e("setCardimage : cardImageView is null");
			return;
		}
		if (ctx == null || payment == null) {
			SdkLog.e("setCardimage : null");
			return;
		}

		if (payment == null) {
			mCardImageView.setImageResource(R.drawable.ic_action_credit_card_white);
			return;
		}

		// use the issuer logo if the card belongs to a known issuer bucket
		IssuerBucket bucket = IssuerUtils.getIssuerBucketForPaymentSourceIfExist(buckets, payment);
		Bitmap bitmap = null;

		if (bucket != null) {

			Resources resources = ctx.getResources();
			int width = (int) resources.getDimension(R.dimen.tosdk_card_management_card_image_width);
			int height = (int) resources.getDimension(R.dimen.tosdk_card_management_card_image_height);
			String logoFilename = bucket.getSmallLogoFileName();

			bitmap = ImageUtils.getBitmapFromFile(logoFilename);

			bitmap = ImageUtils.getResizedBitmap(bitmap, width, height);
			mCardImageView.setBackgroundResource(0);
			mCardImageView.setImageBitmap(bitmap);
		}
		
		if (bitmap == null) {
			// credit cards icons should render even if there's no bucket
			CardType cardType = getCardType(payment.getPan());
			mCardImageView.setImageResource(cardType.getCardImageId());
		}
   
	}

}
