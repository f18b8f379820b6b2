/*
 * Binds PaymentFragment's layout views and click handlers. inject looks up each required view by
 * resource id in source, casts it to the field's declared type and stores it on target, and
 * attaches debounced click listeners that forward to the target's handler methods. reset clears
 * every field that inject assigned, so the target stops holding views once its layout is gone.
 * inject must run on an inflated layout before the fields are read; if an id is absent,
 * findRequiredView fails, and the quoted description names the field or method involved.
 */
package com.elvitro.cybetec.fragment.payment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvitro.cybetec.R;

/**
 * Typed to PaymentFragment so that field and method access is checked at compile time; the fields
 * and handlers it touches must therefore not be private on the target.
 */
public class PaymentFragment$$ViewInjector<T extends com.elvitro.cybetec.fragment.payment.PaymentFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the object searched for views (PaymentFragment passes its inflated root view), and
   * target is the fragment that receives them.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.venueName, "field 'venueName'");
    target.venueName = finder.castView(view, R.id.venueName, "field 'venueName'");
    view = finder.findRequiredView(source, R.id.tabCode, "field 'tabCode'");
    target.tabCode = finder.castView(view, R.id.tabCode, "field 'tabCode'");
    // The field yourTab is bound to R.id.tab_details, not to an id named after it; the description
    // string uses the field name so that errors point at the right member.
    view = finder.findRequiredView(source, R.id.tab_details, "field 'yourTab'");
    target.yourTab = finder.castView(view, R.id.tab_details, "field 'yourTab'");
    view = finder.findRequiredView(source, R.id.tabAmount, "field 'tabAmount'");
    target.tabAmount = finder.castView(view, R.id.tabAmount, "field 'tabAmount'");
    view = finder.findRequiredView(source, R.id.yourTip, "field 'yourTip'");
    target.yourTip = finder.castView(view, R.id.yourTip, "field 'yourTip'");
    view = finder.findRequiredView(source, R.id.auto_gratuity_label, "field 'autoGratuityLabel'");
    target.autoGratuityLabel = finder.castView(view, R.id.auto_gratuity_label, "field 'autoGratuityLabel'");
    view = finder.findRequiredView(source, R.id.tipAmount, "field 'tipAmount'");
    target.tipAmount = finder.castView(view, R.id.tipAmount, "field 'tipAmount'");
    view = finder.findRequiredView(source, R.id.yourReward, "field 'yourReward'");
    target.yourReward = finder.castView(view, R.id.yourReward, "field 'yourReward'");
    view = finder.findRequiredView(source, R.id.rewardAmount, "field 'rewardAmount'");
    target.rewardAmount = finder.castView(view, R.id.rewardAmount, "field 'rewardAmount'");
    view = finder.findRequiredView(source, R.id.balanceDue, "field 'balanceDue'");
    target.balanceDue = finder.castView(view, R.id.balanceDue, "field 'balanceDue'");
    view = finder.findRequiredView(source, R.id.selectedCard, "field 'selectedCard'");
    target.selectedCard = finder.castView(view, R.id.selectedCard, "field 'selectedCard'");
    view = finder.findRequiredView(source, R.id.selectedCardImage, "field 'selectedCardImage'");
    target.selectedCardImage = finder.castView(view, R.id.selectedCardImage, "field 'selectedCardImage'");
    view = finder.findRequiredView(source, R.id.venue_tile_image, "field 'mVenueImage'");
    target.mVenueImage = finder.castView(view, R.id.venue_tile_image, "field 'mVenueImage'");
    view = finder.findRequiredView(source, R.id.payTab, "field 'payTab'");
    target.payTab = finder.castView(view, R.id.payTab, "field 'payTab'");
    // This view is both stored and clickable, so the description names both uses.
    view = finder.findRequiredView(source, R.id.cancelTab, "field 'cancelTab' and method 'cancelTab'");
    target.cancelTab = finder.castView(view, R.id.cancelTab, "field 'cancelTab'");
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // previous one, so a quick double tap reaches cancelTab only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.cancelTab(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.swipe, "field 'swipeView'");
    target.swipeView = finder.castView(view, R.id.swipe, "field 'swipeView'");
    view = finder.findRequiredView(source, R.id.redeemCount, "field 'redeemCount'");
    target.redeemCount = finder.castView(view, R.id.redeemCount, "field 'redeemCount'");
    view = finder.findRequiredView(source, R.id.shareCount, "field 'shareCount'");
    target.shareCount = finder.castView(view, R.id.shareCount, "field 'shareCount'");
    view = finder.findRequiredView(source, R.id.inviteFriends, "field 'inviteFriends' and method 'inviteFriends'");
    // inviteFriends is declared as a plain View, so the found view is assigned without a cast.
    target.inviteFriends = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.inviteFriends(p0);
        }
      });
    // From here on the views are only click targets with no field on the target, so reset has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.enterPromoCode, "method 'enterPromoCode'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.enterPromoCode(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.yourTabClick, "method 'yourTab'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.yourTab(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.editTipClick, "method 'editTip'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.editTip(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.yourRewardClick, "method 'awesomeRewards'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.awesomeRewards(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.changeCardClick, "method 'changeCard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.changeCard(p0);
        }
      });
  }

  /**
   * Clears only the view fields; the listeners set in inject stay attached to their views.
   */
  @Override public void reset(T target) {
    target.venueName = null;
    target.tabCode = null;
    target.yourTab = null;
    target.tabAmount = null;
    target.yourTip = null;
    target.autoGratuityLabel = null;
    target.tipAmount = null;
    target.yourReward = null;
    target.rewardAmount = null;
    target.balanceDue = null;
    target.selectedCard = null;
    target.selectedCardImage = null;
    target.mVenueImage = null;
    target.payTab = null;
    target.cancelTab = null;
    target.swipeView = null;
    target.redeemCount = null;
    target.shareCount = null;
    target.inviteFriends = null;
  }
}
