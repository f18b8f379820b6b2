/*
 * Keeps in-memory state for the current session: the venues loaded so far, the open tabs, a tip
 * map keyed by string, and the last search query and page. The constructor calls clear, which
 * creates each collection on first use and empties it on later calls, so the collection getters do
 * not return null. Venues are added only when their id is new, and refreshVenuesOffers swaps in
 * updated copies of venues already held.
 */
package com.elvitro.cybetec.inf;

import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabTip;
import com.elvitro.tabbedoutsdk.model.venue.Venue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Session {

    private ArrayList<Venue> mVenues;
    private ArrayList<Tab> mOpenTabs;
    private Map<String, TabTip> mOpenTabTipMap;
    private String mLastSearchQuery;
    private int mLastSearchVenuePage;

    public Session() {
        clear();
    }

    /**
     * Reuses the existing collections instead of replacing them, so lists already handed out by
     * the getters also see the reset.
     */
    public void clear() {
        if (mVenues == null) {
            mVenues = new ArrayList<>();
        } else {
            mVenues.clear();
        }

        if (mOpenTabs == null) {
            mOpenTabs = new ArrayList<>();
        } else {
            mOpenTabs.clear();
        }

        if (mOpenTabTipMap == null) {
            mOpenTabTipMap = new HashMap<>();
        } else {
            mOpenTabTipMap.clear();
        }

        clearLastSearchVenuePage();
        clearLastSearchQuery();
    }

    public synchronized void clearVenues() {
        mVenues.clear();
    }

    /**
     * Returns the live list, not a copy; changes made through it change the session.
     */
    public ArrayList<Venue> getVenues() {
        return mVenues;
    }

    public synchronized void setOpenTabs(ArrayList<Tab> openTabs) {
        // A null argument empties the current list. Otherwise the caller's list becomes the
        // session's own list, so later changes the caller makes show up here.
        if (openTabs == null) {
            mOpenTabs.clear();
        } else {
            mOpenTabs = openTabs;
        }
    }

    public synchronized void addMoreVenues(ArrayList<Venue> moreVenues) {
        if (moreVenues != null) {
            // Duplicate ids within moreVenues are dropped too, because each added venue is already
            // in the list when the next one is checked.
            for (Venue venue : moreVenues) {
                // skip venues that are already in the session
                if (getVenue(venue.getId()) == null) {
                    mVenues.add(venue);
                }
            }
        }
    }

    public synchronized void removeOpenTabs(long venueId) {
        if (mOpenTabs != null) {
            for (Tab tab : mOpenTabs) {
                if (tab.getVenue().getId() == venueId) {
                    mOpenTabs.remove(tab);
                    // Only the first tab for the venue is removed. Breaking right after the
                    // removal also ends the loop before its iterator could throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    public synchronized void refreshVenuesOffers(ArrayList<Venue> venues) {
        int venueListIndex;
        for (Venue venue : venues) {
            if (venue.getOffers() != null) {
                // getVenue returns null for an unknown id, and indexOf then gives -1 unless the
                // list holds a null, so venues not already in the session are not added.
                venueListIndex = mVenues.indexOf(getVenue(venue.getId()));
                if (venueListIndex >= 0) {
                    mVenues.set(venueListIndex, venue);
                }
            }
        }
    }

    public void clearOpenTabs() {
        mOpenTabs.clear();
    }

    public ArrayList<Tab> getOpenTabs() {
        return mOpenTabs;
    }

    public Map<String, TabTip> getOpenTabTipMap() {
        return mOpenTabTipMap;
    }

    public String getLastSearchQuery() {
        return mLastSearchQuery;
    }

    public synchronized void setLastSearchQuery(String lastSearchQuery) {
        mLastSearchQuery = (lastSearchQuery == null) ? "" : lastSearchQuery;
    }

    public synchronized void clearLastSearchQuery() {
        mLastSearchQuery = "";
    }

    public int getLastSearchVenuePage() {
        return mLastSearchVenuePage;
    }

    public void setLastSearchVenuePage(int lastSearchVenuePage) {
        mLastSearchVenuePage = lastSearchVenuePage;
    }

    public void clearLastSearchVenuePage() {
        mLastSearchVenuePage = 0;
    }

    public synchronized Venue getVenue(long id) {
        if (mVenues != null) {
            for (Venue venue : mVenues) {
                if (venue.getId() == id) {
                    return venue;
                }
            }
        }
        return null;
    }
}
