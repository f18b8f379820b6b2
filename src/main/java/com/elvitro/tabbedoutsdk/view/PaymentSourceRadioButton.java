/*
 * A check-mark row that inflates the payment_source_radio_button layout into itself and shows or
 * hides that layout's check image to mark selection. Every constructor runs initialize, which
 * finds the image and starts unchecked.
 */
package com.elvitro.tabbedoutsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.util.payment.PaymentSourceRadioButtonGroup;

public class PaymentSourceRadioButton extends RelativeLayout {

    private ImageView checkedImage;
    private boolean checked;

    /**
     * The group argument is accepted but not stored.
     */
    public PaymentSourceRadioButton(Context context, PaymentSourceRadioButtonGroup radioGroup) {
        super(context);
        initialize(context);
    }

    public PaymentSourceRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PaymentSourceRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context){
        // Inflate the layout into this view and get a reference to the check mark
        inflate(getContext(), R.layout.payment_source_radio_button, this);
        checkedImage = (ImageView)findViewById(R.id.payment_source_checked);
        // Called after findViewById because setChecked dereferences checkedImage.
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            checkedImage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so the row does not shift when
            // it is toggled.
            checkedImage.setVisibility(View.INVISIBLE);
        }
    }

}
