/*
 * Backs an expandable list in which each group is an offer and each child is one of that offer's
 * steps. The constructor records whether any exclusive offer is selected and sorts the given list
 * in place, so group positions refer to the sorted order. Group views show the title, logo and an
 * expand or collapse arrow. If withStepColors was called, they also show a row of coloured
 * segments, one per step, built recursively by generateStepViews, coloured by the offer's steps
 * state and faded past the completed steps. Child views show the step title, a state icon, a
 * description that may be split at a delimiter into text and balance, and, for exclusive steps,
 * the other exclusive offers.
 */
package com.elvitro.cybetec.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.capi.models.offer.Offer;
import com.elvitro.tabbedoutsdk.capi.models.offer.OfferState;
import com.elvitro.tabbedoutsdk.capi.models.offer.Step;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This adapter backs an expandable list of offers. Each offer is represented by a parent view and shows the
 * number of steps within the offer. Each step is represented by a child view within the parent.
 */
public class OffersAdapter extends BaseExpandableListAdapter {

    /**
     * The format yields a lookahead pattern, so split cuts just before each delimiter and keeps
     * the delimiter at the start of the following piece.
     */
    public static final String SPLIT_WITH_DELIMITER_REGEX = "(?=%1$s)";
    /**
     * The backslash makes the regex match the delimiter literally rather than as end of input.
     */
    public static final String SCAPE_STRING = "\\";
    public static final String STEP_DESCRIPTION_DELIMITER = "$";

    private static final int STEP_NO_MARGIN = 0;
    private static final int FIFTY_PERCENT_OPACITY_ALPHA = 128;
    private static final int STEP_MARGIN_RIGHT = 5;
    private static final int ZERO_WIDTH = 0;
    private static final float STEP_WEIGHT_BIG = 1f;
    private static final float STEP_WEIGHT_SMALL = 0.8f;
    /**
     * Maps each OfferState's state string to its colour resource id; setColor looks colours up by
     * the state string of an offer's steps state. The map is raw, so values come back as Object
     * and are unboxed there.
     */
    private static final Map mStateColors = new HashMap();

    private Context mContext;
    private List<Offer> mOfferList;
    private Picasso mPicasso;
    private boolean mHasStepColors;
    private boolean mHasCheckMarks;
    private boolean mHasSelectedExclusiveOffer;

    static {
        mStateColors.put(OfferState.ACTIVE_WITH_COMPLETED_STEPS.getState(), OfferState.ACTIVE_WITH_COMPLETED_STEPS.getColorId());
        mStateColors.put(OfferState.COMPLETED.getState(), OfferState.COMPLETED.getColorId());
        mStateColors.put(OfferState.ACTIVE_WITHOUT_COMPLETED_STEPS.getState(), OfferState.ACTIVE_WITHOUT_COMPLETED_STEPS.getColorId());
        mStateColors.put(OfferState.COMPLETED_NOT_SELECTED.getState(), OfferState.COMPLETED_NOT_SELECTED.getColorId());
        mStateColors.put(OfferState.EXCLUSIVE_INACTIVE.getState(), OfferState.EXCLUSIVE_INACTIVE.getColorId());
    }


    public OffersAdapter(Context context, List<Offer> offers, Picasso picasso) {
        mContext = context;
        mOfferList = offers;
        mPicasso = picasso;
        // The answer does not depend on list order, so it can be computed before sorting. The loop
        // reads the list directly, so the constructor needs a non-null list.
        mHasSelectedExclusiveOffer = hasSelectedExclusiveOffer();
        // The sort mutates the caller's list, which this adapter keeps by reference.
        sortByOfferState(mOfferList);
    }

    /**
     * True when at least one offer is both exclusive and selected; this drives the alert icon on
     * uncompleted exclusive steps.
     */
    private boolean hasSelectedExclusiveOffer() {
        for (Offer offer : mOfferList) {
            if (offer.isExclusive() && offer.isSelected()) {
                return true;
            }
        }

        return false;
    }


    /**
     * These builder-style switches return this for chaining and only affect views bound after the
     * call.
     */
    public OffersAdapter withStepColors() {
        mHasStepColors = true;
        return this;
    }

