/*
 * Shows a local notification when the beacon proximity callbacks fire. For a single nearby venue
 * it opens that venue's screen, and for several venues it opens the splash screen. Both callbacks
 * build a PendingIntent and pass the text to one shared builder, which makes a high-priority,
 * auto-cancelling, vibrating big-text notification. The Context is read from SdkConfigController's
 * app context on every use, so that context must be set before any callback runs.
 */
package com.elvitro.cybetec.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.SplashActivity;
import com.elvitro.cybetec.activity.venue.VenueActivity;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.proximity.BeaconsNotifications;

public class NotificationController implements BeaconsNotifications {

    private static NotificationController mInstance;

    private NotificationController() {
    }

    @Override
    public void closeToSpecificVenueNotification(Venue venue) {
        // The boolean extra lets VenueActivity tell a launch from this notification apart from
        // normal navigation.
        Intent notificationIntent = VenueActivity.create(getContext(), venue).putExtra("com.elvitro.cybetec.intent.EXTRA_VENUE_FROM_NOTIFICATION", true);
        // With request code 0 and FLAG_CANCEL_CURRENT, any matching pending intent is cancelled
        // first, so the newest venue's extras replace the old ones.
        PendingIntent pi = PendingIntent.getActivity(getContext(), 0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        String notificationText = getContext().getString(R.string.notification_proximity_specific_venue);

        // The resource is a format string, and the venue's friendly name fills its placeholder.
        showLocalBigTextNotification(String.format(notificationText, venue.getFriendlyName()), pi);
    }

    @Override
    public void closeToMultipleVenuesNotification() {
        Intent intent = new Intent(getContext(), SplashActivity.class);
        PendingIntent pi = PendingIntent.getActivity(getContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        showLocalBigTextNotification(getContext().getString(R.string.notification_proximity_multiple_to_venues), pi);
    }

    /**
     * Notification wrapper for all our notifications
     *
     * @param msg
     */
    private void showLocalBigTextNotification(String msg, PendingIntent pi) {
        final NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(
                Context.NOTIFICATION_SERVICE);

        final NotificationCompat.Builder notif = new NotificationCompat.Builder(getContext()).setContentTitle(
                    getContext().getString(R.string.app_name))
            .setContentText(msg)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentIntent(pi)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH);

        // BigTextStyle repeats msg so that long text can expand instead of being cut to one line.
        final Notification n = new NotificationCompat.BigTextStyle(notif).bigText(msg)
                                            .build();
        // OR-ing in DEFAULT_VIBRATE adds vibration without clearing any defaults already set on
        // the built notification.
        n.defaults |= Notification.DEFAULT_VIBRATE;

        // Every notification is posted with the fixed id 0, so a new one replaces the previous one
        // instead of stacking.
        notificationManager.notify(0, n);

    }

    private Context getContext() {
        return SdkConfigController.getInstance().getAppContext();
    }

    /**
     * The single shared instance is created on the first call.
     */
    public static NotificationController getInstance() {
        if (mInstance == null) {
            mInstance = new NotificationController();
        }

        return mInstance;
    }

}
