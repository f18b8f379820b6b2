package com.cybetec.neutron;

import com.google.gson.Gson;
import com.cybetec.neutron.message.objects.Session;

public class SessionStore {

    private SecureStorage mStorage;
    private Gson mGson;

    public SessionStore(Gson gson, SecureStorage storage) {
        mStorage = storage;
        mGson = gson;
    }

    public boolean putSession(Session session) {

        boolean success = true;

        String sessionJson = mGson.toJson(session);

        String key = getKey(session.getVenueId(), session.getTabId());

        mStorage.put(key, sessionJson);

        return success;
    }

    public Session getSession(String venueId, String tabId) {

        String key = getKey(venueId, tabId);

        /* Get the session using the venue + tabId key */
        String sessionJson = mStorage.get(key);

        /* If we can't find the saved session, this probably is a new opentab invoke, so a tabId shouldn't accompany
        * the venueId */
        if (sessionJson == null) {

            key = getKey(venueId, null);
            sessionJson = mStorage.get(key);
        }

        // Gson returns null for null input, so this yields null when neither key holds a session.
        return mGson.fromJson(sessionJson, Session.class);
    }

    public void removeSessionData(String venueId, String tabId) {
        String key = getKey(venueId, tabId);
        mStorage.remove(key);
    }


    /**
     * Key is venueId with tabId appended and no separator. For example, "v1" + "t9" gives "v1t9",
     * and a null tabId gives just "v1".
     */
    private String getKey(String venueId, String tabId) {
        String key = venueId;
        if (tabId != null) {
            key += tabId;
        }
        return key;
    }

    /**
     * Returns false, changing nothing, when no venue-only session exists.
     */
    public boolean updateSessionWithTabId(String venueId, String tabId) {

        boolean isSessionFound = false;

        Session session = getSession(venueId, null);

        /* update the session to contain the tabId */
        if (getSession(venueId, null) != null) {
            isSessionFound = true;
            session.setTabId(tabId);

            // The session is written under its new key before the venue-only entry is removed, so
            // an interruption leaves a copy rather than losing it.
            putSession(session);
            /* Remove the old session data if it exists */
            removeSessionData(venueId, null);
        }

        return isSessionFound;
    }
}