    public OffersAdapter withCheckMarks() {
        mHasCheckMarks = true;
        return this;
    }

    @Override
    public int getGroupCount() {
        return mOfferList == null ? 0 : mOfferList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mOfferList.get(groupPosition).getStepsSize();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupCount() == 0 ? null : mOfferList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // An offer with no steps yields null instead of an index into its step list.
        return getChildrenCount(groupPosition) == 0 ? null : mOfferList.get(groupPosition).getSteps().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within a group; hasStableIds reports false, so the list does
        // not rely on them staying fixed.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // With no context or no offers, the recycled view (possibly null) is returned unbound.
        if (mContext == null || getGroupCount() <= 0) {
            return convertView;
        }

        GroupViewHolder groupViewHolder;
        // First use inflates the row and caches its child views in the tag; later binds take them
        // back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_offer_item, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.mTitle = (TextView) convertView.findViewById(R.id.offer_title_text);
            groupViewHolder.mImage = (ImageView) convertView.findViewById(R.id.logo);
            groupViewHolder.mColors = (LinearLayout) convertView.findViewById(R.id.colors);
            groupViewHolder.mCollapseArrow = (ImageView) convertView.findViewById(R.id.collapse);
            groupViewHolder.mExpandArrow = (ImageView) convertView.findViewById(R.id.expand);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (OffersAdapter.GroupViewHolder) convertView.getTag();
        }

        // getGroup returns null only when there are no groups, which the guard above already
        // excludes.
        Offer offer = (Offer) getGroup(groupPosition);

        groupViewHolder.mTitle.setText(offer.getDescription());
        loadOfferImage(offer, groupViewHolder);
        setUpColors(groupViewHolder, offer);
        setUpExpandCollapseArrow(isExpanded, groupViewHolder);

