/*
 * Callback notified when a tab action of a given type has finished for a venue, with the key of
 * the affected tab.
 */
package com.elvitro.tabbedoutsdk.util.tab;

public interface TabActionListener {
    void onTabActionFinished(long venueId, TabActionType actionType, String tabKey);
}
