/*
 * Lets the user set a tip on a tab in one of three ways: pick a preset percentage on a wheel, type
 * a custom amount or percentage, or mark the tip as paid in cash. The TabTip travels as JSON in
 * the fragment arguments and is decoded in onCreateView into mTabTip, which every listener changes
 * and from which the current-tip label is redrawn. Views and mTipPercentages must be loaded before
 * the picker and tabs are built, because those steps read and disable them. Done opens a
 * confirmation dialog, and only after confirmation does the change listener receive mTabTip and
 * this dialog close.
 */
package com.elvitro.cybetec.fragment.tab;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabTip;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.util.CurrencyUtils;
import com.elvitro.tabbedoutsdk.util.DecimalDigitsInputFilter;
import com.google.gson.Gson;

import java.math.BigDecimal;

public class EditTipDialog extends BaseDialogFragment {
    public static String EDIT_TIP_DIALOG_TAG = "EDIT_TIP_DIALOG_TAG";
    /**
     * Key under which newInstance stores the serialized tip and onCreateView reads it back.
     */
    private static final String JSON_TAB_TIP_KEY = "jsonTabTIp";
    private static final String TIP_AMOUNT_PATTERN = "^(?!0[0-9])[0-9]{1,7}([.][0-9]{1,2})?$";
    /**
     * Optional receiver of the edited tip; it is checked for null before use in the done flow, so
     * a dialog with no listener still closes after confirmation.
     */
    private TabTipChangeListener mTabTipChangeListener;

    public static interface TabTipChangeListener {
        public void onTabTipChange(TabTip tabTip);
    }

    /**
     * The tip goes into the arguments as JSON so the fragment can be rebuilt from its Bundle; the
     * dialog edits the copy that Gson decodes, so the caller's object does not change and edits
     * reach the caller only through TabTipChangeListener.
     */
    public static EditTipDialog newInstance(TabTip tabTip) {
        EditTipDialog dialog = new EditTipDialog();
        Gson gson = new Gson();
        String jsonTabTip = gson.toJson(tabTip);
        Bundle args = new Bundle();
        args.putString(JSON_TAB_TIP_KEY, jsonTabTip);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setTitle("");
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View editTipView = inflater.inflate(R.layout.edit_tip_layout, container, false);
        // Loaded before setUpPicker because getSelectedPercentageIndex walks this array to
        // preselect a wheel item.
        mTipPercentages = getResources().getIntArray(R.array.edit_tip_percentages);
        Gson gson = new Gson();
        String jsonTabTip = getArguments().getString(JSON_TAB_TIP_KEY);
        mTabTip = gson.fromJson(jsonTabTip, TabTip.class);
        currentTip = (TextView) editTipView.findViewById(R.id.current_tip);
        balanceDue = (TextView) editTipView.findViewById(R.id.balance_due);
        customAmount = (EditText)editTipView.findViewById(R.id.edit_text_cash);
        customPercentage = (EditText)editTipView.findViewById(R.id.edit_text_percent);
        tipWithCash = (CheckBox) editTipView.findViewById(R.id.tip_with_cash);
        doneButton = editTipView.findViewById(R.id.edit_tip_done);
        // Order matters: preselecting the wheel can switch mTabTip into custom mode, and
        // createEditTipTabs then picks the starting tab from isCustomTipSelected.
        setUpPicker(editTipView);
        createEditTipTabs(editTipView, container);
        setDoneClickListener(editTipView);
        balanceDue.setText(CurrencyUtils.getCurrencyFormattedString(mTabTip.getTipBasis()));
        updateTip();
        // Fills the custom amount and percentage fields, but only if the custom tip is already
        // initialized; otherwise they stay blank.
        updateCustomTip();
        // Checked before setupTipWithCash attaches its listener, so this initial state does not
        // run the handler that clears the custom fields.
        tipWithCash.setChecked(mTabTip.isTipByCash());
        setupTipWithCash();
        setupcustomAmount();
        setupcustomPercentage();
        return editTipView;
    }

