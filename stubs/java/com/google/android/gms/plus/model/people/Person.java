// Stand-in for com.google.android.gms.plus.model.people.Person (play-services-plus, not served): the profile of the
// signed-in Google account.
package com.google.android.gms.plus.model.people;

public final class Person {
    private final Name mName;
    private final Image mImage;

    public Person(String displayName, String imageUrl) {
        String given = displayName;
        String family = null;
        // Unlike the public Person, the names are split from the display name at its first space:
        // "A B C" gives A and "B C".
        int space = displayName == null ? -1 : displayName.indexOf(' ');
        if (space > 0) {
            given = displayName.substring(0, space);
            family = displayName.substring(space + 1);
        }
        mName = new Name(given, family);
        mImage = imageUrl == null ? null : new Image(imageUrl);
    }

    public Name getName() {
        return mName;
    }

    public boolean hasImage() {
        return mImage != null;
    }

    public Image getImage() {
        return mImage;
    }

    public static final class Name {
        private final String mGivenName;
        private final String mFamilyName;

        Name(String givenName, String familyName) {
            mGivenName = givenName;
            mFamilyName = familyName;
        }

        public String getGivenName() {
            return mGivenName;
        }

        public String getFamilyName() {
            return mFamilyName;
        }
    }

    public static final class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
