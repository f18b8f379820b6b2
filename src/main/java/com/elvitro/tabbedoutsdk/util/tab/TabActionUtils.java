/*
 * Starts opening, paying, cancelling and joining tabs, choosing between two paths with
 * venue.hasNewcleusBackend(). On that path pay and open build an Observable chain that checks the
 * card through TabManager, ends with an error if the check fails, calls Neutron, then reports each
 * emitted result back to TabManager; cancel calls Neutron directly and reports afterwards. On the
 * other path, and always for joinTab, the action is packed into a TabActionWrapper subclass and
 * handed to the SdkConfigController singleton, and the method returns an empty Observable. In pay
 * and open, the card check and the Neutron call only run once the caller subscribes.
 */
package com.elvitro.tabbedoutsdk.util.tab;

import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabAmount;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.manager.TabManager;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.util.DateUtils;
import com.cybetec.neutron.Neutron;
import com.cybetec.neutron.events.OpenedTab;
import com.cybetec.neutron.message.objects.Amount;
import com.cybetec.neutron.message.objects.TabIdentifier;
import com.cybetec.neutron.message.objects.paymentdata.PaymentConfirmation;

import java.math.BigDecimal;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

public class TabActionUtils {

    /**
     * Performs the tab calls on the Neutron path; supplied through the constructor, as
     * TabActionUtils_Factory does.
     */
    private final Neutron neutron;
    /**
     * Does the card checks and all reporting of started and finished actions.
     */
    private final TabManager tabManager;

    public TabActionUtils(Neutron neutron,TabManager tabManager){
        this.neutron = neutron;
        this.tabManager = tabManager;
    }

    /**
     * Queues a pay action for the non-Neutron path; the work is done by whatever
     * SdkConfigController starts, not by this call.
     */
    private static void payTab(Venue venue, Tab tab, PaymentSource paymentSource, TabAmount amountToBePaid, TabAmount tip) {
        PayTabActionWrapper payTabActionWrapper = new PayTabActionWrapper(venue, tab, paymentSource, amountToBePaid, tip);
        SdkConfigController.getInstance().addTabActionWrapperAndStartService(payTabActionWrapper);
    }

