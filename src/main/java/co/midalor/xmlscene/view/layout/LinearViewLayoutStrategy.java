/*
 * Lays out the children of a built view in a line, vertical or horizontal, with a gap in dp parsed
 * once from an attribute string. apply converts the gap to pixels, then either stacks
 * PCustomLayout children by giving each a margin that adds up the earlier children's sizes, or
 * sets plain margins on children with LinearLayout params. Last, it sets the orientation when the
 * root is a LinearLayout.
 */
package co.midalor.xmlscene.view.layout;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.impl.PCustomLayout;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinearViewLayoutStrategy implements IViewLayoutStrategy {

    protected boolean isVertical = true;
    /**
     * Gap between children in dp; converted to pixels only in apply.
     */
    private int childMargins = 0;

    public LinearViewLayoutStrategy(String strAtr) {
        if (strAtr != null) {
            strAtr = strAtr.trim();
            if (!TextUtils.isEmpty(strAtr)) {
                // E.g. "horizontal 8" gives horizontal with an 8 dp gap, and "VERTICAL" gives
                // vertical with no gap; null or blank input keeps vertical and 0.
                String[] params = strAtr.split(" ");
                if (params.length > 0) {

                    if ("vertical".equalsIgnoreCase(params[0])) {
                        isVertical = true;
                    } else {
                        // Any first word other than vertical, in any case, means horizontal.
                        isVertical = false;
                    }
                    if (params.length > 1) {
                        // Takes a leading optional sign and digits, so "12dp" gives 12 and "-4"
                        // gives -4; a second word without leading digits leaves the gap at 0.
                        Matcher matcher = Pattern.compile("[-+]?[0-9]+").matcher(params[1]);
                        if (matcher.lookingAt()) {
                            childMargins = Integer.parseInt(matcher.group());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void apply(View rootView, List<BuildingResult> childrenBuildResults) {
        // The cast truncates: 8 dp at density 1.5 gives 12 px.
        int childMarginsDips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                childMargins, rootView.getContext().getResources().getDisplayMetrics());

        if (rootView instanceof ViewGroup) {
            if (rootView instanceof PCustomLayout) {
                processLayout((PCustomLayout) rootView, childrenBuildResults, childMarginsDips);
            } else {
                processLayout((ViewGroup) rootView, childrenBuildResults, childMarginsDips);
            }

            if (rootView instanceof LinearLayout) {
                ((LinearLayout) rootView).setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            }
        }
    }

    private void processLayout(PCustomLayout relativeLayout, List<BuildingResult> childrenBuildResults, int childMarginsDips) {

        if (childrenBuildResults != null) {
            int count = 0;
            View prevChild = null;
            for (final BuildingResult buildingResult : childrenBuildResults) {
                // Results lacking a builder or view are skipped and do not advance count, so the
                // first kept child counts as position 0.
                if (buildingResult != null && buildingResult.builder != null && buildingResult.view != null) {
                    setupChildParams(prevChild, buildingResult.view, count, isVertical, childMarginsDips);
                    prevChild = buildingResult.view;
                    count++;
                }
            }
        }
    }

    private void processLayout(ViewGroup viewGroup, List<BuildingResult> childrenBuildResults, int childMarginsDips) {
        final int childCount = viewGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final boolean last = i == childCount - 1;
            // Relies on the result list holding at least one entry per child of the group, in the
            // same order.
            final View child = childrenBuildResults.get(i).view;
            setupChild(child, childMarginsDips, i, last);

        }
        viewGroup.invalidate();
    }

    private void setupChild(final View childView, int childMarginsDips, final int childPosition, boolean last) {
        final ViewGroup.LayoutParams childParams = childView.getLayoutParams();
        // Children with other layout params are left unchanged.
        if (childParams instanceof LinearLayout.LayoutParams) {
            setupChildParams((LinearLayout.LayoutParams) childParams, childMarginsDips, last);
            childView.postInvalidate();
        }
    }

    private void setupChildParams(final LinearLayout.LayoutParams params, int childMarginsDips, boolean isLast) {
        // Every child gets the gap before it and the last child also after it, so 3 children with
        // a 16 px gap get 16 px at both ends and between each pair.
        if (isVertical) {
            params.topMargin = childMarginsDips;
            if (isLast) {
                params.bottomMargin = childMarginsDips;
            }
        } else {
            params.leftMargin = childMarginsDips;
            if (isLast) {
                params.rightMargin = childMarginsDips;
            }
        }
    }

    private static void setupChildParams(View prevChild, View childView, int childPosition,
                                         boolean verticalOrientation, int childMarginsDips) {
        final PCustomLayout.LayoutParams layoutParams = (PCustomLayout.LayoutParams) childView.getLayoutParams();


        int prevChildBottom = 0;
        int prevChildRight = 0;
        if (childPosition > 0 && prevChild != null) {
            final PCustomLayout.LayoutParams prevChildParams = (PCustomLayout.LayoutParams) prevChild.getLayoutParams();

            // Because each earlier child's top margin already holds its full offset, this yields
            // an absolute position: previous height 100 with top margin 16 and a 16 px gap puts
            // this child at 132.
            prevChildBottom = prevChildParams.height + prevChildParams.topMargin;
            prevChildRight = prevChildParams.width + prevChildParams.leftMargin;
        }

        if (verticalOrientation) {
            layoutParams.topMargin = prevChildBottom + childMarginsDips;
        } else {
            layoutParams.leftMargin = prevChildRight + childMarginsDips;
        }
        // Reassigns the params so the child is laid out again with the new margin.
        childView.setLayoutParams(layoutParams);
    }

}
