/*
 * Broadcast receiver that relays configuration sync results to its listeners. On the sync-done
 * action it fetches the current application configuration from the MidaLor manager and passes it
 * to each listener. On the sync-fail action it passes the error code and message taken from the
 * intent extras. Start and stop actions are only logged.
 */
package co.midalor.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.RaveApplicationConfiguration;
import co.midalor.util.logger.RaveLog;

import java.util.HashSet;
import java.util.Set;

public class AppConfigNotifier extends BroadcastReceiver implements IAppConfigNotifier {

    /**
     * A HashSet holds one entry per listener by equals, so a listener added twice is notified
     * once, and the notification order is unspecified.
     */
    private Set<AppConfigNotifierListener> mListeners = new HashSet<AppConfigNotifierListener>();

    @Override
    public void onReceive(Context context, Intent intent) {
        RaveLog.i("AppConfigNotifier", "Broadcast Received " + intent.getAction());
        final String action = intent.getAction();

        if ("CONFIG_ALARM_SERVICE_SYNC_DONE".equals(action)) {
            RaveLog.i("AppConfigNotifier", "Configuration sync complete:");
            // The configuration is read once, and the same object goes to every listener.
            final RaveApplicationConfiguration applicationConfiguration = MidaLor.getManager().getConfigManager().getApplicationConfig();
            RaveLog.i("AppConfigNotifier", "send update to:" + mListeners);
            for (final AppConfigNotifierListener listener : mListeners) {
                listener.onUpdateApplicationConfig(applicationConfiguration);
            }
        } else if ("CONFIG_ALARM_SERVICE_SYNC_FAIL".equals(action)) {
            RaveLog.i("AppConfigNotifier", "Configuration sync failed");
            final String errorMessage = intent.getStringExtra("CONFIG_ALARM_SERVICE_ERROR_MESSAGE");
            // A missing code extra reads as 0, and a missing message arrives as null.
            final int errorCode = intent.getIntExtra("CONFIG_ALARM_SERVICE_ERROR_CODE", 0);
            for (final AppConfigNotifierListener listener : mListeners) {
                listener.configSyncFail(errorCode, errorMessage);
            }
        } else if ("CONFIG_ALARM_SERVICE_SYNC_START".equals(action)) {
            RaveLog.i("AppConfigNotifier", "Configuration sync starting");
        } else if ("CONFIG_ALARM_SERVICE_SYNC_STOP".equals(action)) {
            RaveLog.i("AppConfigNotifier", "Configuration sync stopped");
        }
    }
}
