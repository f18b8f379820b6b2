/*
 * Provides a dialog fragment base that shows itself under a tag only when the fragment manager
 * holds nothing with that tag, can remove a tagged fragment, and fades a progress indicator in or
 * out of a dialog's view. onCreate applies a title-less style with the theme from getDialogTheme,
 * which subclasses can override. showProgressBar and hideProgressBar look up the indicator by id
 * in the view passed in and do nothing when it is missing.
 */
package com.elvitro.tabbedoutsdk.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LossyStateDialogFragment;
import android.view.View;
import android.widget.TextView;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.adapter.AnimatorAdapter;

public class BaseDialogFragment extends LossyStateDialogFragment {

    // Logging tag
    protected static String TAG = "TOSDKBaseDialogFragment";

    /**
     * Removes the fragment found under tag, if any; the transaction is still added to the back
     * stack and committed when no fragment has that tag.
     */
    protected static void removeFragment(FragmentManager fm, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Checks the manager for a fragment under tag first, so a repeated call with the same tag adds
     * no second dialog once the first has been added.
     */
    public void showIfNotAlreadyShown(FragmentManager manager, String tag) {
        if (!dialogIsAlreadyShown(manager, tag)) {
            show(manager, tag);
        }
    }

    private boolean dialogIsAlreadyShown(FragmentManager manager, String tag) {
        return manager.findFragmentByTag(tag) != null;
    }

    // Progress indicator alpha animation targets
    private static final float SHOW_PROGRESS_BAR_VALUE = 1f;

    private static final float HIDE_PROGRESS_BAR_VALUE = 0f;

    public void showProgressBar(View view) {
        final View progressLayout = view.findViewById(R.id.progress_indicator);

        if(progressLayout != null) {
            TextView progressText = (TextView)view.findViewById(R.id.progress_indicator_text);
            // The indicator text is always reset to the standard waiting message; this version
            // takes no title.
            progressText.setText(getString(R.string.tosdk_just_a_moment));
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.animate().alpha(SHOW_PROGRESS_BAR_VALUE).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    progressLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    protected void hideProgressBar(View view) {
        final View progressLayout = view.findViewById(R.id.progress_indicator);

        if (progressLayout != null) {
            progressLayout.animate().alpha(HIDE_PROGRESS_BAR_VALUE).setListener(new AnimatorAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Visibility becomes GONE only after the fade to alpha 0 ends, so the layout
                    // keeps its space until then.
                    progressLayout.setVisibility(View.GONE);
                }
            });
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // setStyle has to run before the dialog is created, which is why it is called here; the
        // theme comes from getDialogTheme so subclasses can swap it.
        setStyle(DialogFragment.STYLE_NO_TITLE, getDialogTheme());
    }

    protected int getDialogTheme() {
        return R.style.Theme_TOSDK_Dialog_Fragment;
    }

}
