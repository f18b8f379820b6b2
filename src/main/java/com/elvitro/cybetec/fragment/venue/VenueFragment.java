/*
 * Shows the detail screen for one venue passed in the host activity's intent: its name, tile
 * image, contact icons, a ride-provider shortcut, and an expandable list of offers with buttons to
 * open or join a tab. Button clicks go to a VenueController built in onActivityCreated. The
 * VenueView and TabActionListener methods here let the controller and tab actions call back in.
 * Before opening or joining, the code checks for a logged-in user, a preferred payment source and
 * whether the venue accepts that source; only then does it open through the controller or show a
 * tab-code dialog. When a tab action finishes, open and join reload the user's open tabs and hand
 * the matching tab to the payment screen. The venue refresh and tile reload tasks are kept in
 * fields so their callbacks can test for cancellation and onDestroy can cancel them.
 */
package com.elvitro.cybetec.fragment.venue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.ActivityComponent;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.adapter.OffersAdapter;
import com.elvitro.cybetec.application.TOApplication;
import com.elvitro.cybetec.application.TOUpsightSessionCallbacks;
import com.elvitro.cybetec.fragment.InjectedBaseFragment;
import com.elvitro.cybetec.fragment.payment.MessageDialogFragment;
import com.elvitro.cybetec.fragment.payment.TabCodeDialogFragment;
import com.elvitro.cybetec.fragment.tab.NewcleusCompatibilityDialog;
import com.elvitro.cybetec.inf.IntentConstants;
import com.elvitro.cybetec.inf.Session;
import com.elvitro.cybetec.task.LoadTilesTask;
import com.elvitro.cybetec.util.SocialNetworksUtils;
import com.elvitro.tabbedoutsdk.activity.TOSDKBaseActivity;
import com.elvitro.tabbedoutsdk.capi.client.metrics.MetricsClient;
import com.elvitro.tabbedoutsdk.capi.models.offer.Offer;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.models.venue.BrandPresenceBannersContainer;
import com.elvitro.tabbedoutsdk.capi.request.metrics.MetricsUrl;
import com.elvitro.tabbedoutsdk.capi.response.venue.TilesResponse;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenuesListResponse;
import com.elvitro.tabbedoutsdk.controller.RideController;
import com.elvitro.tabbedoutsdk.controller.SandboxController;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.controller.ride.RideProvider;
import com.elvitro.tabbedoutsdk.fragment.tab.NoPaymentMethodDialogFragment;
import com.elvitro.tabbedoutsdk.listener.OnSingleClickListener;
import com.elvitro.tabbedoutsdk.manager.TabManager;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.task.VenuesListFutureTask;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.DaggerGraph;
import com.elvitro.tabbedoutsdk.util.ErrorUtils;
import com.elvitro.tabbedoutsdk.util.Graph;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;
import com.elvitro.tabbedoutsdk.util.VenueImageUtils;
import com.elvitro.tabbedoutsdk.util.payment.PaymentSourceUtils;
import com.elvitro.tabbedoutsdk.util.tab.TabActionListener;
import com.elvitro.tabbedoutsdk.util.tab.TabActionType;
import com.elvitro.tabbedoutsdk.util.tab.TabActionUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.squareup.picasso.Picasso;
import com.cybetec.neutron.Neutron;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import org.apache.http.Header;

public class VenueFragment extends InjectedBaseFragment implements VenueView, TabActionListener {
	/**
	 * Request code given to the no-payment-method dialog; onActivityResult matches it to learn
	 * whether the user chose to add a card.
	 */
	private static final int NO_CARD_REQUEST_CODE = 6;

	/**
	 * True when the session already holds an open tab for this venue; updateUI recomputes it and a
	 * successful join sets it.
	 */
	private boolean mExistingTab = false;
	private TextView mOffersMessageText;

