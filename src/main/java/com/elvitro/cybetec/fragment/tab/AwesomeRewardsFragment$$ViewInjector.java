/*
 * Binds the four widgets of the rewards screen into the target fragment by looking up each view by
 * id in the source and casting it to the field's type. `reset` clears the same four fields, so the
 * fragment holds no views once it runs.
 */
package com.elvitro.cybetec.fragment.tab;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elvitro.cybetec.R;

// Generated code from Butter Knife. Do not modify!
public class AwesomeRewardsFragment$$ViewInjector<T extends com.elvitro.cybetec.fragment.tab.AwesomeRewardsFragment> implements ButterKnife.Injector<T> {
  /**
   * Each lookup passes a description naming the field, which Butter Knife puts in the error it
   * raises when the id is missing from the layout; a failed lookup stops the fields after it from
   * being bound.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.offers_list, "field 'mOffersListView'");
    target.mOffersListView = finder.castView(view, R.id.offers_list, "field 'mOffersListView'");
    view = finder.findRequiredView(source, R.id.your_tab_amount, "field 'mYour_tab_amount'");
    target.mYour_tab_amount = finder.castView(view, R.id.your_tab_amount, "field 'mYour_tab_amount'");
    view = finder.findRequiredView(source, R.id.rewards_amount, "field 'mRewardsAmount'");
    target.mRewardsAmount = finder.castView(view, R.id.rewards_amount, "field 'mRewardsAmount'");
    view = finder.findRequiredView(source, R.id.new_total_amount, "field 'mNewTotalAmount'");
    target.mNewTotalAmount = finder.castView(view, R.id.new_total_amount, "field 'mNewTotalAmount'");
  }

  /**
   * Clears exactly the fields that `inject` set.
   */
  @Override public void reset(T target) {
    target.mOffersListView = null;
    target.mYour_tab_amount = null;
    target.mRewardsAmount = null;
    target.mNewTotalAmount = null;
  }
}
