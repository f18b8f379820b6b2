/*
 * Hosts the card list fragment from the activity layout. It changes back navigation only while the
 * fragment reports a payment process: then the activity finishes with RESULT_OK.
 */
package com.elvitro.tabbedoutsdk.activity.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.activity.TOSDKBaseActivity;
import com.elvitro.tabbedoutsdk.fragment.card.ManageCardsFragment;

/**
 * Presents a user with a list of cards
 */
public class ManageCardsActivity extends TOSDKBaseActivity
{
    private ManageCardsFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_cards);

        mFragment = (ManageCardsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_manage_cards);
    }

    @Override
    public void onBackPressed()
    {
        // If the layout yields no fragment, mFragment is null and back falls through to the
        // default behaviour.
        if (mFragment != null)
        {
            if (mFragment.isDuringPaymentProcess())
            {
                // The returned Intent has no extras, so the caller learns only that the result is
                // RESULT_OK.
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
            else
            {
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }
}
