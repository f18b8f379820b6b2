/*
 * Hosts the login-selection fragment, which swaps inner sign-in fragments in its own child
 * fragment manager. A back press notifies an optional listener, hides the active inner fragment,
 * and lets a Google+ or Facebook inner fragment veto the action; otherwise it pops the child back
 * stack or leaves the screen. MidaLor follows start and stop, and an Upsight app_open billboard
 * lives only while the screen is resumed.
 */
package com.elvitro.cybetec.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import co.midalor.sdk.MidaLor;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.application.TOUpsightSessionCallbacks;
import com.elvitro.cybetec.fragment.user.FacebookSignInFragment;
import com.elvitro.cybetec.fragment.user.GooglePlusSignInFragment;
import com.elvitro.cybetec.fragment.user.LoginSelectFragment;
import com.elvitro.cybetec.fragment.user.ProfileInfoFragment;
import com.upsight.android.marketing.UpsightBillboard;
import com.upsight.android.marketing.UpsightBillboardHandlers;

public class LoginSelectActivity extends BaseActivity {

  LoginSelectFragment mLoginSelectFragment;
  private UpsightBillboard mBillboard;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login_select);

    mLoginSelectFragment =
        (LoginSelectFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_login_select);
  }

  @Override public void onBackPressed() {
    // Stays false unless a Google+ or Facebook inner fragment asks for back to be blocked.
    boolean suppressBackButton = false;
    if (onBackPressedListener != null) {
      onBackPressedListener.doBack();
    }

    // The inner fragment is read before hideActiveFragment runs, so the type checks below see the
    // fragment that was showing.
    Fragment currentFragment = mLoginSelectFragment.getChildFragmentManager().findFragmentById(mLoginSelectFragment.getInnerFragmentId());
    mLoginSelectFragment.hideActiveFragment();

    if (currentFragment instanceof GooglePlusSignInFragment) {
      GooglePlusSignInFragment googlePlusSignInFragment = (GooglePlusSignInFragment) currentFragment;
      suppressBackButton = googlePlusSignInFragment.shouldSuppressBackButton();
    } else if (currentFragment instanceof FacebookSignInFragment) {
      FacebookSignInFragment facebookSignInFragment = (FacebookSignInFragment) currentFragment;
      suppressBackButton = facebookSignInFragment.shouldSuppressBackButton();
    } else if (currentFragment instanceof ProfileInfoFragment) {
      // For the profile-info step the default back runs here. It can run a second time below when
      // the child back stack is empty.
      super.onBackPressed();
    }

    if (!suppressBackButton) {
      // With nothing on the child back stack, back leaves the screen; with one or more entries,
      // only the top inner fragment is popped.
      if (mLoginSelectFragment.getChildFragmentManager().getBackStackEntryCount() == 0) {
        super.onBackPressed();
      } else if (mLoginSelectFragment.getChildFragmentManager().getBackStackEntryCount() >= 1) {
        mLoginSelectFragment.getChildFragmentManager().popBackStackImmediate();
      }
    }
  }

  @Override public void onDestroy() {
    onBackPressedListener = null;
    super.onDestroy();
  }

  public interface OnBackPressedListener {
    public void doBack();
  }

  /**
   * Optional hook called at the start of every back press; null means no hook.
   */
  protected OnBackPressedListener onBackPressedListener;

  @Override public void onStart() {
    super.onStart();
    MidaLor.onStart(this);
  }

  @Override public void onStop() {
    super.onStop();
    MidaLor.onStop(this);
  }

    @Override
    public void onResume() {
        super.onResume();

        UpsightBillboard.Handler handler = UpsightBillboardHandlers.forDefault(this);

        // A new billboard is created on every resume and destroyed in onPause, so one exists only
        // while the screen is in the foreground.
        mBillboard = UpsightBillboard.create(TOUpsightSessionCallbacks.getUpsightContext(), "app_open", handler);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBillboard != null) {
            mBillboard.destroy();
        }
    }
}
