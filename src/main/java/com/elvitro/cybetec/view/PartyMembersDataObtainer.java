/*
 * Turns a list of party members into two parallel string lists, photo URI and display name, filled
 * once in the constructor in input order. The static helper zips two such lists back into
 * PartyMemberView data objects, one per name. The getters hand out the very lists this object
 * fills, so changes a caller makes to them are seen here too. Members with an empty or null short
 * name are shown under the localized guest string.
 */
package com.elvitro.cybetec.view;

import android.content.Context;
import android.text.TextUtils;

import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.capi.models.tabs.PartyMember;

import java.util.ArrayList;
import java.util.List;

public class PartyMembersDataObtainer {
    //-------------------------------------------------------------------------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------------------------------------------------------------------------
    private ArrayList<String> partyMembersPhotosUrl = new ArrayList<>();
    /**
     * Index i in this list and in the photo list always refers to the same member, because the
     * loop below adds to both on every pass.
     */
    private ArrayList<String> partyMembersNames = new ArrayList<>();

    //-------------------------------------------------------------------------------------------------------------------------------------
    // Initializer
    //-------------------------------------------------------------------------------------------------------------------------------------
    public PartyMembersDataObtainer(Context context, List<PartyMember> party) {
        initializePartyMembersData(context, party);
    }

    //-------------------------------------------------------------------------------------------------------------------------------------
    // Initialization Methods
    //-------------------------------------------------------------------------------------------------------------------------------------
    private void initializePartyMembersData(Context context, List<PartyMember> party) {
        // An empty party leaves both lists empty. A null party throws NullPointerException when
        // the loop starts.
        for (PartyMember partyMember : party) {
            // Exactly one entry goes into each list per member, so the indexes stay aligned. A
            // member with short name "" or null gets R.string.guest instead, while a member named
            // "Ana" keeps "Ana".
            partyMembersPhotosUrl.add(partyMember.getPhotoUriStringOrEmpty());

            // Check if the user's name is known
            partyMembersNames.add(TextUtils.isEmpty(partyMember.getShortName()) ? context.getString(R.string.guest) : partyMember.getShortName());
        }
    }

    //-------------------------------------------------------------------------------------------------------------------------------------
    // Getters
    //-------------------------------------------------------------------------------------------------------------------------------------
    public ArrayList<String> getPartyMembersPhotosUrl() {
        return partyMembersPhotosUrl;
    }

    public ArrayList<String> getPartyMembersNames() {
        return partyMembersNames;
    }

    //-------------------------------------------------------------------------------------------------------------------------------------
    // Useful Methods
    //-------------------------------------------------------------------------------------------------------------------------------------
    public static List<PartyMemberView.PartyMemberViewData> getPartyMembersDataList(List<String> partyMembersPhotosUrl, List<String> partyMembersNames) {
        ArrayList<PartyMemberView.PartyMemberViewData> partyMembersData = new ArrayList<>();
        // The loop is driven by the names list. The photo list must be at least as long, or get(i)
        // throws IndexOutOfBoundsException, and any extra photos are ignored. For example, 3 names
        // and 3 photos give 3 view-data entries, pairing photo i with name i.
        for (int i = 0; i < partyMembersNames.size(); i++) {
            partyMembersData.add(new PartyMemberView.PartyMemberViewData(partyMembersPhotosUrl.get(i), partyMembersNames.get(i)));
        }
        return partyMembersData;
    }
}
