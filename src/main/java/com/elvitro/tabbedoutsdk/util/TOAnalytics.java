/*
 * Holds one process-wide instance that forwards analytics events, user attributes and milestones
 * to a single listener registered by the host. Every public static helper fetches the instance
 * through getInstance and calls a private method. That method passes the arguments on unchanged
 * when a listener is set and drops the call otherwise. setListener must therefore run before
 * anything worth recording, since calls made earlier are not kept. The string constants supply the
 * event keys, user attribute keys and milestone names that callers pass in.
 */
package com.elvitro.tabbedoutsdk.util;

import java.util.Map;

public class TOAnalytics {

    /**
     * Implemented by the host to receive the forwarded calls; each method runs synchronously on
     * whatever thread called the static helper.
     */
    public interface TOAnalyticsListener {
        /**
         * parameters is null when the event came through the one-argument fireEvent.
         */
        void onAnalyticsEvent(String eventKey, Map<String, String> parameters);
        /**
         * data arrives as a String or a boxed Boolean, matching the setCustomUserAttribute
         * overload that was used.
         */
        void onUserAttribute(String key, Object data);
        /**
         * Receives the argument of setMilestone as given.
         */
        void onMilestone(String milestone);
    }

    private static final String TAG = "TOAnalytics";

    /**
     * Milestone names for setMilestone; they use underscores, while the event keys further down
     * use dots between levels.
     */
    public static final String MILESTONE_SCREEN_DASHBOARD = "screen_dashboard";

    public static final String MILESTONE_SCREEN_PAY_TAB_SUCCESS = "screen_pay_tab_success";

    public static final String MILESTONE_SCREEN_ADD_PROMO_CODE = "screen_add_promo_code";

    public static final String MILESTONE_SCREEN_VENUE_DETAILS = "screen_venue_details";

    public static final String MILESTONE_SCREEN_REWARDS = "screen_rewards";

    public static final String MILESTONE_SCREEN_SINGLE_TAB_DETAILS = "screen_single_tab_details";

    public static final String MILESTONE_SCREEN_SPLIT_TAB_DETAILS = "screen_split_tab_details";

    public static final String MILESTONE_APP_OPEN = "app_open";

    /**
     * User attribute keys for setCustomUserAttribute; no key is tied to a value type here, so
     * either overload accepts any of them.
     */
    public static final String USER_ATTRIBUTE_USER_ID = "user_id";

    public static final String USER_ATTRIBUTE_TAB_CODE = "tab_code";

    public static final String USER_ATTRIBUTE_USER_NAME = "user_name";

    public static final String USER_ATTRIBUTE_HAS_REFERRED_A_FRIEND = "has_referred_a_friend";

    public static final String USER_ATTRIBUTE_HAS_CONTACTED_SUPPORT = "has_contacted_support";

    public static final String USER_ATTRIBUTE_VENUE_ID = "venue_id";

    public static final String USER_ATTRIBUTE_HAS_AMEX = "has_amex";

    public static final String USER_ATTRIBUTE_HAS_MC = "has_mc";

    public static final String USER_ATTRIBUTE_HAS_VISA = "has_visa";

    public static final String USER_ATTRIBUTE_HAS_DISCOVER = "has_discover";

    public static final String USER_ATTRIBUTE_HAS_DINNERS_CLUB = "has_dinners_club";

    public static final String USER_ATTRIBUTE_USED_UBER = "used_uber";

    public static final String USER_ATTRIBUTE_DEFAULT_CARD = "default_card";

    public static final String USER_ATTRIBUTE_CARRIER = "carrier";

    public static final String USER_ATTRIBUTE_LAST_VENUE_ID = "last_venue_id";

    /**
     * Event keys for fireEvent, built as dot-separated paths from screen or feature to action, so
     * screen.pay_my_share.items.add_item sits under screen.pay_my_share.items.
     */
    public static final String EVENT_KEY_SCREEN_DASHBOARD = "screen.dashboard";

    public static final String EVENT_KEY_SCREEN_SHARE_TAB = "screen.share_tab";

    public static final String EVENT_KEY_SCREEN_VENUE_DETAILS_OFFER_SELECT = "screen.venue_details.offer_select";

    public static final String EVENT_KEY_SCREEN_VENUE_DETAILS_CALL = "screen.venue_details.call";

    public static final String EVENT_KEY_SCREEN_VENUE_DETAILS_EMAIL = "screen.venue_details.email";

    public static final String EVENT_KEY_SCREEN_REWARDS_OFFER_SELECT = "screen.rewards.offer_select";

    public static final String EVENT_KEY_SCREEN_TELL_YOUR_SERVER = "screen.tell_your_server";

    public static final String EVENT_KEY_SCREEN_PAY_MY_SHARE = "screen.pay_my_share";

    public static final String EVENT_KEY_SCREEN_PAY_MY_SHARE_EVEN = "screen.pay_my_share.even";

