/*
 * Shows one open tab for the current user and drives paying or cancelling it. The tab arrives as
 * JSON in the activity intent and is refreshed by QueryTabDetailsTask on resume, on
 * pull-to-refresh, on a five-minute timer and before payment; each successful query replaces
 * mCurrentTab and redraws totals, tip, card and buttons. Holding the pay button may first re-query
 * the tab, then may offer split options, picks a payment source, redeems pending offers,
 * re-queries, and finally calls tabActionUtils.pay. The flags mPaymentInProgress,
 * mRedeemInProgress and mNavigatingToAwesomeRewards tell the shared query listener which step to
 * continue, and the chosen tip is kept per tab code in session data across pauses.
 */
package com.elvitro.cybetec.fragment.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.ActivityComponent;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.activity.FullScreenTutorial;
import com.elvitro.cybetec.activity.payment.PaymentActivity;
import com.elvitro.cybetec.activity.promo.PromoCodeDialogFragment;
import com.elvitro.cybetec.application.TOApplication;
import com.elvitro.cybetec.fragment.InjectedBaseFragment;
import com.elvitro.cybetec.fragment.tab.EditTipDialog;
import com.elvitro.cybetec.fragment.tab.ShareTabCodeDialog;
import com.elvitro.cybetec.fragment.tab.SplitTabPayOptionsDialog;
import com.elvitro.cybetec.fragment.tab.TellYourServerDialog;
import com.elvitro.cybetec.inf.IntentConstants;
import com.elvitro.cybetec.preferences.InternalState;
import com.elvitro.cybetec.util.OpenTabPaymentSourceIDRepository;
import com.elvitro.tabbedoutsdk.capi.models.offer.Offer;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabAmount;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabTip;
import com.elvitro.tabbedoutsdk.capi.models.venue.BrandPresenceBannersContainer;
import com.elvitro.tabbedoutsdk.capi.request.metrics.MetricsUrl;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabDetailsResponse;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.manager.TabManager;
import com.elvitro.tabbedoutsdk.model.issuer.IssuerBucket;
import com.elvitro.tabbedoutsdk.model.issuer.IssuersBuckets;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.task.payment.RedeemOffersTask;
import com.elvitro.tabbedoutsdk.task.tab.QueryTabDetailsTask;
import com.elvitro.tabbedoutsdk.task.tab.UpdateTabPaymentSourceTask;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.CurrencyUtils;
import com.elvitro.tabbedoutsdk.util.DaggerGraph;
import com.elvitro.tabbedoutsdk.util.DateUtils;
import com.elvitro.tabbedoutsdk.util.ErrorUtils;
import com.elvitro.tabbedoutsdk.util.Graph;
import com.elvitro.tabbedoutsdk.util.ImageUtils;
import com.elvitro.tabbedoutsdk.util.IssuerUtils;
import com.elvitro.tabbedoutsdk.util.Metrics;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;
import com.elvitro.tabbedoutsdk.util.VenueImageUtils;
import com.elvitro.tabbedoutsdk.util.payment.PaymentSourceUtils;
import com.elvitro.tabbedoutsdk.util.tab.TabActionType;
import com.elvitro.tabbedoutsdk.util.tab.TabActionUtils;
import com.elvitro.tabbedoutsdk.util.tab.TabCalculationUtils;
import com.crashlytics.android.Crashlytics;
import com.dd.morphingbutton.MorphingAnimation;
import com.dd.morphingbutton.MorphingButton;
import com.dd.morphingbutton.impl.LinearProgressButton;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.cybetec.neutron.message.objects.paymentdata.PaymentConfirmation;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fields without initialisers such as mPicasso, openTabPaymentSourceIDRepository and
 * tabActionUtils are expected to be filled through inject(ActivityComponent); mApplication and
 * getSdkNavigationCallbacks come from InjectedBaseFragment.
 */
public class PaymentFragment extends InjectedBaseFragment {
  /** Interval between tab detail queries, in milliseconds. */
  private static final int REFRESH_TIME = 300000;

  /**
   * Request code given to SplitTabPayOptionsDialog through setTargetFragment in payMyTab.
   */
  private static final int SPLIT_TAB_PAY_OPTIONS = 0;

  /** Request code for the promo code dialog. */
  private static final int PROMO_CODE_REQUEST_CODE = 1;

  /** Delimiter used to split the first and last names on separate lines. */
  private static final String NAMES_SEPARATOR = "\n";

  /** Tab for the fragment. */
  private Tab mCurrentTab;

  /** Venue tab corresponds to. */
  private Venue mCurrentVenue;

  /**
   * These fields are bound by PaymentFragment$$ViewInjector in onCreateView and are null before
   * that and after its reset; they keep package access so the injector can assign them.
   */
  @InjectView(R.id.venueName) TextView venueName;
  @InjectView(R.id.tabCode) TextView tabCode;
  /**
   * The field yourTab is the tab_details label, while the yourTab method below handles taps on the
   * separate yourTabClick view.
   */
  @InjectView(R.id.tab_details) TextView yourTab;
  @InjectView(R.id.tabAmount) TextView tabAmount;
  @InjectView(R.id.yourTip) TextView yourTip;
  @InjectView(R.id.auto_gratuity_label) TextView autoGratuityLabel;
  @InjectView(R.id.tipAmount) TextView tipAmount;
  @InjectView(R.id.yourReward) TextView yourReward;
  @InjectView(R.id.rewardAmount) TextView rewardAmount;
  @InjectView(R.id.balanceDue) TextView balanceDue;
  @InjectView(R.id.selectedCard) TextView selectedCard;
  @InjectView(R.id.selectedCardImage) ImageView selectedCardImage;
  @InjectView(R.id.venue_tile_image) ImageView mVenueImage;
  /**
   * Declared as TextView, but setupPayButton and the reset paths cast this same view to
   * LinearProgressButton, so the layout has to use that widget for payTab.
   */
  @InjectView(R.id.payTab) TextView payTab;
  @InjectView(R.id.cancelTab) TextView cancelTab;
  @InjectView(R.id.swipe) SwipeRefreshLayout swipeView;
  @InjectView(R.id.redeemCount) TextView redeemCount;
  @InjectView(R.id.shareCount) TextView shareCount;
  @InjectView(R.id.inviteFriends) View inviteFriends;

  /**
   * populateIntentData replaces this and never leaves it null, so inviteFriends and tellYourServer
   * call its getters without a check.
   */
  private BrandPresenceBannersContainer mBrandPresenceBannersContainer =
      new BrandPresenceBannersContainer();

  /** Tip amount for the tab. */
  private TabTip mTabTip = new TabTip();

  /**
   * Stays false unless startPaymentFlow sets it. When it is true, paySendPayment charges the
   * contents' full balance due instead of the user's portion, and the tip and receipt amounts are
   * computed on the same basis.
   */
  private boolean mIsPayingEntireTab;

  /** Currently selected payment source. */
  private PaymentSource mSelectedPaymentSource;

  /** Dialog that alerts the user that a particular action is in progress. */
  private MessageDialogFragment mMessageDialogFragment;

  /** Async task that will query for the fragment's current tab. */
  private AsyncTask mQueryTabTask;

