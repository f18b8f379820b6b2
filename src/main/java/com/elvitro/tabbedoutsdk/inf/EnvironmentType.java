package com.elvitro.tabbedoutsdk.inf;

/**
 * Constant definitions indicating the various backend environment types.
 * 
 */
public enum EnvironmentType {
    /**
     * Reordering these changes ordinal() and the order returned by values().
     */
    QA, DEV, UAT, PROD, SANDBOX
}
