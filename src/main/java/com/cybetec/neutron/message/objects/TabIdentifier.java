/*
 * Gson fills the three public identifiers from JSON. equals and hashCode use all three fields, and
 * a null field matches only null, so a TabIdentifier can serve as a key in hash-based collections.
 */
package com.cybetec.neutron.message.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Names a tab three ways: the code shown to the user, the venue system's id and the server guid.
 */
public class TabIdentifier {
    @SerializedName("code")
    public String code;

    @SerializedName("native_id")
    public String nativeID;

    @SerializedName("guid")
    public String guid;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TabIdentifier that = (TabIdentifier) o;
        return (code != null ? code.equals(that.code) : that.code == null)
                && (nativeID != null ? nativeID.equals(that.nativeID) : that.nativeID == null)
                && (guid != null ? guid.equals(that.guid) : that.guid == null);
    }

    @Override
    public int hashCode() {
        // This uses the usual 31-multiplier combination, and a null field adds 0; for example, all
        // three null give 31*(31*0+0)+0 = 0.
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (nativeID != null ? nativeID.hashCode() : 0);
        return 31 * result + (guid != null ? guid.hashCode() : 0);
    }
}
