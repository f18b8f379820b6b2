/*
 * Tracks nearby beacons reported by a scanner and turns them into venue notifications. The scanner
 * created in the constructor calls beaconInRange. That method keeps a per-beacon timestamp history
 * in a concurrent map and schedules checkBeacons, which drops stale beacons and hands the map to
 * the notification strategy. A watcher attached by init repeats that check periodically and asks
 * the server about beacons that have no information yet, storing either registered data or a
 * placeholder. One static instance is driven by the static configure, start and shutdown methods,
 * and a notifications provider must be registered before any instance is built.
 */
package com.elvitro.tabbedoutsdk.proximity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.capi.models.beacon.RegisteredBeaconData;
import com.elvitro.tabbedoutsdk.capi.models.beacon.UnknownBeaconData;
import com.elvitro.tabbedoutsdk.capi.request.beacon.BeaconsRequest;
import com.elvitro.tabbedoutsdk.capi.response.beacon.BeaconsResponse;
import com.elvitro.tabbedoutsdk.controller.FeatureController;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.beacon.BeaconDataPackage;
import com.elvitro.tabbedoutsdk.model.beacon.BeaconHistory;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.model.features.BLEFeature;
import com.elvitro.tabbedoutsdk.model.features.FeatureType;
import com.elvitro.tabbedoutsdk.proximity.notification.BeaconsNotificationStrategy;
import com.elvitro.tabbedoutsdk.proximity.notification.BeaconsNotificationsStrategyStorage;
import com.elvitro.tabbedoutsdk.proximity.notification.SharedPreferencesStrategyStorage;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.altbeacon.beacon.Beacon;

public class BeaconsController implements BeaconsScanningListener {

