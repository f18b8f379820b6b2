package com.elvitro.tabbedoutsdk.util.payment;

import com.elvitro.tabbedoutsdk.view.PaymentSourceRadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Group for payment source radio buttons
 */
public class PaymentSourceRadioButtonGroup {
    private List<PaymentSourceRadioButton> buttons = new ArrayList<PaymentSourceRadioButton>();
    private PaymentSourceRadioButton checkedButton;

    /**
     * Creates a new group
     */
    public PaymentSourceRadioButtonGroup() {

    }

    /**
     * Adds a button to the group
     * @param button radio button to add
     */
    public void add(PaymentSourceRadioButton button) {
        buttons.add(button);
    }

    /**
     * Removes a button from the group
     * @param button radio button to remove
     */
    public void remove(PaymentSourceRadioButton button) {
        buttons.remove(button);

        if (checkedButton == button) {
            checkedButton = null;
        }
    }

    /**
     * Sets the currently checked button. The previously checked button will be unchecked
     * @param button radio button to check
     */
    public void setCheckedButton(PaymentSourceRadioButton button) {
        if (checkedButton != null) {
            checkedButton.setChecked(false);
        }

        checkedButton = button;
        button.setChecked(true);
    }
}
