/*
 * Shows a paged list of venues, either nearby tiles or search results, with a header counting the
 * user's open tabs and a prompt to verify a phone number. Loading starts from
 * loadNextPageIfNotLoading. In search mode with a stored query it runs a SearchVenuesTask.
 * Otherwise it runs a GetLocationTask and then a LoadTilesTask, using the custom, last or backup
 * location. Each page is appended to the venue list held in the application's session data, which
 * the adapter reads. A follow-up URL from the response then starts a VenuesListFutureTask that
 * appends more venues. The task fields double as busy flags, and the session data also holds the
 * page counter, query and open tabs.
 */
package com.elvitro.cybetec.fragment.venue;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.ActivityComponent;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.activity.user.PhoneVerificationActivity;
import com.elvitro.cybetec.activity.venue.VenueActivity;
import com.elvitro.cybetec.activity.venue.VenueListActivity;
import com.elvitro.cybetec.adapter.DashboardListAdapter;
import com.elvitro.cybetec.application.TOApplication;
import com.elvitro.cybetec.fragment.InjectedBaseFragment;
import com.elvitro.cybetec.fragment.tab.ChooseOpenTabDialogFragment;
import com.elvitro.cybetec.inf.IntentConstants;
import com.elvitro.cybetec.preferences.InternalState;
import com.elvitro.cybetec.task.GetLocationTask;
import com.elvitro.cybetec.task.LoadTilesTask;
import com.elvitro.cybetec.util.PhoneUtils;
import com.elvitro.cybetec.util.TOLog;
import com.elvitro.tabbedoutsdk.activity.TOSDKBaseActivity;
import com.elvitro.tabbedoutsdk.capi.BrandPresenceBannerUrlsFinder;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.response.venue.TilesResponse;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenuesListResponse;
import com.elvitro.tabbedoutsdk.controller.SandboxController;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.SearchVenuesTask;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.task.VenuesListFutureTask;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.ErrorUtils;
import com.elvitro.tabbedoutsdk.util.LocationUtils;
import com.elvitro.tabbedoutsdk.util.NavigationUtils;
import com.elvitro.tabbedoutsdk.util.Refreshable;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;
import com.elvitro.tabbedoutsdk.util.ViewUtils;
import com.elvitro.tabbedoutsdk.util.tab.TabActionListener;
import com.elvitro.tabbedoutsdk.util.tab.TabActionType;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.inject.Inject;

import org.apache.http.Header;

