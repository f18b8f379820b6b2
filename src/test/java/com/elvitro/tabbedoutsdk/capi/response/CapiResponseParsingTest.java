/*
 * Reads fixed JSON bodies with Gson into response and model classes and checks the values the
 * models derive from them, such as formatted addresses and offer states. The tests run under
 * Robolectric with the plain Application class as the app, so Parcel is there and none of the
 * app's own start-up runs.
 */
package com.elvitro.tabbedoutsdk.capi.response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.elvitro.tabbedoutsdk.capi.models.offer.OfferState;
import com.elvitro.tabbedoutsdk.capi.response.user.UserTokenResponse;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenuesListResponse;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.google.gson.Gson;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Responses read from the JSON their endpoints return. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CapiResponseParsingTest {

    /**
     * One page of a venue list with a count of 11 and a next link; the single venue has one offer
     * whose one step is not done.
     */
    private static final String VENUES_JSON = "{\"count\":11,\"next\":\"https://capi.test/api/v4/venues/?page=2\",\"results\":[{"
            + "\"id\":12,\"name\":\"The Pub\",\"friendly_name\":\"Pub\",\"peer\":\"M0001\",\"address\":\"1 Main St\","
            + "\"city\":\"Austin\",\"state\":\"TX\",\"postal_code\":\"78746\",\"latitude\":30.25,\"longitude\":-97.75,"
            + "\"distance\":1.2,\"categories\":[\"drink\"],\"payment_methods\":[\"Visa\",\"MasterCard\"],"
            + "\"split\":true,\"newcleus\":true,\"tile_image\":\"https://cdn.test/pub.png\","
            + "\"offers\":{\"amount\":\"$5\",\"results\":[{\"id\":9,\"amount\":5.00,\"status\":\"qualified\","
            + "\"steps\":[{\"title\":\"Visit\",\"completed\":false}]}]}}]}";

    private final Gson gson = new Gson();

    @Test
    public void venuesPageCarriesTheVenuesAndTheirOffers() {
        VenuesListResponse response = gson.fromJson(VENUES_JSON, VenuesListResponse.class);
        assertFalse(response.hasError());
        assertEquals(11, response.getCount());
        assertEquals(URI.create("https://capi.test/api/v4/venues/?page=2"), response.getNext());
        Venue venue = response.getResults().get(0);
        assertEquals(12, venue.getId());
        assertEquals("M0001", venue.getPeer());
        // The newcleus flag is read by hasNewcleusBackend.
        assertTrue(venue.hasNewcleusBackend());
        assertTrue(venue.canSplit());
        assertArrayEquals(new String[]{"Visa", "MasterCard"}, venue.getPaymentMethods());
        // Street, city and state joined with comma and space, then the postal code after a space.
        assertEquals("1 Main St, Austin, TX 78746", venue.getFullFormattedAddress());
        // The same address form-encoded: spaces become + and commas %2C.
        assertEquals("1+Main+St%2C+Austin%2C+TX+78746", venue.getFullFormattedAddressForMap());
        assertTrue(venue.hasOffers());
        // No step of the offer is done, so it is active without completed steps.
        assertEquals(OfferState.ACTIVE_WITHOUT_COMPLETED_STEPS, venue.getOffers().getResults().get(0).getStepsState());
    }

    @Test
    public void aVenueTravelsThroughAParcel() {
        Venue venue = gson.fromJson(VENUES_JSON, VenuesListResponse.class).getResults().get(0);
        Parcel parcel = Parcel.obtain();
        venue.writeToParcel(parcel, 0);
        // The write leaves the position at the end; rewinding to 0 lets the read start at the
        // venue's first field.
        parcel.setDataPosition(0);
        Venue copy = Venue.CREATOR.createFromParcel(parcel);
        assertEquals("Pub", copy.getFriendlyName());
        assertEquals(-97.75, copy.getLongitude(), 0);
        // The nested offers and their steps come back from the parcel too.
        assertEquals("Visit", copy.getOffers().getResults().get(0).getSteps().get(0).getTitle());
    }

    @Test
    public void errorsAndTokensAreReadFromTheBody() {
        // An error body is parsed into the base response class, which carries the code and the
        // message.
        CapiResponse error = gson.fromJson("{\"error_code\":2002,\"error_message\":\"VERIFICATION_REQUIRED\"}", CapiResponse.class);
        assertTrue(error.hasError());
        assertEquals(2002, error.getErrorCode());
        assertEquals("VERIFICATION_REQUIRED", error.getErrorMessage());
        // The token body has no error fields, so hasError is false.
        UserTokenResponse token = gson.fromJson("{\"access_token\":\"abc\",\"token_type\":\"Bearer\"}", UserTokenResponse.class);
        assertFalse(token.hasError());
        assertEquals("abc", token.getAccessToken());
    }
}
