/*
 * Drives a test screen for the Neutron tab flow: an injected Neutron client opens a tab at a typed
 * venue with a fixed test card, then cancels or pays that tab. The last opened tab is kept in
 * openTab, and the close and pay buttons are visible only after an open succeeds; a successful
 * cancel or pay clears it and hides them again. All three requests run on a new thread, report
 * back on the main thread, and are added to one CompositeSubscription that is unsubscribed in
 * onDestroy. Two checkboxes write into static flags: the card-verification skip flag on pause, and
 * a build flag through reflection on each change.
 */
package com.elvitro.cybetec.fragment.qa;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.ActivityComponent;
import com.elvitro.cybetec.fragment.InjectedBaseFragment;
import com.elvitro.tabbedoutsdk.task.payment.VerifyCardTask;
import com.cybetec.neutron.BuildConfig;
import com.cybetec.neutron.Neutron;
import com.cybetec.neutron.events.OpenedTab;
import com.cybetec.neutron.message.objects.Amount;
import com.cybetec.neutron.message.objects.paymentdata.CreditCard;
import com.cybetec.neutron.message.objects.paymentdata.PaymentConfirmation;
import com.cybetec.neutron.message.objects.paymentdata.PaymentSource;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The QA sandbox, for testing atypical or corner cases.
 */
public class QAFragment extends InjectedBaseFragment {

    /**
     * Default socket address, shown as the hint of the address field and used whenever that field
     * is left empty.
     */
    private static final String AWS_MOLEKULE = "wss://qa-socket.example/user";

    /**
     * Package-private so the members injector in this package can assign it; it is filled through
     * inject(ActivityComponent).
     */
    Neutron neutron;

    private TextView customMolekuleAddress;
    private CheckBox newcleusEnabled;
    /**
     * Mirrors the static skip flag on VerifyCardTask: it is loaded in onResume and written back in
     * onPause.
     */
    protected CheckBox mIgnoreCardVerificationCheckBox;
    /**
     * When checked, openTab uses the address without appending its extra path suffix.
     */
    private CheckBox useCapiToken;
    private TextView venueId;
    private View triggerCloseTab;
    private View triggerPayTab;
    /**
     * Tab from the last successful open, or null; cancelTab and payTab do nothing while it is
     * null.
     */
    private OpenedTab openTab;
    /**
     * Test card built in onViewCreated and sent by payTab; openTab builds its own local card with
     * the same values.
     */
    private CreditCard creditCard;
    /** The open, cancel and pay requests, unsubscribed when the screen is destroyed. */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qa, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIgnoreCardVerificationCheckBox = (CheckBox) view.findViewById(R.id.ignore_card_verify);

