package com.cybetec.neutron;

public final class BuildConfig {
    public final static boolean NEWCLEUS_ENABLED = new Boolean(true);
}
