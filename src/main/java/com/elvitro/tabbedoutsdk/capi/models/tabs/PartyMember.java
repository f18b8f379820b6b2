package com.elvitro.tabbedoutsdk.capi.models.tabs;

import com.elvitro.tabbedoutsdk.capi.request.tab.Portion;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * A member of a tab's party: who it is, their portion of the check and what they still owe.
 */
public class PartyMember {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String photo;
    private Portion portion;
    @SerializedName("balance_due")
    private BigDecimal balanceDue;
    @SerializedName("tip_basis")
    private BigDecimal tipBasis;
    private BigDecimal gratuity;

    public String getUserId() {
        return userId;
    }

    public Portion getPortion() {
        return portion;
    }

    public BigDecimal getBalanceDue() {
        return balanceDue;
    }

    public BigDecimal getTipBasis() {
        return tipBasis;
    }

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public String getPhotoUriStringOrEmpty() {
        return photo == null ? "" : photo;
    }

    /**
     * First and last name with a space between; a missing part is left out.
     */
    public String getFullName() {
        return (nonNull(firstName) + " " + nonNull(lastName)).trim();
    }

    /**
     * First name and the last name's initial, e.g. "Ann B."; empty when no name is known.
     */
    public String getShortName() {
        String initial = nonNull(lastName).isEmpty() ? "" : " " + nonNull(lastName).charAt(0) + ".";
        return (nonNull(firstName) + initial).trim();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s.trim();
    }
}
