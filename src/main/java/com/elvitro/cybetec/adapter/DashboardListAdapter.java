/*
 * Fills a list of venue tiles from the venue list held by the shared Session. Every count, item
 * and view call reads that list afresh, so the list shows whatever the session holds when the list
 * view next asks. getView inflates or reuses a tile through a ViewHolder, then rebinds every part
 * of it: name, formatted distance, up to two category icons chosen by getListOfCategoriesToShow
 * and getIconForCategoryType, an offer marker, the tile height and the venue image loaded through
 * the given Picasso. Because tiles are recycled, each visible state is set on every bind rather
 * than only when it differs from the layout's default.
 */
package com.elvitro.cybetec.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.inf.Session;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.model.venue.VenueCategoryType;
import com.elvitro.tabbedoutsdk.util.StringUtils;
import com.elvitro.tabbedoutsdk.util.VenueImageUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DashboardListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private Session mSession;
    private Picasso mPicasso;

    public DashboardListAdapter(Context context, Session session, Picasso picasso) {
        this.mContext = context;
        this.mSession = session;
        this.mPicasso = picasso;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null venue list counts as empty, which also means getView is never asked for a
        // position while the list is null.
        return (mSession.getVenues() != null) ? mSession.getVenues().size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return (mSession.getVenues() != null) ? mSession.getVenues().get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when the session's list changes order.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Without a context no resources can be read, so the recycled view (possibly null) is
        // handed back unbound.
        if (mContext == null) {
            return convertView;
        }
        ViewHolder viewHolder;
        // A new tile is inflated without attaching it to the parent, and its child views are
        // looked up once and kept in the tag; a recycled tile gets its holder back from that tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.venue_tile, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.venue_name);
            viewHolder.tileLayout = convertView.findViewById(R.id.venue_tile_layout);
            viewHolder.venueImage = (ImageView) convertView.findViewById(R.id.venue_tile_image);
            viewHolder.backgroundViewDim = convertView.findViewById(R.id.background_dim);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.venue_distance);
            viewHolder.categoryImage1 = (ImageView) convertView.findViewById(R.id.venue_category_image_1);
            viewHolder.categoryImage2 = (ImageView) convertView.findViewById(R.id.venue_category_image_2);
            viewHolder.offerLayout = convertView.findViewById(R.id.offer_layout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Venue venue = mSession.getVenues().get(position);

        viewHolder.name.setText(venue.getFriendlyName());
        viewHolder.distance.setText(StringUtils.getDistanceAsFormattedString(venue.getDistance()));

        ArrayList<VenueCategoryType> categoryTypes = getListOfCategoriesToShow(venue);

        // Both icons are hidden first, so a recycled tile that showed two icons does not keep them
        // for a venue with fewer categories.
        viewHolder.categoryImage1.setVisibility(View.INVISIBLE);
        viewHolder.categoryImage2.setVisibility(View.INVISIBLE);

        if (categoryTypes.size() > 0) {
            int id = getIconForCategoryType(categoryTypes.get(0));
            // getIconForCategoryType gives -1 for types without an icon; then the background is
            // not replaced, though the view is still made visible below.
            if (id > 0) {
                viewHolder.categoryImage1.setBackgroundDrawable(mContext.getResources().getDrawable(id));
            }
            viewHolder.categoryImage1.setVisibility(View.VISIBLE);
        }

        if (categoryTypes.size() > 1) {
            int id = getIconForCategoryType(categoryTypes.get(1));
            if (id > 0) {
                viewHolder.categoryImage2.setBackgroundDrawable(mContext.getResources().getDrawable(id));
            }
            viewHolder.categoryImage2.setVisibility(View.VISIBLE);
        }

        // Show offer indicator if the amount from the offer is not null or empty.
        if (venue.getOffers() == null || TextUtils.isEmpty(venue.getOffers().getAmount())) {
            viewHolder.offerLayout.setVisibility(View.GONE);
        } else {
            viewHolder.offerLayout.setVisibility(View.VISIBLE);
        }

        // Set the height for all image views to the minimum height for a venue tile.
        int minimumHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.venue_tile_min_height);
        viewHolder.tileLayout.setMinimumHeight(minimumHeight);
        // The layout params are rebuilt on every bind, so a recycled tile cannot keep a height set
        // for an earlier venue.
        viewHolder.backgroundViewDim.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = minimumHeight;
        viewHolder.venueImage.setLayoutParams(layoutParams);

        String url = venue.getUrlForTileImage();

        if (!TextUtils.isEmpty(url)) {
            // When a URL exists, Picasso scales the image to fill the view and crops the overflow
            // around the centre; if the load fails it shows the venue's default image from
            // VenueImageUtils.
            mPicasso.load(url)
                    .error(new BitmapDrawable(mContext.getResources(),
                            VenueImageUtils.getNextDefaultImage(mContext, venue)))
                    .fit()
                    .centerCrop()
                    .into(viewHolder.venueImage);
        } else {
            // With no URL, any pending Picasso request still bound to this recycled view is
            // cancelled first, so a late result for the tile's earlier venue cannot replace the
            // default image set next.
            mPicasso.cancelRequest(viewHolder.venueImage);
            viewHolder.venueImage.setImageBitmap(VenueImageUtils.getNextDefaultImage(mContext, venue));
        }

        return convertView;
    }

    /**
     * Get up to two venue categories for a given venue. Categories that cannot be mapped to a known
     * category type are skipped.
     *
     * @param venue the venue for which to get the list of categories to display
     * @return a list of up to two categories to be displayed
     */
    private ArrayList<VenueCategoryType> getListOfCategoriesToShow(Venue venue) {
        ArrayList<VenueCategoryType> result = new ArrayList<VenueCategoryType>();
        if (venue.getCategories() != null) {
            for (String category : venue.getCategories()) {
                VenueCategoryType type = null;
                try {
                    type = VenueCategoryType.getType(category);
                } catch (IllegalArgumentException e) {
                    // Unknown venue categories are skipped.
                }
                // Recognised types are added in the venue's order and the loop ends once two are
                // held; e.g. categories [unknown, FOOD, DRINK, FOOD] give [FOOD, DRINK].
                if (type != null) {
                    result.add(type);
                    if (result.size() > 1) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Maps DRINK, FOOD_AND_DRINK and FOOD to their white icons and returns -1 for any other type.
     */
    private static int getIconForCategoryType(VenueCategoryType categoryType) {
        int id = -1;
        switch(categoryType) {
            case DRINK:
                id = R.drawable.drink_white;
                break;
            case FOOD_AND_DRINK:
                id = R.drawable.food_and_drink_white;
                break;
            case FOOD:
                id = R.drawable.food_white;
                break;
        }
        return id;
    }

    /**
     * Caches a tile's child views so that binding a recycled tile skips the findViewById lookups.
     */
    private class ViewHolder {
        private TextView name;
        private ImageView venueImage;
        private View tileLayout;
        private View backgroundViewDim;
        private TextView distance;
        private ImageView categoryImage1;
        private ImageView categoryImage2;
        private View offerLayout;

    }
}
