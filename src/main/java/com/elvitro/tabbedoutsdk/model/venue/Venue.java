/*
 * Holds one venue as Gson fills it from JSON, with read-only getters for its fields. It also
 * derives a display address and a URL-encoded copy for a maps query. It is Parcelable:
 * writeToParcel writes the whole object as one Gson JSON string, and CREATOR parses that string
 * back. Any field Gson can serialize therefore travels in a Parcel without changes to the parcel
 * code.
 */
package com.elvitro.tabbedoutsdk.model.venue;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A venue as the venues and tiles endpoints return it. It travels in Intents as its JSON.
 */
public class Venue implements Parcelable {

    private long id;
    private String name;
    @SerializedName("friendly_name")
    private String friendlyName;
    /**
     * The merchant id the native tab calls address.
     */
    private String peer;
    private String address;
    private String city;
    private String state;
    @SerializedName("postal_code")
    private String postalCode;
    private String phone;
    private String email;
    private double latitude;
    private double longitude;
    /**
     * Miles from the location the list was asked for.
     */
    private double distance;
    private String[] categories;
    /**
     * It has to stay serializable by Gson, because it is written into the Parcel as part of the
     * venue's JSON.
     */
    private VenueOffer offers;
    @SerializedName("payment_methods")
    private String[] paymentMethods;
    @SerializedName("ride_providers")
    private String[] rideProviders;
    @SerializedName("tile_image")
    private String tileImage;
    private boolean split;
    private boolean newcleus;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getPeer() {
        return peer;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDistance() {
        return distance;
    }

    public String[] getCategories() {
        return categories;
    }

    public VenueOffer getOffers() {
        return offers;
    }

    /**
     * It is false when offers is missing, has a null result list or has an empty one, so callers
     * can use getOffers().getResults() once this returns true.
     */
    public boolean hasOffers() {
        return offers != null && offers.getResults() != null && !offers.getResults().isEmpty();
    }

    public String[] getPaymentMethods() {
        return paymentMethods;
    }

    public String[] getRideProviders() {
        return rideProviders;
    }

    public String getUrlForTileImage() {
        return tileImage;
    }

    public boolean canSplit() {
        return split;
    }

    /**
     * True when the venue's tabs go through the Newcleus (Neutron) backend instead of the native calls.
     */
    public boolean hasNewcleusBackend() {
        return newcleus;
    }

    /**
     * Address, city and "state postal code", joined with ", "; empty parts are left out.
     */
    public String getFullFormattedAddress() {
        List<String> parts = new ArrayList<>();
        // State and postal code become one part. For example, "TX" and "78701" give "TX 78701",
        // "TX" and null give "TX", and null and null give "", which the check below drops.
        for (String part : new String[]{address, city, join(state, postalCode)}) {
            if (!TextUtils.isEmpty(part)) {
                parts.add(part.trim());
            }
        }
        // For example, "12 Main St", null city, "TX" and "78701" give "12 Main St, TX 78701".
        return TextUtils.join(", ", parts);
    }

    /**
     * The full address URL-encoded, for a maps query.
     */
    public String getFullFormattedAddressForMap() {
        try {
            // URLEncoder turns spaces into "+" and commas into "%2C", so "12 Main St, TX" becomes
            // "12+Main+St%2C+TX".
            return URLEncoder.encode(getFullFormattedAddress(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return getFullFormattedAddress();
        }
    }

    private static String join(String first, String second) {
        return ((first == null ? "" : first) + " " + (second == null ? "" : second)).trim();
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson writes instance fields under their names or their @SerializedName keys; static
        // members such as CREATOR are left out.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<Venue> CREATOR = new Parcelable.Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel source) {
            // Must read exactly the one string that writeToParcel wrote.
            return new Gson().fromJson(source.readString(), Venue.class);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}