        return convertView;
    }

    private void loadOfferImage(Offer offer, GroupViewHolder groupViewHolder) {
        String imageUrl = offer.getImage();

        // A null URL shows the grey logo directly. A non-null URL goes to Picasso with that same
        // logo decoded as the error image, so a failed load also ends on it.
        if (imageUrl != null) {
            mPicasso.load(imageUrl)
                    .error(new BitmapDrawable(mContext.getResources(), BitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.logo_t_grey)))
                    .into(groupViewHolder.mImage);
        } else {
            groupViewHolder.mImage.setImageResource(R.drawable.logo_t_grey);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (mContext == null || getChildrenCount(groupPosition) <= 0) {
            return convertView;
        }

        ChildrenViewHolder childrenViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_offer_step_item, parent, false);
            childrenViewHolder = new ChildrenViewHolder();
            childrenViewHolder.mStepTitle = (TextView) convertView.findViewById(R.id.offer_step_text);
            childrenViewHolder.mStateIndicator = (ImageView) convertView.findViewById(R.id.state_indicator);
            childrenViewHolder.mStepDescription = (TextView) convertView.findViewById(R.id.offer_step_description);
            childrenViewHolder.mCurrentBalance = (TextView) convertView.findViewById(R.id.current_balance);
            childrenViewHolder.mInactiveExclusiveOffers = (LinearLayout) convertView.findViewById(R.id.inactive_exclusive_offers_list);
            childrenViewHolder.mChildDivider = convertView.findViewById(R.id.offer_step_divider);
            convertView.setTag(childrenViewHolder);
        } else {
            childrenViewHolder = (OffersAdapter.ChildrenViewHolder) convertView.getTag();
        }

        Step step = (Step) getChild(groupPosition, childPosition);
        childrenViewHolder.mStepTitle.setText(step.getTitle());
        setStateIndicator(childrenViewHolder, step);
        setDescriptionIfNecessary(childrenViewHolder, step);
        // The step's own offer is passed so it can be left out of the listed exclusive offers.
        addInactiveExclusiveOfferIfNecessary(childrenViewHolder, step, mOfferList.get(groupPosition));
        addDividerIfLastChild(isLastChild, childrenViewHolder);


        return convertView;
    }

    private void setStateIndicator(ChildrenViewHolder childrenViewHolder, Step step) {
        // The order of checks sets priority: the alert beats the check mark, and the check mark
        // needs withCheckMarks. E.g. a completed step shows the check with check marks on and the
        // bullet with them off.
        if(stepShouldHaveAlertStateIndicator(step)) {
            childrenViewHolder.mStateIndicator.setImageResource(R.drawable.ic_alert);
        } else if (mHasCheckMarks && step.isCompleted()) {
            childrenViewHolder.mStateIndicator.setImageResource(R.drawable.icon_checkmark);
        } else {
            childrenViewHolder.mStateIndicator.setImageResource(R.drawable.icon_bullet);
        }
    }

    public boolean stepShouldHaveAlertStateIndicator(Step step) {
        // Alert only for an uncompleted exclusive step while some exclusive offer in the whole
        // list is selected, which may be a different offer from the step's own.
        return step.isExclusive() && mHasSelectedExclusiveOffer && !step.isCompleted();
    }

    private void setDescriptionIfNecessary(ChildrenViewHolder childrenViewHolder, Step step) {
        String stepDescription = step.getDescription();
        // A null description hides both the description and balance views, since a recycled row
        // may have shown them.
        if (stepDescription != null) {
            setStepDescription(childrenViewHolder, stepDescription);
        } else {
            childrenViewHolder.mStepDescription.setVisibility(View.GONE);
            childrenViewHolder.mCurrentBalance.setVisibility(View.GONE);
        }
    }

    private void addInactiveExclusiveOfferIfNecessary(ChildrenViewHolder childrenViewHolder, Step step, Offer currentOffer) {
        // Rows added by an earlier bind are cleared first; otherwise a recycled view would stack
        // offers from previous steps.
        childrenViewHolder.mInactiveExclusiveOffers.removeAllViews();

        if (step.isExclusive()) {
            childrenViewHolder.mInactiveExclusiveOffers.setVisibility(View.VISIBLE);
            for (Offer offer : mOfferList) {
                // Offers are compared by reference, so only the step's own instance is skipped;
                // every other exclusive offer gets one inflated row with its description, in list
                // order.
                if (offer.isExclusive() && currentOffer != offer) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View itemView = inflater.inflate(R.layout.layout_other_exclusive_offer_item, childrenViewHolder.mInactiveExclusiveOffers, false);
                    TextView description = (TextView) itemView.findViewById(R.id.other_exclusive_offer_description);
                    description.setText(offer.getDescription());
                    childrenViewHolder.mInactiveExclusiveOffers.addView(itemView);
                }
            }
        } else {
            childrenViewHolder.mInactiveExclusiveOffers.setVisibility(View.GONE);
        }
    }

    private void setStepDescription(ChildrenViewHolder childrenViewHolder, String stepDescription) {
        // Example: "Balance $12.50" splits before the "$" into "Balance " and "$12.50", shown as
        // description and balance. A description starting with "$", such as "$5", gives a blank
        // description and the whole text as balance. With several "$", pieces after the second are
        // not shown.
        if (stepDescription.contains(STEP_DESCRIPTION_DELIMITER)) {
            String[] descriptionBalance = stepDescription.split(String.format(SPLIT_WITH_DELIMITER_REGEX, SCAPE_STRING + STEP_DESCRIPTION_DELIMITER));
            String desc = descriptionBalance.length > 1 ? descriptionBalance[0] : "";
            String amount = descriptionBalance.length > 1 ? descriptionBalance[1] : descriptionBalance[0];
            childrenViewHolder.mStepDescription.setText(desc);
            childrenViewHolder.mStepDescription.setVisibility(View.VISIBLE);
            childrenViewHolder.mCurrentBalance.setText(amount);
            childrenViewHolder.mCurrentBalance.setVisibility(View.VISIBLE);
        } else {
            childrenViewHolder.mStepDescription.setText(stepDescription);
            childrenViewHolder.mStepDescription.setVisibility(View.VISIBLE);
            childrenViewHolder.mCurrentBalance.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Exactly one arrow is visible: the collapse arrow when expanded, the expand arrow otherwise.
     */
    private void setUpExpandCollapseArrow(boolean isExpanded, GroupViewHolder groupViewHolder) {
        if (isExpanded) {
            groupViewHolder.mCollapseArrow.setVisibility(View.VISIBLE);
            groupViewHolder.mExpandArrow.setVisibility(View.GONE);
        } else {
            groupViewHolder.mCollapseArrow.setVisibility(View.GONE);
            groupViewHolder.mExpandArrow.setVisibility(View.VISIBLE);
        }
    }

    private void setUpColors(GroupViewHolder groupViewHolder, Offer offer) {
        if (mHasStepColors) {
            // Earlier segments are removed because the holder's container is reused; without
            // withStepColors the container is not touched.
            groupViewHolder.mColors.removeAllViews();
            int position = 1;
            generateStepViews(position, groupViewHolder, offer);
        }
    }

    /**
     * Recurses from position up to the step count, adding one segment per call, so segments appear
     * in step order and the recursion depth equals the step count; an offer with zero steps adds
     * none.
     */
    private void generateStepViews(int position, GroupViewHolder groupViewHolder, Offer offer) {
        int numberOfSteps = offer.getStepsSize();

        if (position <= numberOfSteps) {
            addViewInOrder(position, groupViewHolder, offer);

            generateStepViews(position + 1, groupViewHolder, offer);
        }
    }

    private void addViewInOrder(int position, GroupViewHolder groupViewHolder, Offer offer) {
        int numberOfSteps = offer.getStepsSize();
        // A one-step offer gets the single rounded shape; otherwise addMultiStepView picks start,
        // end or middle. E.g. three steps give start, middle, end, and two give start, end.
        boolean isSingleStep = position == 1 && position == numberOfSteps;

        if (isSingleStep) {
            groupViewHolder.mColors.addView(createSingleStepView(position, offer));
        } else {
            addMultiStepView(position, groupViewHolder, offer);
        }
    }

    private void addMultiStepView(int position, GroupViewHolder groupViewHolder, Offer offer) {
        boolean isFirstStep = position == 1;
        int numberOfSteps = offer.getStepsSize();

        boolean isLastStep = position == numberOfSteps;
        if (isFirstStep) {
            groupViewHolder.mColors.addView(createFirstStepView(position, offer));
        } else if (isLastStep) {
            groupViewHolder.mColors.addView(createEndStepView(position, offer));
        } else {
            groupViewHolder.mColors.addView(createMiddleStepView(position, offer));
        }
    }

    private View createSingleStepView(int stepPosition, Offer offer) {
        return getStepView(R.drawable.rounded_offer_step_single, STEP_WEIGHT_BIG, stepPosition, offer);
    }

    private View createFirstStepView(int stepPosition, Offer offer) {
        return getStepView(R.drawable.rounded_offer_step_start, STEP_WEIGHT_BIG, stepPosition, offer);
    }

    private View createMiddleStepView(int stepPosition, Offer offer) {
        return getStepView(R.drawable.rounded_offer_step_middle, STEP_WEIGHT_SMALL, stepPosition, offer);
    }

    private View createEndStepView(int stepPosition, Offer offer) {
        return getStepView(R.drawable.rounded_offer_step_end, STEP_WEIGHT_BIG, stepPosition, offer);
    }

    /**
     * Every segment takes its colour from the offer-wide steps state, not from its own step, while
     * its opacity depends on the step's position.
     */
    private View getStepView(int stepBackgroundResourceId, float stepWeight, int stepNumber, Offer offer) {
        String offerStepsState = offer.getStepsState().getState();
        View stepView = getViewWithLayoutParams(stepWeight);
        stepView.setBackgroundResource(stepBackgroundResourceId);
        setColor(stepView, offerStepsState);
        setOpacity(stepView, offer, stepNumber);
        return stepView;
    }

    private View getViewWithLayoutParams(float stepWeight) {
        final View stepView = new View(mContext);
        // Zero width plus a weight splits the row by weight. With three steps the weights 1, 0.8
        // and 1 give the middle segment 0.8/2.8 of the space left after margins, about 29 percent.
        // Each segment keeps a 5 px right margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ZERO_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT, stepWeight);
        layoutParams.setMargins(STEP_NO_MARGIN, STEP_NO_MARGIN, STEP_MARGIN_RIGHT, STEP_NO_MARGIN);
        stepView.setLayoutParams(layoutParams);
        return stepView;
    }

    private void setColor(View stepView, String offerState) {
        // The step background drawables must inflate to GradientDrawable shapes, or this cast
        // fails.
        GradientDrawable drawable = (GradientDrawable) stepView.getBackground();
        drawable.setColor(mContext.getResources().getColor((int) mStateColors.get(offerState)));
    }

    private void setOpacity(View stepView, Offer offer, int stepPosition) {
        OfferState offerStepsState = offer.getStepsState();
        int numberOfCompletedSteps = offer.getNumberOfCompletedSteps();

        boolean isActiveIncomplete = OfferState.ACTIVE_WITH_COMPLETED_STEPS.equals(offer.getStepsState());
        boolean isExclusiveInactive = OfferState.EXCLUSIVE_INACTIVE.equals(offerStepsState);

        // For the two listed states, segments past the completed count are drawn at alpha 128 of
        // 255. E.g. with four steps and two completed, segments 3 and 4 are faded and 1 and 2 stay
        // opaque.
        if ((isActiveIncomplete || isExclusiveInactive) && stepPosition > numberOfCompletedSteps) {
            stepView.getBackground().setAlpha(FIFTY_PERCENT_OPACITY_ALPHA);
        }
    }

    private void addDividerIfLastChild(boolean isLastChild, ChildrenViewHolder childrenViewHolder) {
        // Only the last step of a group shows the divider; the view is reset either way because
        // rows are recycled.
        if (isLastChild) {
            childrenViewHolder.mChildDivider.setVisibility(View.VISIBLE);
        } else {
            childrenViewHolder.mChildDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts ascending by the steps state's weight. Ties go by completed steps when offer1's state
     * is ACTIVE_WITH_COMPLETED_STEPS, otherwise by total step count, both ascending. Null or empty
     * lists are left alone.
     */
    private static void sortByOfferState(List<Offer> offers) {
        if (offers != null && !offers.isEmpty()) {
            Collections.sort(offers, new Comparator<Offer>() {
                @Override
                public int compare(Offer offer1, Offer offer2) {
                    int weightCompare = compareOfferWeight(offer1, offer2);
                    if (weightCompare == 0) {
                        if (offer1.getStepsState().equals(OfferState.ACTIVE_WITH_COMPLETED_STEPS)) {
                            weightCompare = compareNumberOfCompletedSteps(offer1, offer2);
                        } else {
                            weightCompare = compareNumberOfSteps(offer1, offer2);
                        }
                    }
                    return weightCompare;
                }
            });
        }
    }

    private static int compareNumberOfSteps(Offer offer1, Offer offer2) {
        Integer numberOfSteps1 = offer1.getStepsSize();
        Integer numberOfSteps2 = offer2.getStepsSize();
        return numberOfSteps1.compareTo(numberOfSteps2);
    }

    private static int compareNumberOfCompletedSteps(Offer offer1, Offer offer2) {
        Integer numberOfCompletedSteps1 = offer1.getNumberOfCompletedSteps();
        Integer numberOfCompletedSteps2 = offer2.getNumberOfCompletedSteps();
        return numberOfCompletedSteps1.compareTo(numberOfCompletedSteps2);
    }

    private static int compareOfferWeight(Offer offer1, Offer offer2) {
        Integer offerWeight1 = offer1.getStepsState().getWeight();
        Integer offerWeight2 = offer2.getStepsState().getWeight();
        return offerWeight1.compareTo(offerWeight2);
    }


    /**
     * Caches a group row's child views, one holder per inflated group view, kept in that view's
     * tag.
     */
    private static class GroupViewHolder {
        private TextView mTitle;
        private ImageView mImage;
        private LinearLayout mColors;
        private ImageView mCollapseArrow;
        private ImageView mExpandArrow;
    }

    /**
     * Caches a step row's child views so rebinding a recycled row skips the lookups.
     */
    private static class ChildrenViewHolder {
        private TextView mStepTitle;
        private ImageView mStateIndicator;
        private TextView mStepDescription;
        private TextView mCurrentBalance;
        private LinearLayout mInactiveExclusiveOffers;
        private View mChildDivider;
    }
}
