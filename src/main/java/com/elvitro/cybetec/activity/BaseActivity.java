/*
 * Gives every subclass screen a side navigation drawer plus one shared set of navigation methods
 * that open the app's other screens with a fade transition. onCreate inflates the drawer layout as
 * the whole content view and loads the item names. It then builds a NavigationItemAdapter that
 * filters the menu by active features and build environment. A tap goes from
 * DrawerItemClickListener to selectItem, which closes the drawer and, after a configured delay,
 * picks a navigate method by the row's icon id. The adapter and the name array are shared state
 * that must be set up in onCreate before any click, resume or getNavigationItemNames call.
 */
package com.elvitro.cybetec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.about.AboutActivity;
import com.elvitro.cybetec.activity.about.GoogleOpenSourceLicenseActivity;
import com.elvitro.cybetec.activity.about.LicenseActivity;
import com.elvitro.cybetec.activity.payment.PaymentActivity;
import com.elvitro.cybetec.activity.payment.PaymentReceiptActivity;
import com.elvitro.cybetec.activity.promo.PromoHistoryActivity;
import com.elvitro.cybetec.activity.promo.UnlockPromoCodeActivity;
import com.elvitro.cybetec.activity.qa.QAActivity;
import com.elvitro.cybetec.activity.refer.ReferFriendActivity;
import com.elvitro.cybetec.activity.tab.AwesomeRewardsActivity;
import com.elvitro.cybetec.activity.tab.TabDetailsActivity;
import com.elvitro.cybetec.activity.tab.TabHistoryActivity;
import com.elvitro.cybetec.activity.tab.TabPaidActivity;
import com.elvitro.cybetec.activity.tab.YourTabActivity;
import com.elvitro.cybetec.activity.user.AccountDetailSummaryActivity;
import com.elvitro.cybetec.activity.user.LoginSelectActivity;
import com.elvitro.cybetec.activity.venue.VenueActivity;
import com.elvitro.cybetec.activity.venue.VenueListActivity;
import com.elvitro.cybetec.activity.venue.VenuesMapActivity;
import com.elvitro.cybetec.application.TOApplication;
import com.elvitro.cybetec.util.NavigationCallbacks;
import com.elvitro.tabbedoutsdk.activity.TOSDKBaseActivity;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.models.venue.BrandPresenceBannersContainer;
import com.elvitro.tabbedoutsdk.controller.FeatureController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.inf.EnvironmentType;
import com.elvitro.tabbedoutsdk.model.features.FeatureType;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskAdapter;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.BuildUtils;
import com.elvitro.tabbedoutsdk.view.CircleBorderImageView;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * BaseActivity clients will have navigation drawer behavior.
 */
public class BaseActivity extends TOSDKBaseActivity implements NavigationCallbacks {

