/*
 * Keeps an edit field's text in step with a mask in which '#' stands for a digit and other
 * characters are literals inserted as the user types. afterTextChanged compares the field with the
 * last value it wrote. An equal value only reports completion to the listener, which means the
 * length equals the mask length. A new value is reshaped by valueToString, shortened by one
 * character when the listener rejects it, normalized by fillValue and written back into the
 * Editable. Writing back fires afterTextChanged again, and that pass takes the equal branch that
 * reports completion state.
 */
package com.elvitro.tabbedoutsdk.util;

import android.text.Editable;
import android.text.TextWatcher;

public class MaskedDataWatcher implements TextWatcher {
    private String mMask;
    private String mValue;
    private MaskedDataEntryListener mListener;
    /**
     * When set, changed text is left as typed and is not reshaped.
     */
    private boolean ignoreTextChanged = false;


    public MaskedDataWatcher(String mask, MaskedDataEntryListener listener) {
        mMask = mask;
        mValue = "";
        mListener = listener;
    }

    public void setMask(String mask) {
        this.mMask = mask;
    }

    public String getMask() {
        return this.mMask;
    }

    /**
     * Walks the mask and the value together, copying matching literals and copying digits at '#'
     * positions. At a '#' facing a non-digit, "0" is put at the front and only the mask advances.
     * Other mask characters that differ from the value are skipped without consuming input.
     * Example: mask "##" with value "1a" gives "01".
     */
    private void fillValue() {
        String rValue = "";

        for (int i = 0, j = 0; i < mMask.length() && j < mValue.length(); i++) {
            char aMC = mMask.charAt(i);
            char vMC = mValue.charAt(j);
            if (aMC != vMC) {
                switch (aMC) {
                    case '#':
                        if (Character.isDigit(vMC)) {
                            rValue += vMC;
                            j++;
                        } else {
                            rValue = "0" + rValue;
                        }
                        break;
                }
            } else {
                rValue += aMC;
                j++;
            }
        }

        mValue = rValue;
    }

    /**
     * Reacts to one character added or removed, judged against the previous mValue, by looking at
     * the mask character just past the typed text; '@' is treated like '#' here. With mask
     * "##/##", typing "12" gives "12/". Deleting "12/" back to "12" gives "1", because shrinking
     * text that faces a literal drops one more character. Text at or beyond the mask length is cut
     * to the mask length.
     */
    private String valueToString(String aValue) {
        int i;
        char vMC;
        char aMC;


        if (aValue.length() > 0 && aValue.length() < mMask.length()) {
            i = aValue.length();

            aMC = mMask.charAt(i);
            vMC = aValue.charAt(i - 1);

            if (aValue.length() > mValue.length() && aMC != vMC && aMC != '#' && vMC != '#'
                    && aMC != '@' && vMC != '@') {
                mValue = aValue + aMC;
                return mValue;
            }

            if (aValue.length() < mValue.length() && aMC != '#' && aMC != '@') {
                mValue = aValue.substring(0, aValue.length() - 1);
                return mValue;
            }
        } else {
            if (aValue.length() > 0 && aValue.length() >= mMask.length()) {
                mValue = aValue.substring(0, mMask.length());
                return mValue;
            }
        }
        mValue = aValue;
        return mValue;
    }


    public void afterTextChanged(Editable e) {
        String newValue = e.toString();

        if (newValue.equals(mValue)) {
            if (mListener != null) {
                if (mMask.length() == mValue.length()) {
                    mListener.onEntryCompleted();
                } else {
                    mListener.onEntryNotCompleted();
                }
            }
        } else {

            if (newValue.length() == 0 && mValue.length() == 1) {
                if (mListener != null) {
                    mListener.onEntryNotCompleted();
                }
            }

            if (!isIgnoreTextChanged()) {

                valueToString(newValue);
                // A rejected entry loses its last character before it is normalized.
                if (mListener != null && !mListener.isEntryValid(newValue)) {
                    if (mValue.length() > 0) {
                        mValue = mValue.substring(0, mValue.length() - 1);
                    }
                }
                fillValue();

                e.replace(0, newValue.length(), mValue);
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // NOOP
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // NOOP
    }

    public void setListener(MaskedDataEntryListener listener) {
        this.mListener = listener;
    }

    public MaskedDataEntryListener getListener() {
        return this.mListener;
    }

    public boolean isIgnoreTextChanged() {
        return ignoreTextChanged;
    }

    public void setIgnoreTextChanged(boolean ignoreTextChanged) {
        this.ignoreTextChanged = ignoreTextChanged;
    }


    /**
     * Receives the completion state after each settled value and vets each raw entry before it is
     * kept.
     */
    public interface MaskedDataEntryListener {

        void onEntryCompleted();

        void onEntryNotCompleted();

        boolean isEntryValid(String entry);

    }

}
