/*
 * Backs a list of saved cards followed by one trailing "add card" row. Rows below the list size
 * show the card nickname, the card image and a black background. The last row shows the add-card
 * text, a credit card icon and a blue background. Row views are reused through a ViewHolder stored
 * in each view's tag.
 */
package com.elvitro.tabbedoutsdk.adapter;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.util.DeviceUtils;
import com.elvitro.tabbedoutsdk.util.payment.PaymentSourceUtils;

import java.util.List;

/**
 * Adapter for a cards list.
 */
public class CardsAdapter extends BaseAdapter
{
    /**
     * setElevation takes pixels, so this is 8 raw pixels, not dp.
     */
    private final static float ELEVATION_CARD_LIST_ITEM = 8;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<PaymentSource> mPaymentSourceList;

    private static class ViewHolder
    {
        ImageView cardImageView;
        TextView cardNameView;
        TextView cardNameGoogleView;
    }

    public CardsAdapter(Context context, List<PaymentSource> paymentSourceList)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPaymentSourceList = paymentSourceList;
    }

    @Override
    public int getCount()
    {
        // The extra row is the add-card entry: 3 sources give 4 rows, with indices 0–2 as cards
        // and index 3 as the add row. A null list gives a single add row.
        int count = 1;

        if (mPaymentSourceList != null)
        {
            count += mPaymentSourceList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int i)
    {
        // Returns the boxed position itself, not the PaymentSource at that position.
        return i;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.card_list_item, viewGroup,
                    false);
            // View.setElevation exists only from API 21, so older devices skip it.
            if (Build.VERSION.SDK_INT >= 21)
            {
                convertView.setElevation(ELEVATION_CARD_LIST_ITEM);
            }
            holder = new ViewHolder();
            holder.cardNameView = (TextView) convertView.findViewById(
                    R.id.txt_title);
            holder.cardNameGoogleView = (TextView) convertView.findViewById(
                    R.id.txt_title_google);
            holder.cardImageView = (ImageView) convertView.findViewById(
                    R.id.img_card);
            convertView.setTag(holder);
            // The custom margins (5dp left, 3dp top) and vertical centring are applied only when a
            // view is first inflated, for position 0 or the add-row position. With 2 sources,
            // those are positions 0 and 2. A recycled view keeps whatever layout params it was
            // inflated with.
            if (i == 0 || i == mPaymentSourceList.size())
            {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(
                        DeviceUtils.convertDpToPixelInt(5, convertView.getContext()),
                        DeviceUtils.convertDpToPixelInt(3, convertView.getContext()), 0, 0);
                params.gravity = Gravity.CENTER_VERTICAL;
                holder.cardNameView.setLayoutParams(params);
            }
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any position at or past the list size, or any position when the list is null, is
        // rendered as the add-card row.
        if (mPaymentSourceList != null && i < mPaymentSourceList.size())
        {
            holder.cardNameView.setText(mPaymentSourceList.get(i).getNickname());
            holder.cardNameView.setVisibility(View.VISIBLE);
            holder.cardNameGoogleView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= 21)
            {
                convertView.setBackgroundResource(R.drawable.ripple_black);
            }
            else
            {
                convertView.setBackgroundResource(R.drawable.background_tab_button_black);
            }
            // The card image is chosen by PaymentSourceUtils from the source and the issuer
            // buckets held by the config controller singleton.
            PaymentSourceUtils.setCardImage(mContext, holder.cardImageView, mPaymentSourceList.get(i), SdkConfigController.getInstance().getIssuerBuckets());
        }
        else
        {
            holder.cardNameView.setVisibility(View.VISIBLE);
            holder.cardNameGoogleView.setVisibility(View.GONE);
            holder.cardNameView.setText(mContext.getString(R.string.add_card));
            holder.cardImageView.setImageResource(
                    R.drawable.ic_action_credit_card_white);
            if (Build.VERSION.SDK_INT >= 21)
            {
                convertView.setBackgroundResource(R.drawable.ripple_blue);
            }
            else
            {
                convertView.setBackgroundResource(R.drawable.background_tab_button_blue);
            }
            // A bottom padding of 10 raw pixels is set only in the add-row branch.
            convertView.setPadding(0, 0, 0, 10);
        }
        return convertView;
    }
}
