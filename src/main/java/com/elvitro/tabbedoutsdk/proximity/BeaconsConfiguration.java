package com.elvitro.tabbedoutsdk.proximity;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.model.features.BLEFeature;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.util.concurrent.TimeUnit;

/**
 * Scan and notification timings in milliseconds. They start from the BeaconsConstants defaults and
 * may be replaced from the BLE feature configuration.
 */
public class BeaconsConfiguration {

    private boolean mActive = true;
    private long mScanningPeriod = BeaconsConstants.DEFAULT_SCAN_PERIOD;
    private long mWaitingPeriod = BeaconsConstants.DEFAULT_BETWEEN_SCAN_PERIOD;
    private long mWaitingSingleVenuePeriod = BeaconsConstants.BEACONS_TIME_BETWEEN_NOTIFICATION_SPECIFIC_VENUE;
    private long mWaitingMultipleVenuePeriod = BeaconsConstants.BEACONS_TIME_BETWEEN_NOTIFICATION_MULTIPLE_VENUES;
    private long mWaitingAfterTabClosedPeriod = BeaconsConstants.BEACONS_TIME_BETWEEN_NOTIFICATIONS_CLOSED_TAB;
    private String[] mUUIDs = BeaconsConstants.DEFAULT_UUIDS_LIST;

    public BeaconsConfiguration() {
    }

    /**
     * Parse BLEFeature from Configurations file. If for any reason the parameter set in the
     * configuration is not right, a safe value is applied and a warning is logged.
     *
     * @param bleFeature BLE feature read from the configuration
     */
    public BeaconsConfiguration(BLEFeature bleFeature) {

        mActive = bleFeature.isActive();

        // Without a configuration block, all timings and UUIDs keep their defaults and only the
        // active flag is read.
        if (bleFeature.getConfiguration() != null) {
            try {
                // If the configured interval is longer than the default scan period, we scan for
                // the default period and wait for the rest of the interval. Otherwise, the default
                // scan and waiting periods are used.
                long bleScanPeriod = Long.parseLong(bleFeature.getConfiguration().getInterval());
                // The interval is in seconds. For example, 60 becomes 60000 ms, which gives 5000
                // ms of scanning and 55000 ms of waiting.
                bleScanPeriod = TimeUnit.SECONDS.toMillis(bleScanPeriod);

                // The comparison is strictly greater, so an interval of exactly 5 seconds, which
                // would leave no waiting time, also falls back to the defaults.
                if (bleScanPeriod > BeaconsConstants.DEFAULT_SCAN_PERIOD) {
                    mScanningPeriod = BeaconsConstants.DEFAULT_SCAN_PERIOD;
                    mWaitingPeriod = bleScanPeriod - mScanningPeriod;
                } else {
                    SdkLog.w(SdkConfigController.getInstance().getAppContext().getString(R.string.features_ble_error_short_interval));
                    setDefaultIntervals();
                }
            } catch (NumberFormatException e) {
                SdkLog.e(SdkConfigController.getInstance().getAppContext().getString(R.string.features_ble_error_invalid_interval));
                setDefaultIntervals();
            }

            mWaitingSingleVenuePeriod = getSafeFeatureLong(
                    bleFeature.getConfiguration().getWaitAfterSingleVenue(),
                    TimeUnit.SECONDS,
                    BeaconsConstants.BEACONS_TIME_BETWEEN_NOTIFICATION_SPECIFIC_VENUE,
                    SdkConfigController.getInstance().getAppContext().getString(R.string.features_ble_error_invalid_wait_after_single_venue)
            );

            mWaitingMultipleVenuePeriod = getSafeFeatureLong(
                    bleFeature.getConfiguration().getWaitAfterMultipleVenues(),
                    TimeUnit.SECONDS,
                    BeaconsConstants.BEACONS_TIME_BETWEEN_NOTIFICATION_MULTIPLE_VENUES,
                    SdkConfigController.getInstance().getAppContext().getString(R.string.features_ble_error_invalid_wait_after_multiple_venues)
            );

            mWaitingAfterTabClosedPeriod = getSafeFeatureLong(
                    bleFeature.getConfiguration().getWaitAfterTab(),
                    TimeUnit.SECONDS,
                    BeaconsConstants.BEACONS_TIME_BETWEEN_NOTIFICATIONS_CLOSED_TAB,
                    SdkConfigController.getInstance().getAppContext().getString(R.string.features_ble_error_invalid_wait_after_tab)
            );

            // A null list replaces the default UUIDs rather than falling back to them; only a
            // warning is logged.
            mUUIDs = bleFeature.getConfiguration().getUuids();
            if (mUUIDs == null) {
                SdkLog.w(SdkConfigController.getInstance().getAppContext().getString(R.string.features_ble_error_uuids_are_not_defined));
            }
        }
    }

    /**
     *
     * @param stringNumber Parameter configured on config file
     * @param timeUnit Time Unit in which the String Number is expressed
     * @param defaultValue Default value in milliseconds, applied in case the String Number is incorrect
     * @param errorMessage Warning logged when the String Number is incorrect
     * @return Safe parsed parameter in milliseconds from the config file or default value
     */
    private long getSafeFeatureLong(String stringNumber, TimeUnit timeUnit, long defaultValue, String errorMessage) {
        long defaultLongValue;
        try {
            // Null or non-numeric text gives the default. Negative numbers are accepted and
            // converted.
            defaultLongValue = Long.parseLong(stringNumber);
            // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing.
            defaultLongValue = timeUnit.toMillis(defaultLongValue);
        } catch (NumberFormatException e) {
            SdkLog.w(errorMessage);
            defaultLongValue = defaultValue;
        }
        return defaultLongValue;
    }

    /**
     * Resets only the scan cycle. The notification waits are set separately after this.
     */
    private void setDefaultIntervals() {
        mScanningPeriod = BeaconsConstants.DEFAULT_SCAN_PERIOD;
        mWaitingPeriod = BeaconsConstants.DEFAULT_BETWEEN_SCAN_PERIOD;
    }

    /**
     * Gets a safe period for scanning multiple beacons
     * @return minimum check period for multiple beacons
     */
    public long getCheckPeriodForMultipleBeacons() {
        // One full scan cycle. With the defaults this is 25000 + 5000 = 30000 ms.
        return (getWaitingPeriod() + getScanningPeriod() * 1L);
    }

    /**
     * Getters & Setters
     */

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    public long getScanningPeriod() {
        return mScanningPeriod;
    }

    public void setScanningPeriod(long scanningPeriod) {
        this.mScanningPeriod = scanningPeriod;
    }

    public String[] getUUIDs() {
        return mUUIDs;
    }

    public void setUUIDs(String[] uUIDs) {
        this.mUUIDs = uUIDs;
    }

    public long getWaitingPeriod() {
        return mWaitingPeriod;
    }

    public void setWaitingPeriod(long waitingPeriod) {
        this.mWaitingPeriod = waitingPeriod;
    }

    public long getWaitingSingleVenuePeriod() {
        return mWaitingSingleVenuePeriod;
    }

    public long getWaitingMultipleVenuePeriod() {
        return mWaitingMultipleVenuePeriod;
    }

    public long getWaitingAfterTabClosedPeriod() {
        return mWaitingAfterTabClosedPeriod;
    }
}