    /**
     * Marker stored in the icon list in place of a drawable id to mean "divider row". Android
     * resource ids are positive, so -1 cannot collide with a real icon. getView draws it as a line
     * and selectItem ignores it.
     */
    private static final int LINE_SEPERATOR = -1;
    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Read by index in step with NavigationItemAdapter.iconIds. The string array must list names
     * in the same order and have at least 13 entries, or the adapter constructor throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] mNavigationItemNames;

    private NavigationItemAdapter mAdapter;
    private ListView mNavigationListView;
    private View mNavigationDrawer;
    private CircleBorderImageView mProfileImageView;
    /**
     * Assigned at the end of onCreate; userHasOpenTabs reads its session data, so it is only
     * usable after onCreate has run.
     */
    private TOApplication mApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Setting up navigation drawer */
        mDrawerLayout = (DrawerLayout) LayoutInflater.from(this).inflate(R.layout.drawer_layout, null, false);
        setContentView(mDrawerLayout);
        // Must run before the adapter is built, because the NavigationItemAdapter constructor
        // indexes this array.
        mNavigationItemNames = getResources().getStringArray(R.array.navigation_items);
        mNavigationDrawer = mDrawerLayout.findViewById(R.id.left_drawer);
        mNavigationListView = (ListView) mNavigationDrawer.findViewById(R.id.list_view);
        mProfileImageView = (CircleBorderImageView) mNavigationDrawer.findViewById(R.id.img_profile);
        // An empty listener still makes the drawer panel clickable, so taps on its empty areas are
        // consumed instead of reaching the views behind it.
        mNavigationDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mAdapter = new NavigationItemAdapter();
        mNavigationListView.setAdapter(mAdapter);
        mNavigationListView.setOnItemClickListener(new DrawerItemClickListener());
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                0, /* "open drawer" description */
                0 /* "close drawer" description */
        ) {
            // Overridden without calling super, so the toggle's own close handling does not run;
            // onDrawerOpened below does call super.
            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Hides the toggle's drawer icon in the action bar. The toggle is still registered as the
        // drawer listener and is still asked about options items.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        mApplication = (TOApplication) getApplication();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (mDrawerLayout.isDrawerOpen(mNavigationDrawer)) {
            mDrawerLayout.closeDrawer(mNavigationDrawer);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void navigateToVenueList() {
        navigateToVenueList(false);
    }

    /**
     * The account-created extra is only added when true, so callers passing false send an intent
     * with no such extra at all.
     */
    @Override
    public void navigateToVenueList(boolean isAfterAccountCreation) {
        Intent intent = new Intent(this, VenueListActivity.class);
        // With SINGLE_TOP, if the venue list is already on top of the task, that instance receives
        // the intent instead of a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(isAfterAccountCreation) {
            intent.putExtra("com.elvitro.cybetec.intent.EXTRA_ACCOUNT_IS_CREATED", true);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Whatever the caller, the returned intent always carries the from-notification extra set to
     * true.
     */
    private Intent getIntentForNavigateToVenue(Venue venue) {
        return VenueActivity.create(this, venue).
                putExtra("com.elvitro.cybetec.intent.EXTRA_VENUE_FROM_NOTIFICATION", true);
    }

    @Override
    public void navigateToVenueForResult(Venue venue, int requestCode)
    {
        Intent intent = getIntentForNavigateToVenue(venue);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void navigateToTabHistory() {
        Intent intent = new Intent(this, TabHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void navigateToSettings() {
        Intent intent = new Intent(this, AccountDetailSummaryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void navigateToUnlockPerks() {
        Intent intent = new Intent(this, UnlockPromoCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Same target as navigateToUnlockPerks(), but started for a result so the caller's
     * onActivityResult gets requestCode back.
     */
    @Override
    public void navigateToUnlockPerks(int requestCode) {
        Intent intent = new Intent(this, UnlockPromoCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void navigateToAwesomeRewards(String tabJson) {
        Intent intent = new Intent(this, AwesomeRewardsActivity.class);
        intent.putExtra("com.elvitro.cybetec.intent.EXTRA_JSON_TAB_CODE", tabJson);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void navigateToYourTab(String tabJson, boolean hasToShowTabHistory) {
        Intent intent = new Intent(this, YourTabActivity.class);
        intent.putExtra("com.elvitro.cybetec.intent.EXTRA_JSON_TAB_CODE", tabJson);
        intent.putExtra("com.elvitro.cybetec.intent.EXTRA_NEEDS_TO_SHOW_TAB_HISTORY", hasToShowTabHistory);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void navigateToReferFriend() {
        Intent intent = new Intent(this, ReferFriendActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void navigateToPromoHistory() {
        Intent intent = new Intent(this, PromoHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void navigateToQaSettings() {
        // Unlike most targets here there is no SINGLE_TOP flag, so repeated calls can stack
        // several QA screens.
        Intent qaIntent = new Intent(this, QAActivity.class);
        startActivity(qaIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void navigateToAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void navigateToVenuesMap() {
        Intent intent = new Intent(this, VenuesMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void navigateToEula() {
        Intent intent = new Intent(this, LicenseActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void navigateToEulaForResult(int requestCode) {
        Intent intent = new Intent(this, LicenseActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    @Override
    public void navigateToGoogleLegalNotice() {
        Intent intent = new Intent(this, GoogleOpenSourceLicenseActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void navigateToLocationSettingsForResult(int requestCode) {
        // Opens the system location settings screen; no fade override is applied, so the system
        // transition is used.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void navigateToLoginSelectForResult(int requestCode) {
        Intent intent = new Intent(this, LoginSelectActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Packs the tab's venue id, code, venue name and key into SDK extras. The tab's venue and key
     * must be non-null or this throws NullPointerException, and the key travels as its toString()
     * text.
     */
    private Intent getIntentForNavigateToTabDetails(Tab tab) {
        Intent intent = new Intent(this, TabDetailsActivity.class);
        intent.putExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_VENUE_ID", tab.getVenue().getId());
        intent.putExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_TAB_CODE",       tab.getCode());
        intent.putExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_ACTION_VENUE_NAME",  tab.getVenue().getName());
        intent.putExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_TAB_KEY",    tab.getKey().toString());
        return intent;
    }

    /**
     * Called from DrawerItemClickListener with the tapped list position, which indexes the
     * filtered adapter rows, not iconIds.
     */
    private void selectItem(final int position) {
        // Marks the row as checked before the drawer closes, so the highlight shows while it
        // slides away.
        mNavigationListView.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mNavigationDrawer);
        /* Navigation runs after a delay so the drawer can finish closing */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dispatch is by icon id rather than position because filtering shifts positions.
                // For example, with referral inactive, position 1 holds ic_menu_perks and still
                // opens Unlock Perks.
                int iconId = mAdapter.getMenuItemIcon(position);
                switch (iconId) {
                    case R.drawable.ic_home_white:
                        navigateToVenueList();
                        break;
                    case R.drawable.ic_action_refer_friend:
                        navigateToReferFriend();
                        break;
                    case R.drawable.ic_menu_perks:
                        navigateToUnlockPerks();
                        break;
                    case R.drawable.ic_menu_promo_history:
                        navigateToPromoHistory();
                        break;
                    case R.drawable.ic_action_credit_card_white:
                        // The open-tabs argument is computed at the moment of the tap from the
                        // application session data.
                        navigateToPaymentMethods(false, false, false, userHasOpenTabs());
                        break;
                    case R.drawable.ic_access_time:
                        navigateToTabHistory();
                        break;
                    case R.drawable.ic_settings_applications:
                        navigateToSettings();
                        break;
                    case R.drawable.ic_qa_fragment:
                        navigateToQaSettings();
                        break;
                    case R.drawable.ic_info:
                        navigateToAbout();
                        break;
                    case R.drawable.ic_star:
                        navigateToGoolePlayStore();
                        break;
                    case R.drawable.ic_exit:
                        // The progress dialog stays up until one of the three callbacks below
                        // hides it, whichever way the sign-out task ends.
                        showProgressDialogWithMessage(getString(R.string.signing_out));
                        UserController.getInstance().signOutCurrentUser(new SdkAsyncTaskAdapter() {
                            @Override
                            public void onSuccess(TaskResult taskResult) {
                                super.onSuccess(taskResult);
                                // The Facebook login session is cleared only when the SDK sign-out
                                // succeeds; on failure or cancellation it is left as is.
                                LoginManager.getInstance().logOut();
                                hideProgressDialog();
                            }

                            @Override
                            public void onFailure(TaskResult taskResult) {
                                super.onFailure(taskResult);
                                hideProgressDialog();
                            }

                            @Override
                            public void onCancelled(TaskResult taskResult) {
                                super.onCancelled(taskResult);
                                hideProgressDialog();
                            }
                        });
                        break;
                    // Divider rows navigate nowhere, but the row was still checked and the drawer
                    // still closed above.
                    case LINE_SEPERATOR:
                        break;
                }
            }
        }, getResources().getInteger(R.integer.menu_delay_millis));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so a photo changed on another screen shows when the user comes
        // back.
        mProfileImageView.setImageBitmap(UserController.getInstance().getProfilePhoto());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets first chance at the item and consumes it when it is the drawer's home
        // action; everything else falls through to the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void navigateToTabPaid(long venueId, String venueName, String tabKey) {
        // Built from the application context; the launch still goes through this activity's
        // startActivity.
        Intent intent = new Intent(getApplicationContext(), TabPaidActivity.class);
        intent.putExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_VENUE_ID", venueId);
        intent.putExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_VENUE_NAME", venueName);
        intent.putExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_TAB_KEY", tabKey);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void navigateToPaymentReceipt(Tab tab) {
        Intent intent = new Intent(getApplicationContext(), PaymentReceiptActivity.class);
        Gson gson = new Gson();
        // The whole Tab is serialized to a JSON string with Gson and passed under
        // PaymentReceiptActivity.TAB, so the receiver must read that key and deserialize it.
        String json = gson.toJson(tab);
        intent.putExtra(PaymentReceiptActivity.TAB, json);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Shared by both payment navigations: it serializes the tab to JSON under PaymentActivity.TAB,
     * and each caller adds its own extras and launch mode.
     */
    private Intent getPaymentIntent(Tab tab) {
        Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(tab);
        intent.putExtra(PaymentActivity.TAB, json);
        return intent;
    }

    @Override
    public void navigateToPayment(Tab tab, BrandPresenceBannersContainer brandPresenceBannersContainer) {
        Intent intent = getPaymentIntent(tab);
        // The banner container is put into the intent as an object extra, so its type must be
        // Parcelable or Serializable for the intent to carry it.
        intent.putExtra("com.elvitro.cybetec.intent.EXTRA_BRAND_PRESENCE_BANNERS_URLS", brandPresenceBannersContainer);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void navigateToPaymentForResult(Tab tab, int requestCode)
    {
        // Unlike navigateToPayment, no banner extra is added here, and the result comes back under
        // requestCode.
        Intent intent = getPaymentIntent(tab);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void navigateToGoolePlayStore() {
        // Hands the helper a weak reference rather than the activity itself, so the helper does
        // not keep the activity reachable.
        ActionUtils.openCybeTecInGooglePlayStore(new WeakReference<>(this));
    }

    /**
     * Forwards the raw ListView position to selectItem; the id argument is always 0 from getItemId
     * and is not used.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    //Custom adapter to handle diff type of rows
    private class NavigationItemAdapter extends BaseAdapter {

        /**
         * itemNames and itemIcons are parallel arrays of equal length, built once in the
         * constructor: index i of each describes the same visible row.
         */
        String[] itemNames;
        Integer[] itemIcons;
        /* All menu items, we use this as a local copy to be able to filter them */
        public int[] iconIds = { R.drawable.ic_home_white,
                R.drawable.ic_action_refer_friend,
                R.drawable.ic_menu_perks,
                R.drawable.ic_menu_promo_history,
                LINE_SEPERATOR,
                R.drawable.ic_action_credit_card_white,
                R.drawable.ic_access_time,
                R.drawable.ic_settings_applications,
                LINE_SEPERATOR,
                R.drawable.ic_star,
                R.drawable.ic_info,
                R.drawable.ic_exit,
                R.drawable.ic_qa_fragment};

        /**
         * Copies each entry into the visible lists unless it is gated. Referral and promo history
         * need their features active, and the QA row needs a QA environment. With both features on
         * outside QA, 12 of the 13 entries remain.
         */
        public NavigationItemAdapter() {
            List<String> itemNameList = new ArrayList<String>();
            List<Integer> itemNameIconList = new ArrayList<Integer>();
            for(int i = 0; i < iconIds.length; i++) {
                switch(iconIds[i]) {
                    case R.drawable.ic_action_refer_friend:
                        // Feature state is read once here, so a feature switched on or off later
                        // does not change the menu of an already created activity.
                        if(FeatureController.getInstance().isFeatureActive(FeatureType.REFER_FRIEND.getSlug())) {
                            itemNameList.add(mNavigationItemNames[i]);
                            itemNameIconList.add(iconIds[i]);
                        }
                    break;
                    case R.drawable.ic_menu_promo_history:
                        if(FeatureController.getInstance().isFeatureActive(FeatureType.PROMOTIONS.
                                getSlug())) {
                            itemNameList.add(mNavigationItemNames[i]);
                            itemNameIconList.add(iconIds[i]);
                        }
                        break;
                    case R.drawable.ic_qa_fragment:
                        // The QA row appears only when BuildUtils resolves the given "PROD"
                        // argument to EnvironmentType.QA.
                        if(BuildUtils.getEnvironmentType("PROD") ==
                                EnvironmentType.QA) {
                            itemNameList.add(mNavigationItemNames[i]);
                            itemNameIconList.add(iconIds[i]);
                        }
                        break;
                    default:
                        itemNameList.add(mNavigationItemNames[i]);
                        itemNameIconList.add(iconIds[i]);
                        break;
                }
            }
            // Passing a zero-length array lets toArray allocate a result of exactly the filtered
            // size.
            itemNames = itemNameList.toArray(new String[0]);
            itemIcons = itemNameIconList.toArray(new Integer[0]);
        }

        @Override
        public int getCount() {
            return itemNames.length;
        }

        @Override
        public String getItem(int position) {
            return itemNames[position];
        }

        @Override
        public long getItemId(int position) {
            // All rows share id 0; the list relies on positions, and setItemChecked works by
            // position.
            return 0;
        }

        /**
         * Returns the drawable id, or LINE_SEPERATOR, for a visible row; selectItem and getView
         * both branch on it.
         */
        public int getMenuItemIcon(int position) {
            return itemIcons[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int iconId = getMenuItemIcon(position);

            // convertView is not reused, so every call inflates a fresh row and the divider and
            // item visibility start from the layout's defaults.
            View view = LayoutInflater.from(BaseActivity.this).inflate(R.layout.drawer_list_item,
                    parent, false);

            View drawerItem = view.findViewById(R.id.drawer_item);
            TextView titleView = (TextView) view.findViewById(R.id.txt_name);
            ImageView iconView = (ImageView) view.findViewById(R.id.img_icon);
            View dividerView = view.findViewById(R.id.divider);

            // A divider row shows only the line and hides the title and icon group, returning
            // before any text or drawable is set.
            if (iconId == LINE_SEPERATOR) {
                dividerView.setVisibility(View.VISIBLE);
                drawerItem.setVisibility(View.GONE);
                return view;
            }

            titleView.setText(getItem(position));
            // Looks the icon up by the stored resource id; this is only reached for real drawable
            // ids, never the -1 marker.
            iconView.setImageDrawable(getResources().getDrawable(iconId));
            return view;
        }

        /**
         * Returns the adapter's own filtered array, so its order matches drawer positions and not
         * the raw string resource.
         */
        public String[] getItemsNames() {
            return itemNames;
        }
    }

    public boolean userHasOpenTabs() {
        // True exactly when the session's open-tab list has at least one entry; session data and
        // its tab list are expected to be non-null.
        return mApplication.getSessionData().getOpenTabs().size() > 0 ? true : false;
    }

    /**
     * Only valid after onCreate has created the adapter; before that mAdapter is null and this
     * throws NullPointerException.
     */
    public String[] getNavigationItemNames() {
        return mAdapter.getItemsNames();
    }

}
