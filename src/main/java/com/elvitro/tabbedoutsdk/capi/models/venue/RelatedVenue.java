package com.elvitro.tabbedoutsdk.capi.models.venue;

/**
 * The venue a tab belongs to, as nested in the tab: its id and name.
 */
public class RelatedVenue {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
