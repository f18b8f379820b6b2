/*
 * Models a list of the current user's email entries with a separate count, each entry pairing an
 * address with the date it bounced.
 */
package com.elvitro.tabbedoutsdk.capi.response.user;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class CurrentUserEmailsResponse extends CapiResponse {
    /**
     * Separate from results; nothing ties it to the list's size.
     */
    private int count;
    private ArrayList<CurrentUserEmailsResponseEntry> results;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<CurrentUserEmailsResponseEntry> getResults() {
        return results;
    }

    public void setResults(ArrayList<CurrentUserEmailsResponseEntry> results) {
        this.results = results;
    }

    /**
     * Non-static inner class, so creating an entry in code needs an enclosing response instance.
     */
    public class CurrentUserEmailsResponseEntry {
        /**
         * Read from the JSON key bounced_at; Gson leaves it null when the key is absent.
         */
        @SerializedName("bounced_at")
        private Date bounceDate;
        private String email;

        public Date getBounceDate() {
            return bounceDate;
        }

        public void setBounceDate(Date bounceDate) {
            this.bounceDate = bounceDate;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
