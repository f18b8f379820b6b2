/*
 * Hosts the add/edit card fragment declared in the activity layout. Back presses are routed either
 * to the fragment's goBack or to the default finish, depending on the fragment's mode, page and
 * animation state.
 */
package com.elvitro.tabbedoutsdk.activity.card;

import android.os.Bundle;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.activity.TOSDKBaseActivity;
import com.elvitro.tabbedoutsdk.fragment.card.AddEditCardFragment;

/**
 * Presents the ability to add a new card
 */
public class AddEditCardActivity extends TOSDKBaseActivity
{
    private AddEditCardFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_edit_card);

        mFragment = (AddEditCardFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_add_edit_card);
    }

    @Override
    public void onBackPressed()
    {
        // Traced cases: not in edit mode, page 2, not animating → goBack. Edit mode, page 0 →
        // goBack. Edit mode, page 1 → default back. Any animation in progress → default back. Not
        // in edit mode on page 0 → default back.
        if (mFragment.isInEditMode() || mFragment.getCurrentPage() == 0 || mFragment.isAnimating())
        {
            if (mFragment.isInEditMode() && mFragment.getCurrentPage() != 1 && !mFragment.isAnimating())
            {
                mFragment.goBack();
            }
            else
            {
                super.onBackPressed();
            }
        }
        else
        {
            mFragment.goBack();
        }
    }
}
