/*
 * Loads the stored payment sources and, when built with an accepted-methods array, drops the
 * sources that are not allowed. Each remaining source becomes a row with a radio button, its long
 * name, "*" plus its last four digits, and a marker image when it is preferred. All buttons share
 * one PaymentSourceRadioButtonGroup, and the chosen source is pushed to the fragment both on click
 * and while rows bind. Until setSelectedPaymentSource supplies a selection, the preferred source
 * selects itself when its row binds. updatePaymentSources reloads from storage and redraws.
 */
package com.elvitro.tabbedoutsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.fragment.payment.PaymentMethodsFragment;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.util.payment.PaymentSourceRadioButtonGroup;
import com.elvitro.tabbedoutsdk.util.payment.PaymentSourceUtils;
import com.elvitro.tabbedoutsdk.view.PaymentSourceRadioButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Is the adapter for a list in which payment methods are displayed as radiobuttons.
 */
public class PaymentMethodAdapter extends BaseAdapter {

    //-------------------------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------------------------
    final static private String SUBTITLE_PREFIX = "*";
    final static private int SUBTITLE_LENGTH = 4;

    //-------------------------------------------------------------------------------------------
    // Member variables
    //-------------------------------------------------------------------------------------------
    private Context mContext;
    /**
     * Never null once a constructor returns: an empty list replaces a null result from storage.
     */
    private List<PaymentSource> mPaymentSources;
    private boolean mNeedToFiltratePaymentMethods;
    /**
     * Null means no explicit selection; in that case preferred rows check themselves while
     * binding.
     */
    private PaymentSource mSelectedPaymentSource;
    private String[] mPaymentMethodsAccepted;
    private PaymentMethodsFragment mPaymentMethodsFragment;
    private PaymentSourceRadioButtonGroup mRadioButtonGroup;

    //-------------------------------------------------------------------------------------------
    // Initializing Methods
    //-------------------------------------------------------------------------------------------
    public PaymentMethodAdapter(Context context, PaymentMethodsFragment paymentMethodsFragment) {
        // This constructor passes false, so no filtering ever happens for this adapter.
        initializeMemberVariables(context, false, paymentMethodsFragment);
        initializePaymentSources();
    }

    public PaymentMethodAdapter(Context context, String[] paymentMethodsAccepted, PaymentMethodsFragment paymentMethodsFragment) {
        // mPaymentMethodsAccepted must be set before initializePaymentSources, because the
        // filtering step reads it.
        initializeMemberVariables(context, true, paymentMethodsFragment);
        mPaymentMethodsAccepted = paymentMethodsAccepted;
        initializePaymentSources();
    }

    /**
     * Only stores the value and does not notify the list, so visible rows reflect it the next time
     * they are bound.
     */
    public void setSelectedPaymentSource(PaymentSource selectedPaymentSource) {
        mSelectedPaymentSource = selectedPaymentSource;
    }

    private void initializeMemberVariables(Context context, boolean needToFiltratePaymentMethods, PaymentMethodsFragment paymentMethodsFragment)
    {
        mContext = context;
        mNeedToFiltratePaymentMethods = needToFiltratePaymentMethods;
        mPaymentMethodsFragment = paymentMethodsFragment;
        mRadioButtonGroup = new PaymentSourceRadioButtonGroup();
    }

    private void initializePaymentSources()
    {
        // Storage is read again on every call, which is how updatePaymentSources picks up changes.
        mPaymentSources = Storage.sharedStorage().getAllPaymentSources();
        if (mPaymentSources == null)
        {
            mPaymentSources = new ArrayList<>();
        }
        else
        {
            filtrateAcceptedPaymentMethodsIfNecessary();
        }
    }

    private void filtrateAcceptedPaymentMethodsIfNecessary()
    {
        if (mNeedToFiltratePaymentMethods)
        {
            // Removal goes through Iterator.remove, so the list can shrink during traversal
            // without a ConcurrentModificationException. Any source for which
            // isPaymentSourceAllowed returns false is dropped.
            Iterator<PaymentSource> paymentSourceIterator = mPaymentSources.iterator();
            while(paymentSourceIterator.hasNext())
            {
                PaymentSource paymentSource = paymentSourceIterator.next();
                if (!PaymentSourceUtils.isPaymentSourceAllowed(mPaymentMethodsAccepted, paymentSource))
                {
                    paymentSourceIterator.remove();
                }
            }
        }
    }

    public void updatePaymentSources()
    {
        initializePaymentSources();
        // The reload must finish before notifying, so that getCount and getView already see the
        // new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mPaymentSources.size();
    }

