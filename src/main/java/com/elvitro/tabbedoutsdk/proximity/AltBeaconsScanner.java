/*
 * Watches beacon regions, one per UUID, through the AltBeacon library and passes every ranged
 * beacon to a BeaconsScanningListener. The constructor configures the shared BeaconManager's
 * parser and scan timings. startListening then registers a RegionBootstrap per UUID, passing this
 * object as the callback target. Entering a region starts ranging, leaving it stops ranging, and
 * ranged beacons are forwarded one by one. stopListening undoes both ranging and monitoring and
 * disables the stored bootstrap. The UUID-keyed map links startListening to stopListening.
 */
package com.elvitro.tabbedoutsdk.proximity;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class AltBeaconsScanner implements BeaconsScanner {
    /**
     * ConcurrentHashMap rejects null keys, so a null UUID passed to startListening throws.
     */
    private Map<String, RegionBootstrap> mRegionBootstrapMap = new ConcurrentHashMap<>();
    private Context mContext;
    private BeaconsScanningListener mBeaconsListener;
    private BeaconManager mAltBeaconManager;
    /**
     * Set to true on the first region entry so the range notifier is registered only once; nothing
     * shown resets it.
     */
    private boolean mHasDetectedBeaconsSinceBoot = false;

    public AltBeaconsScanner(Context context, BeaconsConfiguration configuration, BeaconsScanningListener beaconsListener) {

        mContext = context;
        setListener(beaconsListener);
        setAltBeaconManager(BeaconManager.getInstanceForApplication(context));

        BeaconParser beaconParser = new BeaconParser()
                .setBeaconLayout(BeaconsConstants.BEACON_LAYOUT);

        getAltBeaconManager().getBeaconParsers().add(beaconParser);
        // Foreground and background use the same periods, so with the default configuration each
        // cycle scans for 5000 ms and waits 25000 ms.
        getAltBeaconManager().setBackgroundBetweenScanPeriod(configuration.getWaitingPeriod());
        getAltBeaconManager().setBackgroundScanPeriod(configuration.getScanningPeriod());
        getAltBeaconManager().setForegroundBetweenScanPeriod(configuration.getWaitingPeriod());
        getAltBeaconManager().setForegroundScanPeriod(configuration.getScanningPeriod());
    }

    @Override
    public void startListening(String... uuids) {
        for (String uuid : uuids) {
            // A repeated UUID replaces the earlier map entry with a new bootstrap.
            createBeaconRegionForUUID(uuid);
        }
    }

    @Override
    public void stopListening(String... uuids) {
        for (String uuid : uuids) {
            // Builds a new Region from the same UUID, with the same unique id and identifiers as
            // the one made when listening started.
            Region region = getRegionByUUID(uuid);
            try {
                getAltBeaconManager().stopRangingBeaconsInRegion(region);
                getAltBeaconManager().stopMonitoringBeaconsInRegion(region);
            } catch (RemoteException e) {
                SdkLog.e(Log.getStackTraceString(e));
            }
            // A UUID that was never started gives null here; the resulting exception, like any
            // failure from disable, is caught and logged, and the loop goes on.
            try {
                getRegionBootstrapMap().get(uuid).disable();
            } catch (RuntimeException e) {
                SdkLog.e(getApplicationContext().getString(R.string.beacons_error_disable_region_service_unbinded));
            }
        }
    }

    private Region createBeaconRegionForUUID(String uuid) {
        Region bleRegion = getRegionByUUID(uuid);
        getRegionBootstrapMap().put(uuid, new RegionBootstrap(this, bleRegion));
        return bleRegion;
    }

    private Region getRegionByUUID(String uuid) {
        // The UUID is both the unique id and the first identifier; the two null identifiers act as
        // wildcards, so any major and minor match.
        return new Region(uuid, Identifier.parse(uuid), null, null);
    }

    @Override
    public void didEnterRegion(Region region) {
        // The range notifier is registered lazily on the first entry, so ranging callbacks reach
        // this object.
        if (!hasDetectedBeaconsSinceBoot()) {
            setHasDetectedBeaconsSinceBoot(true);
            getAltBeaconManager().setRangeNotifier(this);
        }
        try {
            getAltBeaconManager().startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            SdkLog.e(Log.getStackTraceString(e));
        }
    }

    @Override
    public void didExitRegion(Region region) {
        try {
            getAltBeaconManager().stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            SdkLog.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Region state changes are ignored; only enter and exit events drive ranging.
     */
    @Override
    public void didDetermineStateForRegion(int i, Region region) {

    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        // Does nothing for an empty collection or when no listener is set.
        if (beacons.size() > 0 && getScanningListener() != null) {
            for (Beacon beacon : beacons) {
                getScanningListener().beaconInRange(beacon);
            }
        }
    }

    /**
     * Getters & Setters
     */

    @Override
    public Context getApplicationContext() {
        return mContext;
    }

    public BeaconsScanningListener getScanningListener() {
        return mBeaconsListener;
    }

    public void setListener(BeaconsScanningListener beaconsListener) {
        mBeaconsListener = beaconsListener;
    }

    public BeaconManager getAltBeaconManager() {
        return mAltBeaconManager;
    }

    public void setAltBeaconManager(BeaconManager altBeaconManager) {
        mAltBeaconManager = altBeaconManager;
    }

    public boolean hasDetectedBeaconsSinceBoot() {
        return mHasDetectedBeaconsSinceBoot;
    }

    public void setHasDetectedBeaconsSinceBoot(boolean hasDetectedBeaconsSinceBoot) {
        mHasDetectedBeaconsSinceBoot = hasDetectedBeaconsSinceBoot;
    }

    public Map<String, RegionBootstrap> getRegionBootstrapMap() {
        return mRegionBootstrapMap;
    }

    /**
     * stopListening reads whatever map is set here, so replacing it loses the bootstraps stored
     * earlier.
     */
    public void setRegionBootstrapMap(Map<String, RegionBootstrap> regionBootstrapMap) {
        mRegionBootstrapMap = regionBootstrapMap;
    }
}
