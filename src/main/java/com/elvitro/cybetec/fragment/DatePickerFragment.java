/*
 * Creates a date picker dialog fragment. getInstance stores the title and the starting date in the
 * arguments Bundle. It keeps the listener fragment both as a weak reference and as the target
 * fragment. When the dialog is built, the listener comes from the weak reference if that fragment
 * is still alive, and otherwise from the target fragment.
 */
package com.elvitro.cybetec.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * A date picker dialog that starts at the given month, day and year and reports the chosen date to
 * the fragment that asked for it, which must implement DatePickerDialog.OnDateSetListener.
 */
public class DatePickerFragment extends DialogFragment {

    private static final String TITLE_TAG = "title";
    private static final String MONTH_TAG = "month";
    private static final String DAY_TAG = "day";
    private static final String YEAR_TAG = "year";

    /**
     * Not saved in the arguments, so after the fragment is recreated from saved state this field
     * is null and only the target fragment remains.
     */
    private WeakReference<Fragment> mListenerFragment;

    public static DatePickerFragment getInstance(WeakReference<Fragment> listenerFragment, String title, int month, int day, int year) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.mListenerFragment = listenerFragment;
        // The target fragment is restored by the FragmentManager across recreation, which is why
        // it is set even though the weak reference is kept too.
        fragment.setTargetFragment(listenerFragment != null ? listenerFragment.get() : null, 0);
        Bundle args = new Bundle();
        args.putString(TITLE_TAG, title);
        args.putInt(MONTH_TAG, month);
        args.putInt(DAY_TAG, day);
        args.putInt(YEAR_TAG, year);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Fragment listener = mListenerFragment != null ? mListenerFragment.get() : null;
        if (listener == null) {
            listener = getTargetFragment();
        }
        // The arguments are read in the constructor's year, month, day order, while getInstance
        // takes month, day, year; the month is passed through unchanged. A listener that does not
        // implement OnDateSetListener becomes null, so the dialog still opens but reports no date.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                listener instanceof DatePickerDialog.OnDateSetListener ? (DatePickerDialog.OnDateSetListener) listener : null,
                getArguments().getInt(YEAR_TAG), getArguments().getInt(MONTH_TAG), getArguments().getInt(DAY_TAG));
        dialog.setTitle(getArguments().getString(TITLE_TAG));
        return dialog;
    }
}
