/*
 * Shows a five-page swipeable tutorial under a row of five indicator dots, with one button that
 * starts the login-select flow for a result. The fragment is its own page-change listener:
 * onPageSelected turns the current page's dot white and the rest light blue, and it relabels the
 * button on the last page. TutorialPagerAdapter builds each page on demand from per-position
 * strings and images. When the login flow returns, onActivityResult ends the host activity with
 * RESULT_OK or RESULT_CANCELED.
 */
package com.elvitro.cybetec.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.inf.IntentConstants;
import com.elvitro.cybetec.util.ZoomOutPageTransformer;
import com.elvitro.tabbedoutsdk.view.CustomFontTextView;

public class HomeNonAuthFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private static final int NO_CARD_REQUEST_CODE = 6;
    /**
     * The page count is also hard-wired into the five indicator fields, the five cases in
     * onPageSelected and the five cases in instantiateItem, so changing it means changing all
     * three.
     */
    private static final int SLIDE_COUNT = 5;
    private View mFragmentView;
    private Drawable mPagerIndicatorLightBlue;
    private Drawable mPagerIndicatorWhite;
    private ViewPager mViewPager;
    private TextView mSkipOrGetStartedButton;
    private TutorialPagerAdapter mPagerAdapter;
    private ImageView mPagerIndicator1;
    private ImageView mPagerIndicator2;
    private ImageView mPagerIndicator3;
    private ImageView mPagerIndicator4;
    private ImageView mPagerIndicator5;


    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // The instance survives configuration changes, but onCreateView still runs again and
        // reassigns every view field and the adapter.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_home_non_auth, container, false);

        mViewPager = (ViewPager) mFragmentView.findViewById(R.id.view_pager);
        mPagerAdapter = new TutorialPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);

        // Page selection drives the indicator and button updates in onPageSelected.
        mViewPager.setOnPageChangeListener(this);

        // Passing true asks ViewPager to draw pages from last to first, which the zoom-out
        // transformer's overlapping pages rely on.
        final boolean reverseDrawingOrder = true;
        mViewPager.setPageTransformer(reverseDrawingOrder, new ZoomOutPageTransformer());

        mPagerIndicator1 = (ImageView) mFragmentView.findViewById(R.id.pager_indicator_1);
        mPagerIndicator2 = (ImageView) mFragmentView.findViewById(R.id.pager_indicator_2);
        mPagerIndicator3 = (ImageView) mFragmentView.findViewById(R.id.pager_indicator_3);
        mPagerIndicator4 = (ImageView) mFragmentView.findViewById(R.id.pager_indicator_4);
        mPagerIndicator5 = (ImageView) mFragmentView.findViewById(R.id.pager_indicator_5);

        // One Drawable of each colour is loaded per view creation and shared by all five
        // indicators.
        mPagerIndicatorLightBlue = getResources().getDrawable(R.drawable.circle_light_blue);
        mPagerIndicatorWhite = getResources().getDrawable(R.drawable.circle_white);

        mSkipOrGetStartedButton = (TextView) mFragmentView.findViewById(R.id.skip_or_get_started);
        mSkipOrGetStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REQUEST_START_LOGIN_USER must match the case handled in onActivityResult.
                getNavigationCallbacks().navigateToLoginSelectForResult(IntentConstants.REQUEST_START_LOGIN_USER);
            }
        });

        return mFragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_START_LOGIN_USER is handled. Any other code does nothing beyond the super call.
        switch (requestCode) {
            case IntentConstants.REQUEST_START_LOGIN_USER:
                // Backing out of the license screen cancels; any other return completes the flow
                if (data == null) {
                    // A null data intent is treated as a completed flow.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else if (!data.getExtras().getBoolean("BACK_PRESSED_ON_LICENSE")) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // Each case sets every dot, so the result does not depend on which page was shown before.
        // Only position 4 switches the button to get_started; swiping back from it to position 3
        // restores skip_tour. A position outside 0–4 changes nothing.
        switch (position) {
            case 0:
                mPagerIndicator1.setImageDrawable(mPagerIndicatorWhite);
                mPagerIndicator2.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator3.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator4.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator5.setImageDrawable(mPagerIndicatorLightBlue);
                mSkipOrGetStartedButton.setText(getResources().getString(R.string.skip_tour));

                break;
            case 1:
                mPagerIndicator1.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator2.setImageDrawable(mPagerIndicatorWhite);
                mPagerIndicator3.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator4.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator5.setImageDrawable(mPagerIndicatorLightBlue);
                mSkipOrGetStartedButton.setText(getResources().getString(R.string.skip_tour));

                break;
            case 2:
                mPagerIndicator1.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator2.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator3.setImageDrawable(mPagerIndicatorWhite);
                mPagerIndicator4.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator5.setImageDrawable(mPagerIndicatorLightBlue);
                mSkipOrGetStartedButton.setText(getResources().getString(R.string.skip_tour));

                break;
            case 3:
                mPagerIndicator1.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator2.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator3.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator4.setImageDrawable(mPagerIndicatorWhite);
                mPagerIndicator5.setImageDrawable(mPagerIndicatorLightBlue);
                mSkipOrGetStartedButton.setText(getResources().getString(R.string.skip_tour));

                break;
            case 4:
                mPagerIndicator1.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator2.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator3.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator4.setImageDrawable(mPagerIndicatorLightBlue);
                mPagerIndicator5.setImageDrawable(mPagerIndicatorWhite);
                mSkipOrGetStartedButton.setText(getResources().getString(R.string.get_started));

                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    /**
     * Each page view doubles as its own key object: instantiateItem adds the view to the container
     * and returns it, isViewFromObject compares by identity, and destroyItem removes it again.
     */
    private class TutorialPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return SLIDE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast assumes tutorial_pager_item's root is a FrameLayout; any other root type
            // throws ClassCastException here and in destroyItem.
            return view == (FrameLayout) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching it, then added at the end, so that the same
            // view can be returned as the page key.
            View tutorialItemView = LayoutInflater.from(getActivity()).inflate(R.layout.tutorial_pager_item, container, false);

            TextView description = (TextView) tutorialItemView.findViewById(R.id.txt_description);
            CustomFontTextView description2 = (CustomFontTextView) tutorialItemView.findViewById(R.id.txt_description2);
            ImageView imageView = (ImageView) tutorialItemView.findViewById(R.id.img_main);

            // Position n selects the resources numbered n + 1; for example, position 2 uses
            // tutorial_header_3, tutorial_subheader_3 and tutorial_3.
            switch (position) {
                case 0:
                    description.setVisibility(View.VISIBLE);
                    description.setText(getString(R.string.tutorial_header_1));
                    description2.setText(getString(R.string.tutorial_subheader_1));
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_1));
                    break;
                case 1:
                    description.setVisibility(View.VISIBLE);
                    description.setText(getString(R.string.tutorial_header_2));
                    description2.setText(getString(R.string.tutorial_subheader_2));
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_2));
                    break;
                case 2:
                    description.setVisibility(View.VISIBLE);
                    description.setText(getString(R.string.tutorial_header_3));
                    description2.setText(getString(R.string.tutorial_subheader_3));
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_3));
                    break;
                case 3:
                    description.setVisibility(View.VISIBLE);
                    description.setText(getString(R.string.tutorial_header_4));
                    description2.setText(getString(R.string.tutorial_subheader_4));
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_4));
                    break;
                case 4:
                    description.setVisibility(View.VISIBLE);
                    description.setText(getString(R.string.tutorial_header_5));
                    description2.setText(getString(R.string.tutorial_subheader_5));
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.tutorial_5));
                    break;
            }

            container.addView(tutorialItemView);
            return tutorialItemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((FrameLayout) object);
        }
    }


}
