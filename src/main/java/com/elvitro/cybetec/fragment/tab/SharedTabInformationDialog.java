/*
 * Shows a fixed-size information dialog with a transparent window background, where the cancel
 * button and the done button both just dismiss it.
 */
package com.elvitro.cybetec.fragment.tab;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;

public class SharedTabInformationDialog extends BaseDialogFragment {
    public static String SHARED_TAB_INFORMATION_DIALOG = "SHARED_TAB_INFORMATION_DIALOG";

private static final int BACKGROUND_COLOR = Color.TRANSPARENT;
private static final int DIALOG_THEME = 0;

    private View mFragmentView;

    @Override
    protected int getDialogTheme() {
        return DIALOG_THEME;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applied on every resume, so the window always takes its width and height from the two
        // dimension resources.
        getDialog().getWindow().setLayout(getDialogWidth(), getDialogHeight());
    }

    private int getDialogWidth() {
        return getResources().getDimensionPixelSize(R.dimen.shared_tab_information_dialog_width);
    }

    private int getDialogHeight() {
        return getResources().getDimensionPixelSize(R.dimen.shared_tab_information_dialog_height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the title and makes the window background transparent, so only the inflated
        // layout is drawn.
        getDialog().setTitle("");
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(BACKGROUND_COLOR));

        mFragmentView = inflater.inflate(R.layout.shared_tab_information_dialog_layout, container, false);

        initializeCancelButton();
        initializeDoneButton();

        return mFragmentView;
    }

    private void initializeCancelButton() {
        final View cancelButton = mFragmentView.findViewById(R.id.cancel_button);

        // Cancel and done behave the same way, and each gets its own DismissListener instance.
        cancelButton.setOnClickListener(new DismissListener());
    }

    private void initializeDoneButton() {
        final View doneButton = mFragmentView.findViewById(R.id.done_button);

        doneButton.setOnClickListener(new DismissListener());
    }

    /**
     * Takes no arguments, so nothing has to be restored when the system recreates the fragment.
     */
    public static SharedTabInformationDialog newInstance() {
        return new SharedTabInformationDialog();
    }

    /**
     * A non-static inner class, so dismiss() acts on the enclosing dialog.
     */
    private class DismissListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            dismiss();
        }
    }

}