        View triggerOpenTab = view.findViewById(R.id.open_tab);
        triggerOpenTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { openTab(); }
        });
        triggerCloseTab = view.findViewById(R.id.molekule_close_tab);
        triggerCloseTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { cancelTab(); }
        });
        // Cancel and pay stay hidden until an open succeeds.
        triggerCloseTab.setVisibility(View.GONE);
        triggerPayTab = view.findViewById(R.id.molekule_pay_tab);
        triggerPayTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { payTab(); }
        });
        triggerPayTab.setVisibility(View.GONE);
        customMolekuleAddress = (TextView) view.findViewById(R.id.molekule_address);
        customMolekuleAddress.setHint(AWS_MOLEKULE);
        useCapiToken = (CheckBox) view.findViewById(R.id.use_capi_token);

        venueId = (TextView) view.findViewById(R.id.venue_id);

        // Fixed test card data; the same values are built again inside openTab.
        creditCard = new CreditCard();
        creditCard.source = new PaymentSource();
        creditCard.source.type = "Visa"; // Must this be set?
        creditCard.source.label = "Visa"; // Must this be set?
        creditCard.data = new CreditCard.Data();
        creditCard.data.cardholder = new CreditCard.Holder();
        creditCard.data.cardholder.name = "John Smith";
        creditCard.data.cardholder.postalCode = "78701";
        creditCard.data.expiration = new CreditCard.Expiration();
        creditCard.data.expiration.month = 1;
        creditCard.data.expiration.year = 2020;
        creditCard.data.pan = "4444444444444444";

        view.findViewById(R.id.clear_molekule_enrollment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        newcleusEnabled = (CheckBox)view.findViewById(R.id.newcleus_enabled);
        // The checkbox starts from the build-time value of the flag.
        newcleusEnabled.setChecked(BuildConfig.NEWCLEUS_ENABLED);
        newcleusEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // Writes the new checked state into the static NEWCLEUS_ENABLED field of
                    // BuildConfig by reflection; if the field is missing or cannot be written,
                    // only a toast is shown and the checkbox keeps its new state.
                    Field newcleusEnabledField = BuildConfig.class.getField("NEWCLEUS_ENABLED");
                    newcleusEnabledField.setAccessible(true);
                    newcleusEnabledField.set(null, isChecked);
                }
                catch(NoSuchFieldException | IllegalAccessException ex) {
                    Toast.makeText(getActivity(), "Problem with reflection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void inject(final ActivityComponent component) {
        // Fills the injected fields, the Neutron client among them, through the activity's
        // component.
        component.inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the static flag on each resume, so a change made elsewhere while this screen
        // was away is shown.
        updateUI();
    }

    private void updateUI() {
        mIgnoreCardVerificationCheckBox.setChecked(VerifyCardTask.skipHeartlandVerification);
    }

    @Override
    public void onPause() {
        // Copies the checkbox into the static flag each time the screen is left, which is how
        // VerifyCardTask sees the choice.
        VerifyCardTask.skipHeartlandVerification = mIgnoreCardVerificationCheckBox.isChecked();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops pending requests, so their callbacks no longer touch this fragment's
        // views after it is destroyed.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    public void openTab() {
        String molekuleResource;
        // Empty text selects the default address; otherwise the typed text is used as is.
        if (TextUtils.isEmpty(customMolekuleAddress.getText())) {
            molekuleResource = AWS_MOLEKULE;
        } else {
            molekuleResource = customMolekuleAddress.getText().toString();
        }

        // With the token box unchecked, a fixed path suffix is appended, so an empty field gives
        // the default address followed by that suffix; when checked, the address is used
        // unchanged.
        molekuleResource = molekuleResource + (useCapiToken.isChecked() ? "" : "/2525/ios-2525");

        CreditCard creditCard = new CreditCard();
        creditCard.source = new PaymentSource();
        creditCard.source.type = "Visa"; // Must this be set?
        creditCard.source.label = "Visa"; // Must this be set?
        creditCard.data = new CreditCard.Data();
        creditCard.data.cardholder = new CreditCard.Holder();
        creditCard.data.cardholder.name = "John Smith";
        creditCard.data.cardholder.postalCode = "78701";
        creditCard.data.expiration = new CreditCard.Expiration();
        creditCard.data.expiration.month = 1;
        creditCard.data.expiration.year = 2020;
        creditCard.data.pan = "4444444444444444";

        // Opens at the typed venue ID with an amount of one. The work runs on a new thread and
        // results arrive on the main thread so the views can be changed. Errors and completion are
        // ignored, so a failed open leaves the buttons hidden and shows no message.
        subscriptions.add(neutron.openTab(venueId.getText().toString(), creditCard, BigDecimal.ONE)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OpenedTab>() {
                    @Override public void onCompleted() { }
                    @Override public void onError(Throwable e) { }

                    @Override
                    public void onNext(OpenedTab openedTab) {
                        Toast.makeText(getActivity(), "Opened tab: " + openedTab.getTabIdentifier().guid, Toast.LENGTH_SHORT).show();
                        // Kept for cancel and pay, which send it back along with the venue ID.
                        openTab = openedTab;
                        triggerCloseTab.setVisibility(View.VISIBLE);
                        triggerPayTab.setVisibility(View.VISIBLE);
                    }
                }));
    }

    public void cancelTab() {
        if (openTab != null) {
            // Same threading as openTab; errors are ignored and leave the tab and buttons as they
            // are.
            subscriptions.add(neutron.cancelTab(openTab, venueId.getText().toString())
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Boolean>() {
                        @Override public void onCompleted() { }
                        @Override public void onError(Throwable e) { }

                        @Override
                        public void onNext(Boolean done) {
                            // The toast reads openTab before it is cleared below.
                            Toast.makeText(getActivity(), "Closed tab: " + openTab.getTabIdentifier().guid, Toast.LENGTH_SHORT).show();
                            triggerCloseTab.setVisibility(View.GONE);
                            triggerPayTab.setVisibility(View.GONE);
                            openTab = null;
                        }
                    }));
        }
    }

    public void payTab() {
        if (openTab != null) {
            // One zero-valued USD amount is passed for all three amount arguments, together with
            // the card field and a null last argument.
            Amount testAmount = new Amount(BigDecimal.ZERO, "USD");
            subscriptions.add(neutron.payTab(openTab, venueId.getText().toString(), testAmount, testAmount, testAmount, creditCard, null)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<PaymentConfirmation>() {
                        @Override public void onCompleted() {
                        }
                        @Override public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(PaymentConfirmation paymentConfirmation) {
                            Toast.makeText(getActivity(), "Paid tab: " + openTab.getTabIdentifier().guid, Toast.LENGTH_SHORT).show();
                            triggerCloseTab.setVisibility(View.GONE);
                            triggerPayTab.setVisibility(View.GONE);
                            // Clearing the tab means another open is needed before paying or
                            // cancelling again.
                            openTab = null;
                        }
                    }));
        }
    }
}
