/*
 * Runs the controller's check on a single scheduled thread, first after BEACONS_CHECKING_WAIT_TIME
 * and then every BEACONS_CHECKING_PERIOD milliseconds, until stop shuts it down. Each run prunes
 * expired beacons and then looks up unknown ones, so the server request runs on this thread.
 */
package com.elvitro.tabbedoutsdk.proximity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BeaconsThreadWatcher implements BeaconsWatcher {

    private ScheduledExecutorService mExecutorService;
    private BeaconsController mBeaconsController;

    @Override
    public void start(BeaconsController manager) {
        setBeaconsController(manager);
        if (getExecutorService() == null) {
            setExecutorService(Executors.newSingleThreadScheduledExecutor());
            getExecutorService().scheduleAtFixedRate(new Runnable() {
                public void run() {
                    check();
                }
            }, BeaconsConstants.BEACONS_CHECKING_WAIT_TIME, BeaconsConstants.BEACONS_CHECKING_PERIOD, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void stop() {
        if (getExecutorService() != null) {
            getExecutorService().shutdown();
            setExecutorService(null);
        }
    }

    @Override
    public void check() {
        getBeaconsController().checkBeacons();
        getBeaconsController().loadInformationAboutUnknownBeacons();
    }

    private ScheduledExecutorService getExecutorService() {
        return mExecutorService;
    }

    private void setExecutorService(ScheduledExecutorService beaconsStatesWatcher) {
        this.mExecutorService = beaconsStatesWatcher;
    }

    public BeaconsController getBeaconsController() {
        return mBeaconsController;
    }

    public void setBeaconsController(BeaconsController beaconsController) {
        this.mBeaconsController = beaconsController;
    }

}
