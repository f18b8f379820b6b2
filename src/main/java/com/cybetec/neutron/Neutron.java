package com.cybetec.neutron;

import android.content.Context;
import android.support.annotation.StringRes;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.cybetec.neutron.events.OpenedTab;
import com.cybetec.neutron.keys.KeyStore;
import com.cybetec.neutron.message.objects.Amount;
import com.cybetec.neutron.message.objects.paymentdata.CreditCard;
import com.cybetec.neutron.message.objects.paymentdata.EncryptedField;
import com.cybetec.neutron.message.objects.paymentdata.PaymentConfirmation;
import com.cybetec.neutron.networking.exchanges.CancelTabExchange;
import com.cybetec.neutron.networking.exchanges.EnrollExchange;
import com.cybetec.neutron.networking.exchanges.Exchange;
import com.cybetec.neutron.networking.exchanges.OpenTabExchange;
import com.cybetec.neutron.networking.exchanges.PayTabExchange;
import com.cybetec.neutron.networking.exchanges.SecretInitExchange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;

/**
 * Public entry point. Each operation becomes an ordered list of exchanges sent over the shared
 * NeutronService. The result stream is filtered by type, so data from other exchanges in the list
 * is dropped.
 */
public class Neutron {

    private final Context context;
    private final NeutronService neutronService;
    private final KeyStore keyStore;
    private final SessionStore sessionStore;
    private final Gson gson;
    private static Context neutronContext;


    /**
     * Static factory method for instantiating a Neutron instance.
     *
     * @param context Your application context.
     * @param logger  The Logger implementation that should be used for error reporting.
     * @return A Neutron instance.
     */
    public static Neutron create(Context context, Logger logger) {
        // Overwritten on every create call. getString uses the context from the latest call and
        // needs create to have run first, since the field starts as null.
        neutronContext = context;
        NeutronComponent neutronComponent = DaggerNeutronComponent.builder().neutronModule(new NeutronModule(context, logger)).build();
        return neutronComponent.neutron();
    }


    /**
     * Access a string defined in this libraries resources.
     *
     * @param stringRes The string resource identifier.
     * @return A string that was a part of this libraries resources.
     */
    public static String getString(@StringRes int stringRes) {
        // neutronContext is null until create has run.
        return neutronContext.getString(stringRes);
    }

    /**
     * @param context        The application context.
     * @param neutronService The service for handling messages between the app and Neutron server.
     * @param keyStore       The key cache used to store verify and encrypt keys for the current session.
     * @param sessionStore   Storage manager of {@link Session}.
     */
    public Neutron(Context context, NeutronService neutronService, KeyStore keyStore, SessionStore sessionStore, Gson gson) {
        this.context = context;
        this.neutronService = neutronService;
        this.keyStore = keyStore;
        this.sessionStore = sessionStore;
        this.gson = gson;
    }

    /**
     * Connects to the Neutron server.
     * <p/>
     * <pre>
     * Request request = new Request.Builder()
     * .url("ws://203.0.113.14:8080/")
     * .build();
     * </pre>
     *
     * @param request The request indicating the Neutron server to which the user wants to connect.
     */
    public void connect(Request request) {
        neutronService.connect(request);
    }

    /**
     * Enrolls this device with Neutron.
     *
     * @return returns a boolean value of true upon successful enrollment.
     */
    public Observable<Boolean> enroll() {
        // Only Boolean data reaches the caller.
        return neutronService.messages(Arrays.<Exchange>asList(new EnrollExchange(context, gson, keyStore)))
                .ofType(Boolean.class);
    }

    /**
     * Open a tab to start paying.
     *
     * @param venueId    The identifier for the venue.
     * @param creditCard The credit card used for payment.
     * @param defaultTip The default tip value.
     * @return an observable that provides an instance of {@link OpenedTab}
     */
    public Observable<OpenedTab> openTab(String venueId, CreditCard creditCard, BigDecimal defaultTip) {

        List<Exchange> exchanges = new ArrayList<>();

        // Enrollment is prepended only when no valid signed key is cached. A fresh device
        // therefore sends enroll, secret init and open tab, in that order, within one call.
        if (!keyStore.hasValidSignedKey()) {
            exchanges.add(new EnrollExchange(context, gson, keyStore));
        }
        // Secret init always precedes the open-tab exchange. Both are given the same sessionStore.
        exchanges.add(new SecretInitExchange(context, venueId, keyStore, gson, sessionStore));
        exchanges.add(new OpenTabExchange(context, sessionStore, gson, venueId, creditCard, defaultTip));

        // The Boolean from a prepended enroll is filtered out; only OpenedTab data is emitted.
        return neutronService.messages(exchanges).ofType(OpenedTab.class);
    }

    /**
     * Cancels a tab, indicating that it should not be used for making payments.
     *
     * @param openedTab The tab that is getting cancelled.
     * @param venueId   The identifier for the venue to which the tab belongs.
     * @return returns a boolean value of true upon successful cancelation of the supplied tab.
     */
    public Observable<Boolean> cancelTab(OpenedTab openedTab, String venueId) {
        // openedTab must be non-null; its identifier is read eagerly, before anything is sent.
        CancelTabExchange cancelTabExchange = new CancelTabExchange(context, openedTab.getTabIdentifier(), venueId,
                sessionStore, gson);

        return neutronService.messages(Arrays.<Exchange>asList(cancelTabExchange)).ofType(Boolean.class);
    }

    /**
     * @param openedTab        The tab to which you are paying.
     * @param venueId          The identifier of the venue to which you are paying.
     * @param balanceDue       The balance due on the tab.
     * @param paymentAmount    The amount of the payment.
     * @param additionalAmount The additional amount for the payment.
     * @param creditCard       A copy of a credit card, with the CVV attribute
     *                         encrypted using {@link EncryptedField}
     * @param loyalty          The loyalty identifier encrypted for the venue.
     * @return receipt metadata
     */
    public Observable<PaymentConfirmation> payTab(OpenedTab openedTab, String venueId, Amount balanceDue, Amount paymentAmount, Amount additionalAmount,
                                                  CreditCard creditCard, EncryptedField loyalty) {
        List<Exchange> exchanges = new ArrayList<>();

        // A stored session for this venue and tab code is reused. Secret init is sent first only
        // when none exists.
        if (sessionStore.getSession(venueId, openedTab.getTabIdentifier().code) == null) {
            exchanges.add(new SecretInitExchange(context, venueId, keyStore, gson, sessionStore));
        }

        exchanges.add(new PayTabExchange(context, gson, sessionStore, venueId, openedTab.getTabIdentifier(),
                balanceDue, paymentAmount, additionalAmount, creditCard, loyalty));

        return neutronService.messages(exchanges).ofType(PaymentConfirmation.class);
    }
}
