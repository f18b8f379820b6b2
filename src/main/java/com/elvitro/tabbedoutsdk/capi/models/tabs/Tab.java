/*
 * Model of a tab read from JSON: its key, code, native id, total, open and close times, venue,
 * party, contents, assets, offers, balance and offers token. Beyond accessors, it computes offer
 * counts, amounts and ids by scanning the offers array. It also finds a party member by id and an
 * asset by slug, and decides whether selected offers must be redeemed before payment.
 */
package com.elvitro.tabbedoutsdk.capi.models.tabs;

import com.elvitro.tabbedoutsdk.capi.models.offer.Offer;
import com.elvitro.tabbedoutsdk.capi.models.offer.OfferState;
import com.elvitro.tabbedoutsdk.capi.models.promo.Asset;
import com.elvitro.tabbedoutsdk.capi.models.venue.RelatedVenue;
import com.elvitro.tabbedoutsdk.capi.request.tab.Portion;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Tab {

    private UUID key;
    private String code;
    @SerializedName(value = "native_id")
    private String nativeId;
    private BigDecimal total;
    private Date opened;
    private Date closed;

    private RelatedVenue venue;

    /**
     * May be null; getPartyMemberById checks for null and for an empty list before scanning.
     */
    private ArrayList<PartyMember> party;

    private String url;

    private TabContent contents;

    private Asset[] assets;

    /**
     * All the offer helpers below loop over this array directly, so they need it to be non-null.
     */
    private Offer[] offers;

    private Portion balance;

    @SerializedName(value = "offers_token")
    private String offersToken;

    /**
     * Has a getter but no setter in this class.
     */
    @SerializedName(value = "tip_restrictions")
    private int[] tipRestrictions;

    private TabAmount tabAmount;

    private TabTip tabTip;

    /**
     * A separate venue of the model package's Venue type, distinct from the RelatedVenue kept in
     * venue.
     */
    private Venue tabVenue;


    public UUID getKey() {
        return key;
    }

    public void setKey(UUID key) {
        this.key = key;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNativeId() {
        return nativeId;
    }

    public void setNativeId(String nativeId) {
        this.nativeId = nativeId;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public Date getOpened() {
        return opened;
    }

    public void setOpened(Date opened) {
        this.opened = opened;
    }

    public Date getClosed() {
        return closed;
    }

    public void setClosed(Date closed) {
        this.closed = closed;
    }

    public RelatedVenue getVenue() {
        return venue;
    }

    public void setVenue(RelatedVenue venue) {
        this.venue = venue;
    }

    public ArrayList<PartyMember> getParty() {
        return party;
    }

    public void setParty(ArrayList<PartyMember> party) {
        this.party = party;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public TabContent getContents() {
        return contents;
    }

    public void setContents(TabContent contents) {
        this.contents = contents;
    }

    public Asset[] getAssets() {
        return assets;
    }

    public void setAssets(Asset[] assets) {
        this.assets = assets;
    }

    public Offer[] getOffers() {
        return offers;
    }

    public void setOffers(Offer[] offers) {
        this.offers = offers;
    }

    public Portion getBalance() {
        return balance;
    }

    public void setBalance(Portion balance) {
        this.balance = balance;
    }

    public int[] getTipRestrictions() {
        return tipRestrictions;
    }

    public Venue getTabVenue() {
        return tabVenue;
    }

    public void setTabVenue(Venue venue) {
        this.tabVenue = venue;
    }

    /**
     * Compares each member's user id with the decimal string of partyMemberId, ignoring case: 42
     * becomes "42" and matches a member whose id is "42". Returns the first match, or null. Each
     * member's user id must be non-null, since it is the receiver of the comparison.
     */
    public PartyMember getPartyMemberById(long partyMemberId) {
        PartyMember partyMember = null;
        if (getParty() != null && getParty().size() > 0) {
            for (PartyMember member : getParty()) {
                if (member.getUserId().equalsIgnoreCase(String.valueOf(partyMemberId))) {
                    partyMember = member;
                    break;
                }
            }
        }
        return partyMember;
    }

    /**
     * Counts offers that are selected or already redeemed, and an offer that is both counts once.
     * For offers [selected, redeemed, neither] the result is 2.
     */
    public int getSelectedOfferCount() {
        int selectedOffersCount = 0;
        for (Offer offer : offers) {
            if (offer.isSelected() || offer.isRedeemed()) {
                selectedOffersCount = selectedOffersCount + 1;
            }
        }
        return selectedOffersCount;
    }

    /**
     * Counts only offers whose steps state is exactly COMPLETED, so COMPLETED_NOT_SELECTED is not
     * counted. Each offer's getStepsState() must be non-null.
     */
    public int getCompletedOfferCount() {
        int completedOfferCount = 0;
        for (Offer offer : offers) {
            if (offer.getStepsState().equals(OfferState.COMPLETED)) {
                completedOfferCount = completedOfferCount + 1;
            }
        }
        return completedOfferCount;
    }

    /**
     * Sums the amounts of the same offers that getSelectedOfferCount counts, those selected or
     * redeemed. For example, amounts 2.50 and 1.00 give -3.50, and no matching offers gives zero.
     */
    public BigDecimal getSelectedOfferAmount() {
        BigDecimal selectedOfferAmount = BigDecimal.ZERO;
        for (Offer offer : offers) {
            if (offer.isSelected() || offer.isRedeemed()) {
                selectedOfferAmount=selectedOfferAmount.add(offer.getAmount());
            }
        }
        // The summed offer amount is returned negated
        return BigDecimal.ZERO.subtract(selectedOfferAmount);
    }

    /**
     * Collects ids of selected offers only, unlike the count and amount methods, which also
     * include redeemed ones. Each id is passed through Long.valueOf, and the list is empty when no
     * offer is selected.
     */
    public List<Long> getSelectedOfferIDs() {
        List<Long> selctedOfferIds = new ArrayList<>();
        for (Offer offer : offers) {
            if (offer.isSelected()) {
                selctedOfferIds.add(Long.valueOf(offer.getId()));
            }
        }
        return selctedOfferIds;
    }

    /**
     * Counts offers that are selected but not yet redeemed and returns whether that count is above
     * zero.
     */
    public boolean hasOffersToRedeem() {
        int countOffersRedeemed = 0;
        for (Offer offer : offers) {
            if (offer.isSelected() && !offer.isRedeemed()) {
                countOffersRedeemed++;
            }
        }
        return countOffersRedeemed > 0;
    }

    /**
     * Only a null token counts as absent.
     */
    private boolean hasOfferToken() {
        return getOffersToken() != null;
    }

    /**
     * For example, one selected, unredeemed offer with a null token gives true; any non-null token
     * or no pending offer gives false.
     */
    public boolean needToRedeemBeforePay() {
        return hasOffersToRedeem() && !hasOfferToken();
    }

    public String getOffersToken() {
        return offersToken;
    }

    public void setOffersToken(String offersToken) {
        this.offersToken = offersToken;
    }

    public TabAmount getTabAmount() {
        return tabAmount;
    }

    public void setTabAmount(TabAmount tabAmount) {
        this.tabAmount = tabAmount;
    }

    public TabTip getTabTip() {
        return tabTip;
    }

    public void setTabTip(TabTip tabTip) {
        this.tabTip = tabTip;
    }

    /**
     * Linear scan that returns the first asset whose slug equals the argument. assets must be set,
     * and each slug must be non-null because it is the receiver of equals. A miss yields a freshly
     * made Asset, never null, unlike Promotion.getAsset.
     */
    public Asset getAssetFromSlug(String slug) {
        for (int i=0; i<assets.length; i++) {
            if (assets[i].getSlug().equals(slug)) {
                return assets[i];
            }
        }
        //Return empty asset
        return new Asset();
    }

}
