/*
 * Callback the library uses to report errors it does not throw.
 */
package com.cybetec.neutron;

public interface Logger {
    void log(Throwable throwable);
}
