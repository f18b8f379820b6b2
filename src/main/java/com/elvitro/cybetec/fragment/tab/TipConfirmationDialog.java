/*
 * Asks the user to confirm a tip. newInstance stores the TabTip as a JSON string in the arguments,
 * and onCreateView parses it back, shows the tip percentage followed by "% =" and the
 * currency-formatted amount, then wires the buttons. Confirm hands the parsed tip to an optional
 * listener and dismisses; go back only dismisses.
 */
package com.elvitro.cybetec.fragment.tab;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabTip;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.util.CurrencyUtils;
import com.google.gson.Gson;

public class TipConfirmationDialog extends BaseDialogFragment
{
	public static String TIP_CONFIRMATION_DIALOG_TAG = "TIP_CONFIRMATION_DIALOG_TAG";
	private static final String JSON_TAB_TIP_KEY = "jsonTabTIp";
	private TabTipConfirmListener mTabTipConfirmListener;

	View mConfirm;
	View mGoBack;
	TextView mTipPercentage;
	TextView mTipAMount;
	private TabTip mTabTip;

	/**
	 * The tip goes through Gson so it fits in the Bundle as a string, which means the listener
	 * later receives a new object parsed from that JSON, not the instance passed in here.
	 */
	public static TipConfirmationDialog newInstance(TabTip tabTip)
	{
		TipConfirmationDialog dialog = new TipConfirmationDialog();
		Gson gson = new Gson();
		String tabTipJson = gson.toJson(tabTip);
		Bundle args = new Bundle();
		args.putString(JSON_TAB_TIP_KEY, tabTipJson);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().setTitle("");
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Gson gson = new Gson();
		String tabTipConfirmationJson = getArguments().getString(JSON_TAB_TIP_KEY);
		mTabTip = gson.fromJson(tabTipConfirmationJson, TabTip.class);
		View view = inflater.inflate(R.layout.dialog_tip_confirmation, container, false);

		mTipPercentage = (TextView) view.findViewById(R.id.tip_percent);
		mTipAMount = (TextView) view.findViewById(R.id.tip_amount);
		mGoBack = view.findViewById(R.id.goback_button);
		mConfirm = view.findViewById(R.id.confirm_button);

		// String.valueOf prints the percentage as Java formats that number, and the "% =" suffix
		// leads into the amount shown beside it.
		mTipPercentage.setText(String.valueOf(mTabTip.getTipPercentage()) + "% =");
		mTipAMount.setText(CurrencyUtils.getCurrencyFormattedString(mTabTip.getTipAmount()));

		setupView();

		return view;
	}

	private void setupView()
	{
		mGoBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		mConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// If no listener was set, confirming just closes the dialog.
				if (mTabTipConfirmListener != null)
				{
					mTabTipConfirmListener.onTabTipConfirmed(mTabTip);
				}
				dismiss();
			}
		});
	}

	/**
	 * Must be called before the confirm button is pressed for the tip to reach the caller; it
	 * returns nothing, so it cannot be chained.
	 */
	public void setTabTipConfirmListener(TabTipConfirmListener tabTipConfirmListener)
	{
		this.mTabTipConfirmListener = tabTipConfirmListener;
	}

	public interface TabTipConfirmListener
	{
		public void onTabTipConfirmed(TabTip tabTip);
	}
}