	private ImageView 			mVenueImage, mGetARideIcon;
	private TextView 			mVenueNameText, mJoinTabButton, mOpenTabButton, mVenueDetailsLocationText;
	private View 				mVenueDetailsLocationIcon, mVenueDetailsPhoneIcon, mVenueDetailsEmailIcon,
			mGetARideIconSep, mVenueDetailsPhoneIconSep, mVenueDetailsEmailIconSep, mVenueDetailsLayout, mFragmentView;
	private ExpandableListView 	mOffersListView;
	private View mOffersProgressSpinner, mCybeTecLogoView;

	private Session mSession;
	private Venue mVenue;

	private LoadTilesTask mLoadTilesTask;
	private MessageDialogFragment mMessageDialogFragment;

	/**
	 * mTryToOpenTabInsteadJoinTab records which action passed the checks, so
	 * continueToOpenOrJoinTab knows whether to open a tab or show the join dialog.
	 */
	private boolean mTryToOpenTabInsteadJoinTab, mInitialStart;

	@Inject
	Picasso mPicasso;

	@Inject
	Neutron neutron;

	/**
	 * Handed to the VenueController built in onActivityCreated.
	 */
	@Inject TabActionUtils tabActions;

	/**
	 * Refresh of venue data from the optional future URL; kept so its callbacks can test for
	 * cancellation and onDestroy can cancel it.
	 */
	private VenuesListFutureTask mFutureTask;
	/**
	 * Starts as an empty container, and onCreate replaces a missing or null value with a new one,
	 * so joinTab and payment navigation read it without null checks.
	 */
	private BrandPresenceBannersContainer mBrandPresenceBannersContainer = new BrandPresenceBannersContainer();

	/**
	 * Taken from a fresh graph in onCreateView; only the ride icon click uses it, to log a metric.
	 */
	protected MetricsClient metricsDeviceLogClient;

	/**
	 * Created in onActivityCreated; the open and join buttons forward their clicks to it.
	 */
	private VenueController controller;

	@Override
	protected void inject(ActivityComponent component) {
		component.inject(this);
	}

	/**
	 * Builds the refresh task but does not start it; onActivityCreated executes mFutureTask right
	 * after this call. On success it searches the returned venues for one whose id matches mVenue
	 * and rebuilds the offers list from that fresh copy, then refreshes the buttons. No task is
	 * built while the fragment is not added.
	 */
	private void createNewVenueFutureTask(final Header[] requestHeaders, final String FutureUrl) {
		if (isAdded()) {
			showOffersProgressSpinner();

			mFutureTask = new VenuesListFutureTask(requestHeaders, FutureUrl, new SdkAsyncTaskListener() {
				@Override
				public void onSuccess(TaskResult result) {

					// Results that arrive after cancellation are dropped, so a destroyed
					// fragment's views are not touched.
					if (!mFutureTask.isCancelled()) {
						VenuesListResponse response = (VenuesListResponse) result.getResult();
						if (response.getResults() != null) {
							for (Venue venue : response.getResults()) {
								// Only the first venue with a matching id supplies offers, and the
								// spinner is hidden only on a match.
								if (venue.getId() == mVenue.getId()) {
									Venue updatedVenue = venue;
									loadAndSetOfferLayout(updatedVenue);
									hideOffersProgressSpinner();
									break;
								}
							}

							// Runs whenever the result list is non-null, whether or not a match
							// was found.
							updateUI();
						}
					}
				}

				@Override
				public void onFailure(TaskResult result) {
					if (!mFutureTask.isCancelled()) {
						// Clearing the field marks that no refresh is in progress before the error
						// dialog appears.
						mFutureTask = null;
						hideOffersProgressSpinner();
						ErrorUtils.showErrorDialog(getActivity(), result);
					}
				}

				@Override
				public void onCancelled(TaskResult result) {
					mFutureTask = null;
				}
			});
		}
	}

