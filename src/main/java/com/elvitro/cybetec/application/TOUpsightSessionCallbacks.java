/*
 * Bridges the app's analytics to Upsight. On the first session start or resume, it seeds Upsight
 * user attributes from the current UserController user and installs listeners that forward user
 * changes and TOAnalytics events, attributes and milestones. The latest UpsightContext and the
 * one-time initialised flag are static and shared by every instance. The static setters and the
 * listeners do nothing while that context is still null, before any session has started.
 */
package com.elvitro.cybetec.application;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;
import com.upsight.android.UpsightContext;
import com.upsight.android.analytics.event.UpsightCustomEvent;
import com.upsight.android.analytics.event.milestone.UpsightMilestoneEvent;
import com.upsight.android.analytics.internal.AnalyticsEvent;
import com.upsight.android.analytics.provider.UpsightSessionContext;
import com.upsight.android.analytics.provider.UpsightUserAttributes;
import com.upsight.android.analytics.session.UpsightSessionCallbacks;
import com.upsight.android.analytics.session.UpsightSessionInfo;

import java.util.Map;

public class TOUpsightSessionCallbacks implements UpsightSessionCallbacks {

    /**
     * Replaced by each onStarted and onResumed call, so it holds the most recent context.
     */
    private static UpsightContext upsightContext = null;
    /**
     * Set after the first initUpsight; later starts and resumes only refresh the context.
     */
    private static boolean initialized = false;

    public TOUpsightSessionCallbacks() {
    }

    @Override
    public void onStart(UpsightSessionContext upsightSessionContext, UpsightSessionInfo upsightSessionInfo) {
    }

    @Override
    public void onStarted(final UpsightContext upsightContext) {
        TOUpsightSessionCallbacks.upsightContext = upsightContext;

        // Either callback may come first, so both run the same one-time setup.
        if (!initialized) {
            initUpsight(upsightContext);

            initialized = true;
        }
    }

    @Override
    public void onResume(UpsightSessionContext upsightSessionContext, UpsightSessionInfo upsightSessionInfo) {
    }

    @Override
    public void onResumed(final UpsightContext upsightContext) {

        TOUpsightSessionCallbacks.upsightContext = upsightContext;

        if (!initialized) {

            initUpsight(upsightContext);

            initialized = true;
        }
    }

    public static String getNetworkOperatorName(Context context) {
        String carrier = "unknown";
        // Returns "unknown" when the telephony service is absent or a SecurityException is thrown;
        // otherwise it returns whatever the TelephonyManager reports.
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                carrier = telephonyManager.getNetworkOperatorName();
            }
        } catch (SecurityException e) {
            //No permission granted.
        }

        return carrier;
    }

    public static void setVenue(String venueId) {
        if (upsightContext != null) {
            UpsightUserAttributes.put(upsightContext, "venue_id", venueId);
        }
    }

    /**
     * last_venue_id is left unchanged when venueId is null.
     */
    public static void setTabcode(String venueId, String tabCode) {
        if (upsightContext != null) {
            UpsightUserAttributes.put(upsightContext, "user_id", tabCode);

            if (venueId != null) {
                UpsightUserAttributes.put(upsightContext, "last_venue_id", venueId);
            }
        }
    }

    /**
     * Like the other setters, this silently drops the value if no session has started.
     */
    public static void setCustomUserAttribute(String key, boolean value) {
        if (upsightContext != null) {
            UpsightUserAttributes.put(upsightContext, key, Boolean.valueOf(value));
        }
    }

    public static void setCustomUserAttribute(String key, String value) {
        if (upsightContext != null) {
            UpsightUserAttributes.put(upsightContext, key, value);
        }
    }

    public static UpsightContext getUpsightContext() {
        return upsightContext;
    }

    private void initUpsight(final UpsightContext upsightContext) {
        TOUpsightSessionCallbacks.upsightContext = upsightContext;

        UserAccount userAccount = UserController.getInstance().getCurrentUser();
        UpsightUserAttributes.put(upsightContext, "user_name", userAccount.getUsername());
        // user_id is the numeric id as decimal text, so 42 becomes "42".
        UpsightUserAttributes.put(upsightContext, "user_id", Long.toString(userAccount.getUserID()));
        UpsightUserAttributes.put(upsightContext, "carrier", getNetworkOperatorName(upsightContext.getApplicationContext()));
        // venue_id and tab_code are cleared at first-session init; the casts select the String
        // overload of put for the null values.
        UpsightUserAttributes.put(upsightContext, "venue_id", (String) null);
        UpsightUserAttributes.put(upsightContext, "tab_code", (String) null);

        // The listener keeps only user_name and user_id in step with later user switches; carrier
        // and venue are not updated.
        UserController.getInstance().registerUserChangeCallback(new UserController.UserChangeListener() {
            @Override
            public void onUserChanged(UserAccount user) {
                // Writes to the context passed to this initUpsight call, captured by the closure,
                // not to the static field.
                UpsightUserAttributes.put(upsightContext, "user_name", user.getUsername());
                UpsightUserAttributes.put(upsightContext, "user_id", Long.toString(user.getUserID()));
            }
        });

        TOAnalytics.getInstance().setListener(new TOAnalytics.TOAnalyticsListener() {
            @Override
            public void onAnalyticsEvent(String eventName, Map<String, String> attributes) {
                if (TOUpsightSessionCallbacks.upsightContext != null) {
                    AnalyticsEvent.Builder eventBuilder = UpsightCustomEvent.createBuilder(eventName);

                    // With null attributes the event is recorded with its name only; otherwise
                    // each entry is added, and put returns the builder so the chain continues.
                    if (attributes != null) {
                        for (String key : attributes.keySet()) {
                            String value = attributes.get(key);
                            eventBuilder = eventBuilder.put(key, value);
                        }
                    }

                    eventBuilder.record(upsightContext);
                }
            }

            @Override
            public void onUserAttribute(String key, Object value) {
                if (TOUpsightSessionCallbacks.upsightContext != null) {
                    // Only String, Boolean, Integer and Float values are stored; any other type,
                    // and null, is dropped without notice.
                    if (value instanceof String) {
                        UpsightUserAttributes.put(upsightContext, key, (String) value);
                    } else if (value instanceof Boolean) {
                        UpsightUserAttributes.put(upsightContext, key, (Boolean)value);
                    } else if (value instanceof Integer) {
                        UpsightUserAttributes.put(upsightContext, key, (Integer)value);
                    } else if (value instanceof Float) {
                        UpsightUserAttributes.put(upsightContext, key, (Float)value);
                    }
                }
            }

            @Override
            public void onMilestone(String milestone) {
                if (TOUpsightSessionCallbacks.upsightContext != null) {
                    // Milestones carry no attributes, only the name.
                    UpsightMilestoneEvent.Builder mileBuilder = UpsightMilestoneEvent.createBuilder(milestone);
                    mileBuilder.record(upsightContext);
                }
            }
        });
    }
}
