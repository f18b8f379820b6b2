/*
 * Builds a lookup from venue id to the banner URLs that a brand presence entry assigns to it.
 * findBannersUrls empties the map, then for each object in the "results" array reads its "assets"
 * into one BrandPresenceBannersContainer and its "venues" into a list of ids, and stores that
 * container under every id. getBrandPresenceBannersContainer then answers per venue, so its
 * answers reflect only the most recent findBannersUrls call.
 */
package com.elvitro.tabbedoutsdk.capi;

import com.elvitro.tabbedoutsdk.capi.models.venue.BrandPresenceBannersContainer;
import com.elvitro.tabbedoutsdk.capi.response.venue.TilesResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandPresenceBannerUrlsFinder {
    /**
     * Several venue ids from one result share the same container instance; when an id appears in
     * more than one result, the later result wins.
     */
    private Map<Long,BrandPresenceBannersContainer> mMapVenueIdsToBannersUrls = new HashMap<>();
    private static final String FIELD_VENUES = "venues";
    private static final String FIELD_ASSETS = "assets";
    private static final String FIELD_SLUG = "slug";
    private static final String FIELD_URL = "url";
    private static final String SHARE_TAB = "share-tab";
    private static final String OPEN_TAB = "open-tab";
    private static final String JOIN_TAB = "join-tab";

    /**
     * tilesResponse is not read here. A missing "results", "assets" or "venues" key throws
     * JSONException, and because the map is cleared first, it then holds only the results
     * processed before the failure. Example: results [{venues:[1,2], assets:[{slug:"open-tab",
     * url:"u"}]}] maps 1 and 2 to one container with open-tab "u" and the other two URLs "".
     */
    public void findBannersUrls(JSONObject bannerObjects, TilesResponse tilesResponse) throws JSONException {

        mMapVenueIdsToBannersUrls.clear();

        JSONArray bannersArray = bannerObjects.getJSONArray("results");

        for (int i= 0; i<bannersArray.length();i++)
        {
            JSONObject bannerObject = bannersArray.getJSONObject(i);

            BrandPresenceBannersContainer bannersUrls = getBrandPresenceBannersUrls(bannerObject);

            List<Long> brandPresenceVenuesId = getBrandPresenceVenuesId(bannerObject);

            addBannersUrlsToVenues(brandPresenceVenuesId,bannersUrls);

        }

    }

    public BrandPresenceBannersContainer getBrandPresenceBannersContainer(long venueId)
    {
        // Unknown venues get a fresh empty container rather than null, so callers need no null
        // check; the long argument is boxed to match the Long keys.
        return mMapVenueIdsToBannersUrls.get(venueId)!=null ? mMapVenueIdsToBannersUrls.get(venueId) : new BrandPresenceBannersContainer();
    }

    private BrandPresenceBannersContainer getBrandPresenceBannersUrls(JSONObject bannerObject) throws JSONException {

        // Each URL defaults to the empty string, which is what a result without that slug yields.
        String shareTabBannerUrl="";
        String openTabBannerUrl="";
        String joinTabBannerUrl="";

        JSONArray assets = bannerObject.getJSONArray(FIELD_ASSETS);

        for (int j=0; j<assets.length();j++)
        {
            JSONObject banner = assets.getJSONObject(j);

            // Slugs other than the three known ones are ignored, and if a slug repeats, the last
            // asset's URL is kept. get throws JSONException when an asset lacks "slug" or a
            // matched asset lacks "url".
            switch(banner.get(FIELD_SLUG).toString())
            {
                case SHARE_TAB:
                    shareTabBannerUrl = banner.get(FIELD_URL).toString();
                    break;
                case OPEN_TAB:
                    openTabBannerUrl = banner.get(FIELD_URL).toString();
                    break;
                case JOIN_TAB:
                    joinTabBannerUrl = banner.get(FIELD_URL).toString();
                    break;
                default:break;

            }
        }

        return new BrandPresenceBannersContainer(shareTabBannerUrl,openTabBannerUrl,joinTabBannerUrl);

    }


    private List<Long> getBrandPresenceVenuesId(JSONObject bannerObject) throws JSONException {

        List<Long> brandPresenceVenues = new ArrayList<>();

        JSONArray brandPresenceVenuesId = bannerObject.getJSONArray(FIELD_VENUES);

        for (int x=0; x<brandPresenceVenuesId.length(); x++ )
        {
            // getLong throws JSONException for entries that cannot be read as numbers.
            brandPresenceVenues.add(brandPresenceVenuesId.getLong(x));
        }

        return brandPresenceVenues;
    }

    private void addBannersUrlsToVenues(List<Long> brandPrescenceVenuesId, BrandPresenceBannersContainer bannersUrls)
    {
        for (Long venueId:brandPrescenceVenuesId)
        {
            mMapVenueIdsToBannersUrls.put(venueId,bannersUrls);
        }
    }
}