    public void setupTipWithCash (){
        tipWithCash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Cash mode blanks and disables the custom fields; the blanking fires their
                // watchers, but those return early because isTipByCash is now true.
                if (isChecked) {
                    mTabTip.setTipByCash(true);
                    customAmount.setEnabled(false);
                    customPercentage.setEnabled(false);
                    customAmount.setText("");
                    customPercentage.setText("");
                    updateTip();


                } else {
                    // Leaving cash mode refills the custom fields from mTabTip before they become
                    // editable again.
                    mTabTip.setTipByCash(false);
                    updateCustomTip();
                    customAmount.setEnabled(true);
                    customPercentage.setEnabled(true);
                }
            }
        });
    }

    public void setupcustomAmount (){
        customAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Acts only on typing by the user in a focused, enabled field in custom, non-cash
                // mode; the setText calls in updateCustomAmount happen while focus is in the
                // percentage field, so this guard stops the two fields from updating each other
                // back and forth.
                if (customAmount.hasFocus()&&customAmount.hasFocus()&&mTabTip.isCustomTipSelected()&&!mTabTip.isTipByCash() && customAmount.isEnabled()) {
                    String tipEntered = s.toString();
                    // Double.valueOf throws on an empty string or a lone ".", so both count as 0;
                    // "5." parses normally to 5.0.
                    if (tipEntered.length() <= 0 || (tipEntered.length() == 1 && tipEntered.startsWith("."))) {
                        tipEntered = "0";
                    }
                    mTabTip.setCustomTipAmount(new BigDecimal(Double.valueOf(tipEntered)));
                    // The typed amount drives the percentage field, and the label is redrawn from
                    // the new amount.
                    updateCustomTipPercentage();
                    updateTip();
                }

            }
        });

        // Limits what can be typed into the amount field, using the library's decimal-digits
        // filter with arguments 5 and 2.
        InputFilter[] filter = new InputFilter[] { new DecimalDigitsInputFilter(5, 2)};
        customAmount.setFilters(filter);
    }

    public void setupcustomPercentage (){
        customPercentage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same guard as the amount watcher, so percentage text written by
                // updateCustomTipPercentage while the amount field has focus is ignored.
                if (customPercentage.hasFocus() && mTabTip.isCustomTipSelected()&&!mTabTip.isTipByCash() && customPercentage.isEnabled()) {

                    // An empty field counts as 0%, so deleting the whole percentage sets the
                    // custom tip to zero.
                    String percentageEntered = (s.toString().length() > 0 ? s.toString() : "0");
                    mTabTip.setCustomTipPercentage(Integer.valueOf(percentageEntered));
                    updateCustomAmount();
                    updateTip();
                }
            }
        });

    }

    public void setTabTipChangeListener(TabTipChangeListener tabTipChangeListener) {
        mTabTipChangeListener = tabTipChangeListener;
    }

    /**
     * Writes the tip amount into the amount field; skipped until the custom tip is initialized so
     * the field is not filled with a value the user never chose.
     */
    private void updateCustomAmount() {
        if (mTabTip.isCustomTipInitialized()) {
            customAmount.setText(mTabTip.getTipAmount().toString());
        }
    }

    private void updateCustomTipPercentage() {
        if (mTabTip.isCustomTipInitialized()) {
            customPercentage.setText(String.valueOf(mTabTip.getTipPercentage()));
        }
    }

    private void updateCustomTip(){
        updateCustomAmount();
        updateCustomTipPercentage();
        updateTip();
    }

    private void updateTip() {
        // Shows whatever getTipAmount returns for the mode mTabTip is in (standard, custom or
        // cash), formatted as currency.
        currentTip.setText(CurrencyUtils.getCurrencyFormattedString(mTabTip.getTipAmount()));
    }

    /**
     * Returns the wheel index for a percentage. An exact match returns its index, and the first
     * larger preset wins when there is none. With presets {15, 18, 20}, 18 gives 1. 17 also gives
     * 1, and unless the tip is by cash, it sets the standard percentage to 18, stores 17 as the
     * custom percentage and selects custom mode. A value above every preset returns the last
     * index. An empty array returns -1.
     */
    private int getSelectedPercentageIndex(final int tipPercentage) {
        int index = -1;
        for (int percentage : mTipPercentages) {
            ++index;
            if (percentage == tipPercentage) {
                break;
            } else if (tipPercentage < percentage) {
                if (!mTabTip.isTipByCash()) {
                    mTabTip.setStandardTipPercentage(percentage);
                    mTabTip.setCustomTipPercentage(tipPercentage);
                    mTabTip.setCustomTipSelected(true);
                }
                break;
            }
        }
        return index;
    }

    private void setUpPicker(final View view) {
        final AbstractWheel tipPicker = (AbstractWheel) view.findViewById(R.id.edit_horizontal);
        tipPicker.setViewAdapter(getSpannedArrayWheelAdapter());
        tipPicker.setAllItemsVisible(true);
        // This call can change mTabTip, as described in getSelectedPercentageIndex, as well as
        // choosing the preselected item.
        tipPicker.setPreselectedItem(getSelectedPercentageIndex(mTabTip.getStandardTipPercentage()));
        tipPicker.addClickingListener(getClickListener());
        tipPicker.addScrollingListener(getScrollListener(tipPicker));
    }

    private ArrayWheelAdapter<Spanned> getSpannedArrayWheelAdapter() {
        ArrayWheelAdapter<Spanned> tipAdapter = populateArrayWheelAdapter();
        tipAdapter.setItemResource(R.layout.edit_tip_item);
        tipAdapter.setItemTextResource(R.id.percentage_text);
        return tipAdapter;
    }

    private ArrayWheelAdapter<Spanned> populateArrayWheelAdapter() {
        // Read from the same resource as mTipPercentages, so wheel item i and mTipPercentages[i]
        // refer to the same percentage.
        int[] percentages = getResources().getIntArray(R.array.edit_tip_percentages);
        Spanned[] pickerItems = new Spanned[percentages.length];
        for (int i = 0; i < percentages.length; ++i) {
            // Each item shows the percentage in bold and, on a second line, the amount it would
            // give; the labels are built once when the dialog is created.
            pickerItems[i] = Html.fromHtml("<b>" + percentages[i] + "%</b>" + "<br />" + CurrencyUtils.getCurrencyFormattedString(mTabTip.calculateTipAmount(percentages[i])));
        }
        return new ArrayWheelAdapter<Spanned>(getActivity(), pickerItems);
    }

    private OnWheelScrollListener getScrollListener(final AbstractWheel tipPicker) {
        return new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // The wheel index selects from mTipPercentages, which works because the adapter
                // items were built in the same order.
                mTabTip.setStandardTipPercentage(mTipPercentages[tipPicker.getCurrentItem()]);
                updateTip();
            }
        };
    }

    private OnWheelClickedListener getClickListener() {
        return new OnWheelClickedListener() {
            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {
                // A click only animates the wheel to the tapped item; mTabTip is updated in the
                // scroll listener.
                wheel.setCurrentItem(itemIndex, true);
            }
        };
    }

    private void createEditTipTabs(final View view, final ViewGroup container) {
        mTabHost = (TabHost) view.findViewById(R.id.tab_host);
        // A TabHost found with findViewById must have setup() called before tabs are added.
        mTabHost.setup();
        // Tab titles also serve as tab ids, and onTabChanged compares against these same strings.
        setNewTab(getString(R.string.edit_tip_standard), R.id.edit_tip_picker_wrapper, container);
        setNewTab(getString(R.string.edit_tip_custom), R.id.custom_tip_tab, container);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals(getString(R.string.edit_tip_standard))) {
                    mTabTip.setCustomTipSelected(false);
                    updateTip();
                } else if (tabId.equals(getString(R.string.edit_tip_custom))) {
                    mTabTip.setCustomTipSelected(true);
                    // The custom tip is initialized before updateCustomTip, whose field updates do
                    // nothing while it is uninitialized.
                    mTabTip.initializeCustomTipIfNotInitialized();
                    updateCustomTip();
                }
            }
        });

        // Applies cash mode at startup; later changes are handled by the checkbox listener.
        if (mTabTip.isTipByCash()){
            customAmount.setEnabled(false);
            customPercentage.setEnabled(false);
        }

        // Runs after the change listener is registered, so opening on the custom tab goes through
        // onTabChanged and initializes the custom tip.
        if (mTabTip.isCustomTipSelected()) {
            mTabHost.setCurrentTab(1);
        } else {
            mTabHost.setCurrentTab(0);
        }
    }

    private void setNewTab(final String tabTitle, final int contentId, final ViewGroup container) {
        // Each tab gets its own inflated indicator view, which holds the title text.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_tip_tab_layout, container, false);
        setTabTitle(tabTitle, view);
        mTabHost.addTab(getTabSpec(tabTitle, contentId, view));
    }

    private void setTabTitle(String tabTitle, View view) {
        TextView tabTitleTextView = (TextView) view.findViewById(R.id.edit_tip_tab_title);
        tabTitleTextView.setText(tabTitle);
    }

    private TabHost.TabSpec getTabSpec(String tabTitle, int contentId, View view) {
        TabHost.TabSpec tabPage = mTabHost.newTabSpec(tabTitle);
        tabPage.setContent(contentId);
        tabPage.setIndicator(view);
        return tabPage;
    }

    private void setDoneClickListener(final View view) {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog gets the same mTabTip that this dialog edits.
                TipConfirmationDialog tipConfirmationDialog = TipConfirmationDialog.newInstance(mTabTip);
                tipConfirmationDialog.setTabTipConfirmListener(new TipConfirmationDialog.TabTipConfirmListener() {
                    @Override
                    public void onTabTipConfirmed(TabTip tabTip) {
                        if (mTabTipChangeListener != null) {
                            // Passes this dialog's mTabTip rather than the confirmation callback's
                            // argument, then closes this dialog.
                            mTabTipChangeListener.onTabTipChange(mTabTip);
                        }
                        EditTipDialog.this.dismiss();
                    }
                });
                // Shown under a fixed tag through the fragment manager of the hosting activity.
                tipConfirmationDialog.showIfNotAlreadyShown(getActivity().getSupportFragmentManager(), TipConfirmationDialog.TIP_CONFIRMATION_DIALOG_TAG);
            }
        });
    }

    /**
     * Preset percentages in wheel order, from the edit_tip_percentages array resource.
     */
    private int[] mTipPercentages;
    TabHost mTabHost;
    /**
     * The single tip state that is shared by every listener and update method in this dialog.
     */
    private TabTip mTabTip;
    TextView currentTip;
    TextView balanceDue;
    EditText customAmount;
    EditText customPercentage;
    CheckBox tipWithCash;
    View doneButton;
}