    public static final String EVENT_KEY_SCREEN_PAY_MY_SHARE_CUSTOM_AMOUNT = "screen.pay_my_share.custom_amount";

    public static final String EVENT_KEY_SCREEN_PAY_MY_SHARE_REMAINING = "screen.pay_my_share.remaining";

    public static final String EVENT_KEY_SCREEN_PAY_MY_SHARE_ITEMS = "screen.pay_my_share.items";

    public static final String EVENT_KEY_SCREEN_PAY_MY_SHARE_ITEMS_ADD_ITEM = "screen.pay_my_share.items.add_item";

    public static final String EVENT_KEY_SCREEN_PAY_MY_SHARE_ITEMS_REMOVE_ITEM = "screen.pay_my_share.items.remove_item";

    public static final String EVENT_KEY_SCREEN_PAY_MY_SHARE_ITEMS_SPLIT_ITEM = "screen.pay_my_share.items.split_item";

    public static final String EVENT_KEY_SCREEN_PAY_MY_SHARE_ITEMS_UNSPLIT_ITEM = "screen.pay_my_share.items.unsplit_item";

    public static final String EVENT_KEY_SCREEN_TIP = "screen.tip";

    public static final String EVENT_KEY_SCREEN_PAY_TAB_SUCCESS = "screen.pay_tab_success";

    public static final String EVENT_KEY_SCREEN_PAY_TAB_SUCCESS_SELECT_RATING = "screen.pay_tab_success.select_rating";

    public static final String EVENT_KEY_SCREEN_PAY_TAB_SUCCESS_ADD_COMMENT = "screen.pay_tab_success.add_comment";

    public static final String EVENT_KEY_SCREEN_REWARDS = "screen.rewards";

    /**
     * Outcome keys for tab operations take the form operation.failed and operation.completed, and
     * each of query, pay, join, open and cancel has both.
     */
    public static final String EVENT_KEY_QUERY_TAB_FAILED = "query_tab.failed";

    public static final String EVENT_KEY_PAY_TAB_FAILED = "pay_tab.failed";

    public static final String EVENT_KEY_JOIN_TAB_FAILED = "join_tab.failed";

    public static final String EVENT_KEY_OPEN_TAB_FAILED = "open_tab.failed";

    public static final String EVENT_KEY_CANCEL_TAB_FAILED = "cancel_tab.failed";

    public static final String EVENT_KEY_QUERY_TAB_COMPLETED = "query_tab.completed";

    public static final String EVENT_KEY_PAY_TAB_COMPLETED = "pay_tab.completed";

    public static final String EVENT_KEY_JOIN_TAB_COMPLETED = "join_tab.completed";

    public static final String EVENT_KEY_OPEN_TAB_COMPLETED = "open_tab.completed";

    public static final String EVENT_KEY_CANCEL_TAB_COMPLETED = "cancel_tab.completed";

    public static final String EVENT_KEY_PAYMENT_SOURCE_INVALID = "payment_source.invalid";

    public static final String EVENT_KEY_PUSH_RECEIVED = "push.received";

    public static final String EVENT_KEY_PUSH_REGISTER_FAILED = "push.register.failed";

    public static final String EVENT_KEY_BEACON_NOTIFICATION = "beacon.notification";

    public static final String EVENT_KEY_BEACON_VISIT_DETECTED = "beacon.visit_detected";

    public static final String EVENT_KEY_SCREEN_MAP = "screen.map";

    public static final String EVENT_KEY_SCREEN_MAP_SEARCH = "screen.map.search";

    public static final String EVENT_KEY_SCREEN_GET_RIDE_INSTALL = "screen.get_ride_install";

    public static final String EVENT_KEY_GET_RIDE_REQUEST = "get_ride.request";

    public static final String EVENT_KEY_SCREEN_JOIN_TAB = "screen.join_tab";

    public static final String EVENT_KEY_SCREEN_PARTY_CONFIGURATION = "screen.party_configuration";

    public static final String EVENT_KEY_SCREEN_PARTY_CONFIGURATION_REMOVE_GUEST = "screen.party_configuration.remove_guest";

    public static final String EVENT_KEY_SCREEN_PARTY_CONFIGURATION_ADD_GUEST = "screen.party_configuration.add_guest";

    /**
     * Sharing keys follow sharing.channel.result; the instagram channel has completed and failed
     * keys but no canceled one.
     */
    public static final String EVENT_KEY_SHARING_EMAIL_COMPLETED = "sharing.email.completed";

    public static final String EVENT_KEY_SHARING_EMAIL_CANCELED = "sharing.email.canceled";

    public static final String EVENT_KEY_SHARING_EMAIL_FAILED = "sharing.email.failed";

    public static final String EVENT_KEY_SHARING_MESSAGE_COMPLETED = "sharing.message.completed";

    public static final String EVENT_KEY_SHARING_MESSAGE_CANCELED = "sharing.message.canceled";