  /** Async task that will query for the fragment's current tab. */
  private AsyncTask mQueryTabDetailsTask;

  /**
   * Sends the newly picked card for this tab to the server; its listener records the choice on
   * success or reverts to the preferred card on failure.
   */
  private AsyncTask mUpdateTabPaymentSourceTask;

  /** Time that the query tab started. */
  private String mQueryStartTime;

  /**
   * A Handler made with no arguments is bound to the looper of the thread that constructs the
   * fragment, so timerRunnable and its queries run on that thread.
   */
  private Handler timeHandler = new Handler();
  /**
   * Queries without showing the progress dialog and then reposts itself, so once started it
   * repeats every REFRESH_TIME. Each startQueryTimer call adds a chain, and stopQueryTimer removes
   * every pending post of this runnable.
   */
  private Runnable timerRunnable = new Runnable() {
    @Override
    public void run() {
      queryDetailTab(false);
      timeHandler.postDelayed(this, REFRESH_TIME);
    }
  };

  /**
   * Set when a payment begins from the pay button, and again when a redemption before payment
   * succeeds. While it is true, a successful tab query continues into payment instead of only
   * redrawing. Failures, cancellation and onTabActionFinished clear it.
   */
  private boolean mPaymentInProgress = false;

  /**
   * Set while RedeemOffersTask runs and left true after it succeeds. The follow-up query then
   * calls paySendPayment directly, and isTabAmountChanged ignores the balance change. That call,
   * redemption failure or cancellation clears it.
   */
  private boolean mRedeemInProgress = false;

  /**
   * Set by awesomeRewards so that the next successful query opens the rewards screen with fresh
   * tab JSON; the query listener clears it when it does so.
   */
  private boolean mNavigatingToAwesomeRewards = false;

  /**
   * Becomes true once a card is known to be chosen for this tab, either a saved id found by
   * getPaymentSource or a successful server update. While it is false,
   * payFlowVerifySelectedPayment swaps in the preferred source.
   */
  private boolean userSelectedPaymentSource;

  /**
   * Image loader used by setVenueImage for the venue tile.
   */
  Picasso mPicasso;

  /**
   * Stores one payment source database id per tab key string; getPaymentSource treats an id of 0
   * as nothing saved.
   */
  OpenTabPaymentSourceIDRepository openTabPaymentSourceIDRepository;
  TabActionUtils tabActionUtils;

  /**
   * Taken from a new DaggerGraph in onCreate rather than from the activity component.
   */
  private Metrics metrics;

