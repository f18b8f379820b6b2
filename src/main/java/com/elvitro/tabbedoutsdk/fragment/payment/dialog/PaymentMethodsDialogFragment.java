/*
 * Builds the payment method confirmation dialog entirely in code and leaves the texts, the height
 * and the action to subclasses. onCreateDialog removes the window title. onCreateView then stacks
 * the title, a stretching body and a right-aligned row with cancel and action buttons. It creates
 * mActionButton before calling addActionButtonListener, so subclasses can reach it through
 * getActionButton from that call on. onStart sizes the window to full width and the subclass's
 * height.
 */
package com.elvitro.tabbedoutsdk.fragment.payment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitro.tabbedoutsdk.util.DeviceUtils;

/**
 * Template of the payment method confirmation dialogs: a title, a body, a cancel button and an
 * action button. Subclasses give the texts, the height and what the action button does.
 */
public abstract class PaymentMethodsDialogFragment extends DialogFragment {

    /**
     * Assigned in onCreateView; getActionButton returns null before that runs.
     */
    private Button mActionButton;

    /**
     * Passed straight to Window.setLayout, so it is a pixel value or a ViewGroup.LayoutParams
     * constant such as WRAP_CONTENT.
     */
    protected abstract int getDialogHeight();

    protected abstract String getTitle();

    protected abstract String getBody();

    protected abstract String getActionButtonText();

    /**
     * Sets the action button's click listener; called once the view is built.
     */
    protected abstract void addActionButtonListener();

    protected Button getActionButton() {
        return mActionButton;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the platform title area so the title TextView below is the only heading; it is
        // done here because a window feature has to be requested before the dialog gets its
        // content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16dp used as the outer padding and as the body's top and bottom spacing; at 320 dpi, a
        // factor of 2, it becomes 32 px.
        int padding = DeviceUtils.convertDpToPixelInt(16, getActivity());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(getActivity());
        title.setText(getTitle());
        // TextView.setTextSize with one argument takes scaled pixels (sp).
        title.setTextSize(20);
        layout.addView(title);

        TextView body = new TextView(getActivity());
        body.setText(getBody());
        body.setPadding(0, padding, 0, padding);
        // Zero height with weight 1 lets the body take the vertical space the title and button row
        // leave over, which keeps the buttons at the bottom of a fixed-height dialog.
        layout.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(getActivity());
        // Pushes both buttons to the trailing edge, with cancel before the action button.
        buttons.setGravity(Gravity.END);
        Button cancelButton = new Button(getActivity());
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(cancelButton);
        mActionButton = new Button(getActivity());
        mActionButton.setText(getActionButtonText());
        buttons.addView(mActionButton);
        layout.addView(buttons);

        // Runs after mActionButton is created and added, so the subclass's listener code finds a
        // button to attach to.
        addActionButtonListener();
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, and then there is no
        // window to size.
        if (getDialog() != null && getDialog().getWindow() != null) {
            // super.onStart has already shown the dialog, so this size replaces the layout the
            // window took when it was shown.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getDialogHeight());
        }
    }
}
