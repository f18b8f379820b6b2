/*
 * Drives an expandable list of tab details, one group per described section and one child per
 * value in it. Each group's type picks both the child layout and how the child value is read:
 * string pairs, string-and-amount pairs formatted as currency, or tab items with quantity, price
 * and a description wrapped over up to three lines. Because child views of every kind share one
 * recycling pool, each branch checks the recycled view's holder tag before reusing it and inflates
 * a fresh row otherwise. Groups with no values render as an empty frame instead of a header.
 */
package com.elvitro.cybetec.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabItem;
import com.elvitro.tabbedoutsdk.model.TabDetails.DescribedTabDetailsItems;
import com.elvitro.tabbedoutsdk.util.CurrencyUtils;
import com.elvitro.tabbedoutsdk.util.TabItemsAdapterTypes;

import java.math.BigDecimal;
import java.util.List;

public class TabItemsAdapter extends BaseExpandableListAdapter {

    //Avoid using magic numbers in the adapter. All cut off cases should be based on these points
    private int DESCRIPTION_FIRST_LINE_MAX_CHARACTERS = 25;
    private int DESCRIPTION_ADDITIONAL_LINE_MAX_CHARACTERS = 22;

    /**
     * For the first line a space is accepted as the break point only at index 15 through 23;
     * otherwise the cut falls at 23, so a hyphenated first line holds 24 characters.
     */
    private int FIRST_LINE_SPACE_CUT_LIMIT_START = DESCRIPTION_FIRST_LINE_MAX_CHARACTERS - 10;
    private int FIRST_LINE_SPACE_CUT_LIMIT_END = DESCRIPTION_FIRST_LINE_MAX_CHARACTERS - 2;

    /**
     * Later lines accept a break space at index 9 through 18 and otherwise cut at 18, so a
     * hyphenated line holds 19 characters.
     */
    private int ADDITIONAL_LINE_SPACE_CUT_LIMIT_START = DESCRIPTION_ADDITIONAL_LINE_MAX_CHARACTERS - 13;
    private int ADDITIONAL_LINE_SPACE_CUT_LIMIT_END = DESCRIPTION_ADDITIONAL_LINE_MAX_CHARACTERS - 4;

    //The context is needed for the subtotal label and for the blank view of empty groups
    private Context mContext;

    private List<DescribedTabDetailsItems> mTabItemsList;
    private LayoutInflater mInflater;

    public TabItemsAdapter(Context context, List<DescribedTabDetailsItems> tabItems) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTabItemsList = tabItems;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the raw value from the group's list; each branch of getChildView casts it
        // according to the group type.
        return mTabItemsList.get(groupPosition).getValues().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolderYourTab yourTabHolder;
        final ViewHolderTabSummary tabSummaryHolder;
        final ViewHolderLineItems lineItemsHolder;
        final ViewHolderPayments paymentsHolder;

