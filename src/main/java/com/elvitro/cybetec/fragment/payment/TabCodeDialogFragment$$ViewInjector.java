/*
 * Binds a TabCodeDialogFragment to its layout: inject looks up the tab-code field, the join view
 * and the cancel view in the source, stores the first two in the target's fields, and sends clicks
 * on join and cancel to the target's join and cancel methods. reset clears the two fields.
 */
package com.elvitro.cybetec.fragment.payment;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elvitro.cybetec.R;

public class TabCodeDialogFragment$$ViewInjector<T extends TabCodeDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabCode, "field 'mTabCode'");
    target.mTabCode = finder.castView(view, R.id.tabCode, "field 'mTabCode'");
    view = finder.findRequiredView(source, R.id.join, "field 'mJoin' and method 'join'");
    target.mJoin = view;
    // The debouncing listener wraps the handler, so several taps in quick succession run it only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.join(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.cancel, "method 'cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.cancel(p0);
      }
    });
  }

  /**
   * Only the two fields are cleared; the click listeners set in inject stay on their views.
   */
  @Override public void reset(T target) {
    target.mTabCode = null;
    target.mJoin = null;
  }
}
