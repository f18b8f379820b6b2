package com.cybetec.neutron;

public final class BuildConfig {
    public static boolean NEWCLEUS_ENABLED = new Boolean(true);
}
