/*
 * Holds an amount string and a list of Offer results, and makes them Parcelable so they can be
 * passed between Android components. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, amount first and results second, or reading back gives mismatched
 * data.
 */
package com.elvitro.tabbedoutsdk.model.venue;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvitro.tabbedoutsdk.capi.models.offer.Offer;

import java.util.ArrayList;
import java.util.List;

/**
 * Model to represent a Venue Offer.
 */
public class VenueOffer implements Parcelable {

    private String amount;
    private List<Offer> results;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public List<Offer> getResults() {
        return results;
    }

    public void setResults(List<Offer> results) {
        this.results = results;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.amount);
        // The reading side depends on this order: string first, then list.
        dest.writeList(this.results);
    }

    public VenueOffer() {
    }

    protected VenueOffer(Parcel in) {
        this.amount = in.readString();
        // readList adds into an existing list rather than creating one, so an empty ArrayList is
        // made first; the Offer class loader lets the list elements be rebuilt.
        this.results = new ArrayList<>();
        in.readList(this.results, Offer.class.getClassLoader());
    }

    public static final Parcelable.Creator<VenueOffer> CREATOR = new Parcelable.Creator<VenueOffer>() {
        @Override
        public VenueOffer createFromParcel(Parcel source) {
            return new VenueOffer(source);
        }

        @Override
        public VenueOffer[] newArray(int size) {
            return new VenueOffer[size];
        }
    };
}