    /**
     * Returns null rather than an Observable when paymentSource is null, so callers must check
     * before subscribing.
     */
    public Observable<PaymentConfirmation> pay(final Venue venue, final Tab tab, final PaymentSource paymentSource, final TabAmount amountToBePaid, final TabAmount tip) {
        if (paymentSource == null) {
            return null;
        }

        // Taken once when pay is called, not on subscription, so a late or repeated subscription
        // reports the same start time.
        final String startTime = DateUtils.getCurrentTimeAsTimeStamp();
        final String venueId = String.valueOf(venue.getId());
        if (venue.hasNewcleusBackend()) {
            return Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    // Runs synchronously inside subscribe; a false result turns into onError, so
                    // neither the report nor the payment below is attempted.
                    boolean verifySuccess = tabManager.verifyCard(paymentSource, startTime, venue.getId(), true);
                    if (verifySuccess) {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new RuntimeException("Verification failed"));
                    }
                }
            })
                    .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Boolean verified) {
                            // The boolean built here is ignored by the next flatMap, so the
                            // payment goes ahead whether or not this report succeeded.
                            boolean reportSuccess = tabManager.reportPayTabInitiated(venue.getId(), paymentSource, amountToBePaid, tip, tab);
                            if (reportSuccess) {
                                return Observable.just(true);
                            }

                            return Observable.just(false);
                        }
                    })
                    .flatMap(new Func1<Boolean, Observable<PaymentConfirmation>>() {
                        @Override
                        public Observable<PaymentConfirmation> call(Boolean o) {
                            TabIdentifier tabIdentifier = new TabIdentifier();
                            tabIdentifier.code = tab.getCode();
                            tabIdentifier.nativeID = tab.getNativeId();
                            // All three identifiers are taken from the tab; getKey() must be
                            // non-null for toString to work.
                            tabIdentifier.guid = tab.getKey().toString();

                            OpenedTab openedTab = new OpenedTab(tabIdentifier, String.valueOf(venue.getId()));
                            // The balance due is always sent as USD, while the payment amount and
                            // tip use their own TabAmount currencies.
                            Amount balanceDue = new Amount(tab.getBalance().getAmountAsBigDecimal(), "USD");
                            Amount amountTForPayment = new Amount(amountToBePaid.getAmountAsBigDecimal(), amountToBePaid.getCurrency());
                            Amount tipAmount = new Amount(tip.getAmountAsBigDecimal(), tip.getCurrency());
                            // Sends the balance, the amount being paid and the tip as separate
                            // amounts, with the payment source as a credit card; whatever Neutron
                            // emits becomes the result of pay.
                            return neutron.payTab(openedTab, venueId, balanceDue, amountTForPayment, tipAmount, paymentSource.asCreditCard(),
                                    null);
                        }
                    })
                    .doOnNext(new Action1<PaymentConfirmation>() {
                        @Override
                        public void call(PaymentConfirmation paymentConfirmation) {
                            // Runs once for each confirmation Neutron emits, before the subscriber
                            // sees it; the auth code is upper-cased before it is reported.
                            tabManager.reportPayTab(startTime, venue, tab, tip, amountToBePaid, paymentConfirmation.getAuthCode().toUpperCase(), paymentSource);
                        }

                    });

        } else {
            // Queued actions give no result through the stream: the returned Observable completes
            // at once without emitting.
            payTab(venue, tab, paymentSource, amountToBePaid, tip);
            return Observable.empty();
        }
    }

    /**
     * Unlike pay, neutron.cancelTab is called as soon as this method runs; only the reporting
     * waits for emissions.
     */
    public Observable<Boolean> cancel(final Venue venue, final String tabCode, final String tabNativeId, final String tabGuid) {
        if (venue.hasNewcleusBackend()) {
            final TabIdentifier tabIdentifier = new TabIdentifier();
            tabIdentifier.code = tabCode;
            tabIdentifier.nativeID = tabNativeId;
            tabIdentifier.guid = tabGuid;
            final String startTime = DateUtils.getCurrentTimeAsTimeStamp();
            OpenedTab openedTab = new OpenedTab(tabIdentifier, String.valueOf(venue.getId()));
            // The venue id is passed both inside OpenedTab and as a separate argument, the same
            // way pay does.
            return neutron.cancelTab(openedTab, String.valueOf(venue.getId()))
                    .doOnNext(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            // Reports each emitted value whether it is true or false.
                            tabManager.reportCancelTab(startTime,venue, tabCode);
                        }
                    });
        } else {
            // tabGuid is not used on this path; the queued wrapper holds only the code and native
            // id.
            cancelTab(venue, tabCode, tabNativeId);
            return Observable.empty();
        }
    }

    /**
     * defer makes the TabManager report run again on every subscription rather than once when this
     * method is called.
     */
    public Observable<Boolean> reportCancelTab(final String startTime,final Venue venue, final String tabCode) {
        return Observable
                .defer(new Func0<Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call() {
                        return Observable.just(tabManager.reportCancelTab(startTime,venue, tabCode));
                    }
                });
    }

    /**
     * Uses the Venue constructor, so the queued wrapper carries both the Venue and its id.
     */
    private static void cancelTab(Venue venue, String tabCode, String tabNativeId) {
        CancelTabActionWrapper cancelTabActionWrapper = new CancelTabActionWrapper(venue, tabCode, tabNativeId);
        SdkConfigController.getInstance().addTabActionWrapperAndStartService(cancelTabActionWrapper);
    }

    /**
     * The returned flag only says whether the action was queued: false for a null paymentSource,
     * true otherwise.
     */
    public static boolean openTab(Venue venue, PaymentSource paymentSource) {
        if (paymentSource == null) {
            return false;
        }

        OpenTabActionWrapper openTabActionWrapper = new OpenTabActionWrapper(venue, paymentSource);
        SdkConfigController.getInstance().addTabActionWrapperAndStartService(openTabActionWrapper);
        return true;
    }

    /**
     * Unlike pay, there is no null check on paymentSource here; on the Neutron path it is
     * dereferenced when the chain runs.
     */
    public Observable<OpenedTab> open(final Venue venue, final PaymentSource paymentSource) {
        if (venue.hasNewcleusBackend()) {
            final String startTime = DateUtils.getCurrentTimeAsTimeStamp();
            final String venueId = String.valueOf(venue.getId());

            return Observable.create(new Observable.OnSubscribe<Boolean>() {
                @Override
                public void call(Subscriber<? super Boolean> subscriber) {
                    // Calls verifyCard without the extra boolean that pay passes; a false result
                    // ends the stream with an error before the tab is opened.
                    boolean verifySuccess = tabManager.verifyCard(paymentSource, startTime, venue.getId());
                    if (verifySuccess) {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new RuntimeException("Verification failed"));
                    }
                }
            })
                    .flatMap(new Func1<Boolean, Observable<OpenedTab>>() {
                        @Override
                        public Observable<OpenedTab> call(Boolean verified) {
                            // Opens the tab through Neutron with BigDecimal.TEN as its third
                            // argument; the OpenedTab it emits carries the identifiers reported
                            // below.
                            return neutron.openTab(venueId, paymentSource.asCreditCard(), BigDecimal.TEN);
                        }
                    })
                    .doOnNext(new Action1<OpenedTab>() {
                        @Override
                        public void call(OpenedTab openedTab) {
                            // Reports the code, native id and guid that Neutron assigned to the
                            // new tab, along with the start time taken before the card check.
                            tabManager.reportOpenTab(venue, paymentSource, startTime, openedTab.getTabIdentifier().code,openedTab.getTabIdentifier().nativeID,openedTab.getTabIdentifier().guid);
                        }
                    });
        } else {
            // The boolean from openTab is dropped, so a null paymentSource still yields an empty,
            // completing Observable with nothing queued.
            openTab(venue, paymentSource);
            return Observable.empty();
        }

    }

    /**
     * Has no Neutron path; joining is always queued for the service started by
     * SdkConfigController.
     */
    public static void joinTab(Venue venue, String tabCode, PaymentSource paymentSource) {
        JoinTabActionWrapper joinTabActionWrapper = new JoinTabActionWrapper(venue, tabCode, paymentSource);
        SdkConfigController.getInstance().addTabActionWrapperAndStartService(joinTabActionWrapper);
    }
}
