/*
 * Builds and starts a background service for a payment-source change. getIntentForPaymentEventType
 * picks the target service by event type, then packs the source's stored hash data, issuer bucket
 * id, database id, expiration, zip, last four digits and cvv into a PaymentEventWrapper. It
 * serializes the wrapper to JSON as an Intent extra. startServiceForPaymentEventType starts that
 * Intent and only logs SecurityException or NullPointerException.
 */
package com.elvitro.tabbedoutsdk.util.payment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.model.issuer.IssuerBucket;
import com.elvitro.tabbedoutsdk.model.issuer.IssuersBuckets;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.service.CalculateHashAndReportPaymentEventService;
import com.elvitro.tabbedoutsdk.service.SendPaymentMethodEventService;
import com.elvitro.tabbedoutsdk.util.IssuerUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

public class PaymentEventUtils {

    public static void startServiceForPaymentEventType(Context ctx, PaymentEventType paymentOperationEventType, PaymentSource
            updatedPaymentSource) {
		try {
            Intent i = getIntentForPaymentEventType(ctx, paymentOperationEventType, updatedPaymentSource);

			// The Intent is null if building failed before it was created, or lacks the JSON extra
			// if building failed afterwards.
			ctx.startService(i);

		} catch (SecurityException e) {
			SdkLog.e(Log.getStackTraceString(e));
		} catch (NullPointerException e) {
			SdkLog.e(Log.getStackTraceString(e));
		}
	}

    private static Intent getIntentForPaymentEventType(Context ctx, PaymentEventType paymentOperationEventType, PaymentSource
            updatedPaymentSource) {
		Intent i = null;
		try {
			IssuersBuckets buckets = SdkConfigController.getInstance().getIssuerBuckets();
            IssuerBucket bucket = IssuerUtils.getIssuerBucketForPaymentSourceIfExist(buckets, updatedPaymentSource);
			
			// REMOVED and PREFERRED go to SendPaymentMethodEventService. Anything else, including
			// a null type, goes to the hashing service. A null type then throws at toString,
			// leaving the Intent without the extra.
			if (paymentOperationEventType == PaymentEventType.REMOVED || paymentOperationEventType == PaymentEventType.PREFERRED) {
				i = new Intent(ctx, SendPaymentMethodEventService.class);
            } else {

				i = new Intent(ctx, CalculateHashAndReportPaymentEventService.class);
			}
			PaymentEventWrapper wrapper = new PaymentEventWrapper();

			wrapper.setEvent(paymentOperationEventType.toString());
			// The stored hash is passed on as is; nothing is hashed here.
			wrapper.setHashData(updatedPaymentSource.getHashData());
			if (bucket != null) {
				wrapper.setIssuer(bucket.getId());
			}
			wrapper.setId(updatedPaymentSource.getDatabaseID());
			// Neither part is padded: year 2021 and month 3 give "2021-3", and unset values give
			// "0-0".
			wrapper.setExpiration(updatedPaymentSource.getExpirationYear() + "-" + updatedPaymentSource.getExpirationMonth());
			//if exp 0-0 then no data
			if (wrapper.getExpiration().equalsIgnoreCase("0-0")) {
				wrapper.setExpiration("");
			}
			// An empty zip, a null zip or the text "null" in any case becomes "".
			if (!TextUtils.isEmpty(updatedPaymentSource.getZipCode()) && !updatedPaymentSource.getZipCode().equalsIgnoreCase("null")) {
				wrapper.setZipCode(updatedPaymentSource.getZipCode());
			} else {
				wrapper.setZipCode("");
			}
			wrapper.setLastFour(updatedPaymentSource.getLastFourDigits());
			wrapper.setCvv(updatedPaymentSource.getCvc());
			// Serialize the wrapper as JSON and pass it to the service
			Gson gson = new GsonBuilder().create();
			// gson is never null, so the instanceof test is true and the instrumented toJson is
			// used.
			String wrapperStr = !(gson instanceof Gson) ? gson.toJson(wrapper, PaymentEventWrapper.class) : GsonInstrumentation.toJson(gson, wrapper, PaymentEventWrapper.class);

			i.putExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_PAYMENT_CHANGE_WRAPPER_JSON_VALUE", wrapperStr);
		} catch (Exception e) {

			// Any failure, such as a null source, ends here, and whatever Intent exists is still
			// returned.
			SdkLog.e(Log.getStackTraceString(e));

		}
		return i;
	}
}
