package com.elvitro.tabbedoutsdk.util.dialog;

/**
 * Interface used as a callback in dialogs
 */
public interface DialogClickListener {
    void onDialogButtonClick();
}
