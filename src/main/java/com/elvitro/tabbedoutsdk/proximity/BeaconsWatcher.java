/*
 * Contract for a periodic checker that is started with a controller, stopped, and can check on
 * demand.
 */
package com.elvitro.tabbedoutsdk.proximity;

public interface BeaconsWatcher {

    void start(BeaconsController manager);
    void stop();
    void check();

}