        // BaseExpandableListAdapter reports a single child type by default, so a recycled
        // convertView may come from any branch; each branch therefore tests the tag class before
        // reusing it.
        switch (mTabItemsList.get(groupPosition).getType()) {
            case YOUR_TAB:
                // Children of this group are pairs of a label and an already formatted value, both
                // cast to String.
                Pair currentPair = (Pair) getChild(groupPosition, childPosition);
                if (convertView == null || !(convertView.getTag() instanceof ViewHolderYourTab)) {
                    convertView = mInflater.inflate(R.layout.tab_item_your_tab, parent, false);
                    yourTabHolder = new ViewHolderYourTab();
                    yourTabHolder.yourTabLabel = (TextView) convertView.findViewById(R.id.your_tab_title);
                    yourTabHolder.yourTabCode = (TextView) convertView.findViewById(R.id.your_tab_value);
                    convertView.setTag(yourTabHolder);
                } else {
                    yourTabHolder = (ViewHolderYourTab) convertView.getTag();
                }
                yourTabHolder.yourTabLabel.setText((String)currentPair.first);
                yourTabHolder.yourTabCode.setText((String)currentPair.second);
                break;
            case TAB_SUMMARY:
                // Here the second element is a BigDecimal amount, formatted as currency for
                // display.
                Pair currentSummaryItem = (Pair) getChild(groupPosition, childPosition);
                if (convertView == null || !(convertView.getTag() instanceof ViewHolderTabSummary)) {
                    convertView = mInflater.inflate(R.layout.tab_item_tab_summary, parent, false);
                    tabSummaryHolder = new ViewHolderTabSummary();
                    tabSummaryHolder.lineDescription = (TextView) convertView.findViewById(R.id.line_description);
                    tabSummaryHolder.lineValue = (TextView) convertView.findViewById(R.id.line_value);
                    convertView.setTag(tabSummaryHolder);
                } else {
                    tabSummaryHolder = (ViewHolderTabSummary) convertView.getTag();
                }
                tabSummaryHolder.lineDescription.setText((String) currentSummaryItem.first);
                tabSummaryHolder.lineValue.setText(CurrencyUtils.getCurrencyFormattedString(((BigDecimal) currentSummaryItem.second)));
                break;
            case LINE_ITEMS:
                TabItem currentItem = (TabItem) getChild(groupPosition, childPosition);
                if (convertView == null || !(convertView.getTag() instanceof ViewHolderLineItems)) {
                    convertView = mInflater.inflate(R.layout.tab_item_line_item, parent, false);
                    lineItemsHolder = new ViewHolderLineItems();
                    lineItemsHolder.itemQuantity = (TextView) convertView.findViewById(R.id.item_quantity);
                    lineItemsHolder.descriptionFirstLine = (TextView) convertView.findViewById(R.id.item_description);
                    lineItemsHolder.descriptionSecondLine = (TextView) convertView.findViewById(R.id.item_description_second_line);
                    lineItemsHolder.descriptionLastLine = (TextView) convertView.findViewById(R.id.item_description_last_line);
                    lineItemsHolder.itemValue = (TextView) convertView.findViewById(R.id.item_value);
                    convertView.setTag(lineItemsHolder);
                } else {
                    lineItemsHolder = (ViewHolderLineItems) convertView.getTag();
                }
                // An item whose description matches the localized subtotal string gets its own
                // layout, inflated fresh each time and left without a tag, so a later recycle of
                // that row fails every instanceof check and is inflated again; the line-item
                // holder fetched above is not used for it.
                if(currentItem.getDescription().equals(mContext.getString(R.string.subtotal))) {
                    convertView = mInflater.inflate(R.layout.tab_item_line_item_subtotal, parent, false);
                    ViewHolderSubtotal subtotalHolder = new ViewHolderSubtotal();
                    subtotalHolder.subtotalDescription = (TextView) convertView.findViewById(R.id.item_description);
                    subtotalHolder.subtotalPortion = (TextView) convertView.findViewById(R.id.item_value);
                    subtotalHolder.subtotalDescription.setText(currentItem.getDescription());
                    subtotalHolder.subtotalPortion.setText(CurrencyUtils.getCurrencyFormattedString(currentItem.getPrice().getAmountAsBigDecimal()));
                } else {
                    lineItemsHolder.itemQuantity.setText(currentItem.getQuantity());
                    populateFullDescription(lineItemsHolder, currentItem);
                    lineItemsHolder.itemValue.setText(CurrencyUtils.getCurrencyFormattedString(currentItem.getPrice().getAmountAsBigDecimal()));
                }
                break;

            // These three group types share one row layout, with the pair's first element as the
            // description and the second as an amount.
            case REDEEMED_OFFERS:
            case PAYMENTS_FROM_PARTY_MEMBERS:
            case OTHER_PAYMENTS:
                Pair otherOffer = (Pair) getChild(groupPosition, childPosition);
                if (convertView == null || !(convertView.getTag() instanceof ViewHolderPayments)) {
                    convertView = mInflater.inflate(R.layout.tab_item_party_details, parent, false);
                    paymentsHolder = new ViewHolderPayments();
                    paymentsHolder.paymentDescription = (TextView) convertView.findViewById(R.id.party_name);
                    paymentsHolder.paymentPortion = (TextView) convertView.findViewById(R.id.party_portion);
                    convertView.setTag(paymentsHolder);
                } else {
                    paymentsHolder = (ViewHolderPayments) convertView.getTag();
                }
                paymentsHolder.paymentDescription.setText((String) otherOffer.first);
                paymentsHolder.paymentDescription.setGravity(Gravity.CENTER_VERTICAL);
                paymentsHolder.paymentPortion.setText(CurrencyUtils.getCurrencyFormattedString((BigDecimal) otherOffer.second));
                break;
        }
        return convertView;
    }

    /**
     * Each step returns the text its line did not take, so the second and last lines only see what
     * is left; a short description fills the first line and hides the other two.
     */
    private void populateFullDescription(ViewHolderLineItems lineItemsHolder, TabItem currentItem) {
        String remainingDescriptionText = currentItem.getDescription();
        remainingDescriptionText = populateFirstLineWithRemainingText(lineItemsHolder, remainingDescriptionText);
        remainingDescriptionText = populateSecondLineWithRemainingText(lineItemsHolder, remainingDescriptionText);
        populateLastLineWithRemainingText(lineItemsHolder, remainingDescriptionText);
    }

    private String populateFirstLineWithRemainingText(ViewHolderLineItems lineItemsHolder, String fullDescription) {
        String firstLineText = getTextForLine(fullDescription, DESCRIPTION_FIRST_LINE_MAX_CHARACTERS, FIRST_LINE_SPACE_CUT_LIMIT_START, FIRST_LINE_SPACE_CUT_LIMIT_END);
        lineItemsHolder.descriptionFirstLine.setText(firstLineText);
        lineItemsHolder.descriptionFirstLine.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        // When the line was cut mid-word, its last character is the appended hyphen rather than
        // source text, so the remainder starts one character earlier. Example: 'Grilled chicken
        // sandwich with fries' has its last space at 29, outside 15 to 23, so the line is 'Grilled
        // chicken sandwic-' of length 24 and the remainder starts at 23, giving 'h with fries'.
        return fullDescription.substring(firstLineText.equals(fullDescription) || firstLineText.endsWith(" ") ? firstLineText.length() : firstLineText.length() - 1, fullDescription.length());

    }

    private String populateSecondLineWithRemainingText(ViewHolderLineItems lineItemsHolder, String fullDescription) {
        String secondLineText = getTextForLine(fullDescription, DESCRIPTION_ADDITIONAL_LINE_MAX_CHARACTERS, ADDITIONAL_LINE_SPACE_CUT_LIMIT_START, ADDITIONAL_LINE_SPACE_CUT_LIMIT_END);
        // Empty input comes back from getTextForLine unchanged because its length is below the
        // limit, and the row is then hidden instead of left blank.
        if (!secondLineText.isEmpty()) {
            lineItemsHolder.descriptionSecondLine.setText(secondLineText);
            lineItemsHolder.descriptionSecondLine.setVisibility(View.VISIBLE);
        } else {
            lineItemsHolder.descriptionSecondLine.setVisibility(View.GONE);
        }

        // Same hyphen adjustment as the first line; continuing the example, 'h with fries' is 12
        // characters, below 22, so it is taken whole and the remainder is empty.
        return fullDescription.substring(secondLineText.equals(fullDescription) || secondLineText.endsWith(" ") ? secondLineText.length() : secondLineText.length() - 1, fullDescription.length());
    }

    private void populateLastLineWithRemainingText(ViewHolderLineItems lineItemsHolder, String fullDescription) {
        // Whatever is left after two lines is shown in full, with no length limit.
        if (!fullDescription.isEmpty()) {
            lineItemsHolder.descriptionLastLine.setText(fullDescription);
            lineItemsHolder.descriptionLastLine.setVisibility(View.VISIBLE);

        } else {
            lineItemsHolder.descriptionLastLine.setVisibility(View.GONE);
        }
    }

    private String getTextForLine(String fullDescription, int maxLength, int spaceLowerLimit, int spaceUpperLimit) {
        // A text exactly maxLength long still splits, since the test is inclusive.
        boolean needsSplit = fullDescription.length() >= maxLength;
        String firstLineDescription = fullDescription;
        if (needsSplit) {
            int splitIndex = getSplitIndex(fullDescription, spaceLowerLimit, spaceUpperLimit);
            firstLineDescription = buildSubString(fullDescription, splitIndex);
        }
        return firstLineDescription;
    }

    private int getSplitIndex(String description, int cutLimitStart, int cutLimitEnd) {
        // Only the last space of the whole text is tested, so an earlier space inside the range is
        // ignored. Example: in 'Large pepperoni pizza slice' the last space is at 21, within 15 to
        // 23, giving split index 22 and the line 'Large pepperoni pizza ' with no hyphen.
        int lastIndexOfSpace = description.lastIndexOf(" ");
        boolean wasSpaceFound = lastIndexOfSpace >= cutLimitStart && lastIndexOfSpace <= cutLimitEnd;
        // Pre-increment keeps the space on the line, so buildSubString sees a trailing space and
        // adds no hyphen.
        return wasSpaceFound ? ++lastIndexOfSpace : cutLimitEnd;
    }

    private String buildSubString(String text, int splitIndex) {
        String result = text.substring(0, splitIndex);
        boolean wasSplitAtSpace = result.endsWith(" ");
        // A cut not at a space is marked with a hyphen, making the line one character longer than
        // splitIndex.
        if (!wasSplitAtSpace) {
            result = result.concat("-");
        }
        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mTabItemsList.get(groupPosition);
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Group view types are the enum ordinals, which stay below getGroupTypeCount since that
        // returns the number of enum constants.
        return mTabItemsList.get(groupPosition).getType().ordinal();
    }

    @Override
    public int getGroupTypeCount() {
        return TabItemsAdapterTypes.values().length;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are display only; no child can be selected.
        return false;
    }

    @Override
    public int getGroupCount() {
        return mTabItemsList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolderGroup)) {
            convertView = mInflater.inflate(R.layout.tab_details_group, parent, false);
            holder = new ViewHolderGroup();
            holder.itemTypeLabel = (TextView) convertView.findViewById(R.id.tab_type_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroup) convertView.getTag();
        }

        // The empty frame has no tag, so when recycled it fails the holder check and a header is
        // inflated anew.
        if (getChildrenCount(groupPosition) == 0) {
            // groups without values get a blank view instead of the header
            convertView = new FrameLayout(mContext);
        } else {
            holder.itemTypeLabel.setText(mTabItemsList.get(groupPosition).getLabel());
        }

        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Also decides whether getGroupView shows a header or an empty frame.
        return mTabItemsList.get(groupPosition).getValues().size();
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not follow items across data changes.
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    private static class ViewHolderYourTab {
        TextView yourTabLabel;
        TextView yourTabCode;
    }

    private static class ViewHolderTabSummary {
        TextView lineDescription;
        TextView lineValue;
    }

    private static class ViewHolderLineItems {
        TextView itemQuantity;
        TextView descriptionFirstLine;
        TextView descriptionSecondLine;
        TextView descriptionLastLine;
        TextView itemValue;
    }

    private static class ViewHolderSubtotal {
        TextView subtotalDescription;
        TextView subtotalPortion;
    }

    private static class ViewHolderPayments {
        TextView paymentDescription;
        TextView paymentPortion;
    }

    private static class ViewHolderGroup {
        TextView itemTypeLabel;
    }
}
