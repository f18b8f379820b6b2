package com.elvitro.tabbedoutsdk.controller;

import android.net.Uri;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabHistoryResponse;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenueOffersResponse;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskAdapter;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.task.deeplinks.CheckDeepLinkClientIdTask;
import com.elvitro.tabbedoutsdk.task.tab.TabsByVenueTask;
import com.elvitro.tabbedoutsdk.task.venue.VenueOffersTask;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

/**
 * Singleton that resolves an incoming deep link into exactly one handler outcome: tab details,
 * venue details or a fallback.
 */
public class DeepLinkingController {

    // Deep Link Host
    public static final String DEEP_LINK_HOST = "venue";

    // Deep Link Parameters
    public static final String DEEP_LINK_PARAM_CLIENT = "client_id";
    /**
     * Query parameter names read from the link; all of them are optional at parse time.
     */
    public static final String DEEP_LINK_PARAM_SESSION_ID = "session_id";
    public static final String DEEP_LINK_PARAM_VENUE_ID = "venue_id";
    public static final String DEEP_LINK_PARAM_LATITUDE = "latitude";
    public static final String DEEP_LINK_PARAM_LONGITUDE = "longitude";

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static final DeepLinkingController INSTANCE = new DeepLinkingController();
    }

    public static DeepLinkingController getInstance() {
        return Holder.INSTANCE;
    }

    public interface DeepLinksHandler {

        /**
         * Responsible for showing a Venue details if the current user doesn't have a tab at this Venue.
         *
         * @param venue the Venue instance to display details
         */
        void deepLinkVenueDetails(Venue venue);

        /**
         * Responsible for showing a Tab details.
         *
         * @param venue the Venue instance to display details
         * @param tab   the Tab instance to display details
         */
        void deepLinkTabDetails(Venue venue, Tab tab);

        /**
         * Will be called if no Tab or Venue found or any error occurred
         * during the loading their details.
         */
        void deepLinkFallback();

        /**
         * Will be called if no Tab or Venue found or any error occurred
         * during the loading their details.
         * Latitude and longitude will allows to direct the user to the specific location.
         *
         * @param deepLinkingLatitude  latitude where user wants to navigates
         * @param deepLinkingLongitude longitude where user wants to navigates
         */
        void deepLinkFallback(Double deepLinkingLatitude, Double deepLinkingLongitude);
    }

    /**
     * Accepts a {@code uri} which came to your application.<br/>
     * Here is expected that an SDK client will call this when needs to convert
     * a {@link Uri} to a data model classes (e.g. {@link Tab} or {@link Venue}).<br/>
     * This method contains async callbacks (using {@link SdkAsyncTaskListener})
     * and works with an SDK inner logic to process a following Deep Link:</p>
     * <pre>&lt;scheme&gt;://venue?venue_id=<:venue_id>&client_id=<:client_id>&session_id=<:session_id>&latitude=X&longitude=Y</pre>
     * <ul>
     * <li>
     * If the client_id and session_id are missing or not valid it
     * will invoke the {@code deepLinkFallback} method
     * </li>
     * <li>
     * Once the identity is valid the venue will be instantiated based on the venue_id
     * and this call chain will be invoked:<br/>
     * - open corresponding tab (if user had open tab in this venue)<br/>
     * - open corresponding venue details (if user has no open tab in this venue)<br/>
     * - call fallback (e.g. venue id is incorrect or no longer valid - venue has been deleted)
     * </li>
     * </ul>
     *
     * @param uri          contains info necessary to check client id config / open user tab / open user venue
     * @param callbackHandler handles an interaction with an SDK client.
     */
    public void processDeepLinkRequest(Uri uri, final DeepLinksHandler callbackHandler) {
        // Only a null handler throws; every other bad input ends in a fallback callback instead.
        if (callbackHandler == null) {
            throw new IllegalArgumentException(
                    SdkConfigController.getInstance().getAppContext().getString(
                            R.string.deeplinking_error_handler_must_be_defined));
        } else if (uri == null) {
            callbackHandler.deepLinkFallback();
        } else if (!DEEP_LINK_HOST.equalsIgnoreCase(uri.getHost())) {
            // The host is compared case-insensitively, so "VENUE" is accepted; any other host is
            // logged and falls back.
            SdkLog.w(
                    SdkConfigController.getInstance().getAppContext().getString(
                            R.string.deeplinking_warning_unsupported_host, "" + uri.getHost()));
            callbackHandler.deepLinkFallback();
        } else {

            // Missing or unparsable numbers become null instead of throwing, e.g. venue_id=abc
            // yields null.
            final Long venueId = getLongQueryParameter(uri, DEEP_LINK_PARAM_VENUE_ID);
            final Double latitude = getDoubleQueryParameter(uri, DEEP_LINK_PARAM_LATITUDE);
            final Double longitude = getDoubleQueryParameter(uri, DEEP_LINK_PARAM_LONGITUDE);
            final String clientId = uri.getQueryParameter(DEEP_LINK_PARAM_CLIENT);
            final String sessionId = uri.getQueryParameter(DEEP_LINK_PARAM_SESSION_ID);

            // Both ids must be present and non-empty before the async check starts; an empty
            // string counts as missing.
            if (clientId == null || clientId.isEmpty() || sessionId == null || sessionId.isEmpty()) {

                callbackHandler.deepLinkFallback();

            } else {

                SdkAsyncTaskAdapter taskListener = new SdkAsyncTaskAdapter() {
                    @Override
                    public void onSuccess(TaskResult taskResult) {
                        super.onSuccess(taskResult);
                        // The result is cast to Boolean and unboxed by the condition below, so the
                        // task must deliver a non-null Boolean.
                        Boolean isClientIdValid = (Boolean) taskResult.getResult();

                        // A valid client without a usable venue_id still falls back, but with the
                        // link's coordinates, which may themselves be null.
                        if (isClientIdValid && venueId != null) {
                            tryToFindVenue(venueId, latitude, longitude, callbackHandler);
                        } else {
                            callbackHandler.deepLinkFallback(latitude, longitude);
                        }
                    }

                    @Override
                    public void onFailure(TaskResult taskResult) {
                        super.onFailure(taskResult);
                        callbackHandler.deepLinkFallback(latitude, longitude);
                    }

                    @Override
                    public void onCancelled(TaskResult taskResult) {
                        super.onCancelled(taskResult);
                        callbackHandler.deepLinkFallback(latitude, longitude);
                    }
                };

                // The full link string is sent along with both ids for the client check.
                CheckDeepLinkClientIdTask.Executor checkDeepLinkClientIdTaskExecutor =
                        buildCheckDeepLinkClientIdTaskExecutor(
                                clientId,
                                sessionId,
                                uri.toString(),
                                taskListener
                        );
                checkDeepLinkClientIdTaskExecutor.execute();
            }
        }
    }

    /**
     * Returns an executor that starts nothing until execute() is called; each execute() creates
     * and runs a new task.
     */
    public CheckDeepLinkClientIdTask.Executor buildCheckDeepLinkClientIdTaskExecutor(
            final String clientId,
            final String sessionId,
            final String url,
            final SdkAsyncTaskListener taskListener) {
        CheckDeepLinkClientIdTask.Executor executor = new CheckDeepLinkClientIdTask.Executor() {
            @Override
            public void execute() {
                AsyncTaskInstrumentation.execute(new CheckDeepLinkClientIdTask(clientId, sessionId, url, taskListener));
            }
        };
        return executor;
    }

    // INNER HELPERS

    private Long getLongQueryParameter(Uri uri, String param) {
        Long longValue;
        // Long.valueOf rejects a null parameter with NumberFormatException, so absent and
        // malformed values both end up null.
        try {
            longValue = Long.valueOf(uri.getQueryParameter(param));
        } catch (NullPointerException | NumberFormatException e) {
            longValue = null;
        }
        return longValue;
    }

    /**
     * Accepts any text Double.valueOf parses, e.g. "30.27" or "1e2"; anything else yields null.
     */
    private Double getDoubleQueryParameter(Uri uri, String param) {
        Double longValue;
        try {
            // Double.valueOf throws NullPointerException for an absent parameter, which is why
            // both exceptions are caught.
            longValue = Double.valueOf(uri.getQueryParameter(param));
        } catch (NullPointerException | NumberFormatException e) {
            longValue = null;
        }
        return longValue;
    }

    /**
     * Try to find Venue by its Id.
     *
     * @param venueId             venue ID where user wants to navigate
     * @param latitude            latitude where user wants to navigates
     * @param longitude           longitude where user wants to navigates
     * @param deepLinksCallback callback to deliver an Venue details
     */
    private void tryToFindVenue(Long venueId, final Double latitude, final Double longitude, final DeepLinksHandler deepLinksCallback) {
        // Looks the venue up through its offers request; a null response falls back with the
        // link's coordinates.
        VenueOffersTask offersTask = new VenueOffersTask(SdkConfigController.getInstance().getAppContext());
        VenueOffersTask.Handler handler = new VenueOffersTask.Handler() {
            @Override
            public void handleResponse(VenueOffersResponse venueOffersResponse) {
                if (venueOffersResponse != null) {
                    // The venue from the response must be non-null, because the tab lookup reads
                    // its id.
                    tryToFindOpenTab(venueOffersResponse.getVenue(), deepLinksCallback);
                } else {
                    deepLinksCallback.deepLinkFallback(latitude, longitude);
                }
            }
        };
        offersTask.setResponseHandler(handler);
        AsyncTaskInstrumentation.execute(offersTask, venueId);
    }

    /**
     * Try to find open Tab in the following Venue.
     *
     * @param venue         venue where user wants to find open Tab
     * @param deepLinksCallback callback to deliver an Tab details
     */
    private void tryToFindOpenTab(final Venue venue, final DeepLinksHandler deepLinksCallback) {
        // Failure and cancellation fall back without coordinates, unlike a failed venue lookup.
        TabsByVenueTask tabsTask = new TabsByVenueTask(venue.getId(), true, new SdkAsyncTaskAdapter() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                super.onSuccess(taskResult);
                TabHistoryResponse tabHistoryResponse = (TabHistoryResponse) taskResult.getResult();
                Tab openedTab = getTabFromHistoryByVenue(tabHistoryResponse, venue);
                if (openedTab != null) {
                    deepLinksCallback.deepLinkTabDetails(venue, openedTab);
                } else {
                    deepLinksCallback.deepLinkVenueDetails(venue);
                }
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                super.onFailure(taskResult);
                deepLinksCallback.deepLinkFallback();
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                super.onCancelled(taskResult);
                deepLinksCallback.deepLinkFallback();
            }
        });
        AsyncTaskInstrumentation.execute(tabsTask);
    }

    /**
     * Returns the last matching tab in result order, because the loop never breaks; null when
     * count is 0 or nothing matches.
     */
    private Tab getTabFromHistoryByVenue(TabHistoryResponse tabHistoryResponse, Venue venue) {
        Tab openedTab = null;
        if (tabHistoryResponse != null && tabHistoryResponse.getCount() > 0) {
            for (com.elvitro.tabbedoutsdk.capi.models.tabs.Tab tab : tabHistoryResponse.getResults()) {
                if (tab != null
                        && tab.getVenue() != null
                        && tab.getVenue().getId() == venue.getId()) {
                    openedTab = tab;
                }
            }
        }
        return openedTab;
    }

}
