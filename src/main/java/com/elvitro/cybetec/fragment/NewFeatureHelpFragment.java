/*
 * Shows a pager of images listed in the new_feature_help_screens array resource, one page per
 * entry. A dot for each page is inflated at view creation. updateSelector, driven by page
 * selection, makes the current dot green and the others white. The skip button finishes the host
 * activity. The adapter's TypedArray is obtained when the adapter is built in onCreateView and
 * recycled in onDestroyView, one of each per view lifetime.
 */
package com.elvitro.cybetec.fragment;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.util.ZoomOutPageTransformer;

public class NewFeatureHelpFragment extends BaseFragment {

    private View mFragmentView;
    private ViewPager mViewPager;
    private View mSkipButton;
    private NewFeatureHelpPagerAdapter mPagerAdapter;
    private ViewGroup mPagerIndicatorGroup;
    private Drawable mPagerIndicatorGreen;
    private Drawable mPagerIndicatorWhite;

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // The instance is retained, but onCreateView runs again after recreation and builds a new
        // adapter and a new TypedArray.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_new_feature_help, container, false);

        mViewPager = (ViewPager) mFragmentView.findViewById(R.id.view_pager);
        mPagerAdapter = new NewFeatureHelpPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                updateSelector(position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }

        });

        final boolean reverseDrawingOrder = true;
        mViewPager.setPageTransformer(reverseDrawingOrder, new ZoomOutPageTransformer());

        mPagerIndicatorGreen = getResources().getDrawable(R.drawable.circle_green);
        mPagerIndicatorWhite = getResources().getDrawable(R.drawable.circle_white);
        // The dot count comes from the adapter, so this group begins empty in the layout and is
        // filled below.
        mPagerIndicatorGroup = (LinearLayout) mFragmentView.findViewById(R.id.pager_indicator_group);

        // One indicator dot per page; the first page starts selected
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            // Passing the group as the root attaches each inflated dot to it, in page order.
            View.inflate(getActivity(), R.layout.pager_indicator_white, mPagerIndicatorGroup);
        }
        // The array needs at least one entry, because child 0 is cast and used directly to mark
        // the first page green.
        ImageView icon = (ImageView) mPagerIndicatorGroup.getChildAt(0);
        icon.setImageDrawable(mPagerIndicatorGreen);

        mSkipButton = mFragmentView.findViewById(R.id.fab_button_skip);
        mSkipButton.setVisibility(View.VISIBLE);
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result.
                getActivity().finish();
            }
        });

        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycling releases the TypedArray; the adapter must not read ids after this point. The
        // next onCreateView obtains a fresh one.
        mPagerAdapter.ids.recycle();
    }

    /**
     * With three dots and position 1, dot 1 turns green and dots 0 and 2 turn white; a position
     * with no matching dot leaves every dot white.
     */
    private void updateSelector(int position) {
        for (int i = 0; i < mPagerIndicatorGroup.getChildCount(); i++) {
            ImageView icon = (ImageView) mPagerIndicatorGroup.getChildAt(i);
            Drawable drawable = (i == position) ? mPagerIndicatorGreen : mPagerIndicatorWhite;
            icon.setImageDrawable(drawable);
        }
    }

    private class NewFeatureHelpPagerAdapter extends PagerAdapter {

        /**
         * Field initializers run when onCreateView constructs the adapter, so getResources() is
         * called while the fragment is attached, and the count is fixed from then on.
         */
        TypedArray ids = getResources().obtainTypedArray(R.array.new_feature_help_screens);
        private final int SLIDE_COUNT = ids.length();

        @Override
        public int getCount() {
            return SLIDE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (FrameLayout) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View newFeatureHelpItemView = LayoutInflater.from(getActivity()).inflate(R.layout.new_feature_help_pager_item, container, false);

            ImageView imageView = (ImageView) newFeatureHelpItemView.findViewById(R.id.img_main);
            // getResourceId returns -1 for an entry that is not a resource reference, so every
            // array entry must reference a drawable.
            imageView.setImageDrawable(getResources().getDrawable(ids.getResourceId(position,-1)));

            container.addView(newFeatureHelpItemView);
            return newFeatureHelpItemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((FrameLayout) object);
        }

    }


}