public class VenuesListFragment extends InjectedBaseFragment implements AbsListView.OnScrollListener,
                                                                        Refreshable,
                                                                        TabActionListener {

    /**
     * One minute in milliseconds. onRefresh drops the cached last location when its fix is older
     * than this. For example, a fix taken 90,000 ms ago is cleared and one taken 30,000 ms ago is
     * kept.
     */
    private static final int REFRESH_THRESHOLD_MILLIS = 60 * 1000;

    // == services
    @Inject Picasso mPicasso;

    /**
     * Assigned in onCreateView, which runs before onActivityCreated attaches the scroll and click
     * listeners to it.
     */
    private ListView mListView;

    /**
     * Added as the first child of the contents layout rather than as a list header, so it stays in
     * place while the list scrolls.
     */
    private View mListHeaderView;
    private TextView mOpenTabsView;

    /**
     * Created lazily when the first non-empty page arrives and then reused. It is built over the
     * session data, so appending to the session's venue list plus notifyDataSetChanged is enough
     * to show new rows.
     */
    private DashboardListAdapter mDashboardListAdapter;
    /**
     * Non-null from creation until its callback clears it. It is one of the three fields
     * tasksAreWorking checks to block a second page load.
     */
    private SearchVenuesTask mSearchVenuesTask;
    /**
     * False means the next showProgressBar shows the full-screen overlay; true means it shows only
     * the slim bar. It is reset to false for a refresh, a submitted search and a collapsed search,
     * so each of those gets the overlay once.
     */
    private boolean mInitialProgressSeen;
    /**
     * Tracks whether a progress indicator is currently shown, so repeated showProgressBar calls do
     * not restart the slim bar animation.
     */
    private boolean mProgressBarVisible;
    /**
     * True from onCreate until the first onResume, which resets the session's venue state and
     * triggers the first load. Because the instance is retained, onCreate is not called again when
     * the activity is recreated, so this reset happens once per fragment instance.
     */
    private boolean mInitialStart;
    /**
     * Set by expanding the search action and cleared by collapsing it. It decides between search
     * and tiles in loadNextPageIfNotLoading, and stops onRefresh from clearing open tabs.
     */
    private boolean mSearchModeIsOn;
    /**
     * Non-null while a location lookup is running. On success it hands over to a LoadTilesTask.
     */
    private GetLocationTask mGetLocationTask;
    /**
     * Holds either a paging tiles load or an open-tabs-only reload. Both count as busy for
     * tasksAreWorking.
     */
    private LoadTilesTask mLoadTilesTask;
    private SearchView mSearchView;
    /**
     * Follow-up URL for more venues. It comes from the tiles response or from a Location header on
     * a search response, and is passed to the venue screen when a future task exists.
     */
    private String mCurrentFutureUrl;
    private FrameLayout mFragmentView;
    /**
     * Looks up brand banner URLs by venue id for the venue and payment screens. A tiles response
     * replaces it only when it carries its own finder.
     */
    private BrandPresenceBannerUrlsFinder mBannersUrlsFinder;

    /**
     * Notified when scrolling stops, with the venue at the first visible position.
     */
    private OnFirstVenueChanged mOnFirstVenueChanged;

    /**
     * mIndex and mTop record the first visible row and its pixel offset before new data is
     * appended. They are restored with setSelectionFromTop so that re-setting the adapter does not
     * jump the list back to the top.
     */
    private int mIndex;
    private int mTop;
    /**
     * Last firstVisibleItem reported by onScroll, used as an index into the session venue list.
     */
    private int mFirstVenuePosition;

    private EditText mPhoneNumberField;
    private RelativeLayout mPromptView;

    /**
     * Loads venues from the follow-up URL. tasksAreWorking does not check this field, but
     * cancelTasks does cancel it.
     */
    private VenuesListFutureTask mSearchVenuesFutureTask;

    private ImageView mCloseIcon;

    /**
     * The slim bar used for later loads. The full overlay (R.id.progress_indicator) is used for
     * the first load.
     */
    private View mVenueLoadProgressBar;
    /**
     * Swapped with the progress overlay: it fades out when loading starts and fades back in when
     * loading ends.
     */
    private ImageButton mRefreshFabButton;

    public VenuesListFragment() {
        // Gives the fragment an empty arguments Bundle, so getArguments() in getCustomLocation is
        // non-null unless the arguments are replaced.
        setArguments(new Bundle());
    }

    // ================================================= Android lifecycle =================================================

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would never be called and the search and map actions
        // would be missing.
        setHasOptionsMenu(true);
        mInitialStart = true;
        // Starts with an empty finder until a tiles response supplies one.
        mBannersUrlsFinder = new BrandPresenceBannerUrlsFinder();
    }

    @Override public void onActivityCreated(android.os.Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // Keeps this instance across activity recreation, so running tasks, flags and the adapter
        // survive a configuration change.
        setRetainInstance(true);

        mListView.setOnScrollListener(this);

        // Handles list taps: header rows open the open-tab flow, and venue rows open the venue
        // screen.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list position to an adapter index. With one header view, tapping
                // position 3 gives index 2, and tapping position 0 gives -1.
                position = position - mListView.getHeaderViewsCount();

                // A negative index means a header row was tapped.
                if (position < 0) {
                    onOpenTabTileClick();
                }

                if (mDashboardListAdapter != null && position >= 0) {
                    refreshList();

                    TOApplication application = (TOApplication) getActivity().getApplication();
                    // Uses the same session list the adapter displays, so the adapter index maps
                    // directly to the venue.
                    Venue venue = application.getSessionData().getVenues().get(position);
                    Intent intent = VenueActivity.create(getActivity(), venue);

                    // The follow-up URL is passed only while a future task is still held. Once
                    // that task finishes successfully, the field is cleared and the extra is
                    // omitted.
                    if (mSearchVenuesFutureTask != null && mCurrentFutureUrl != null) {
                        intent.putExtra("com.elvitro.cybetec.intent.EXTRA_VENUE_FUTURE_URL", mCurrentFutureUrl);
                    }

                    // Sends the banner URLs found for this venue's id, so the venue screen does
                    // not need to look them up again.
                    intent.putExtra("com.elvitro.cybetec.intent.EXTRA_BRAND_PRESENCE_BANNERS_URLS",
                                    mBannersUrlsFinder.getBrandPresenceBannersContainer(venue.getId()));
                    // REQUEST_VENUE is not one of the codes onActivityResult handles (4 and
                    // 5), so the result of the venue screen is ignored here.
                    startActivityForResult(intent, IntentConstants.REQUEST_VENUE);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });

        TOAnalytics.fireEvent("screen.dashboard");
        TOAnalytics.setMilestone("screen_dashboard");
    }

    @Override protected void inject(ActivityComponent component) {
        // Fills this fragment's @Inject fields, such as mPicasso, from the activity's component.
        // The adapter needs mPicasso.
        component.inject(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every later findViewById in this method searches this inflated root, except the two
        // calls on the separately inflated header.
        mFragmentView = (FrameLayout) inflater.inflate(R.layout.fragment_venues_list, container, false);
        ViewUtils.hideKeyboardOnTouch(mFragmentView);

        mPromptView = (RelativeLayout) mFragmentView.findViewById(R.id.verify_number_prompt);

        mListView = (ListView) mFragmentView.findViewById(R.id.list_view);

        // Inflated with the container as parent for layout params but not attached (false),
        // because it is inserted into the contents layout below.
        mListHeaderView = inflater.inflate(R.layout.dashboard_list_header, container, false);
        mOpenTabsView = (TextView) mListHeaderView.findViewById(R.id.open_tabs_view);
        mPhoneNumberField = (EditText) mFragmentView.findViewById(R.id.phone_number_field);
        // The sandbox warning is visible only while the SDK's sandbox controller reports active.
        mFragmentView.findViewById(R.id.sandbox_warning)
                     .setVisibility(SandboxController.getInstance().isActive() ? View.VISIBLE : View.GONE);

        LinearLayout mContentsView = (LinearLayout) mFragmentView.findViewById(R.id.contents);
        mVenueLoadProgressBar = mFragmentView.findViewById(R.id.smooth_progress_bar);
        // setElevation exists only from API 21, so older devices show the header without
        // elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mListHeaderView.setElevation(getResources().getDimensionPixelOffset(R.dimen.fab_button_elevation));
        }
        // Index 0 places the header above every other child of the contents layout.
        mContentsView.addView(mListHeaderView, 0);

        // Must come after mPromptView is assigned, since togglePhonePrompt dereferences it.
        togglePhonePrompt();

        mOpenTabsView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onOpenTabTileClick();
            }
        });

        mRefreshFabButton = (ImageButton) mFragmentView.findViewById(R.id.fab_button_refresh);
        mCloseIcon = (ImageView) mFragmentView.findViewById(R.id.close_icon);

        // On the venue list activity, the custom location is cleared and the UI is updated before
        // onRefresh runs, so the reload does not reuse the previously chosen spot.
        mRefreshFabButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (getActivity() instanceof VenueListActivity) {
                    VenueListActivity activity = (VenueListActivity) getActivity();
                    activity.clearCustomLocation();
                    activity.updateUIAccordingLocation();
                }
                onRefresh();
            }
        });

        // The keyboard's Done action starts the registration chain. Returning true marks the
        // action handled; other actions fall through to default handling.
        mPhoneNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerPhoneNumber();
                    return true;
                }
                return false;
            }
        });

        // Hides the prompt only until the next onResume, where togglePhonePrompt shows it again if
        // the number is still unverified.
        mCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mPromptView.setVisibility(View.GONE);
            }
        });

        // Delegates to the venue list activity when that is the host; with any other host it does
        // nothing.
        showCardManagementScreenIfNecessary();

        return mFragmentView;
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_venues_list, menu);

        final MenuItem mSettingsItem = menu.findItem(R.id.menu_drawer);
        // Hides the keyboard when the drawer item is tapped. Returning false lets the normal menu
        // handling still run.
        mSettingsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                if (item.equals(mSettingsItem)) {
                    ViewUtils.hideKeyboard(mFragmentView);
                }

                return false;
            }
        });

        final MenuItem mSearchItem = menu.findItem(R.id.menu_search);
        // Forced visible regardless of the menu resource's default.
        mSearchItem.setVisible(true);

        mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
        mSearchView.setQueryHint(getString(R.string.search_venue_hint));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // The query is stored even when empty, but a search runs only for non-empty text.
            // Returning false leaves the SearchView's default submit handling in place.
            @Override public boolean onQueryTextSubmit(String s) {
                TOAnalytics.fireEvent("screen.map.search");
                mApplication.getSessionData().setLastSearchQuery(s);
                if (!TextUtils.isEmpty(s)) {
                    // Makes the new search show the full overlay instead of the slim bar.
                    mInitialProgressSeen = false;
                    doNewSearchCall();
                }
                return false;
            }

            @Override public boolean onQueryTextChange(String s) {
                // Clearing the text empties the stored query. loadNextPageIfNotLoading then loads
                // tiles even though search mode is still on.
                if (s.length() == 0) {
                    mApplication.getSessionData().setLastSearchQuery("");
                }

                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {
            // Leaving search clears all search state and venues, fades the open-tabs header back
            // in, and reloads tiles from scratch. Returning true allows the collapse.
            @Override public boolean onMenuItemActionCollapse(MenuItem item) {
                mSearchModeIsOn = false;
                mApplication.getSessionData().clearLastSearchVenuePage();
                mApplication.getSessionData().clearLastSearchQuery();
                mApplication.getSessionData().clearVenues();
                mListHeaderView.setVisibility(View.VISIBLE);
                AlphaAnimation animationListHeaderIn = new AlphaAnimation(0, 1);
                mListHeaderView.startAnimation(animationListHeaderIn);

                mInitialProgressSeen = false;
                doNewTilesCall();

                return true;
            }

            // Entering search only clears the query and page. The shown venues stay until a query
            // is submitted, which clears them in doNewSearchCall.
            @Override public boolean onMenuItemActionExpand(MenuItem item) {
                mApplication.getSessionData().clearLastSearchQuery();
                mApplication.getSessionData().clearLastSearchVenuePage();
                mSearchModeIsOn = true;
                AlphaAnimation animationListHeaderOut = new AlphaAnimation(1, 0);
                animationListHeaderOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) { }

                    // The header is removed from layout only after the fade-out ends; before that
                    // it would still take space while fading.
                    @Override public void onAnimationEnd(Animation animation) {
                        mListHeaderView.setVisibility(View.GONE);
                    }

                    @Override public void onAnimationRepeat(Animation animation) { }
                });
                mListHeaderView.startAnimation(animationListHeaderOut);

                return true;
            }
        });
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_map:
                // Opening the map drops focus from the search field, which hides its keyboard. The
                // item is still passed to super for its own handling.
                if (mSearchView != null && mSearchView.hasFocus()) {
                    mSearchView.clearFocus();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void onResume() {
        super.onResume();

        // Runs on every resume, so a number verified on another screen hides the prompt on return.
        togglePhonePrompt();

        if (mInitialStart) {
            // First-start reset: page counter, venue list and query are cleared before the first
            // load, so stale session data from an earlier screen is not shown.
            mApplication.getSessionData().clearLastSearchVenuePage();
            mApplication.getSessionData().clearVenues();
            mApplication.getSessionData().setLastSearchQuery("");
            mInitialStart = false;
            // With location disabled, the dialog decides what happens next. "No" and cancelling
            // both load tiles anyway, from backup location sources. "Yes" opens location settings
            // with REQUEST_START_LOCATION_SETTINGS.
            if (!LocationUtils.isLocationAllowed(new WeakReference<Activity>(getActivity()))) {
                showLocationServiceIsDisabledDialog();
            } else {
                loadNextPageIfNotLoading();
            }
        }

        // Refreshes the header from whatever open tabs the session currently holds.
        updateOpenTabView();
    }

    @Override public void onPause() {
        super.onPause();
        // Leaves no progress indicator showing while paused. Running tasks keep going.
        hideProgressBar(mFragmentView);
    }

    @Override public void onDestroy() {
        // Cancels before super, while the fragment is still attached; cancelTasks does nothing
        // once isAdded is false.
        cancelTasks();
        super.onDestroy();
    }

    // ================================================= Activity result methods =================================================

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the two request codes below; other results are ignored.
        switch (requestCode) {
            case IntentConstants.REQUEST_TERMS_AND_CONDITIONS:
                // REQUEST_TERMS_AND_CONDITIONS: the activity is closed if the license still has to be accepted.
                if (NavigationUtils.shouldForceUserToAcceptEula(getActivity(), InternalState.getLastVersionCodeWithAcceptedLicense(getActivity()))) {
                    getActivity().finish();
                }
                break;

            case IntentConstants.REQUEST_CARD_MANAGEMENT:
                // REQUEST_CARD_MANAGEMENT: when card details are still required, the payment methods screen
                // is opened and this activity closes.
                if (NavigationUtils.shouldForceUserToEnterCardInfo(getActivity())) {
                    // Card details are still missing, so the payment methods screen is opened for
                    // result and this activity is finished, leaving the user on the card screen.
                    getSdkNavigationCallbacks().navigateToPaymentMethodsForResult(true, false, IntentConstants.REQUEST_CARD_MANAGEMENT, false, userHasOpenTabs());
                    getActivity().finish();
                }
                break;
        }
    }

    // ================================================= Private UI methods =================================================

    private void registerPhoneNumber() {
        // Prefixes "1" to the cleaned digits. If the cleaned text is ten digits long, the sent
        // number has eleven.
        final String phoneNumber = "1" + PhoneUtils.getCleanPhoneNumber(mPhoneNumberField.getText().toString());
        UserAccount userAccount = UserController.getInstance().getCurrentUser();
        // Updates the local user object before the server call, and the failure path does not undo
        // it.
        userAccount.setPhoneNumber(phoneNumber);

        showProgressBar(getView(), getString(R.string.register_number));

        // On successful registration, sendPhoneNumber re-reads the field and requests
        // verification. The full chain is register, then verify, then open
        // PhoneVerificationActivity.
        SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
            @Override public void onSuccess(TaskResult taskResult) {
                hideProgressBar(getView());
                // sendPhoneNumber recomputes the number from the field rather than reusing
                // phoneNumber, so both calls depend on the field text at the time each runs.
                sendPhoneNumber();
            }

            @Override public void onFailure(TaskResult taskResult) {
                hideProgressBar(getView());
            }

            @Override public void onCancelled(TaskResult taskResult) {

            }
        };

        UserController.getInstance().registerPhoneNumber(phoneNumber, listener);
    }

    private void sendPhoneNumber() {
        final String phoneNumber = "1" + PhoneUtils.getCleanPhoneNumber(mPhoneNumberField.getText().toString());

        // Shows the progress with this literal text instead of a string resource.
        showProgressBar(getView(), "Verifying Phone Number...");

        SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
            @Override public void onSuccess(TaskResult taskResult) {
                hideProgressBar(getView());
                Intent intent = new Intent(getActivity(), PhoneVerificationActivity.class);
                startActivity(intent);
            }

            @Override public void onFailure(TaskResult taskResult) {
                hideProgressBar(getView());
                Toast.makeText(getActivity(), "Unable to verify phone number", Toast.LENGTH_SHORT).show();
            }

            @Override public void onCancelled(TaskResult taskResult) {

            }
        };

        UserController.getInstance().verifyUserPhoneNumber(phoneNumber, listener);
    }

    /**
     * Returns the SDK's last known location, with its coordinates overridden when the arguments
     * carry the custom-location flag. For example, flag true with 30.2 and -97.7 gives the last
     * location moved to those coordinates. When there is no last location, the result is null even
     * if custom coordinates are set.
     */
    private Location getCustomLocation() {
        Double latitude = null, longitude = null;

        // Bundle.getDouble returns 0.0 for a missing key, so a set flag without coordinates yields
        // 0,0.
        if (getArguments() != null && getArguments().getBoolean("com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_CUSTOM_LOCATION")) {
            latitude = getArguments().getDouble("com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_LATITUDE");
            longitude = getArguments().getDouble("com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_LONGITUDE");
        }

        Location myLocation;

        // Both values are set together only when the flag is true, so this branch follows the
        // flag.
        if (longitude != null && latitude != null) {
            myLocation = SdkConfigController.getInstance().getLastLocation();
            if (myLocation != null) {
                myLocation.setLatitude(latitude);
                myLocation.setLongitude(longitude);
            }
        } else {
            myLocation = SdkConfigController.getInstance().getLastLocation();
        }

        return myLocation;
    }

    @Override public void onRefresh() {
        // Makes the reload show the full overlay again.
        mInitialProgressSeen = false;
        // Stale-fix check against REFRESH_THRESHOLD_MILLIS: the fix's getTime is compared with the
        // current wall-clock time.
        if (SdkConfigController.getInstance().getLastLocation() != null &&
            (System.currentTimeMillis() - SdkConfigController.getInstance().getLastLocation().getTime() > REFRESH_THRESHOLD_MILLIS)) {
            SdkConfigController.getInstance().setLastLocation(null);
        }
        // Detaches the adapter before the session venues are cleared, so the list does not draw
        // rows for an emptied list.
        mListView.setAdapter(null);
        mApplication.getSessionData().clearLastSearchVenuePage();
        mApplication.getSessionData().clearVenues();

        // In search mode the open tabs are kept, since a search response does not carry them and
        // the header would otherwise stay empty.
        if (!mSearchModeIsOn) {
            mApplication.getSessionData().clearOpenTabs();
        }

        // Running tasks are cancelled first, because loadNextPageIfNotLoading refuses to start
        // while any tracked task field is set.
        cancelTasks();
        loadNextPageIfNotLoading();
    }

    public void togglePhonePrompt() {
        UserAccount userAccount = UserController.getInstance().getCurrentUser();

        // The prompt is hidden whenever the verified value is set at all, whatever it holds, and
        // shown only when it is null.
        if (userAccount.getPhoneNumberVerified() != null) {
            mPromptView.setVisibility(View.GONE);
        } else {
            mPromptView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts to the UI thread because it is called from task callbacks. On the venue list activity
     * it also repopulates the map markers from the same venues.
     */
    private void refreshList() {
        if (isAdded() && mDashboardListAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    mDashboardListAdapter.notifyDataSetChanged();
                    if (getActivity() instanceof VenueListActivity) {
                        ((VenueListActivity) getActivity()).populateVenuesOnMap();
                    }
                }
            });
        }
    }

    public boolean isLoadingVenues() {
        // Public view of tasksAreWorking for the host activity.
        return tasksAreWorking();
    }

    private boolean tasksAreWorking() {
        // Busy means a search, location or tiles task field is set. Each callback clears its field
        // when done, which is what releases the next page load.
        return mSearchVenuesTask != null || mGetLocationTask != null || mLoadTilesTask != null;
    }

    /**
     * Cancels every task and nulls its field in finally, even if cancel throws. The task's
     * onCancelled callback runs later and finds the field null or already replaced, which is why
     * those callbacks only clear the field when it still holds a cancelled task.
     */
    private void cancelTasks() {
        if (isAdded()) {
            if (mSearchVenuesTask != null) {
                try {
                    mSearchVenuesTask.cancel(true);
                } catch (Exception e) {

                } finally {
                    mSearchVenuesTask = null;
                }
            }

            if (mSearchVenuesFutureTask != null) {
                try {
                    mSearchVenuesFutureTask.cancel(true);
                } catch (Exception e) {

                } finally {
                    mSearchVenuesFutureTask = null;
                }
            }

            if (mGetLocationTask != null) {
                try {
                    mGetLocationTask.cancel(true);
                } catch (Exception e) {

                } finally {
                    mGetLocationTask = null;
                }
            }

            if (mLoadTilesTask != null) {
                try {
                    mLoadTilesTask.cancel(true);
                } catch (Exception e) {

                } finally {
                    mLoadTilesTask = null;
                }
            }
        }
    }

    @Override public void onTabActionFinished(long venueId, TabActionType tabActionType, String tabKey) {
        // Passes null instead of tabKey to the superclass.
        super.onTabActionFinished(venueId, tabActionType, null);

        if (isAdded()) {
            refreshList();
            // Reads the stored result of the tab action for this venue; return code 0 is treated
            // as success.
            TaskResult taskResult = SdkConfigController.getInstance().getActionTabResultFromMap(venueId);

            if (taskResult.getReturnCode() == 0) {
                // After a successful action, only open tabs are reloaded, not the venue pages.
                loadOpenTabsOnly();

                // For CANCEL and PAY the venue's tab is also removed locally right away, so the
                // header count drops before the reload finishes.
                switch (tabActionType) {
                    case CANCEL:
                        ArrayList<Tab> openTabs = mApplication.getSessionData().getOpenTabs();

                        if (openTabs != null) {
                            for (Tab curTab : openTabs) {
                                if (curTab.getVenue().getId() == venueId) {
                                    openTabs.remove(curTab);
                                    updateOpenTabView();
                                    // Stops after the first match. This removes only one tab per
                                    // venue and avoids continuing a for-each loop over a list that
                                    // was just modified.
                                    break;
                                }
                            }
                        }

                        break;

                    case PAY:
                        openTabs = mApplication.getSessionData().getOpenTabs();

                        if (openTabs != null) {
                            for (Tab curTab : openTabs) {
                                if (curTab.getVenue().getId() == venueId) {
                                    openTabs.remove(curTab);
                                    updateOpenTabView();
                                    break;
                                }
                            }
                        }

                        break;

                    default:
                }
            } else {
                // On a failed action, any progress shown for it is hidden and the list is left as
                // is.
                hideProgressBar(mFragmentView);
            }
        }
    }

    /**
     * Starts a fresh search: it cancels everything and clears page and venues, so the new task
     * asks for the page after the cleared counter. The query must already be stored in the
     * session.
     */
    private void doNewSearchCall() {
        if (isAdded()) {
            cancelTasks();
            mApplication.getSessionData().clearLastSearchVenuePage();
            mApplication.getSessionData().clearVenues();
            showProgressBar(mFragmentView, getString(R.string.tosdk_searching));
            createNewSearchVenuesTask();
            mSearchVenuesTask.execute(mApplication.getSessionData().getLastSearchQuery());
        }
    }

    /**
     * Starts a fresh tiles load through the location lookup. The progress call comes after the
     * task is created but in the same UI pass.
     */
    private void doNewTilesCall() {
        if (isAdded()) {
            cancelTasks();
            mApplication.getSessionData().clearLastSearchVenuePage();
            mApplication.getSessionData().clearVenues();
            createNewObtainCurrentLocationTask();
            showProgressBar(mFragmentView, getString(R.string.tosdk_loading));
        }
    }

    /**
     * The single entry point for the first load, refresh, scroll-to-end and the location dialog.
     * It does nothing while a tracked task runs, only logging which fields are set.
     */
    private void loadNextPageIfNotLoading() {
        if (isAdded()) {
            if (tasksAreWorking()) {
                TOLog.e("Can't load next page, task is still working : mSearchVenuesTask :" + (mSearchVenuesTask != null) + ", getCurrentLocationTask : " + (mGetLocationTask != null) + " , " +
                        "mLoadTilesTask : " + (mLoadTilesTask != null));
            } else {
                // Search is used only when search mode is on and a non-empty query is stored;
                // otherwise nearby tiles are loaded.
                if (mSearchModeIsOn && !TextUtils.isEmpty(mApplication.getSessionData().getLastSearchQuery())) {
                    createNewSearchVenuesTask();
                    showProgressBar(mFragmentView, getString(R.string.tosdk_searching));
                    mSearchVenuesTask.execute(mApplication.getSessionData().getLastSearchQuery());
                } else {
                    createNewObtainCurrentLocationTask();
                    showProgressBar(mFragmentView, getString(R.string.tosdk_loading));
                }
            }
        }
    }

    private void showLocationServiceIsDisabledDialog() {
        if (isAdded()) {
            // The dialog is cancelable, so back or an outside tap leads to the cancel listener
            // below.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getString(R.string.location_is_disabled_title))
                              .setMessage(getString(R.string.location_is_disabled_message))
                              .setCancelable(true)
                              .setPositiveButton(getString(R.string.tosdk_yes), new DialogInterface.OnClickListener() {
                                  public void onClick(final DialogInterface dialog, final int id) {
                                      // "Yes" only opens settings; no load is started from this
                                      // fragment for that choice.
                                      getNavigationCallbacks().navigateToLocationSettingsForResult(IntentConstants.REQUEST_START_LOCATION_SETTINGS);
                                  }
                              })
                              .setNegativeButton(getText(R.string.tosdk_no), new DialogInterface.OnClickListener() {
                                  @Override public void onClick(final DialogInterface dialog, final int id) {
                                      dialog.dismiss();
                                      loadNextPageIfNotLoading(); // retrieve tile without location services on
                                  }
                              })
                              .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                  @Override public void onCancel(final DialogInterface dialog) {
                                      loadNextPageIfNotLoading(); // retrieve tile without location services on
                                  }
                              });

            alertDialogBuilder.show();
        }
    }

    private void updateOpenTabView() {
        if (isAdded()) {
            // Counts open tabs from the session. A null or empty list hides the header line.
            if (mApplication.getSessionData().getOpenTabs() != null && mApplication.getSessionData().getOpenTabs().size() > 0) {
                int openTabCount = mApplication.getSessionData().getOpenTabs().size();
                if (openTabCount == 1 && mApplication.getSessionData().getOpenTabs().get(0).getTabVenue() == null) {
                    // The only open tab has no venue: show nothing and reload the venue list
                    mOpenTabsView.setVisibility(View.GONE);
                    // onRefresh clears open tabs only outside search mode, and then reloads tiles
                    // to fetch fresh open tabs.
                    onRefresh();
                } else {
                    // Builds text such as the formatted count plus " " for one tab or "s " for
                    // more, then the tap hint. For 3 tabs it is the open_tabs format with 3, then
                    // "s ", then tap_to_view.
                    mOpenTabsView.setText(String.format(getString(R.string.open_tabs), openTabCount) + ((openTabCount == 1) ? " " : "s ") + getString(R.string.tap_to_view));
                    mOpenTabsView.setVisibility(View.VISIBLE);
                }
            } else {
                mOpenTabsView.setVisibility(View.GONE);
            }
        }
    }

    private void onOpenTabTileClick() {
        if (isAdded()) {
            try {
                // With one tab, payment opens directly for it; with two or more, the user picks
                // one in a dialog first.
                if (mApplication.getSessionData().getOpenTabs().size() < 2) {
                    // With zero tabs this get(0) throws IndexOutOfBoundsException, which is caught
                    // below and only logged.
                    final Tab openTab = mApplication.getSessionData().getOpenTabs().get(0);
                    ((BaseActivity) getActivity()).navigateToPayment(openTab, mBannersUrlsFinder.getBrandPresenceBannersContainer(openTab.getVenue().getId()));
                } else {
                    // The chooser returns the picked Tab as the task result; failure and cancel do
                    // nothing.
                    ChooseOpenTabDialogFragment.showDialog((TOSDKBaseActivity) getActivity(), new SdkAsyncTaskListener() {
                        @Override public void onSuccess(TaskResult taskResult) {
                            final Tab openTab = (Tab) taskResult.getResult();
                            ((BaseActivity) getActivity()).navigateToPayment(openTab,
                                                                             mBannersUrlsFinder.getBrandPresenceBannersContainer(openTab.getVenue().getId()));
                        }

                        @Override public void onFailure(TaskResult taskResult) {
                        }

                        @Override public void onCancelled(TaskResult taskResult) {
                        }
                    });
                }
            } catch (IndexOutOfBoundsException exception) {
                SdkLog.w(exception.toString());
            }
        }
    }

    /**
     * Advances the session page counter by one after a non-empty page, e.g. from 0 to 1. The next
     * task then requests counter + 1.
     */
    private void updateVenueDataWithNewPage() {
        int currentPage = mApplication.getSessionData().getLastSearchVenuePage() + 1;
        mApplication.getSessionData().setLastSearchVenuePage(currentPage);
    }

    private void createNewObtainCurrentLocationTask() {
        if (isAdded()) {
            // When location is not allowed, the lookup is skipped and backup sources are used
            // straight away.
            if (LocationUtils.isLocationAllowed(new WeakReference<Activity>(getActivity()))) {
                mGetLocationTask = new GetLocationTask(new SdkAsyncTaskListener() {
                    @Override public void onSuccess(TaskResult taskResult) {
                        mGetLocationTask = null;
                        // Re-requests progress. Since the first call already set
                        // mInitialProgressSeen and mProgressBarVisible, this usually changes
                        // nothing.
                        showProgressBar(mFragmentView, getString(R.string.tosdk_loading));

                        // Uses the fresh last location, or the custom override from the arguments.
                        createNewLoadTilesTask(getCustomLocation());
                    }

                    @Override public void onFailure(TaskResult taskResult) {
                        mGetLocationTask = null;

                        hideProgressBar(mFragmentView);
                        // A failed lookup still loads tiles, from the backup location.
                        loadTilesFromBackupLocation();
                    }

                    // A cancel only clears the field, unless it already holds a replacement. No
                    // tiles load follows.
                    @Override public void onCancelled(TaskResult taskResult) {
                        if (mGetLocationTask != null && mGetLocationTask.isCancelled()) {
                            mGetLocationTask = null;
                        }
                    }
                });
                mGetLocationTask.execute();
            } else {
                loadTilesFromBackupLocation();
            }
        }
    }

    /**
     * Builds the search task for the page after the session counter; callers must execute it with
     * the query. Results are appended to the session list, and the scroll position is restored
     * only when venues were already shown.
     */
    private void createNewSearchVenuesTask() {
        if (isAdded()) {
            mSearchVenuesTask = new SearchVenuesTask(getCustomLocation(),
                                                     mApplication.getSessionData().getLastSearchVenuePage() + 1,
                                                     new SdkAsyncTaskListener() {
                                                         @Override public void onSuccess(TaskResult taskResult) {
                                                             // Captures the scroll position before the adapter is
                                                             // set again.
                                                             resetListViewIndex();
                                                             VenuesListResponse venuesListResponse = (VenuesListResponse) taskResult.getResult();
                                                             ArrayList<Venue> receivedVenues = venuesListResponse.getResults();

                                                             // An empty or missing page shows a toast and leaves
                                                             // the page counter unchanged, so scrolling to the
                                                             // end requests the same page again.
                                                             if (receivedVenues == null || receivedVenues.size() == 0) {
                                                                 ActionUtils.showDefaultToast(new WeakReference<Activity>(getActivity()),
                                                                                              getString(R.string.no_more_venues_to_be_loaded));
                                                                 refreshList();
                                                             } else {
                                                                 int oldSavedVenuesSize = mApplication.getSessionData().getVenues().size();
                                                                 mApplication.getSessionData().addMoreVenues(receivedVenues);
                                                                 if (mDashboardListAdapter == null && isAdded()) {
                                                                     mDashboardListAdapter = new DashboardListAdapter(getActivity(), mApplication.getSessionData(), mPicasso);
                                                                 }
                                                                 mListView.setAdapter(mDashboardListAdapter);
                                                                 refreshList();
                                                                 // The first page stays at the top; later pages keep
                                                                 // the user where they were.
                                                                 if (oldSavedVenuesSize > 0) {
                                                                     mListView.setSelectionFromTop(mIndex, mTop);
                                                                 }
                                                                 updateVenueDataWithNewPage();

                                                                 Header[] headers = venuesListResponse.getHeaders();
                                                                 // Scans every header, so the last Location header
                                                                 // wins, compared without regard to case.
                                                                 for (Header header : headers) {
                                                                     if ("Location".equalsIgnoreCase(header.getName())) {
                                                                         mCurrentFutureUrl = header.getValue();
                                                                     }
                                                                 }

                                                                 // Starts the follow-up task from the response
                                                                 // headers with the current query.
                                                                 if (mCurrentFutureUrl != null) {
                                                                     createNewVenuesFutureTask(headers, null);
                                                                     mSearchVenuesFutureTask.execute(mApplication.getSessionData().getLastSearchQuery());
                                                                 }
                                                             }

                                                             hideProgressBar(mFragmentView);
                                                             // Cleared last, which releases tasksAreWorking for
                                                             // the next page.
                                                             mSearchVenuesTask = null;
                                                         }

                                                         @Override public void onFailure(TaskResult taskResult) {
                                                             hideProgressBar(mFragmentView);
                                                             mSearchVenuesTask = null;
                                                             ErrorUtils.showErrorDialog(getActivity(), taskResult);
                                                         }

                                                         @Override public void onCancelled(TaskResult taskResult) {
                                                             // Hides progress only when no other tracked task is
                                                             // running, so a replacement task keeps its
                                                             // indicator.
                                                             if (!tasksAreWorking()) {
                                                                 hideProgressBar(mFragmentView);
                                                             }
                                                             if (mSearchVenuesTask != null && mSearchVenuesTask.isCancelled()) {
                                                                 mSearchVenuesTask = null;
                                                             }
                                                         }
                                                     });
        }
    }

    /**
     * Builds the follow-up venue loader from either response headers or a URL; the two callers
     * pass one and null for the other. Callers must execute it.
     */
    private void createNewVenuesFutureTask(Header[] headers, String currentFutureUrl) {
        if (isAdded()) {
            mSearchVenuesFutureTask = new VenuesListFutureTask(headers,
                                                               currentFutureUrl,
                                                               new SdkAsyncTaskListener() {
                                                                   @Override public void onSuccess(TaskResult taskResult) {
                                                                       resetListViewIndex();
                                                                       VenuesListResponse venuesListResponse = (VenuesListResponse) taskResult.getResult();

                                                                       ArrayList<Venue> receivedVenues = venuesListResponse.getResults();

                                                                       hideProgressBar(mFragmentView);

                                                                       // The field is cleared only when results are
                                                                       // non-null; a null result leaves the task held.
                                                                       if (receivedVenues != null) {
                                                                           // Uses updateVenueData, which also refreshes venue
                                                                           // offers and toasts on an empty list.
                                                                           updateVenueData(receivedVenues);
                                                                           mSearchVenuesFutureTask = null;
                                                                       }
                                                                   }

                                                                   @Override public void onFailure(TaskResult taskResult) {
                                                                       hideProgressBar(mFragmentView);
                                                                       mSearchVenuesFutureTask = null;
                                                                       ErrorUtils.showErrorDialog(getActivity(), taskResult);
                                                                   }

                                                                   @Override public void onCancelled(TaskResult taskResult) {
                                                                       if (!tasksAreWorking()) {
                                                                           hideProgressBar(mFragmentView);
                                                                       }
                                                                       mSearchVenuesFutureTask = null;
                                                                   }
                                                               });
        }
    }

    /**
     * Builds and starts the tiles load for the page after the session counter. The response
     * supplies open tabs, venues, the follow-up URL and an optional banner finder.
     */
    private void createNewLoadTilesTask(Location location) {
        if (isAdded()) {
            mLoadTilesTask = new LoadTilesTask(location,
                                               mApplication.getSessionData().getLastSearchVenuePage() + 1,
                                               new SdkAsyncTaskListener() {
                                                   @Override public void onSuccess(TaskResult taskResult) {
                                                       resetListViewIndex();
                                                       ArrayList<Tab> openTabs = ((TilesResponse) taskResult.getResult()).getOpenTabs();
                                                       // Open tabs are replaced only when the response
                                                       // carries a list; otherwise the previous tabs stay.
                                                       if (openTabs != null) {
                                                           mApplication.getSessionData().setOpenTabs(openTabs);
                                                       }
                                                       updateOpenTabView();

                                                       ArrayList<Venue> receivedVenues = ((TilesResponse) taskResult.getResult()).getVenues();
                                                       // Taken from every response, including empty pages,
                                                       // and used for clicks and the follow-up task.
                                                       mCurrentFutureUrl = ((TilesResponse) taskResult.getResult()).getVenueFutureUrl();
                                                       if (((TilesResponse) taskResult.getResult()).getBrandPresenceBannerUrlsFinder() != null) {
                                                           mBannersUrlsFinder = ((TilesResponse) taskResult.getResult()).getBrandPresenceBannerUrlsFinder();
                                                       }

                                                       if (receivedVenues == null || receivedVenues.size() == 0) {
                                                           ActionUtils.showDefaultToast(new WeakReference<Activity>(getActivity()),
                                                                                        getString(R.string.no_more_venues_to_be_loaded));
                                                           hideProgressBar(mFragmentView);
                                                           mLoadTilesTask = null;
                                                       } else {
                                                           // The page counter is advanced before the venues are
                                                           // merged.
                                                           updateVenueDataWithNewPage();
                                                           // The follow-up task runs only when venues were
                                                           // appended and a follow-up URL exists.
                                                           if (updateVenueData(receivedVenues) && mCurrentFutureUrl != null) {
                                                               createNewVenuesFutureTask(null, mCurrentFutureUrl);
                                                               mSearchVenuesFutureTask.execute(mApplication.getSessionData().getLastSearchQuery());
                                                           }

                                                           hideProgressBar(mFragmentView);
                                                           mLoadTilesTask = null;
                                                       }
                                                   }

                                                   @Override public void onFailure(TaskResult taskResult) {
                                                       hideProgressBar(mFragmentView);
                                                       mLoadTilesTask = null;
                                                       ErrorUtils.showErrorDialog(getActivity(), taskResult);
                                                       // Dropping the URL stops venue taps from passing a
                                                       // link from an earlier response.
                                                       mCurrentFutureUrl = null;
                                                   }

                                                   @Override public void onCancelled(TaskResult taskResult) {
                                                       if (!tasksAreWorking()) {
                                                           hideProgressBar(mFragmentView);
                                                       }
                                                       if (mLoadTilesTask != null && mLoadTilesTask.isCancelled()) {
                                                           mLoadTilesTask = null;
                                                       }
                                                       mCurrentFutureUrl = null;
                                                   }
                                               }
            );

            mLoadTilesTask.execute();
        }
    }

    /**
     * Stores the first visible row and its offset from the list's top padding. For example, a
     * first child at top 12 with padding 8 gives 4, and a row scrolled 30 px off with no padding
     * gives -30. With no children the offset is 0.
     */
    private void resetListViewIndex() {
        mIndex = mListView.getFirstVisiblePosition();  // this is the top visible row
        View v = mListView.getChildAt(0);
        mTop = (v == null) ? 0 : (v.getTop() - mListView.getPaddingTop());
    }

    /**
     * Appends a non-empty page to the session and refreshes offers for those venues. It sets the
     * adapter, refreshes and restores the scroll. It returns false and shows the no-more-venues
     * toast on a null or empty list.
     */
    private boolean updateVenueData(ArrayList<Venue> receivedVenues) {
        boolean updateSuccessful = true;

        if (receivedVenues == null || receivedVenues.size() == 0) {
            updateSuccessful = false;

            ActionUtils.showDefaultToast(new WeakReference<Activity>(getActivity()),
                                         getString(R.string.no_more_venues_to_be_loaded));
        } else {
            int oldSavedVenuesSize = mApplication.getSessionData().getVenues().size();
            mApplication.getSessionData().addMoreVenues(receivedVenues);
            mApplication.getSessionData().refreshVenuesOffers(receivedVenues);
            if (mDashboardListAdapter == null && isAdded()) {
                mDashboardListAdapter = new DashboardListAdapter(getActivity(), mApplication.getSessionData(), mPicasso);
            }
            mListView.setAdapter(mDashboardListAdapter);
            refreshList();
            if (oldSavedVenuesSize > 0) {
                mListView.setSelectionFromTop(mIndex, mTop);
            }
        }

        return updateSuccessful;
    }

    private void loadOpenTabsOnly() {
        if (isAdded()) {
            // Skipped while any tiles task is held, so it never replaces a paging load. Using the
            // same field makes paging wait until this reload finishes.
            if (mLoadTilesTask == null) {
                // Always asks for page 1 at the last known location; only the open tabs of the
                // response are used.
                mLoadTilesTask = new LoadTilesTask(SdkConfigController.getInstance().getLastLocation(), 1,
                                                   new SdkAsyncTaskListener() {
                                                       @Override public void onSuccess(TaskResult taskResult) {
                                                           if (!tasksAreWorking()) {
                                                               hideProgressBar(mFragmentView);
                                                           }
                                                           ArrayList<Tab> openTabs = ((TilesResponse) taskResult.getResult()).getOpenTabs();
                                                           // Unlike the paging load, this sets the open tabs
                                                           // even when the response has none.
                                                           mApplication.getSessionData().setOpenTabs(openTabs);
                                                           updateOpenTabView();
                                                           refreshList();
                                                           mLoadTilesTask = null;
                                                       }

                                                       @Override public void onFailure(TaskResult taskResult) {
                                                           if (!tasksAreWorking()) {
                                                               hideProgressBar(mFragmentView);
                                                           }
                                                           mLoadTilesTask = null;
                                                           ErrorUtils.showErrorDialog(getActivity(), taskResult);

                                                       }

                                                       @Override public void onCancelled(TaskResult taskResult) {
                                                           if (!tasksAreWorking()) {
                                                               hideProgressBar(mFragmentView);
                                                           }
                                                           if (mLoadTilesTask != null && mLoadTilesTask.isCancelled()) {
                                                               mLoadTilesTask = null;
                                                           }
                                                       }
                                                   }
                );

                mLoadTilesTask.execute();
            }
        }
    }

    /**
     * Two modes. Before the first indicator, it fades out the refresh button and then shows the
     * titled full overlay. After that, it only shows the slim bar if no indicator is visible.
     */
    @Override public void showProgressBar(final View parentView, final String title) {
        if (!mInitialProgressSeen) {
            if (isAdded() && parentView != null) {
                final View progressLayout = parentView.findViewById(R.id.progress_indicator);
                if (progressLayout != null) {
                    TextView progressText = (TextView) parentView.findViewById(R.id.progress_indicator_text);
                    if (progressText != null) {
                        progressText.setText(title);
                    }

                    // The overlay appears when the fade ends. If the fade is cancelled, only the
                    // button is hidden and the overlay stays as it was.
                    mRefreshFabButton.animate().alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animation) { }

                        @Override public void onAnimationEnd(Animator animation) {
                            mRefreshFabButton.setVisibility(View.GONE);
                            progressLayout.setVisibility(View.VISIBLE);
                        }

                        @Override public void onAnimationCancel(Animator animation) {
                            mRefreshFabButton.setVisibility(View.GONE);
                        }

                        @Override public void onAnimationRepeat(Animator animation) { }
                    });

                    // An empty click listener makes the overlay consume taps, so the list
                    // underneath cannot be tapped while it shows.
                    progressLayout.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) { }
                    });
                }

                // Set even when the overlay view is missing, so later calls always take the
                // slim-bar path.
                mInitialProgressSeen = true;
                mProgressBarVisible = true;
            }
        } else {
            if (isAdded() && !mProgressBarVisible) {
                showLoadingMoreVenuesProgressBar();
                mProgressBarVisible = true;
            }
        }
    }

    @Override public void hideProgressBar(View parentView) {
        if (isAdded() && parentView != null) {
            final View progressLayout = parentView.findViewById(R.id.progress_indicator);
            if (progressLayout != null) {
                // Made visible first so the fade back to full opacity can be seen. The overlay is
                // removed when the fade ends.
                mRefreshFabButton.setVisibility(View.VISIBLE);
                mRefreshFabButton.animate().alpha(1).setListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) { }

                    @Override public void onAnimationEnd(Animator animation) {
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override public void onAnimationCancel(Animator animation) { }

                    @Override public void onAnimationRepeat(Animator animation) { }
                });
            }
            // Hides the slim bar as well, so one call ends either kind of indicator.
            hideLoadingMoreVenuesProgressBar();
            mProgressBarVisible = false;
        }
    }

    private void showLoadingMoreVenuesProgressBar() {
        // A 50 ms delayed fade-in. The bar becomes visible when the animation starts, not before.
        mVenueLoadProgressBar.animate().alpha(1).setStartDelay(50).setListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                mVenueLoadProgressBar.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationEnd(Animator animation) { }

            @Override public void onAnimationCancel(Animator animation) { }

            @Override public void onAnimationRepeat(Animator animation) { }
        });
    }

    private void hideLoadingMoreVenuesProgressBar() {
        // The bar leaves layout only after its fade to transparent finishes.
        mVenueLoadProgressBar.animate().alpha(0).setListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) { }

            @Override public void onAnimationEnd(Animator animation) {
                mVenueLoadProgressBar.setVisibility(View.GONE);
            }

            @Override public void onAnimationCancel(Animator animation) { }

            @Override public void onAnimationRepeat(Animator animation) { }
        });
    }

    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastVisibleItem = view.getLastVisiblePosition();
        int totalItemCount = view.getCount();

        // Loads the next page only when scrolling has stopped with the last row visible. With 20
        // rows, a last visible position of 19 triggers it, while 18 does not.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (lastVisibleItem == totalItemCount - 1) {
                loadNextPageIfNotLoading();
            }
        }

        // When scrolling stops, it reports the first visible venue, checking the index against the
        // session list so it never reads past its end.
        if (scrollState == SCROLL_STATE_IDLE && mOnFirstVenueChanged != null) {
            TOApplication application = (TOApplication) getActivity().getApplication();
            if (mFirstVenuePosition < application.getSessionData().getVenues().size()) {
                Venue venue = application.getSessionData().getVenues().get(mFirstVenuePosition);
                mOnFirstVenueChanged.onFirstVenueChanged(venue);
            }
        }
    }

    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only records the position; the listener is notified once scrolling is idle.
        mFirstVenuePosition = firstVisibleItem;
    }

    public void setOnFirstVenueChanged(OnFirstVenueChanged onFirstVenueChanged) {
        mOnFirstVenueChanged = onFirstVenueChanged;
    }

    /**
     * Ignores the request when there is no adapter or the position is past its last row.
     */
    public void scrollTo(int position) {
        if (mListView.getAdapter() != null && position < mListView.getAdapter().getCount()) {
            mListView.setSelection(position);
        }
    }

    private void loadTilesFromBackupLocation() {
        // Uses the best location from backup sources when no live fix is available.
        Location backupLocation = LocationUtils.getLocationFromBackupSources(getActivity());
        createNewLoadTilesTask(backupLocation);
    }

    /**
     * Lets the host choose whether the next progress call shows the full overlay (false) or the
     * slim bar (true).
     */
    public void setInitialProgressSeen(boolean initialProgressSeen) {
        mInitialProgressSeen = initialProgressSeen;
    }

    /**
     * Callback for hosts that follow the list, such as a map, with the venue at the top when
     * scrolling stops.
     */
    public interface OnFirstVenueChanged {
        void onFirstVenueChanged(Venue venue);
    }

    private void showCardManagementScreenIfNecessary() {
        // Delegated only to the venue list activity; with other hosts nothing is shown.
        if (getActivity() instanceof VenueListActivity) {
            ((VenueListActivity) getActivity()).showCardManagementScreenIfNecessary();
        }
    }
}
