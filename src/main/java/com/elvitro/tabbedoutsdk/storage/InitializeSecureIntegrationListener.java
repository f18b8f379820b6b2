package com.elvitro.tabbedoutsdk.storage;

/**
 * Used to allow callers to be notified when initialization of the secure integration library is complete.
 */
public interface InitializeSecureIntegrationListener {
    /**
     * Method is called when the initialization of the secure integration library is complete and the library can be
     * used.
     */
    void initializationComplete();
}