    /**
     * Shared instance, replaced on each init call; it is null until the first one, which the
     * static helpers check.
     */
    public static BeaconsController mInstance;
    /**
     * Static so it can be registered before any controller exists; the constructor refuses to run
     * while it is null.
     */
    private static BeaconsNotifications mNotificationsProvider;
    /**
     * Keyed by the scanner's Beacon objects and read and pruned at once from the watcher's thread,
     * AsyncTask workers and the scanning callback, hence the concurrent map.
     */
    private ConcurrentHashMap<Beacon, BeaconDataPackage> mBeacons = new ConcurrentHashMap<Beacon, BeaconDataPackage>();
    private BeaconsConfiguration mConfiguration;
    private Context mContext;
    private BeaconsNotificationsStrategyStorage mNotificationsStrategyStorage;
    private BeaconsNotificationStrategy mNotificationStrategy;
    private BeaconsScanner mBeaconsScanner;
    private BeaconsWatcher mBeaconsWatcher;
    /**
     * Starts STOPPED; start sets SCANNING, and stop resets it in a finally block even when
     * stopping the scanner throws.
     */
    private State mState = State.STOPPED;
    /**
     * Needs registerNotificationProvider to have been called first, otherwise it throws
     * IllegalStateException, which configureFromServerAndStart catches and logs. The storage is
     * created before the strategy because the strategy is built around it.
     */
    public BeaconsController(Context context, BeaconsConfiguration configuration) {
        if (context == null) {
            throw new IllegalArgumentException(SdkConfigController.getInstance().getAppContext().getString(R.string.beacons_context_not_defined_error));
        }

        if (mNotificationsProvider == null) {
            throw new IllegalStateException(context.getString(R.string.beacons_init_fail_no_notifications_provider));
        }
        mContext = context;
        mConfiguration = configuration;
        setBeaconsScanner(createBeaconsScanner(context, configuration));
        mNotificationsStrategyStorage = createNotificationStrategyStorage(context);
        setNotificationStrategy(new BeaconsNotificationStrategy(mConfiguration, mNotificationsProvider, mNotificationsStrategyStorage));
    }
    /**
     * Factory hooks called from the constructor, so an override runs before any subclass field
     * initializers.
     */
    protected BeaconsScanner createBeaconsScanner(Context context, BeaconsConfiguration configuration) {
        return new AltBeaconsScanner(context, configuration, this);
    }
    /**
     * The same storage later receives tab-closed times through onTabClosed.
     */
    protected BeaconsNotificationsStrategyStorage createNotificationStrategyStorage(Context context) {
        return new SharedPreferencesStrategyStorage(context);
    }
    /**
     * Does nothing but log when there is no configuration or it is inactive. The state is set to
     * SCANNING before the scanner starts, so a second start call is refused by
     * isScanningModeAvailable; the watcher is started only when init has supplied one.
     */
    public void start() {
        if (getConfiguration() == null || !getConfiguration().isActive()) {

            SdkLog.i(SdkConfigController.getInstance().getAppContext().getString(R.string.features_ble_not_active));

        } else {
            if (isScanningModeAvailable()) {

                setState(State.SCANNING);
                getBeaconsScanner().startListening(getConfiguration().getUUIDs());
                if (getBeaconsWatcher() != null) {
                    getBeaconsWatcher().start(this);
                }
            } else {
                // Reached both on devices without Bluetooth LE and when the controller is already
                // scanning, so this one warning covers both cases.
                SdkLog.w(getApplicationContext().getString(R.string.beacons_not_supported));
            }
        }

    }
    /**
     * True only when the device reports Bluetooth LE and the controller is not already scanning.
     */
    protected boolean isScanningModeAvailable() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && !getState().equals(BeaconsController.State.SCANNING);

    }
    /**
     * Exceptions from the scanner or watcher are logged rather than thrown. On a device without
     * Bluetooth LE nothing is stopped and the state is left unchanged.
     */
    public void stop() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                getBeaconsScanner().stopListening(getConfiguration().getUUIDs());
                if (getBeaconsWatcher() != null) {
                    getBeaconsWatcher().stop();
                }
            } catch (Exception e) {
                SdkLog.e(Log.getStackTraceString(e));
            } finally {
                setState(State.STOPPED);
            }
        } else {
            SdkLog.w(getApplicationContext().getString(R.string.beacons_not_supported));
        }
    }
    /**
     * Removes each beacon whose newest hit is older than BEACONS_EXPIRATION_TIME, then passes the
     * remaining map to the notification strategy. Removing during iteration is allowed because the
     * concurrent map's key iterator is weakly consistent. Any exception is logged, so a failing
     * strategy does not stop later checks.
     */
    public void checkBeacons() {
        try {
            if (getBeacons() != null) {
                for (Beacon beacon : getBeacons().keySet()) {
                    BeaconDataPackage dataPackage = getBeacons().get(beacon);
                    // The entry may have been removed by another thread since the key set was
                    // read.
                    if (dataPackage == null) {
                        continue;
                    }
                    BeaconHistory history = dataPackage.getHistory();
                    // The newest timestamp sits at index hitsCount - 1; a history with zero hits
                    // is never treated as expired.
                    if (history.getHitsCount() > 0 && System.currentTimeMillis() - history.getHitsTime()[history.getHitsCount() - 1] > BeaconsConstants.BEACONS_EXPIRATION_TIME) {
                        getBeacons().remove(beacon);
                    }
                }
                getNotificationStrategy().notification(getBeacons());
            }
        } catch (Exception e) {
            SdkLog.e(Log.getStackTraceString(e));
        }
    }
    /**
     * Sends one request for every beacon that has no information, then copies each registered
     * result onto the matching entry.
     */
    public void loadInformationAboutUnknownBeacons() {
        Set<Beacon> newBeacons = getNewBeacons();
        if (newBeacons.size() > 0) {
            BeaconsRequest beaconsRequest = createBeaconsRequest(newBeacons);
            // Set timeout
            beaconsRequest.setTimeouts((int) BeaconsConstants.BEACONS_CAPI_REQUEST_TIMOUT, (int) BeaconsConstants.BEACONS_CAPI_SO_TIMEOUT);

            try {
                BeaconsResponse response = beaconsRequest.getResponse();
                if (response != null && response.getBeacons() != null && response.getBeacons().size() > 0) {
                    for (RegisteredBeaconData beaconData : response.getBeacons()) {
                        BeaconDataPackage beacon = findDataPackageByIdentifiers(beaconData.getUuid(), beaconData.getMajor(), beaconData.getMinor());
                        if (beacon != null) {
                            beacon.setInformation(beaconData);
                        }
                    }
                }
                // Beacons the server did not return get an UnknownBeaconData placeholder, so
                // getNewBeacons skips them and they are not requested again while they stay in the
                // map. On IOException nothing is marked, so the same beacons are retried on the
                // next check.
                for (Beacon beacon : newBeacons) {
                    BeaconDataPackage dataPackage = getBeacons().get(beacon);
                    if (dataPackage != null && dataPackage.getInformation() == null) {
                        dataPackage.setInformation(new UnknownBeaconData());
                    }
                }
            } catch (IOException e) {
                SdkLog.e(Log.getStackTraceString(e));
            }
        }
    }
    protected BeaconsRequest createBeaconsRequest(Set<Beacon> newBeacons) {
        return new BeaconsRequest(BeaconsUtils.createTOBeaconsArray(newBeacons));
    }
    /**
     * Linear scan that returns the first entry whose UUID matches ignoring case and whose major
     * and minor match. It returns null when none matches or the entry vanished meanwhile.
     */
    public BeaconDataPackage findDataPackageByIdentifiers(String uuid, int major, int minor) {
        for (Beacon b : getBeacons().keySet()) {
            if (b.getId1().toUuidString().equalsIgnoreCase(uuid)
                    && b.getId2().toInt() == major
                    && b.getId3().toInt() == minor) {

                return getBeacons().get(b);
            }
        }
        return null;
    }
    /**
     * Synchronized so two callbacks for a new beacon cannot both build a history; putIfAbsent also
     * keeps the first package if another path inserted one.
     */
    @Override
    public synchronized void beaconInRange(Beacon beacon) {
        if (!getBeacons().containsKey(beacon)) {
            BeaconHistory history = new BeaconHistory();
            history.setHitsCount(0);
            // Ten slots set the size of the sliding window that recordHitInHistory keeps.
            history.setHitsTime(new long[10]);
            getBeacons().putIfAbsent(beacon, new BeaconDataPackage(history));
        }
        recordHitInHistory(beacon);
    }

    /**
     * Appends the current time to a fixed-length window of hit times. With 3 of 10 slots used, the
     * count becomes 4 and the time lands at index 3. With all 10 used, entries shift left by one,
     * dropping the oldest, and the time overwrites index 9. Each hit then schedules a background
     * checkBeacons.
     */
    public void recordHitInHistory(Beacon beacon) {
        BeaconDataPackage dataPackage = getBeacons().get(beacon);
        if (dataPackage == null) {
            return;
        }
        BeaconHistory history = dataPackage.getHistory();
        if (history.getHitsCount() == history.getHitsTime().length) {
            System.arraycopy(history.getHitsTime(), 1, history.getHitsTime(), 0, history.getHitsTime().length - 1);
        } else {
            history.setHitsCount(history.getHitsCount() + 1);
        }
        history.getHitsTime()[history.getHitsCount() - 1] = System.currentTimeMillis();
        // The check runs off the calling thread because it walks the whole map and invokes the
        // notification strategy.
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                checkBeacons();
                return null;
            }
        }.execute();
    }

    public Context getApplicationContext() {
        return mContext;
    }

    public ConcurrentHashMap<Beacon, BeaconDataPackage> getBeacons() {
        return mBeacons;
    }

    /**
     * Returns a new set, so the caller can iterate it while the map keeps changing.
     */
    public Set<Beacon> getNewBeacons() {
        Set<Beacon> unknownBeacons = new HashSet<Beacon>();
        for (Beacon b : getBeacons().keySet()) {
            BeaconDataPackage dataPackage = getBeacons().get(b);
            if (dataPackage != null && dataPackage.getInformation() == null) {
                unknownBeacons.add(b);
            }
        }
        return unknownBeacons;
    }

    /**
     * Stores the closing time for the venue in the notification storage; without an instance the
     * call is ignored.
     */
    public static void onTabClosed(Long venueId) {
        if (getInstance() != null) {
            getInstance().getNotificationsStrategyStorage().setLastTimeTabClosed(venueId, System.currentTimeMillis());
        }
    }

    private BeaconsScanner getBeaconsScanner() {
        return mBeaconsScanner;
    }

    private void setBeaconsScanner(BeaconsScanner beaconsScanner) {
        mBeaconsScanner = beaconsScanner;
    }

    public BeaconsNotificationStrategy getNotificationStrategy() {
        return mNotificationStrategy;
    }

    public void setNotificationStrategy(BeaconsNotificationStrategy notificationStrategy) {
        mNotificationStrategy = notificationStrategy;
    }

    public BeaconsNotificationsStrategyStorage getNotificationsStrategyStorage() {
        return mNotificationsStrategyStorage;
    }

    public BeaconsWatcher getBeaconsWatcher() {
        return mBeaconsWatcher;
    }

    public void setBeaconsWatcher(BeaconsWatcher beaconsWatcher) {
        mBeaconsWatcher = beaconsWatcher;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    enum State {
        SCANNING,
        STOPPED
    }

    /**
     * Builds and publishes a new instance without starting it; the watcher is attached after the
     * constructor so that start can launch it.
     */
    protected static BeaconsController init(Context context, BeaconsConfiguration configuration) {
        BeaconsThreadWatcher watcher = new BeaconsThreadWatcher();
        BeaconsController.mInstance = new BeaconsController(context, configuration);
        BeaconsController.mInstance.setBeaconsWatcher(watcher);
        return BeaconsController.mInstance;
    }
    /**
     * Needs a signed-in user with an access token and an active BLE_DISCOVERY feature. It acts
     * only when there is no instance or the current one is STOPPED, and then replaces it with a
     * fresh controller configured from the feature before starting.
     */
    public static void configureFromServerAndStart() {
        Context context = SdkConfigController.getInstance().getAppContext();
        UserAccount user = UserController.getInstance().getCurrentUser();
        FeatureController featureController = FeatureController.getInstance();
        if (user == null || user.getAccessToken() == null) {
            return;
        }
        if (BeaconsController.getInstance() == null || BeaconsController.getInstance().getState() == State.STOPPED) {

            if (featureController.isFeatureActive(FeatureType.BLE_DISCOVERY.getSlug())) {
                BLEFeature bleFeature = (BLEFeature) featureController.getFeature(FeatureType.BLE_DISCOVERY.getSlug());

                try {
                    BeaconsController.init(context, new BeaconsConfiguration(bleFeature));
                    BeaconsController.getInstance().start();
                } catch (IllegalStateException e) {
                    SdkLog.e((Log.getStackTraceString(e)));
                }
            }
        }
    }
    public static void registerNotificationProvider(BeaconsNotifications notificationsProvider) {
        BeaconsController.mNotificationsProvider = notificationsProvider;
    }
    /**
     * Registers the provider first so the constructor's provider check passes.
     */
    public static void configureFromServerAndStart(BeaconsNotifications notificationsProvider) {
        registerNotificationProvider(notificationsProvider);
        configureFromServerAndStart();
    }
    public static void shutdown() {
        if (BeaconsController.getInstance() != null) {
            BeaconsController.getInstance().stop();
        }
    }

    public BeaconsConfiguration getConfiguration() {
        return mConfiguration;
    }

    public static BeaconsController getInstance() {
        return mInstance;
    }

}
