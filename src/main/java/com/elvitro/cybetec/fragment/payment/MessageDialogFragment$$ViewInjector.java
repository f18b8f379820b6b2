/*
 * Binds five views from the dialog layout into MessageDialogFragment's package-visible fields by
 * resource id, and clears them again in reset.
 */
package com.elvitro.cybetec.fragment.payment;

import android.view.View;

import butterknife.ButterKnife;

import com.elvitro.cybetec.R;

public class MessageDialogFragment$$ViewInjector<T extends MessageDialogFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is not found, so
    // each listed id must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.to_progressbar, "field 'mCybetecProgressIndicator'");
    target.mCybetecProgressIndicator = view;
    view = finder.findRequiredView(source, R.id.progressIndicator, "field 'mProgressIndicator'");
    // castView converts the found view to the field's declared type: ProgressBar here and TextView
    // for the message below.
    target.mProgressIndicator = finder.castView(view, R.id.progressIndicator, "field 'mProgressIndicator'");
    view = finder.findRequiredView(source, R.id.actionError, "field 'mActionError'");
    target.mActionError = view;
    view = finder.findRequiredView(source, R.id.actionSuccess, "field 'mActionSuccess'");
    target.mActionSuccess = view;
    view = finder.findRequiredView(source, R.id.messageText, "field 'mProgressIndicatorText'");
    target.mProgressIndicatorText = finder.castView(view, R.id.messageText, "field 'mProgressIndicatorText'");
  }

  /**
   * Nulls every bound view. isCybetecProgressOn then returns false.
   */
  @Override public void reset(T target) {
    target.mCybetecProgressIndicator = null;
    target.mProgressIndicator = null;
    target.mActionError = null;
    target.mActionSuccess = null;
    target.mProgressIndicatorText = null;
  }
}