  @Override
  protected void inject(ActivityComponent activityComponent) {
    activityComponent.inject(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    userSelectedPaymentSource = false;

    Graph graph = DaggerGraph.create();
    metrics = graph.getMetricsUtils();

    TOAnalytics.fireEvent("screen.tab_details");
    TOAnalytics.setMilestone("screen_single_tab_details");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_payment, container, false);

    // Views must be bound before setupSwipeRefresh and setupPayButton touch them.
    ButterKnife.inject(this, view);
    setupSwipeRefresh();
    // Must run before the venue check, because it is what sets mCurrentVenue from the tab JSON.
    populateIntentData();
    // Without a tab extra the venue stays null. The user then sees an error toast and the activity
    // closes, and mMessageDialogFragment, the invite button and the pay button are never set up.
    if (mCurrentVenue == null) {
      Toast.makeText(getContext(), R.string.unexpected_error_occured, Toast.LENGTH_LONG).show();
      // Finish on a later pass of the message loop, not while the view is being created.
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          finishActivity();
        }
      });
    } else {
      // One message dialog serves every progress and error message on this screen; callers
      // configure it through its chained setters, often starting with init().
      mMessageDialogFragment = MessageDialogFragment.newInstance(getActivity().getSupportFragmentManager());
      hideInviteFriends();
      setupPayButton(view);
    }
    return view;
  }

  public void populateIntentData() {
    // The tab is passed as Gson JSON under PaymentActivity.TAB, and the venue is taken from inside
    // that tab.
    if (getActivity().getIntent().hasExtra(PaymentActivity.TAB)) {
      String json = getActivity().getIntent().getStringExtra(PaymentActivity.TAB);
      Gson gson = new Gson();
      mCurrentTab = gson.fromJson(json, Tab.class);
      mCurrentVenue = mCurrentTab.getTabVenue();

      // A tip that onPause saved for this tab code replaces the default, so a tip edited earlier
      // in the session survives leaving and reopening the screen.
      if (((TOApplication) getActivity().getApplicationContext()).getSessionData().getOpenTabTipMap().containsKey(mCurrentTab.getCode())) {
        mTabTip = ((TOApplication) getActivity().getApplicationContext()).getSessionData().getOpenTabTipMap().get(mCurrentTab.getCode());
      }
    }

    // A missing extra, or one whose value is null, ends with an empty container, so later banner
    // getters can be called freely.
    if (getActivity().getIntent().hasExtra("com.elvitro.cybetec.intent.EXTRA_BRAND_PRESENCE_BANNERS_URLS")) {
      mBrandPresenceBannersContainer = (BrandPresenceBannersContainer) getActivity().getIntent().getSerializableExtra("com.elvitro.cybetec.intent.EXTRA_BRAND_PRESENCE_BANNERS_URLS");
    } else {
      mBrandPresenceBannersContainer = null;
    }

    if (mBrandPresenceBannersContainer == null) {
      mBrandPresenceBannersContainer = new BrandPresenceBannersContainer();
    }
  }

  private void setupSwipeRefresh() {
    swipeView.setColorScheme(
        android.R.color.holo_blue_dark,
        android.R.color.holo_blue_light,
        android.R.color.holo_red_light,
        android.R.color.holo_red_dark);

    swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      public void onRefresh() {
        // The swipe spinner is hidden at once; progress is then shown by the message dialog
        // through queryDetailTab(true).
        swipeView.setRefreshing(false);
        queryDetailTab(true);
      }
    });
  }

  @Override
  public void onActivityCreated(Bundle savedInstance) {
    super.onActivityCreated(savedInstance);
    // Retaining the instance keeps the tab, tip, tasks and flags across configuration changes
    // instead of recreating the fragment.
    setRetainInstance(true);
    // Only a tip whose percentage is 0 gets the user's tip basis, gratuity and preferred
    // percentage; a non-zero tip restored in populateIntentData is left as is.
    if (mTabTip.getTipPercentage() == 0) {
      mTabTip.setTipBasis(TabCalculationUtils.getTipBasisForCurrentUser(mCurrentTab));
      mTabTip.setGratuity(TabCalculationUtils.getGratuityForCurrentUser(mCurrentTab));
      mTabTip.setStandardTipPercentage(UserController.getInstance().getCurrentUser().getPreferredTip());
    }
    setVenueImage();
  }

  private void setVenueImage() {
    if (mCurrentVenue != null) {
      String venueImageUrl = mCurrentVenue.getUrlForTileImage();

      // With a tile URL, Picasso loads it and shows a default venue image if loading fails;
      // without a URL, the default image is set directly.
      if (!TextUtils.isEmpty(venueImageUrl)) {
        mPicasso.load(venueImageUrl)
                .error(new BitmapDrawable(getResources(), VenueImageUtils.getNextDefaultImage(getActivity(), mCurrentVenue)))
                .into(mVenueImage);
      } else {
        mVenueImage.setImageBitmap(VenueImageUtils.getNextDefaultImage(getActivity().getApplicationContext(), mCurrentVenue));
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result for the promo dialog re-queries the tab so that applied offers show, whatever
    // resultCode is.
    switch (requestCode) {
      case PROMO_CODE_REQUEST_CODE:
        queryDetailTab(true);
        break;
      // REQUEST_CARD_MANAGEMENT is the code changeCard passes to navigateToPaymentMethodsForResult. Only
      // RESULT_OK carries a chosen card id.
      case IntentConstants.REQUEST_CARD_MANAGEMENT:
        if (resultCode == Activity.RESULT_OK) {
          setPaymentSourceSelectedByUser(data);
        }
        break;
    }
  }

  private void setPaymentSourceSelectedByUser(Intent data) {
    // The card picker returns the chosen card's database id; it is looked up in local storage and
    // then sent to the server for this tab.
    long paymentSourceId = data.getExtras().getLong("PAYMENT_SOURCE_ID_SELECTED_KEY");
    mSelectedPaymentSource = Storage.sharedStorage().getPaymentSource(paymentSourceId);

    mUpdateTabPaymentSourceTask = new UpdateTabPaymentSourceTask(mCurrentTab.getCode(),
            mCurrentTab.getVenue().getId(),
            mSelectedPaymentSource,
            getUpdateTabListener());
    mUpdateTabPaymentSourceTask.execute();
  }

  private SdkAsyncTaskListener getUpdateTabListener() {
    return new SdkAsyncTaskListener() {
      @Override
      public void onSuccess(TaskResult taskResult) {
        // Marking the choice stops payFlowVerifySelectedPayment from swapping back to the
        // preferred card, and saving the id lets getPaymentSource return this card on later
        // redraws.
        userSelectedPaymentSource = true;
        savePaymentSourceId();
      }

      @Override
      public void onFailure(TaskResult taskResult) {
        // The card reverts to the preferred source only while the fragment is attached, since
        // getString and getActivity need an attached fragment.
        if (isAdded()) {
          ActionUtils.showDefaultToast(new WeakReference<>(getActivity()), getString(R.string.tab_not_updated));
          mSelectedPaymentSource = Storage.sharedStorage().getPreferredPaymentSource();
        }
      }

      @Override
      public void onCancelled(TaskResult taskResult) {

      }
    };
  }

  private void savePaymentSourceId() {
    // Keyed by the tab key string; the entry is removed again after a payment or a server-side
    // cancel.
    long paymentSourceID = mSelectedPaymentSource.getDatabaseID();
    openTabPaymentSourceIDRepository.savePaymentSourceIDForTab(mCurrentTab.getKey().toString(), paymentSourceID);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Are there WalkThrough pages that have not been displayed.
    if (InternalState.shouldShowViewTabTutorialWalkThrough(getActivity())) {
      Intent intent = new Intent(getActivity(), FullScreenTutorial.class);

      // View tab tutorial for Payment page full screen.
      intent.putExtra("BACKGROUND_DRAWABLE", R.drawable.tab_features);
      // The flag is cleared before the tutorial is launched, so a later onStart does not show it
      // again.
      InternalState.setShouldShowViewTabTutorialWalkThrough(getActivity(), false);

      startActivity(intent);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Queries left over from before a pause are cancelled and dropped before new work starts.
    resetTasks();
    // With no tab or no key there is nothing to query, so the screen is only redrawn. With a tab
    // but no contents, the dialog's "got it" starts querying. Otherwise the tab is queried now and
    // the timer begins.
    if (mCurrentTab == null || mCurrentTab.getKey() == null) {
      updateUI();
    } else if (mCurrentTab.getContents() == null) {
      // Without tab contents, prompt the 'tell your server' dialog.
      tellYourServer();
    } else {
      queryDetailTab(isResumed());
      startQueryTimer();
    }
  }

  private void startQueryTimer() {
    timeHandler.postDelayed(timerRunnable, REFRESH_TIME);
  }

  private void stopQueryTimer() {
    timeHandler.removeCallbacks(timerRunnable);
  }

  /**
   * Returns true if either query task was cancelled, in which case both are cancelled and cleared.
   * The query listener uses this to ignore results that arrive after onPause or onResume cancelled
   * the query.
   */
  private boolean areTasksCanceledAndResetIfTheyAre() {
    boolean areTasksCanceled;
    if ((mQueryTabTask != null && mQueryTabTask.isCancelled()) ||
        ((mQueryTabDetailsTask != null && mQueryTabDetailsTask.isCancelled()))) {
      resetTasks();
      areTasksCanceled = true;
    } else {
      areTasksCanceled = false;
    }

    return areTasksCanceled;
  }

  private void resetTasks() {
    // The tasks are cancelled before the fields are nulled, because a nulled field would lose the
    // only handle to a running task.
    cancelTasks();
    mQueryTabTask = null;
    mQueryTabDetailsTask = null;
  }

  private void cancelTasks() {
    if (mQueryTabTask != null) {
      // cancel(true) also interrupts the worker thread if the task is running.
      mQueryTabTask.cancel(true);
    }
    if (mQueryTabDetailsTask != null) {
      mQueryTabDetailsTask.cancel(true);
    }
  }

  private void cancelTasksAndTimer() {
    cancelTasks();
    stopQueryTimer();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Polling stops while the screen is hidden, and onResume restarts it.
    cancelTasksAndTimer();
    // The tip is stored under the tab code, both on the tab and in the session map, so
    // populateIntentData can restore it when this tab is opened again in the session.
    mCurrentTab.setTabTip(mTabTip);
    ((TOApplication) getActivity().getApplicationContext()).getSessionData().getOpenTabTipMap().put(mCurrentTab.getCode(), mTabTip);
  }

  @OnClick(R.id.enterPromoCode)
  public void enterPromoCode(View view) {
    // onActivityResult re-queries the tab for PROMO_CODE_REQUEST_CODE, so the dialog's outcome
    // shows on this screen.
    PromoCodeDialogFragment promoCodeDialogFragment = PromoCodeDialogFragment.newInstance(mCurrentTab, this, PROMO_CODE_REQUEST_CODE);
    promoCodeDialogFragment.showIfNotAlreadyShown(getFragmentManager(), "PROMO_CODE_DIALOG");
  }

  @OnClick(R.id.yourTabClick)
  public void yourTab(View view) {
    // The itemised view opens only when the tab has contents; otherwise the tap does nothing.
    if (mCurrentTab.getContents() != null) {
      Gson gson = new Gson();
      String json = gson.toJson(mCurrentTab);

      ((BaseActivity) getActivity()).navigateToYourTab(json, false);
    }
  }

  @OnClick(R.id.editTipClick)
  public void editTip(View view) {
    EditTipDialog mEditTipDialog = EditTipDialog.newInstance(mTabTip);
    mEditTipDialog.setTabTipChangeListener(new EditTipDialog.TabTipChangeListener() {
      @Override public void onTabTipChange(TabTip tabTip) {
        // The edited tip replaces the shared mTabTip and is set on the tab, so later totals,
        // payment and onPause use it.
        mTabTip = tabTip;
        mCurrentTab.setTabTip(mTabTip);
        metrics.logTabTipChangeEvent(mTabTip, mCurrentTab.getCode(), mCurrentVenue.getId());
        // Update the display with the new tip amount.
        updateTipAndBalanceDue();
      }
    });

    mEditTipDialog.show(getActivity().getSupportFragmentManager(), EditTipDialog.EDIT_TIP_DIALOG_TAG);
  }

  @OnClick(R.id.yourRewardClick)
  public void awesomeRewards(View view) {
    // get a fresh tab to make sure that the available awesome rewards are up to date before we launch awesome rewards
    mNavigatingToAwesomeRewards = true;
    // The success handler sees mNavigatingToAwesomeRewards and opens rewards with the refreshed
    // tab.
    queryDetailTab(true);
  }

  @OnClick(R.id.changeCardClick)
  public void changeCard(View view) {
    // REQUEST_CARD_MANAGEMENT below must match the case in onActivityResult.
    TOAnalytics.fireEvent("tab_change_payment_source");
    // With no card for the tab and none preferred, nothing is preselected (-1).
    PaymentSource paymentSource = getPaymentSource();
    ((BaseActivity) getActivity()).navigateToPaymentMethodsForResult(true,
                                                                     false,
                                                                     IntentConstants.REQUEST_CARD_MANAGEMENT,
                                                                     mCurrentVenue.getPaymentMethods(),
                                                                     true,
                                                                     userHasOpenTabs(),
                                                                     paymentSource == null ? -1 : paymentSource.getDatabaseID());
  }

  /**
   * Reads a dimension resource in pixels and truncates it to an int, so 48.7 becomes 48.
   */
  private int dimen(int id) {
    return (int) getResources().getDimension(id);
  }

  /**
   * Will conver the button back to its normal state.
   */
  private void resetPayButton(LinearProgressButton payButton) {
    // Undoes a morph into the checkmark circle by restoring full-width centred layout, label,
    // background and text colour, then sets the button up again as a light gray progress button of
    // button height.
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);

    payButton.setText(R.string.payment_pay_tab);
    payButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_white_gray));
    payButton.setLayoutParams(params);
    payButton.setGravity(Gravity.CENTER);
    payButton.setTextColor(getResources().getColor(R.color.black_gray));
    payButton.setupButtonAsProgress(getResources().getColor(R.color.light_gray_pressed), dimen(
        R.dimen.button_height));
    payButton.setCompoundDrawables(null, null, null, null);
  }

  /**
   * Sets up the pay button so that holding it until the progress completes starts the payment.
   *
   * @param rootView View that contains the pay button.
   */
  private void setupPayButton(View rootView) {
    final LinearProgressButton payButton = (LinearProgressButton) rootView.findViewById(R.id.payTab);
    resetPayButton(payButton);

    // A one-element array lets the inner listeners change the flag. It records that the hold
    // filled the button, after which releasing or sliding off no longer resets it.
    final boolean[] animationComplete = {false};
    final Rect rect = new Rect();
    // Returning true from this listener keeps the rest of each gesture coming here and stops the
    // button's normal click handling.
    payButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(final View v, MotionEvent event) {
        // Pressing starts the progress fill. When the fill completes, the button morphs into a
        // checkmark circle, and payTab runs when that animation ends.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
          animationComplete[0] = false;
          LinearProgressButton.ProgressGenerator progressGenerator =
              new LinearProgressButton.ProgressGenerator(new LinearProgressButton.ProgressGenerator.OnCompleteListener() {
            @Override
            public void onComplete() {
              animationComplete[0] = true;
              MorphingButton.Params circle = MorphingButton.Params.create()
                                                                 .duration(250)
                                                                 .cornerRadius(dimen(R.dimen.button_height))
                                                                 .width(dimen(R.dimen.button_height))
                                                                 .height(dimen(R.dimen.button_height))
                                                                 .color(getResources().getColor(R.color.dark_gray))
                                                                 .animationListener(new MorphingAnimation.Listener() {
                                                                   @Override public void onAnimationEnd() {
                                                                     payTab(v);
                                                                   }
                                                                 })
                                                                 .icon(R.drawable.icon_checkmark);
              payButton.morph(circle);
            }
          });


          progressGenerator.start(payButton, 500, 100, 8, 150);
        }else {
          // Releasing before the fill completes cancels it and restores the button, so no payment
          // starts.
          if(event.getAction() == MotionEvent.ACTION_UP){
            //User let go too early
            if(!animationComplete[0]){
              payButton.cancelAnimation();
              resetPayButton(payButton);
              payButton.invalidate();
            }
          }else if(event.getAction() == MotionEvent.ACTION_MOVE){
            //User moved
            v.getHitRect(rect);

            // getHitRect gives the view's bounds in parent coordinates, so the touch point is
            // shifted by the view's left and top before testing. For example, left 20, top 100 and
            // a touch at (5, 10) test (25, 110). Sliding outside before completion cancels, like
            // an early release.
            if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()) &&
                !animationComplete[0]) {
              payButton.cancelAnimation();
              resetPayButton(payButton);
              payButton.invalidate();
            }
          }
        }
        //Consume event
        return true;
      }
    });
  }

  /**
   * Split-capable venues, or an unknown venue, first re-query with mPaymentInProgress set, and the
   * timer is stopped so that no background query interleaves. The success handler can then catch a
   * changed balance before calling payMyTab. Other venues go straight to payMyTab. Always returns
   * true.
   */
  private boolean payTab(View view) {
    boolean doQuery;

    if (mCurrentVenue == null) {
      doQuery = true;
    } else {
      doQuery = mCurrentVenue.canSplit();
    }

    if (doQuery) {
      mPaymentInProgress = true;
      stopQueryTimer();
      queryDetailTab(true);
    } else {
      payMyTab();
    }

    return true;
  }

  @OnClick (R.id.cancelTab)
  public void cancelTab(View view) {
    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setMessage(R.string.tosdk_cancel_tab_confirmation);
    // Not cancelable, so the user has to answer yes or no.
    alert.setCancelable(false);
    alert.setTitle(R.string.cancel_tab);
    alert.setPositiveButton(R.string.tosdk_yes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Polling stops and a non-cancelable progress dialog shows while the cancel request runs
        // on a new thread; its result is observed on the main thread.
        stopQueryTimer();
        mMessageDialogFragment.init().canCancel(false).showProgress();

        tabActionUtils.cancel(mCurrentVenue,
                              mCurrentTab.getCode(),
                              mCurrentTab.getNativeId(),
                              mCurrentTab.getKey().toString())
                      .subscribeOn(Schedulers.newThread())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new NeutronErrorHandingSubscriber<Boolean>(mCurrentVenue.getId(), TabManager.getInstance(), TabActionType.CANCEL.name()) {
                        @Override public void onCompleted() {
                        }

                        // A successful cancel removes the venue's open tabs from the session and
                        // sets the message dialog to finish the activity as it hides; the
                        // subscriber then unsubscribes after this single result.
                        @Override public void onNext(Boolean cancelled) {
                          mApplication.getSessionData()
                                      .removeOpenTabs(mCurrentVenue.getId());
                          mMessageDialogFragment.canCancel(true).finishActivity(true).hideProgress(false);
                          unsubscribe();
                        }
                      });
      }
    });

    alert.setNegativeButton(R.string.tosdk_no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    alert.show();
  }

  @OnClick (R.id.inviteFriends)
  public void inviteFriends(View view) {
    // Shares the current tab's party, code and assets together with the share banner URL from the
    // intent.
    String shareTabBannerUrl = mBrandPresenceBannersContainer.getShareTabBannerUrl();
    BaseDialogFragment shareTabCodeDialog = ShareTabCodeDialog.newInstance(view.getContext(),
            mCurrentTab.getParty(),
            mCurrentTab.getCode(),
            mCurrentTab.getAssets(),
            shareTabBannerUrl);
    shareTabCodeDialog.showIfNotAlreadyShown(getActivity().getSupportFragmentManager(), ShareTabCodeDialog.SHARE_TAB_CODE_DIALOG_TAG);
  }

  /**
   * Update the selected payment source card information.
   */
  private void updateSelectedPaymentSource() {
    // The card shown follows getPaymentSource: the card saved for this tab, otherwise the
    // preferred one. With neither, the card label and image keep whatever they showed before.
    mSelectedPaymentSource = getPaymentSource();

    if (mSelectedPaymentSource != null) {
      // Only the last four digits are shown, so a card ending 1234 reads "*1234".
      selectedCard.setText("*" + mSelectedPaymentSource.getLastFourDigits());

      setCardImage(getActivity(), selectedCardImage, mSelectedPaymentSource, SdkConfigController.getInstance().getIssuerBuckets());
    }
  }

  private PaymentSource getPaymentSource() {
    // A missing tab or key is treated like a saved id of 0, which means nothing was saved.
    long paymentSourceID = (mCurrentTab == null || mCurrentTab.getKey() == null) ? 0
        : openTabPaymentSourceIDRepository.getPaymentSourceIDForTab(mCurrentTab.getKey().toString());
    PaymentSource paymentSource;

    if (paymentSourceID == 0) {
      paymentSource = Storage.sharedStorage().getPreferredPaymentSource();
    } else {
      // Finding a saved id also marks the source as user-chosen, so the payment flow does not
      // replace it with the preferred card.
      userSelectedPaymentSource = true;
      paymentSource = Storage.sharedStorage().getPaymentSource(paymentSourceID);
    }

    return paymentSource;
  }

  /**
   * Hides the pay tab button if the balance is $0.00 else hides the cancel tab button.
   */
  private void updateTabButton() {
    // A null balance, or one of 0.00 or less, shows cancel instead of pay; for example 12.50 shows
    // pay, and 0.00 shows cancel.
    if (mCurrentTab.getBalance() != null && mCurrentTab.getBalance()
        .getAmountAsBigDecimal()
        .doubleValue() > 0.0) {
      payTab.setVisibility(View.VISIBLE);
      cancelTab.setVisibility(View.GONE);
    } else {
      payTab.setVisibility(View.GONE);
      cancelTab.setVisibility(View.VISIBLE);
    }
  }

  private void updateTipAndBalanceDue() {
    // The label carries the percentage in brackets, for example "(18%)".
    yourTip.setText(getString(R.string.payment_your_tip) + " (" + mTabTip.getTipPercentage() + "%)");
    // This tip figure excludes gratuity and is both displayed and added to the balance due.
    BigDecimal tipValue = mTabTip.getTipAmountExcludingGratuity(false);
    tipAmount.setText(CurrencyUtils.getCurrencyFormattedString(tipValue));

    // Balance due is the user's portion plus the tip, rounded half up to cents, so 20.00 + 3.605 =
    // 23.605 shows as 23.61.
    BigDecimal memberPortion = TabCalculationUtils.getAmountForCurrentUser(mCurrentTab);
    BigDecimal balanceDueAmount = memberPortion.add(tipValue);
    balanceDue.setText(CurrencyUtils.getCurrencyFormattedString(
        balanceDueAmount.setScale(2, RoundingMode.HALF_UP)));

    // Fills the redeem count format string with the tab's completed offer count.
    redeemCount.setText(String.format(getString(R.string.payment_redeem_count), mCurrentTab.getCompletedOfferCount()));
  }

  private void tellYourServer() {
    // NAMES_SEPARATOR puts the first and last name on separate lines in the dialog.
    String fullName = UserController.getInstance().getCurrentUser().getFirstName() + NAMES_SEPARATOR + UserController.getInstance().getCurrentUser().getLastName();
    String tellServer = String.format(getString(R.string.tell_your_server_note), getString(R.string.app_name));
    String tellYourServerBannerUrl = mBrandPresenceBannersContainer.getOpenTabBannerUrl();
    // The dialog shows the note, name, tab code, banner and check-in assets. Its "got it" starts
    // the first query and the timer, which onResume skips for a tab without contents.
    TellYourServerDialog mTellYourServerDialog = new TellYourServerDialog().newInstance(tellServer,
            fullName,
            mCurrentTab.getCode(),
            tellYourServerBannerUrl,
            mCurrentTab.getAssetFromSlug("facebook-checkin"),
            mCurrentTab.getAssetFromSlug("twitter-checkin"))
            .setTellYourServerDialogListener(new TellYourServerDialog.TellYourServerDialogListener() {
              @Override
              public void onGotIt() {
                queryDetailTab(true);
                startQueryTimer();
              }
            });
    mTellYourServerDialog.showIfNotAlreadyShown(getActivity().getSupportFragmentManager(), TellYourServerDialog.TELL_YOUR_SERVER_DIALOG_TAG);
  }

  private void hideInviteFriends() {
    // Invite is hidden where the venue does not allow splitting; otherwise the view keeps its
    // layout visibility.
    if (!mCurrentVenue.canSplit()) {
      inviteFriends.setVisibility(View.GONE);
    }
  }

  private void updateShareCount() {
    int partyCount = mCurrentTab.getParty().size();
    // The count shows only when others share the tab. A party of 3 shows "3", while a party of 1
    // hides the count but keeps its space (INVISIBLE).
    if (partyCount > 1) {
      shareCount.setVisibility(View.VISIBLE);
      shareCount.setText(Integer.toString(partyCount));
    } else {
      shareCount.setVisibility(View.INVISIBLE);
    }
  }

  private void updateUI() {
    // Runs even with no tab, so the card row is drawn in that case too.
    updateSelectedPaymentSource();

    if (mCurrentTab != null) {
      // Tip basis and gratuity are refreshed from the latest tab before calculateTip, so the tip
      // is recalculated against the new figures.
      mTabTip.setTipBasis(TabCalculationUtils.getTipBasisForCurrentUser(mCurrentTab));
      mTabTip.setGratuity(TabCalculationUtils.getGratuityForCurrentUser(mCurrentTab));
      mTabTip.calculateTip();
      updateAutoGratuityLabel();

      updateTabButton();

      venueName.setText(mCurrentTab.getVenue().getName());
      tabCode.setText(mCurrentTab.getCode());

      if (mCurrentTab.getBalance() != null) {
        // Shows the user's portion minus getSelectedOfferAmount, for example 30.00 − 5.00 = 25.00.
        BigDecimal yourTabAmountWithOffers = TabCalculationUtils.getAmountForCurrentUser(mCurrentTab).subtract(mCurrentTab.getSelectedOfferAmount());
        tabAmount.setText(CurrencyUtils.getCurrencyFormattedString(yourTabAmountWithOffers));

        updateTipAndBalanceDue();
      } else {
        // With no balance, the tab, tip and balance due all show zero.
        tabAmount.setText(CurrencyUtils.getCurrencyFormattedString(new BigDecimal(0.00)));
        balanceDue.setText(CurrencyUtils.getCurrencyFormattedString(new BigDecimal(0.00)));
        tipAmount.setText(CurrencyUtils.getCurrencyFormattedString(new BigDecimal(0.00)));
      }

      // The tip label is set again here so it also appears when updateTipAndBalanceDue was
      // skipped.
      yourTip.setText(getString(R.string.payment_your_tip) + " (" + mTabTip.getTipPercentage() + "%)");

      BigDecimal redeemedOfferAmount = mCurrentTab.getSelectedOfferAmount();
      rewardAmount.setText(CurrencyUtils.getCurrencyFormattedString(redeemedOfferAmount));
      // A negative offer amount is drawn in red.
      if (redeemedOfferAmount.doubleValue() < 0) {
        rewardAmount.setTextColor(getResources().getColor(R.color.tosdk_red));
      }

      updateShareCount();
    }
  }

  private void updateAutoGratuityLabel() {
    // The auto-gratuity label shows only when gratuity is above zero.
    if (mTabTip.getGratuity().doubleValue() > 0.00) {
      autoGratuityLabel.setVisibility(View.VISIBLE);
    } else {
      autoGratuityLabel.setVisibility(View.GONE);
    }
  }

  private void queryDetailTab(boolean showProgress) {
    // The timer passes false so no dialog interrupts the user, while user actions pass true; in
    // both cases the result arrives at queryTabAsyncTakListener.
    if(showProgress){
      mMessageDialogFragment.init().canCancel(true).showProgress();
    }

    // The start time is kept for the duration metric logged by the listener.
    mQueryStartTime = DateUtils.getCurrentTimeAsTimeStamp();

    // Requires mCurrentTab with a key; the new task replaces the field that cancelTasks uses.
    mQueryTabDetailsTask = new QueryTabDetailsTask(mCurrentTab.getKey().toString(), queryTabAsyncTakListener);
    mQueryTabDetailsTask.execute();
  }

  private void payMyTab() {
    // Checks if others are owed.
    if (TabCalculationUtils.isTabWaitingOnOthersToPay(mCurrentTab)) {
      // When others still owe, the progress dialog is hidden and the user is shown both the
      // whole-tab total and the user's own total, each with tip.
      mMessageDialogFragment.hideProgress();
      BigDecimal balanceDueEntireTab = TabCalculationUtils.getAmountForEntireTabWithTip(mCurrentTab, mTabTip);
      BigDecimal balanceDueYourTab = TabCalculationUtils.getAmountForCurrentUserWithTip(mCurrentTab, mTabTip);

      // This fragment is the dialog's target, with SPLIT_TAB_PAY_OPTIONS as the request code.
      DialogFragment dialog = SplitTabPayOptionsDialog.newInstance(payTab.getContext(),
          mCurrentTab.getParty(),
          balanceDueEntireTab,
          balanceDueYourTab);

      dialog.setTargetFragment(this, SPLIT_TAB_PAY_OPTIONS);
      dialog.show(getActivity().getSupportFragmentManager(), SplitTabPayOptionsDialog.SPLIT_TAB_PAY_OPTIONS_TAG);
    } else {
      // Nobody else owes, so the flow continues with mIsPayingEntireTab as last set (false unless
      // startPaymentFlow changed it).
      payFlowVerifySelectedPayment();
    }
  }

  /**
   * Records whether the whole tab is being paid, then continues at the payment source check.
   */
  public void startPaymentFlow(boolean isPayingEntireTab) {
    mIsPayingEntireTab = isPayingEntireTab;
    payFlowVerifySelectedPayment();
  }

  /**
   * Clears the payment flag and restores the pay button, which is looked up from the view because
   * no typed reference is kept.
   */
  public void cancelPaymentFlow() {
    // Notify the pay button to stop.
    mPaymentInProgress =  false;

    // This current buttons are fetching from the view directly instead of saving.
    resetPayButton((LinearProgressButton) getView().findViewById(R.id.payTab));
  }

  private void payFlowVerifySelectedPayment() {
    // Without a user choice, the preferred card is read again on every attempt.
    if (!userSelectedPaymentSource) {
      mSelectedPaymentSource = Storage.sharedStorage().getPreferredPaymentSource();
    }
    // With no card at all, the user is sent to the payment methods screen and the flow stops here,
    // so paying must be started again.
    if (mSelectedPaymentSource == null) {
      getSdkNavigationCallbacks().navigateToPaymentMethods(false, true, false, userHasOpenTabs());
    } else {
      redeemOffersThenPay();
    }
  }

  /**
   * Offers that need redemption are redeemed first. On success the tab is queried again with
   * mPaymentInProgress set, and because mRedeemInProgress stays true, the query handler calls
   * paySendPayment directly. The flag also stops a second redemption.
   */
  private void redeemOffersThenPay() {
    // Redemption runs at most once per attempt: if the flag is already set, or nothing needs
    // redeeming, the method goes straight to paySendPayment.
    if (!mRedeemInProgress && mCurrentTab.needToRedeemBeforePay()) {
      mMessageDialogFragment.init().canCancel(false).showProgress();

      RedeemOffersTask redeemedOfferTask = new RedeemOffersTask(mCurrentTab,
          new SdkAsyncTaskListener() {
            @Override public void onSuccess(TaskResult taskResult) {
              // Stop timer from performing a query.
              stopQueryTimer();
              mPaymentInProgress = true;
              queryDetailTab(true);
            }

            @Override
            public void onFailure(TaskResult taskResult) {
              // Stop progress dialog.
              mMessageDialogFragment.hideProgress(true);

              // This error was coming from redeeming.
              mRedeemInProgress = false;

              // Resets the pay proceess button.
              mPaymentInProgress = false;
            }

            @Override public void onCancelled(TaskResult taskResult) {
              // This error was coming from redeeming.
              mMessageDialogFragment.hideProgress();
              mRedeemInProgress = false;

              // Resets the pay proceess button.
              mPaymentInProgress = false;
            }
          });

      // Set before execute, so a re-entry while the task runs skips a second redemption.
      mRedeemInProgress = true;
      redeemedOfferTask.execute();
    } else {
      paySendPayment();
    }
  }

  private void paySendPayment() {
    // The tip is calculated for the whole tab or for the user's share, matching the amount chosen
    // below.
    BigDecimal tip = TabCalculationUtils.calculateTipAmount(mCurrentTab, mTabTip, mIsPayingEntireTab);
    TabAmount tipAmount = new TabAmount();
    tipAmount.setAmount(tip);
    // Both the tip and the payment amount are sent with currency "USD".
    tipAmount.setCurrency("USD");

    BigDecimal amountBigDecimal;

    if (mIsPayingEntireTab) {
      // A whole-tab payment uses the contents' balance due; otherwise the user's own portion is
      // sent.
      amountBigDecimal = mCurrentTab.getContents().getBalanceDue().getAmountAsBigDecimal();
    } else {
      amountBigDecimal = TabCalculationUtils.getAmountForCurrentUser(mCurrentTab);
    }

    TabAmount amountToPay = new TabAmount();
    amountToPay.setAmount(amountBigDecimal);
    amountToPay.setCurrency("USD");

    // Polling is stopped so that no query replaces mCurrentTab while the payment runs.
    stopQueryTimer();
    mMessageDialogFragment.init().canCancel(false).showProgress();
    tabActionUtils.pay(mCurrentVenue, mCurrentTab, mSelectedPaymentSource, amountToPay, tipAmount)
                  .subscribeOn(Schedulers.newThread())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new NeutronErrorHandingSubscriber<PaymentConfirmation>(mCurrentVenue.getId(), TabManager.getInstance(), TabActionType.PAY.name()) {
                    @Override public void onCompleted() {
                    }

                    // On confirmation the message shows for the time set below. Its dismissal
                    // records the paid amount on the tab, opens the receipt, forgets the saved
                    // card id and the venue's open tabs, and finishes this activity.
                    @Override public void onNext(PaymentConfirmation paymentConfirmation) {
                      mMessageDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                          // Updates the current tab to the amount being payed.
                          mCurrentTab.setTabAmount(TabCalculationUtils.calculateTabAmountWithTip(mCurrentTab, mTabTip, mIsPayingEntireTab));
                          ((PaymentActivity) getActivity()).navigateToPaymentReceipt(mCurrentTab);

                          openTabPaymentSourceIDRepository.removePaymentSourceIDForTab(mCurrentTab.getKey().toString());
                          mApplication.getSessionData()
                                      .removeOpenTabs(mCurrentVenue.getId());
                          getActivity().finish();
                        }
                      }).setShowMessageTime(1000).hideProgress(false);
                      unsubscribe();
                    }
                  });
  }

  @Override
  public void onTabActionFinished(final long venueId,
                                  final TabActionType tabActionType,
                                  final String tabKey) {
    // The result of the venue's last tab action is read from a shared map, and a return code of 0
    // counts as success.
    final TaskResult taskResult = SdkConfigController.getInstance().getActionTabResultFromMap(venueId);

    // Notifies redeeem pay task has finished.
    mPaymentInProgress =  false;

    if (taskResult.getReturnCode() == 0) {
      switch (tabActionType) {
        case PAY:
          // Only a payment for this screen's venue leads to the receipt, and only when the result
          // carries data.
          if (venueId == mCurrentTab.getVenue().getId()) {
            mMessageDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                if (taskResult.getResult() != null) {
                  // Updates the current tab to the amount being payed.
                  mCurrentTab.setTabAmount(TabCalculationUtils.calculateTabAmountWithTip(mCurrentTab, mTabTip, mIsPayingEntireTab));
                  ((PaymentActivity) getActivity()).navigateToPaymentReceipt(mCurrentTab);

                  openTabPaymentSourceIDRepository.removePaymentSourceIDForTab(mCurrentTab.getKey().toString());
                  getActivity().finish();
                }
              }
            }).setShowMessageTime(1000).hideProgress(false);
          }
          break;
        case CANCEL:
          // A successful cancel finishes the activity when the message is hidden.
          mMessageDialogFragment.canCancel(true).finishActivity(true).hideProgress(false);
          break;
      }
    } else {
      // Any failure first restores the pay button.
      resetPayButton((LinearProgressButton) getView().findViewById(R.id.payTab));

      // Return codes 108 to 111 also fire the invalid payment source event.
      if (taskResult.getReturnCode() == 108 || taskResult.getReturnCode() == 109 || taskResult.getReturnCode() == 110 || taskResult.getReturnCode() == 111) {
        TOAnalytics.fireEvent("payment_source.invalid");
      }
      String message = ErrorUtils.getMessageTextConvertedFromReturnCode(getActivity(), taskResult);

      // Codes 106 and 101 show the message and then finish the activity. Any other code shows the
      // message, and on dismissal re-queries first for 112 or 104, then restarts the timer.
      if (taskResult.getReturnCode() == 106 || taskResult.getReturnCode() == 101) {
        mMessageDialogFragment.canCancel(true).dismissOnUserAction(true).finishActivity(true).hideProgress(true, message);
      } else {
        mMessageDialogFragment.dismissOnUserAction(true).setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            if (taskResult.getReturnCode() == 112 || taskResult.getReturnCode() == 104) {
              queryDetailTab(true);
            }

            startQueryTimer();
          }
        }).hideProgress(true, message);
      }
    }
  }

  /**
   * Maps a card type to its logo. The constant names must match the names from
   * PaymentSourceUtils.getCardType, because setCardImage converts between them with valueOf.
   */
  private enum CardType {
    VISA(R.drawable.icon_visa_logo_tab),
    MASTERCARD(R.drawable.icon_mastercard_logo_tab),
    AMERICAN_EXPRESS(R.drawable.icon_amex_logo_tab),
    DISCOVER(R.drawable.icon_discover_logo_tab),
    DINERS_CLUB(R.drawable.diners_club),
    UNKNOWN(R.drawable.ic_credit_card);

    private int mCardImageId;

    CardType(int cardImageId) {
      mCardImageId = cardImageId;
    }

    public int getCardImageId() {
      return mCardImageId;
    }
  }

  /**
   * This single listener serves every tab query. onSuccess uses the flags to choose between
   * redrawing only, warning of a changed balance, continuing a payment, and opening rewards.
   */
  SdkAsyncTaskListener queryTabAsyncTakListener = new SdkAsyncTaskListener() {
    @Override
    public void onSuccess(TaskResult taskResult) {
      // Results of cancelled queries are dropped.
      if (!areTasksCanceledAndResetIfTheyAre()) {
        // previousTab keeps the old figures for the offer copy and the balance comparison.
        Tab previousTab = mCurrentTab;
        mCurrentTab = ((TabDetailsResponse) taskResult.getResult()).getTab();

        String endQueryTime = DateUtils.getCurrentTimeAsTimeStamp();

        TOAnalytics.fireEvent("query_tab.completed");

        metrics.logTabActionTime(mQueryStartTime,
                endQueryTime,
                mCurrentTab.getCode(),
                mCurrentVenue.getId(),
                MetricsUrl.TAB_QUERY_DURATION,
                "",
                mCurrentVenue.hasNewcleusBackend());

        // The venue and current tip from the fragment are set on the fresh tab before the redraw.
        if (mCurrentTab != null) {
          copyOffersFromPreviousQuery(previousTab);
          mCurrentTab.setTabVenue(mCurrentVenue);
          mCurrentTab.setTabTip(mTabTip);
          updateUI();
        }
        // Gratuity from the new balance is copied into the tip after the redraw.
        if (mCurrentTab.getBalance() != null) {
          mTabTip.setBalanceDueGratuity(mCurrentTab.getBalance().getGratuity());
        }

        // A balance change during payment aborts paying, for example 42.10 before and 45.60 now.
        // Return code 104 is set so ErrorUtils supplies its message, and dismissing the message
        // re-queries and restarts the timer.
        if (isTabAmountChanged(previousTab)) {
          mPaymentInProgress = false;
          // Update payTab return code to show it changed completely.
          taskResult.setReturnCode(104);
          String message = ErrorUtils.getMessageTextConvertedFromReturnCode(getActivity(), taskResult);

          mMessageDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              // When user confirms message to acknowledge the change then update the tab.
              queryDetailTab(true);
              // Resume query timer.
              startQueryTimer();
            }
          }).hideProgress(true, message);

          // Takes care of resetting payTab.
          resetPayButton((LinearProgressButton) getView().findViewById(R.id.payTab));
        } else if (mPaymentInProgress ||
                mNavigatingToAwesomeRewards) {
          // Opening rewards alone hides the dialog here, while a payment keeps it showing for the
          // next step.
          if (!mPaymentInProgress) {
            mMessageDialogFragment.hideProgress(false);
          }

          // Payment continues only if the user's portion is neither paid nor negative. After a
          // redemption the pay request is sent directly; otherwise payMyTab checks whether split
          // options are needed.
          if (mPaymentInProgress &&
                  !isUserPortionPaid()) {
            if (mRedeemInProgress) {
              mRedeemInProgress = false;
              paySendPayment();
            } else {
              payMyTab();
            }
          }

          if (mNavigatingToAwesomeRewards) {
            mNavigatingToAwesomeRewards = false;

            Gson gson = new Gson();
            String json = gson.toJson(mCurrentTab);
            // Any offer without steps is reported to Crashlytics with the tab JSON, and navigation
            // still goes ahead.
            for (Offer offer : mCurrentTab.getOffers() != null ? mCurrentTab.getOffers() : new Offer[0]) {
              if (offer.getSteps() == null) {
                Exception exception = new Exception(json);
                Crashlytics.logException(exception);
              }
            }

            ((BaseActivity)getActivity()).navigateToAwesomeRewards(json);
          }
        } else {
          // A plain refresh only closes the dialog.
          mMessageDialogFragment.hideProgress(false);
        }
      }
    }

    @Override
    public void onFailure(TaskResult taskResult) {
      // The failure is logged with its error message for the timing metric before the return code
      // picks a response.
      if (!areTasksCanceledAndResetIfTheyAre()) {
        String message = ErrorUtils.getMessageTextConvertedFromReturnCode(getActivity(), taskResult);
        String endQueryTime = DateUtils.getCurrentTimeAsTimeStamp();

        TOAnalytics.fireEvent("query_tab.failed");

        metrics.logTabActionTime(mQueryStartTime,
            endQueryTime,
            mCurrentTab.getCode(),
                mCurrentVenue.getId(),
                MetricsUrl.TAB_QUERY_DURATION_ERROR,
                message, mCurrentVenue.hasNewcleusBackend());

        // Code 101 shows a cancelable message. Its dismissal stops polling, reports the tab as
        // cancelled, clears the session tabs and the saved card, and finishes. Other codes only
        // show the message.
        switch (taskResult.getReturnCode()) {
          case 101:
            mMessageDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                cancelTasksAndTimer();
                tabActionUtils.reportCancelTab(DateUtils.getCurrentTimeAsTimeStamp(), mCurrentVenue, mCurrentTab.getCode())
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new NeutronErrorHandingSubscriber<Boolean>(mCurrentVenue.getId(), TabManager.getInstance(), TabActionType.CANCEL.name()) {
                                @Override public void onCompleted() {

                                }

                                @Override public void onNext(Boolean removed) {
                                  mApplication.getSessionData()
                                              .removeOpenTabs(mCurrentVenue.getId());
                                  openTabPaymentSourceIDRepository.removePaymentSourceIDForTab(mCurrentTab.getKey().toString());
                                  finishActivity();
                                }
                              });
              }
            })
            .canCancel(true)
            .dismissOnUserAction(true)
            .hideProgress(true, message);
            break;
          default:
            mMessageDialogFragment.dismissOnUserAction(true).hideProgress(true, message);
            break;
        }
      }
    }

    @Override
    public void onCancelled(TaskResult taskResult) {
    }

    // True only during a payment that does not follow a redemption, with both balances present and
    // different.
    private boolean isTabAmountChanged(Tab previousTab) {
      return mPaymentInProgress &&
              mCurrentTab != null &&
              !mRedeemInProgress &&
              mCurrentTab.getBalance() != null &&
              previousTab.getBalance() != null &&
              !mCurrentTab.getBalance().getAmountAsBigDecimal().equals(previousTab.getBalance().getAmountAsBigDecimal());
    }

    private void copyOffersFromPreviousQuery(Tab previousTab) {
      // Keep the previous offers when the new query returned none.
      if (mCurrentTab.getOffers() != null &&
              mCurrentTab.getOffers().length == 0 &&
              previousTab.getOffers() != null &&
              previousTab.getOffers().length > 0) {
        mCurrentTab.setOffers(previousTab.getOffers());
        mCurrentTab.setOffersToken(previousTab.getOffersToken());
      }
    }

    // Returns true, after showing a message that finishes the activity, when the user has already
    // paid or their portion is below zero; false lets the payment proceed.
    private boolean isUserPortionPaid() {
      String errorMessage;

      if (TabCalculationUtils.currentUserHasMadeAPayment(mCurrentTab)) {
        errorMessage = getResources().getString(R.string.already_paid_portion);
      } else if (TabCalculationUtils.getUserPortionToPay(mCurrentTab).compareTo(BigDecimal.ZERO) < 0) {
        errorMessage = getResources().getString(R.string.balance_negative);
      } else {
        return false;
      }

      mMessageDialogFragment.init().finishActivity(true).show(true, errorMessage);
      return true;
    }
  };

  /**
   * A null source shows the generic card icon. Otherwise an issuer logo from a local file, resized
   * to the payment card size, is preferred; if no bucket matches or the bitmap is null, the card
   * type's drawable is used.
   */
  private void setCardImage(Context context, ImageView cardImageView, PaymentSource paymentSource, IssuersBuckets issuersBuckets) {
    if (paymentSource == null) {
      cardImageView.setImageResource(R.drawable.ic_credit_card);
    } else {
      IssuerBucket issuerBucket = IssuerUtils.getIssuerBucketForPaymentSourceIfExist(issuersBuckets, paymentSource);
      Bitmap bitmap = null;
      if (issuerBucket != null) {
        int cardImageWidth = getResources().getDimensionPixelSize(R.dimen.card_image_width_payment_fragment);
        int cardImageHeight = getResources().getDimensionPixelSize(R.dimen.card_image_height_payment_fragment);

        bitmap = ImageUtils.getResizedBitmap(ImageUtils.getBitmapFromFile(issuerBucket.getSmallLogoFileName()), cardImageWidth, cardImageHeight);

        // The background is cleared so that only the issuer logo shows.
        cardImageView.setBackgroundResource(0);
        cardImageView.setImageBitmap(bitmap);
      }
      if (bitmap == null) {
        CardType cardType;
        // valueOf throws if the card type name has no matching CardType constant.
        cardType = CardType.valueOf(PaymentSourceUtils.getCardType(paymentSource.getPan()).name());
        cardImageView.setImageResource(cardType.getCardImageId());
      }

    }
  }
}