	/**
	 * Acts only when the fragment is added and the venue has offers; otherwise the logo, list and
	 * message keep their current state. Each offer with no steps is logged as a non-fatal
	 * exception whose message is the whole venue serialized as JSON, so the data behind it can be
	 * inspected. The message text comes from a plural resource picked by the offer count: 1 offer
	 * selects the singular form and 3 select the plural form in English.
	 */
	private void loadAndSetOfferLayout(final Venue updatedVenue) {
		if (isAdded() && updatedVenue.hasOffers()) {
			// if there's offers then hide the Cybetec logo
			mCybeTecLogoView.setVisibility(View.GONE);
			// report venues whose offers have no steps
			for (Offer offer : updatedVenue.getOffers().getResults()) {
				if (offer.getSteps() == null) {
					Gson gson = new Gson();
					String venueJson = GsonInstrumentation.toJson(gson, updatedVenue);
					Exception offerException = new Exception(venueJson);
					Crashlytics.logException(offerException);
				}
			}

			// list of offers
			OffersAdapter adapter = new OffersAdapter(getActivity(), updatedVenue.getOffers().getResults(), mPicasso);
			mOffersListView.setAdapter(adapter);

			mOffersListView.setVisibility(View.VISIBLE);
			int offersCount = updatedVenue.getOffers().getResults().size();
			mOffersMessageText.setText(getResources().getQuantityString(R.plurals
					.open_tab_get_offers, offersCount));
		}
	}


	/**
	 * Shows every view when condition is true and otherwise sets it to GONE, so it takes no layout
	 * space. A null varargs array is ignored.
	 */
	private void setVisibility(boolean condition, View... views) {
		if (views != null) {
			for (View view : views) {
				view.setVisibility(condition ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Derives button state from mVenue and the session's open tabs. Join is shown only when the
	 * venue can split and there is no open tab for it. Example: canSplit true and no open tab
	 * shows both buttons with open_a_tab; canSplit true with an open tab hides join and relabels
	 * open as view_a_tab.
	 */
	private void updateUI() {
		ActionBarActivity activity = ((ActionBarActivity)getActivity());
		activity.getSupportActionBar().setTitle("Venue Details");
		final boolean joinTab = mVenue != null && mVenue.canSplit();
		mExistingTab = mVenue != null && openedTab(mVenue) != null;
		mJoinTabButton.setVisibility(mExistingTab || !joinTab ? View.GONE : View.VISIBLE);

		if (mExistingTab) {
			mOpenTabButton.setText(getString(R.string.view_a_tab));
		} else {
			mOpenTabButton.setText(getString(R.string.open_a_tab));
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onActivityCreated uses mVenue without a null check, so this screen expects the venue
		// extra to be present.
		mVenue = (Venue) getActivity().getIntent().getParcelableExtra("com.elvitro.cybetec.intent.EXTRA_VENUE");
		if (getActivity().getIntent().hasExtra("com.elvitro.cybetec.intent.EXTRA_BRAND_PRESENCE_BANNERS_URLS")) {
			mBrandPresenceBannersContainer = (BrandPresenceBannersContainer) getActivity().getIntent()
					.getSerializableExtra("com.elvitro.cybetec.intent.EXTRA_BRAND_PRESENCE_BANNERS_URLS");
		} else {
			mBrandPresenceBannersContainer = null;
		}
		// Covers both a missing extra and an extra that deserializes to null.
		if (mBrandPresenceBannersContainer == null) {
			mBrandPresenceBannersContainer = new BrandPresenceBannersContainer();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_venue, container, false);

		mJoinTabButton = (TextView) mFragmentView.findViewById(R.id.join_tab_button);
		mOpenTabButton = (TextView) mFragmentView.findViewById(R.id.open_tab_button);
		mOffersMessageText = (TextView) mFragmentView.findViewById(R.id.offers_message);
		mCybeTecLogoView = mFragmentView.findViewById(R.id.cybetec_logo_layout);
		mVenueNameText = (TextView)  mFragmentView.findViewById(R.id.venue_name);
		mVenueImage = (ImageView)  mFragmentView.findViewById(R.id.venue_tile_image);
		mVenueDetailsLocationText = (TextView)  mFragmentView.findViewById(R.id.venue_details_location);
		mVenueDetailsLocationIcon = mFragmentView.findViewById(R.id.venue_details_location_icon);
		mVenueDetailsPhoneIcon = mFragmentView.findViewById(R.id.venue_details_phone_icon);
		mVenueDetailsEmailIcon = mFragmentView.findViewById(R.id.venue_details_email_icon);
		mGetARideIcon = (ImageView) mFragmentView.findViewById(R.id.get_a_ride_icon);
		mGetARideIconSep = mFragmentView.findViewById(R.id.get_a_ride_icon_sep);
		mVenueDetailsPhoneIconSep = mFragmentView.findViewById(R.id.venue_details_phone_icon_sep);
		mVenueDetailsEmailIconSep = mFragmentView.findViewById(R.id.venue_details_email_icon_sep);
		mVenueDetailsLayout = mFragmentView.findViewById(R.id.venue_details_layout);
		mOffersListView = (ExpandableListView) mFragmentView.findViewById(R.id.offers_list);
		// Each expanded offer group fires one analytics event.
		mOffersListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				TOAnalytics.fireEvent("screen.venue_details.offer_select");
			}
		});


		mOffersProgressSpinner = mFragmentView.findViewById(R.id.offer_progress);

		// Sandbox warning is visible only while sandbox mode is active.
		mFragmentView.findViewById(R.id.sandbox_warning).setVisibility(SandboxController.getInstance().isActive() ? View.VISIBLE : View.GONE);

		Graph metricsGraph = DaggerGraph.create();
		metricsDeviceLogClient = metricsGraph.getMetricsClient();

		mOpenTabButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				controller.onOpen();
			}
		});

		mJoinTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.onJoin();
			}
		});

		return  mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstance) {
		super.onActivityCreated(savedInstance);
		// The controller receives the venue read in onCreate plus the shared storage and tab
		// manager singletons.
		controller = new VenueController(this, mVenue, tabActions, Storage.sharedStorage(),
				TabManager.getInstance());

		mSession = ((TOApplication) getActivity().getApplication()).getSessionData();
		String venueFutureUrl = getActivity().getIntent().getStringExtra("com.elvitro.cybetec.intent.EXTRA_VENUE_FUTURE_URL");
		// With a refresh URL present, the offers drawn below from the intent's copy of the venue
		// are replaced once the refresh returns a matching venue.
		if (venueFutureUrl != null) {
			createNewVenueFutureTask(null, venueFutureUrl);
			AsyncTaskInstrumentation.execute(mFutureTask);
		}

		mVenueNameText.setText("to " + mVenue.getFriendlyName());
		loadAndSetOfferLayout(mVenue);

		// The ride icon and its separator stay hidden until findProvider hands back a provider;
		// the handler then shows them with that provider's icon.
		mGetARideIcon.setVisibility(View.GONE);
		mGetARideIconSep.setVisibility(View.GONE);
		final RideController rideController = RideController.getInstance();
		rideController.findProvider(mVenue, new RideController.ProviderLookupHandler() {
			@Override
			public void handle(final RideProvider provider) {
				mGetARideIcon.setVisibility(View.VISIBLE);
				mGetARideIconSep.setVisibility(View.VISIBLE);
				mGetARideIcon.setImageDrawable(provider.icon());

				mGetARideIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Before the ride app opens, a metric is sent with whether it is installed
						// and the venue id as data, and with the screen and provider class names
						// as query parameters.
						HashMap<String, Object> jsonPayload = new HashMap<>();
						jsonPayload.put(getString(R.string.app_status), provider.isInstalledOnThePhone() ?
								getString(R.string.installed) : getString(R.string.not_installed));
						jsonPayload.put(getString(R.string.venue_id), mVenue.getId());

						HashMap<String, String> queryParams = new HashMap<>();
						queryParams.put(getString(R.string.screen), VenueFragment.this.getClass().getSimpleName());
						queryParams.put(getString(R.string.provider), provider.getClass().getSimpleName());
						metricsDeviceLogClient.trackWithParamsAndData(MetricsUrl.GETARIDE.getMetric(), jsonPayload, queryParams);

						rideController.openRideApplicationWithDestination(provider, VenueFragment.this, mVenue);
					}
				});
			}
		});

		// Each contact icon shows with its separator only for non-empty data, and the whole
		// details row hides when all three are empty. Example: phone only shows the phone icon and
		// separator, hides the email and location icons, and keeps the row visible.
		final boolean hasPhone = !TextUtils.isEmpty(mVenue.getPhone());
		final boolean hasEmail = !TextUtils.isEmpty(mVenue.getEmail());
		final boolean hasAddress = !TextUtils.isEmpty(mVenue.getFullFormattedAddress());
		setVisibility(hasPhone, mVenueDetailsPhoneIcon, mVenueDetailsPhoneIconSep);
		setVisibility(hasEmail, mVenueDetailsEmailIcon, mVenueDetailsEmailIconSep);
		setVisibility(hasAddress, mVenueDetailsLocationIcon);
		setVisibility(hasPhone || hasEmail || hasAddress, mVenueDetailsLayout);


		if (hasPhone) {
			final String phoneNumber = mVenue.getPhone();
			mVenueDetailsPhoneIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				TOAnalytics.fireEvent("screen.venue_details.call");
				ActionUtils.openDialer(new WeakReference<>(getActivity()), phoneNumber);
				}
			});
		}

		// The address text and location icon share one listener that opens map directions to the
		// map-formatted address; the text gets it even when the address is empty.
		mVenueDetailsLocationText.setText(mVenue.getFullFormattedAddress());

		final View.OnClickListener locationClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			ActionUtils.openGoogleMapsForDirections(new WeakReference<>(getActivity()), mVenue.getFullFormattedAddressForMap());
			}
		};
		mVenueDetailsLocationIcon.setOnClickListener(locationClickListener);
		mVenueDetailsLocationText.setOnClickListener(locationClickListener);

		if (hasEmail) {
			mVenueDetailsEmailIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TOAnalytics.fireEvent("screen.venue_details.email");
					// The email starts with an empty body, with the venue name passed alongside
					// the address.
					ActionUtils.sendEmail(new WeakReference<Fragment>(VenueFragment.this), mVenue.getEmail(), mVenue.getFriendlyName(), "");
				}
			});
		}

		// VenueImageUtils picks a default image for this venue; it is Picasso's error drawable
		// when a URL exists and is set directly when the URL is empty.
		final String url = mVenue.getUrlForTileImage();

		if (!TextUtils.isEmpty(url)) {
			mPicasso.load(url).error(new BitmapDrawable(getResources(), VenueImageUtils.getNextDefaultImage
					(getActivity(), mVenue))).into(mVenueImage);
		} else {
			mVenueImage.setImageBitmap(VenueImageUtils.getNextDefaultImage(getActivity().getApplicationContext(), mVenue));
		}

		// Set the venue id to all hits from this point on (session)
		TOUpsightSessionCallbacks.setVenue(Long.toString(mVenue.getId()));
		// Buttons are set last so they reflect the session's current open tabs.
		updateUI();
	}

	private void hideOffersProgressSpinner() {
		mOffersProgressSpinner.setVisibility(View.GONE);
	}

	private void showOffersProgressSpinner() {
		mOffersProgressSpinner.setVisibility(View.VISIBLE);
	}

	@Override
	public void showNewcleusDialog() {
		// Skipped while the tab-code dialog is on screen, so the two dialogs don't stack.
		if (!tabCodeDialogFragmentIsShowing()) {
			NewcleusCompatibilityDialog newcleusCompatibilityDialog = NewcleusCompatibilityDialog.newInstance();
			newcleusCompatibilityDialog.showIfNotAlreadyShown(getActivity().getSupportFragmentManager(),
					"NEWCLEUS_COMPATIBILITY_DIALOG_TAB");
		}
	}

	@Override
	public void openOrNavigateToTab(Venue venue) {
		// With an open tab for the venue, its code tags the session and the payment screen opens;
		// finishing the host activity takes the venue screen off the back stack. Otherwise the
		// open checks start for mVenue.
		Tab openedTab = openedTab(venue);
		if (openedTab != null) {
            // Set the tab to all hits from this point on (session)
            TOUpsightSessionCallbacks.setTabcode(Long.toString(mVenue.getId()), openedTab.getCode());
			((BaseActivity) getActivity()).navigateToPayment(openedTab, mBrandPresenceBannersContainer);
			getActivity().finish();
		} else {
			tryToOpenATab(mVenue);
		}
	}

	private void openTab() {
		// Reached only through continueToOpenOrJoinTab, after checkIfTabCanBeOpenOrJoined has
		// passed.
		controller.openTab();
	}

	@Override
	public void showOpenTabProgressDialog() {
		// Non-cancellable progress; mMessageDialogFragment is created in onResume, so this relies
		// on the fragment having resumed.
		mMessageDialogFragment.init().canCancel(false).showProgress(getString(R.string .opening_you_tab));
	}


	private void joinTab() {
		// Shows the tab-code dialog with the join banner URL unless one is already present; an
		// entered code goes to the listener from getTabCodeListener.
		if (!tabCodeDialogFragmentIsShowing()) {
			TOAnalytics.fireEvent("screen.join_tab");
			String url = mBrandPresenceBannersContainer.getJoinTabBannerUrl();
			TabCodeDialogFragment.newInstance(url).setTabCodeDialogListener(getTabCodeListener())
					.show(getActivity().getSupportFragmentManager(), TabCodeDialogFragment.TAG);
		}
	}

	private TabCodeDialogFragment.TabCodeDialogListener getTabCodeListener() {
		return new TabCodeDialogFragment.TabCodeDialogListener() {
			@Override
			public void onTabCodeEntered(String tabCode) {
				// Joins with the preferred payment source that checkIfTabCanBeOpenOrJoined has
				// already validated, behind a non-cancellable progress dialog.
				PaymentSource paymentSource = Storage.sharedStorage().getPreferredPaymentSource();
				mMessageDialogFragment.init().canCancel(false).showProgress(getString(R.string.joining_tab));
				TabActionUtils.joinTab(mVenue, tabCode, paymentSource);

				// Set the tab to all hits from this point on (session)
				TOUpsightSessionCallbacks.setTabcode(Long.toString(mVenue.getId()), tabCode);
			}
		};
	}

	private boolean tabCodeDialogFragmentIsShowing() {
		// Checked by tag in the activity's fragment manager, so any fragment shown under that tag
		// counts.
		return getActivity().getSupportFragmentManager().findFragmentByTag(TabCodeDialogFragment.TAG) != null;
	}

	public void tryToOpenATab(Venue venue) {
		// A failed check only logs here, because the check itself has already shown the login
		// screen, the card dialog or a toast.
		if (checkIfTabCanBeOpenOrJoined(venue)) {
			mTryToOpenTabInsteadJoinTab = true;
			continueToOpenOrJoinTab();
		} else {
			SdkLog.i(SdkConfigController.getInstance().getAppContext().getString(R.string.venue_error_cant_open_or_join_tab));
		}
	}

	@Override
	public void onResume() {
		super.onResume();


		// A new message dialog helper is created on every resume, bound to the current fragment
		// manager.
		mMessageDialogFragment = MessageDialogFragment.newInstance(getActivity().getSupportFragmentManager());
		if (mInitialStart) {
			mInitialStart = false;
		}

		updateUI();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unblocks back and hides the progress bar, so nothing stays locked if the user leaves
		// mid-action.
		setBackButtonBlocked(false);
		hideProgressBar(mFragmentView);
	}

	@Override
	public void tryToJoinATab(Venue venue) {
		if (checkIfTabCanBeOpenOrJoined(venue)) {
			mTryToOpenTabInsteadJoinTab = false;
			continueToOpenOrJoinTab();
		} else {
			SdkLog.i(SdkConfigController.getInstance().getAppContext().getString(R.string.venue_error_cant_open_or_join_tab));
		}

	}

	private void continueToOpenOrJoinTab() {
		if (mTryToOpenTabInsteadJoinTab) {
			openTab();
		} else {
			joinTab();
		}
	}

	/**
	 * Runs three checks in order: an authenticated user, a preferred payment source, then whether
	 * the venue accepts that source. The first failure shows its own UI (login for result, the
	 * no-payment dialog with NO_CARD_REQUEST_CODE, or a toast) and returns false. When the
	 * fragment is not added it returns true without checking, and a null venue skips only the
	 * acceptance check.
	 */
	private boolean checkIfTabCanBeOpenOrJoined(Venue venue) {
		boolean canProceed = true;

		if (isAdded()) {
			boolean authenticated = UserController.getInstance().getCurrentUser().isAuthenticated();

			if (!authenticated) {
				getNavigationCallbacks().navigateToLoginSelectForResult(IntentConstants.REQUEST_START_LOGIN_USER);
				canProceed = false;
			} else {
				PaymentSource paymentSource = Storage.sharedStorage().getPreferredPaymentSource();

				if (paymentSource == null) {
					NoPaymentMethodDialogFragment.showDialog(getActivity().getSupportFragmentManager(), this, NO_CARD_REQUEST_CODE);
					canProceed = false;
				} else {
					// validate that the payment source can be used to open a tab
					if (venue != null && (!PaymentSourceUtils.isPaymentSourceAllowed(venue, paymentSource))) {
						ActionUtils.showDefaultToast(new WeakReference<>(getActivity()), getString(R.string.card_is_not_accepted_at_that_venue_message));
						canProceed = false;
					}
				}
			}
		}

		return canProceed;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SocialNetworksUtils.onActivityResult(requestCode, resultCode, data);
		ActionUtils.onActivityResult(requestCode, resultCode, data);
		// For NO_CARD_REQUEST_CODE the result extras carry PROCEED_TO_ADD_CARD; true sends the
		// user on to add a card.
		switch (requestCode) {
			case NO_CARD_REQUEST_CODE:
				Bundle bundle = data.getExtras();
				boolean proceedToSetup = bundle.getBoolean("PROCEED_TO_ADD_CARD");

				if (proceedToSetup) {
					proceedToAddCard();
				}
				break;
		}
	}


	/**
	 * Configures the message dialog with a dismiss listener that opens payment for the tab with
	 * the banner container, a message time of 1000, and finishActivity(true), then calls
	 * hideProgress(false).
	 */
	public void launchPaymentActivity(final Tab tab) {
		mMessageDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((BaseActivity)getActivity()).navigateToPayment(tab, mBrandPresenceBannersContainer);
			}
		})
		.setShowMessageTime(1000)
		.finishActivity(true)
		.hideProgress(false);
	}

	/**
	 * Reloads the user's open tabs, stores them in the session, then sends the tab whose code
	 * matches the just opened or joined one to payment. Failure and cancellation fall back to the
	 * tab from the action result. A call while mLoadTilesTask is set is ignored, so only one
	 * reload runs at a time.
	 */
	private void loadOpenTabsThenGoToPayment(final Tab justJoinedOrOpenedTab) {
		if (isAdded() && mLoadTilesTask == null) {
			mLoadTilesTask = new LoadTilesTask(SdkConfigController.getInstance().getLastLocation(),
					1, new SdkAsyncTaskListener() {
				@Override
				public void onSuccess(TaskResult result) {
					if (!mLoadTilesTask.isCancelled()) {
						// Cleared before tasksAreWorking is asked, so the check reports false and
						// the back button is unblocked.
						mLoadTilesTask = null;
						if (!tasksAreWorking()) {
							setBackButtonBlocked(false);
							hideProgressBar(mFragmentView);
						}
						TilesResponse response = (TilesResponse) result.getResult();
						ArrayList<Tab> tabs = response.getOpenTabs();

						// Storing the tabs in the session lets openedTab and updateUI see the new
						// tab.
						mApplication.getSessionData().setOpenTabs(tabs);

						// Iterate through user's open tabs to find the one just joined or opened and show its payment screen
						for(Tab tab : tabs) {
							if(tab.getCode().equals(justJoinedOrOpenedTab.getCode())) {
								launchPaymentActivity(tab);
								break;
							}
						}
					}
				}

				@Override
				public void onFailure(TaskResult result) {
					if (!mLoadTilesTask.isCancelled()) {
						mLoadTilesTask = null;
						if (!tasksAreWorking()) {
							setBackButtonBlocked(false);
							hideProgressBar(mFragmentView);
						}

						// Bring up new tab anyway
						launchPaymentActivity(justJoinedOrOpenedTab);
					}
				}

				@Override
				public void onCancelled(TaskResult result) {
					if (!mLoadTilesTask.isCancelled()) {
						if (!tasksAreWorking()) {
							setBackButtonBlocked(false);
							hideProgressBar(mFragmentView);
						}

						mLoadTilesTask = null;
						// Bring up new tab anyway
						launchPaymentActivity(justJoinedOrOpenedTab);
					}
				}
			});
			AsyncTaskInstrumentation.execute(mLoadTilesTask);
		}
	}

	/**
	 * Only the tile reload counts; the venue refresh task is not tracked here.
	 */
	private boolean tasksAreWorking() {
		return mLoadTilesTask != null;
	}

	@Override
	public void onTabActionFinished(long venueId, TabActionType tabActionType, String tabKey) {
		// bail out when no longer attached, since the code below needs a valid context
		if (isAdded()) {
			// The result is looked up by venue id; return code 0 means success. OPEN and JOIN tag
			// the session with the tab code and reload tabs before payment. CANCEL and PAY clear
			// the tag and drop the venue's tabs from the session. A non-zero code hides the
			// progress dialog with the result's error message.
			TaskResult result = SdkConfigController.getInstance().getActionTabResultFromMap(venueId);

			if (result.getReturnCode() == 0) {
				Tab tab = null;
				// tab stays null unless the result object is a Tab.
				if (result.getResult() instanceof Tab) {
					tab = (Tab) result.getResult();
				}

				switch (tabActionType) {
					case OPEN:
						// Set the tabcode to all hits from this point on (session)
						TOUpsightSessionCallbacks.setTabcode(Long.toString(venueId), tab.getCode());
						loadOpenTabsThenGoToPayment(tab);
						break;
					case CANCEL:
						TOUpsightSessionCallbacks.setTabcode(Long.toString(venueId),null);
						mSession.removeOpenTabs(venueId);
						break;
					case JOIN:
						TOUpsightSessionCallbacks.setTabcode(Long.toString(venueId), tab.getCode());
						// Set at once, so the next updateUI hides join and shows the view label
						// even before the tabs reload.
						mExistingTab = true;
						loadOpenTabsThenGoToPayment(tab);
						break;
					case PAY:
						TOUpsightSessionCallbacks.setTabcode(Long.toString(venueId),null);
						mSession.removeOpenTabs(venueId);
						break;
					default:
						break;
				}
			} else {
				mMessageDialogFragment.hideProgress(true, result.getErrorMessage(getActivity()));
			}
		}
	}

	/**
	 * Scans the session's open tabs for the first one whose venue id matches; returns null when
	 * there are no tabs or no match.
	 */
	private Tab openedTab(Venue venue) {
		Tab result = null;
		Session session = ((TOApplication) getActivity().getApplication()).getSessionData();
		if (session.getOpenTabs() != null && session.getOpenTabs().size() > 0) {
			for (Tab openTab: session.getOpenTabs()) {
				if (openTab.getVenue().getId() == venue.getId()) {
					result = openTab;
					break;
				}
			}
		}
		return result;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTasks();
	}

	/**
	 * Cancels whichever tasks exist; their callbacks check isCancelled before touching state.
	 */
	private void cancelTasks() {
		if (mLoadTilesTask != null) {
			mLoadTilesTask.cancel(true);
		}
		if (mFutureTask != null) {
			mFutureTask.cancel(true);
		}
	}

	private void setBackButtonBlocked(boolean isBlocked) {
		// Blocking is applied only when the host is an SDK base activity; other hosts ignore it.
		if (getActivity() instanceof TOSDKBaseActivity) {
			((TOSDKBaseActivity) getActivity()).setBackButtonBlocked(isBlocked);
		}
	}

	/**
	 * Opens the add-card screen through the host BaseActivity, asking for a result.
	 */
	private void proceedToAddCard() {
		((BaseActivity) getActivity()).navigateToAddCardForResult(true, 5);
	}


}
