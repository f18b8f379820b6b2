/*
 * Gson fills balanceDue from a notification's JSON, and equality and hashing rest on that amount
 * alone: two tab states are equal when their amounts are equal or when both amounts are absent.
 */
package com.cybetec.neutron.message.objects;

import com.google.gson.annotations.SerializedName;

/**
 * A tab's state in a notification: what is still owed on it.
 */
public class TabContents {
    @SerializedName("balance_due")
    private Amount balanceDue;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TabContents that = (TabContents) o;
        return balanceDue != null ? balanceDue.equals(that.balanceDue) : that.balanceDue == null;
    }

    @Override
    public int hashCode() {
        return balanceDue != null ? balanceDue.hashCode() : 0;
    }
}
