/*
 * Shows a dialog with an optional title, two optional messages and an OK button. newInstance
 * stores the texts in the arguments bundle, and setupView reads them back, hiding any view whose
 * text is null or empty. showDialog builds a non-cancelable instance, attaches a click listener
 * and shows it under the class TAG, after passing that tag to removeFragment. Pressing OK
 * dismisses the dialog, pops the activity's back stack and then calls the listener.
 */
package com.elvitro.cybetec.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;

public class TOMessageDialogFragment extends BaseDialogFragment {
    protected static final String TAG = TOMessageDialogFragment.class.getSimpleName();
    private static final String TITLE_TAG = "title";
    private static final String MESSAGE1_TAG = "message1";
    private static final String MESSAGE2_TAG = "message2";

    private View mFragmentView;
    /**
     * The listener is held only in this field, not in the arguments, so an instance recreated by
     * the framework has no listener.
     */
    private View.OnClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(null);
        // A colour value of 0 is fully transparent, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mFragmentView = inflater.inflate(R.layout.fragment_dialog_to_message, container, false);
        setupView(mFragmentView);
        return mFragmentView;
    }

    public static TOMessageDialogFragment newInstance(String title, String message1, String message2) {
        TOMessageDialogFragment f = new TOMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_TAG, title);
        args.putString(MESSAGE1_TAG, message1);
        args.putString(MESSAGE2_TAG, message2);
        f.setArguments(args);
        return f;
    }

    private void setupView(View fragmentView) {
        String title = getArguments().getString(TITLE_TAG);
        String message1 = getArguments().getString(MESSAGE1_TAG);
        String message2 = getArguments().getString(MESSAGE2_TAG);

        // An empty title hides both the title and its divider line; the message checks below hide
        // only their own text view.
        if (title != null && title.length() > 0) {
            TextView mTitle = (TextView) fragmentView.findViewById(R.id.title);
            mTitle.setText(title);
        } else {
            fragmentView.findViewById(R.id.title).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.title_line).setVisibility(View.GONE);
        }

        if (message1 != null && message1.length() > 0) {
            TextView mMessage1 = (TextView) fragmentView.findViewById(R.id.message1_text_view);
            mMessage1.setText(message1);
        } else {
            fragmentView.findViewById(R.id.message1_text_view).setVisibility(View.GONE);
        }

        if (message2 != null && message2.length() > 0) {
            TextView mMessage2 = (TextView) fragmentView.findViewById(R.id.message2_text_view);
            mMessage2.setText(message2);
        } else {
            fragmentView.findViewById(R.id.message2_text_view).setVisibility(View.GONE);
        }

        TextView mOKButton = (TextView) fragmentView.findViewById(R.id.ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                // Pops the activity's back stack after dismissing, and before the listener runs.
                getActivity().getSupportFragmentManager().popBackStack();
                if (listener != null) {
                    // The listener receives a null View, so it must not use its argument.
                    listener.onClick(null);
                }
            }
        });
    }

    private void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public static void showDialog(FragmentManager fm, String title, String message1, String message2, View.OnClickListener listener) {
        TOMessageDialogFragment dialogFragment = TOMessageDialogFragment.newInstance(title, message1, message2);
        // Without cancel, OK is the only way to close the dialog.
        dialogFragment.setCancelable(false);
        dialogFragment.setListener(listener);
        if (!dialogFragment.isVisible()) {
            // Every dialog from this method uses the same TAG, the one passed to removeFragment
            // just before show.
            removeFragment(fm, TAG);
            dialogFragment.show(fm, TAG);
        }
    }
}