    public static final String EVENT_KEY_SHARING_MESSAGE_FAILED = "sharing.message.failed";

    public static final String EVENT_KEY_SHARING_FACEBOOK_COMPLETED = "sharing.facebook.completed";

    public static final String EVENT_KEY_SHARING_FACEBOOK_CANCELED = "sharing.facebook.canceled";

    public static final String EVENT_KEY_SHARING_FACEBOOK_FAILED = "sharing.facebook.failed";

    public static final String EVENT_KEY_SHARING_INSTAGRAM_COMPLETED = "sharing.instagram.completed";

    public static final String EVENT_KEY_SHARING_INSTAGRAM_FAILED = "sharing.instagram.failed";

    public static final String EVENT_KEY_SHARING_TWITTER_COMPLETED = "sharing.twitter.completed";

    public static final String EVENT_KEY_SHARING_TWITTER_CANCELED = "sharing.twitter.canceled";

    public static final String EVENT_KEY_SHARING_TWITTER_FAILED = "sharing.twitter.failed";

    public static final String EVENT_KEY_SCREEN_SINGLE_TAB_DETAILS = "screen.single_tab_details";

    public static final String EVENT_KEY_SCREEN_SPLIT_TAB_DETAILS = "screen.split_tab_details";

    public static final String EVENT_KEY_SCREEN_TAB_DETAILS = "screen.tab_details";

    public static final String EVENT_KEY_SCREEN_MAP_CALLOUT_TAP = "screen.map.callout_tap";

    /**
     * Unlike the other event keys this one has no dot separator, so a listener splitting keys on
     * dots sees it as a single level.
     */
    public static final String EVENT_KEY_TAB_CHANGE_PAYMENT_SOURCE = "tab_change_payment_source";

    public static final String EVENT_KEY_DEEP_LINK_VENUE = "deep_link.venue";

    public static final String EVENT_KEY_SCREEN_VENUE_DETAILS = "screen.venue_details";

    public static final String EVENT_KEY_PRIVACY_POLICY_FAILED = "privacy_policy.failed";

    public static final String EVENT_KEY_FEATURES_FAILED = "features.failed";

    /**
     * Created on the first getInstance call and then reused; the private constructor means no
     * other class can make another.
     */
    private static TOAnalytics instance;

    /**
     * Null until setListener runs; while it is null every event, attribute and milestone call
     * returns without effect.
     */
    private TOAnalyticsListener analyticsListener;

    private TOAnalytics() {
        // no local initialization
    }

    /**
     * Builds the instance on first use and returns that same object on each later call, so the
     * listener set on it is shared by all static helpers.
     */
    public static TOAnalytics getInstance() {
        if (instance == null) {
            instance = new TOAnalytics();
        }
        return instance;
    }

    /**
     * Replaces any earlier listener, since only one is held; passing null stops all forwarding.
     * Nothing sent before this call is replayed to the new listener.
     */
    public void setListener(TOAnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    /**
     * Sends the event with a null parameter map, so a listener must handle null.
     */
    public static void fireEvent(String eventKey) {
        TOAnalytics.getInstance().fireInstanceEvent(eventKey,  null);
    }

    /**
     * The caller's map goes to the listener by reference, not as a copy, so a listener that keeps
     * it sees later changes the caller makes.
     */
    public static void fireEvent(String eventKey, Map<String, String> parameters) {
        TOAnalytics.getInstance().fireInstanceEvent(eventKey, parameters);
    }

    /**
     * Shared by both fireEvent overloads; the null check lets events be fired before or without a
     * listener.
     */
    private void fireInstanceEvent(String eventKey, Map<String, String> parameters) {
        if (this.analyticsListener != null) {
            this.analyticsListener.onAnalyticsEvent(eventKey, parameters);
        }
    }

    /**
     * The value reaches the listener as a String.
     */
    public static void setCustomUserAttribute(String key, String value) {
        TOAnalytics.getInstance().setInstanceUserAttribute(key, value);
    }

    /**
     * value is autoboxed to a Boolean because the shared private method takes Object.
     */
    public static void setCustomUserAttribute(String key, boolean value) {
        TOAnalytics.getInstance().setInstanceUserAttribute(key, value);
    }

    /**
     * Widened to Object so one method serves both overloads; the listener must check the runtime
     * type.
     */
    private void setInstanceUserAttribute(String key, Object value) {
        if (this.analyticsListener != null) {
            this.analyticsListener.onUserAttribute(key, value);
        }
    }

    /**
     * Passes the milestone key through without checking it against the MILESTONE_ constants, so
     * any string is accepted.
     */
    public static void setMilestone(String milestoneKey) {
        TOAnalytics.getInstance().setInstanceMilestone(milestoneKey);
    }

    /**
     * Same null-listener guard as the event and attribute paths.
     */
    private void setInstanceMilestone(String milestone) {
        if (this.analyticsListener != null) {
            this.analyticsListener.onMilestone(milestone);
        }
    }
}
