package com.elvitro.tabbedoutsdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.model.venue.VenueCategoryType;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.util.HashMap;

/**
 * Utility class returns default venue images in order from a list of default
 * images allocated based on venue categories.
 */
public class VenueImageUtils {

    /**
     * Index of the next image to hand out for each category. Values stay within 0 up to the image
     * count minus one and wrap back to 0.
     */
    private static HashMap<VenueCategoryType, Integer> pointersMap =
            new HashMap<VenueCategoryType, Integer>() {
                {
                    put(VenueCategoryType.FOOD, 0);
                    put(VenueCategoryType.DRINK, 0);
                    put(VenueCategoryType.FOOD_AND_DRINK, 0);
                }
            };

    /**
     * Three drawables per category. Only FOOD, DRINK and FOOD_AND_DRINK have entries here and in
     * pointersMap.
     */
    private static final HashMap<VenueCategoryType, Integer[]> defaultImagesMap =
            new HashMap<VenueCategoryType, Integer[]>() {
                {
                    put(VenueCategoryType.FOOD,
                            new Integer[]{
                                    R.drawable.default_food_1,
                                    R.drawable.default_food_2,
                                    R.drawable.default_food_3
                            });
                    put(VenueCategoryType.DRINK,
                            new Integer[]{
                                    R.drawable.default_drink_1,
                                    R.drawable.default_drink_2,
                                    R.drawable.default_drink_3
                            });
                    put(VenueCategoryType.FOOD_AND_DRINK,
                            new Integer[]{
                                    R.drawable.default_food_and_drink_1,
                                    R.drawable.default_food_and_drink_2,
                                    R.drawable.default_food_and_drink_3
                            });
                }
            };

    /**
     * Venue id to the drawable it was given, so a venue keeps its image on later calls. This class
     * never clears it.
     */
    private static HashMap<Long, Integer> venueLastImageMap = new HashMap<>();

    /**
     * Get a default image for a particular venue based on checking the venues category types. All default
     * images are categorized by a list of category types. For a list of available category types, look into
     * {@link com.elvitro.tabbedoutsdk.model.venue.VenueCategoryType}. The images of each category
     * are handed out in a circular order across venues; venues without a matching category use the
     * food and drink images. A venue keeps the image it was first given on later calls.
     *
     * @param context caller context
     * @param venue venue object
     * @return default image bitmap
     */
    public static Bitmap getNextDefaultImage(Context context, Venue venue) {

        // A null context or venue yields a null bitmap and leaves the rotation unchanged.
        if (context == null || venue == null) {
            return null;
        }


        Bitmap bitmap = null;
        Integer currentImageId = venueLastImageMap.get(venue.getId());

        // An already assigned venue reuses its drawable and does not advance any pointer.
        if (currentImageId != null) {
            bitmap = BitmapFactoryInstrumentation.decodeResource(context.getResources(), currentImageId);
        } else {
            // Category types are checked in enum declaration order. The first enum value that
            // matches any venue category wins, not the venue's first listed category.
            for (VenueCategoryType venueCategoryType : VenueCategoryType.values()) {
                if (venue.getCategories() != null) {
                    for (String currentCategory : venue.getCategories()) {
                        if (currentCategory.equalsIgnoreCase(venueCategoryType.getValue())) {
                            // Unboxing requires an entry in pointersMap, so any matched category
                            // type must be one of the three types above.
                            int currentPointerForThisType = pointersMap.get(venueCategoryType);
                            Integer[] images = defaultImagesMap.get(venueCategoryType);
                            int drawableId = images[currentPointerForThisType];
                            // The drawable is recorded before the pointer advances, so the cache
                            // keeps the image actually returned.
                            venueLastImageMap.put(venue.getId(), drawableId);

                            bitmap =
                                    BitmapFactoryInstrumentation.decodeResource(context.getResources(),
                                            drawableId);

                            // Wraps the rotation. For example, with pointer 2 and three images the
                            // pointer returns to 0, so the fourth FOOD venue gets default_food_1
                            // again.
                            if (currentPointerForThisType + 1 >= images.length) {
                                currentPointerForThisType = 0;
                            } else {
                                currentPointerForThisType++;
                            }
                            pointersMap.put(venueCategoryType,
                                    currentPointerForThisType);

                            return bitmap;
                        }
                    }
                }
            }

            // Fallback when categories are null or none match: the venue joins the FOOD_AND_DRINK
            // rotation and advances that shared pointer.
            VenueCategoryType venueCategoryType = VenueCategoryType.FOOD_AND_DRINK;
            int currentPointerForThisType = pointersMap.get(venueCategoryType);
            Integer[] images = defaultImagesMap.get(venueCategoryType);
            int drawableId = images[currentPointerForThisType];
            venueLastImageMap.put(venue.getId(), drawableId);

            bitmap =
                    BitmapFactoryInstrumentation.decodeResource(context.getResources(),
                            drawableId);

            if (currentPointerForThisType + 1 >= images.length) {
                currentPointerForThisType = 0;
            } else {
                currentPointerForThisType++;
            }
            pointersMap.put(venueCategoryType,
                    currentPointerForThisType);
        }
        return bitmap;
    }
}