    @Override
    public Object getItem(int i)
    {
        // Unlike getItemId, this returns the PaymentSource itself.
        return mPaymentSources.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent)
    {
        // The view is inflated or reused first, then each helper fills one part of the row. All
        // helpers look up their child views in the same convertView.
        convertView = getInflatedViewIfNecessary(convertView, parent);
        initializePaymentMethodRadioButton(i, convertView);
        initializePaymentMethodTitle(i, convertView);
        initializePaymentMethodSubtitle(i, convertView);
        initializeIsDefaultPaymentMethodImage(i, convertView);

        return convertView;
    }

    private View getInflatedViewIfNecessary(View view, ViewGroup parent)
    {
        View paymentMethodView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            paymentMethodView = inflater.inflate(
                    R.layout.payment_method_view, parent, false);
        } else {
            paymentMethodView = view;
        }
        return paymentMethodView;
    }

    private void initializePaymentMethodRadioButton(final int i, View convertView)
    {
        final PaymentSourceRadioButton paymentSourceRadioButton = (PaymentSourceRadioButton) convertView.findViewById(R.id.payment_method_radio_button);
        // Every bind adds this row's button to the group, including a recycled button that was
        // already added by an earlier bind.
        mRadioButtonGroup.add(paymentSourceRadioButton);

        final PaymentSource sourceAssignedToButton = mPaymentSources.get(i);

        // -1 stands for "no selection" in the id match below, so it only works if no source has
        // database id -1.
        long selectedPaymentSourceId = -1;
        if (mSelectedPaymentSource != null)
        {
            selectedPaymentSourceId = mSelectedPaymentSource.getDatabaseID();
        }

        // Case with no explicit selection: when the row's source is preferred, that source is
        // reported to the fragment and its button is checked. mSelectedPaymentSource stays null,
        // so this repeats each time the preferred row binds.
        if (mSelectedPaymentSource == null)
        {
            if (mPaymentSources.get(i).isPreferred())
            {
                mPaymentMethodsFragment.setSelectedPaymentSource(sourceAssignedToButton);
                mRadioButtonGroup.setCheckedButton(paymentSourceRadioButton);
            }
        }

        // Case with an explicit selection, e.g. id 42: the row whose source id is 42 is checked
        // and reported to the fragment every time it binds.
        if (mPaymentSources.get(i).getDatabaseID() == selectedPaymentSourceId) {
            mPaymentMethodsFragment.setSelectedPaymentSource(sourceAssignedToButton);
            mRadioButtonGroup.setCheckedButton(paymentSourceRadioButton);
        }

        // A recycled button may still be checked from its previous row, so clear it when this
        // row is not the selected one.
        if (!(mSelectedPaymentSource == null && sourceAssignedToButton.isPreferred())
                && sourceAssignedToButton.getDatabaseID() != selectedPaymentSourceId) {
            paymentSourceRadioButton.setChecked(false);
        }

        // The listener is replaced on each bind, so a recycled row acts on its current button and
        // source. A click updates only the group and the fragment; mSelectedPaymentSource is left
        // unchanged.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRadioButtonGroup.setCheckedButton(paymentSourceRadioButton);
                mPaymentMethodsFragment.setSelectedPaymentSource(sourceAssignedToButton);
            }
        });
    }

    private void initializePaymentMethodTitle(int i, View convertView)
    {
        TextView paymentMethodTitle = (TextView) convertView.findViewById(R.id.payment_method_title);
        paymentMethodTitle.setText(mPaymentSources.get(i).getLongName());
    }

    private void initializePaymentMethodSubtitle(int i, View convertView)
    {
        TextView paymentMethodSubtitle = (TextView) convertView.findViewById(R.id.payment_method_subtitle);
        paymentMethodSubtitle.setText(getPaymentMethodSubtitle(mPaymentSources.get(i)));
    }

    private String getPaymentMethodSubtitle(PaymentSource paymentSource)
    {
        // For last four digits "1234", the subtitle is "*1234". The value is not padded or
        // trimmed, and a null value would be concatenated as "*null".
        String lastFourDigits = paymentSource.getLastFourDigits();

        return SUBTITLE_PREFIX + lastFourDigits;
    }

    private void initializeIsDefaultPaymentMethodImage(int i, View convertView)
    {
        ImageView isDefaultPaymentMethodImage = (ImageView) convertView.findViewById(R.id.is_default_payment_method_image);
        // INVISIBLE rather than GONE keeps the image's space, so every row lays out the same way.
        if (mPaymentSources.get(i).isPreferred()) isDefaultPaymentMethodImage.setVisibility(View.VISIBLE);
        else isDefaultPaymentMethodImage.setVisibility(View.INVISIBLE);
    }
}
