/*
 * Single-callback contract for anything that can be asked to reload its data.
 */
package com.elvitro.tabbedoutsdk.util;

public interface Refreshable {
    void onRefresh();
}
