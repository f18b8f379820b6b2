package com.elvitro.tabbedoutsdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.util.DateUtils;
import com.elvitro.tabbedoutsdk.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The TabView View class is used to provide a suitable container for users to add their custom layouts.
 */
public class TabView extends LinearLayout {
	/**
	 * Bit flags that are combined in mTabType. If both top flags are set, the rounded top wins; if
	 * both bottom flags are set, init adds the serrated bottom.
	 */
	public class TabStyleAttribute {
		public static final int TAB_TOP_TYPE_ROUNDED = 0x01;
		public static final int TAB_TOP_TYPE_PROFILE_IMAGE = 0x02;
		public static final int TAB_BOTTOM_TYPE_SERRATED = 0x04;
		public static final int TAB_BOTTOM_TYPE_ROUNDED = 0x08;
	}
	
	private String mTabHeader;

	/**
	 * Bitwise OR of TabStyleAttribute flags; 0 means no top or bottom decoration.
	 */
	private int mTabType;

	private int mProfileHeaderGravity;
	private int mProfileImageBorderColor;
	private int mProfileImageBackgroundColor;
	private Bitmap mProfileHeaderImage;
	private float mCircleTitleFontSize;
	private int mCircleTitleColor;
	
	private String mCircleTitle;
	private String mCircleSubtitle;
	private String mProfileHeaderTitle;
	private String mProfileHeaderSubtitle;
	private int mCircleSubtitleColor;

	private LinearLayout mCircleTextLayout;
	private CircleBorderImageView mProfilePhotoView;
	private List<ViewGroup> mTabItems;

	/** 
	 * Constructor
	 */

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mProfileHeaderGravity = Gravity.LEFT;
		mProfileImageBorderColor = getResources().getColor(R.color.tosdk_gray);
		mProfileImageBackgroundColor = getResources().getColor(R.color.tosdk_white);
		// Default circle title size; setTextSize reads it as scaled sp.
		mCircleTitleFontSize = 18.0f;
		mCircleTitleColor = getResources().getColor(R.color.tosdk_gray);
		mCircleSubtitleColor = getResources().getColor(R.color.tosdk_gray);

		// A tab_type of 0 or an unset one leaves mTabType at 0. init only runs when the TypedArray
		// was obtained.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabView, defStyle, 0);
		if (ta != null) {
			int tabType = ta.getInt(R.styleable.TabView_tab_type, 0);
			if (tabType != 0) {
				mTabType = tabType;
			}

			init(context);
			ta.recycle();
		}
	}

	/**
	 * This runs the attribute constructor first, which already builds the layout, then rebuilds it
	 * with the given type and header. init starts with removeAllViews, so the second pass replaces
	 * the first.
	 */
	public TabView(Context context, int tabType, String tabHeader) {
		this(context, null);
		mTabType = tabType;
		mTabHeader = tabHeader;

		init(context);
	}

	public TabView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.tabViewStyle);
	}

	/**
	 * Initializes the view
	 */
	
	private void init(Context context) {
		// Clearing first lets init run again on every rebuild (constructors, setTabItems) without
		// stacking duplicate headers and panels.
		removeAllViews();
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout wrapperLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.tab_wrapper_layout, this, false);
		FrameLayout frameLayout = (FrameLayout)wrapperLayout.findViewById(R.id.tab_container);
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// With a profile image top, the negative bottom margin makes the bottom panel overlap the
		// frame by tosdk_tab_margin_bottom.
		frameParams.setMargins((DeviceUtils.getScreenHeightPixels(context) > 2300) ? -1 : 0, 0, 0, (mTabType & TabStyleAttribute.TAB_TOP_TYPE_PROFILE_IMAGE) == TabStyleAttribute.TAB_TOP_TYPE_PROFILE_IMAGE ? -1 * getResources().getDimensionPixelOffset(R.dimen.tosdk_tab_margin_bottom) : 0);
		frameLayout.setLayoutParams(frameParams);

		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(mainParams);

		// Set the date tab header layout
		if (!TextUtils.isEmpty(mTabHeader)) {
			
			// mTabHeader is a date stamp shown as month name, day and year.
			LinearLayout titleWrapperLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.tab_view_date_header, this, false);
			titleWrapperLayout.setPadding(0, DeviceUtils.convertDpToPixelInt(15, context), 0, 0);
			TextView dateTitle = (TextView)titleWrapperLayout.findViewById(R.id.date);
			dateTitle.setText(DateUtils.getFormattedDateFromDateStamp(mTabHeader, "MMMM d, yyyy"));
			addView(titleWrapperLayout);
		}
		else {
			// Keeps a 10 dp gap above the tab when the header is null or empty.
			View emptyView = new View(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.convertDpToPixelInt(10, context));
			emptyView.setLayoutParams(params);
			addView(emptyView);
		}

		// The header or spacer is added first so it sits above the tab body; the bottom panel is
		// added last.
		addView(wrapperLayout);
		// mainLayout is the first child of the FrameLayout, so the photo circle added later draws
		// on top of it.
		frameLayout.addView(mainLayout);

		// Setup up the top layout according to the tab type

		if ((mTabType & TabStyleAttribute.TAB_TOP_TYPE_ROUNDED) == TabStyleAttribute.TAB_TOP_TYPE_ROUNDED) {
			frameLayout.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.tosdk_tab_minimum_height));
			frameLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_top_corners_rounded));
		}
		else if ((mTabType & TabStyleAttribute.TAB_TOP_TYPE_PROFILE_IMAGE) == TabStyleAttribute.TAB_TOP_TYPE_PROFILE_IMAGE) {
			frameLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_top_corner_profile_image));

			/** Profile Image header layout */
			LinearLayout profileHeaderLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.tab_profile_header, this, false);
			profileHeaderLayout.setGravity(mProfileHeaderGravity);

			TextView title = (TextView)profileHeaderLayout.findViewById(R.id.title);
			TextView subtitle = (TextView)profileHeaderLayout.findViewById(R.id.subtitle);

			// Only an exact LEFT or LEFT|CENTER_VERTICAL moves the text right past the ribbon; any
			// other gravity, START included, gets no left margin. Title and subtitle share one
			// LayoutParams object.
			if ((mProfileHeaderGravity == Gravity.LEFT) || (mProfileHeaderGravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL))) {
				LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				titleParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.tosdk_ribbon_width), 0, 0, 0); // set the left margin to the ribbon size
				title.setLayoutParams(titleParams);
				subtitle.setLayoutParams(titleParams); // set the left margin to the ribbon size
			}

			title.setText(mProfileHeaderTitle);

			if (TextUtils.isEmpty(mProfileHeaderSubtitle)) {
				subtitle.setVisibility(View.GONE);
			}
			else {
				subtitle.setText(mProfileHeaderSubtitle);
			}

			int headerHeight = getResources().getDimensionPixelOffset(R.dimen.tosdk_profile_header_height);
			int profilePhotoSize= getResources().getDimensionPixelOffset(R.dimen.tosdk_profile_photo_size);
			int profilePhotoMargin = getResources().getDimensionPixelOffset(R.dimen.tosdk_profile_photo_margin); 

			FrameLayout profilePhotoViewLayout = new FrameLayout(context);
			FrameLayout.LayoutParams profilePhotoViewLayoutParams = new FrameLayout.LayoutParams(profilePhotoSize, profilePhotoSize, Gravity.RIGHT);
			profilePhotoViewLayoutParams.setMargins(0, profilePhotoMargin, profilePhotoMargin, 0);
			profilePhotoViewLayout.setLayoutParams(profilePhotoViewLayoutParams);

			mProfilePhotoView = new CircleBorderImageView(context);
			mProfilePhotoView.setBorderWidth(getResources().getDimensionPixelOffset(R.dimen.tosdk_profile_photo_border_width));
			mProfilePhotoView.setBorderColor(mProfileImageBorderColor);
			mProfilePhotoView.setFillColor(mProfileImageBackgroundColor);

			LinearLayout.LayoutParams profileParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
			// Centers the header vertically on the photo. The photo center sits margin + size/2
			// from the top, so the header's top is that minus half the header height, plus 2 dp.
			// For size 80, margin 10 and header 40, the top is 30 px (+2 dp) and the center is 50.
			// The right margin ends the header at the photo's center line, and the right padding
			// set below keeps the text left of the photo.
			profileParams.setMargins(0, (profilePhotoSize / 2) + profilePhotoMargin - (headerHeight / 2) + DeviceUtils.convertDpToPixelInt(2, getContext()), (profilePhotoSize / 2) + profilePhotoMargin, getResources().getDimensionPixelOffset(R.dimen.tosdk_profile_header_margin_right));
			profileParams.gravity = Gravity.TOP;
			profileHeaderLayout.setLayoutParams(profileParams);
			profileHeaderLayout.setPadding(0, 0, profilePhotoSize / 2, 0);

			View ribbonWrapperLayout = wrapperLayout.findViewById(R.id.ribbon_wrapper);
			View ribbonView = ribbonWrapperLayout.findViewById(R.id.ribbon);
			LinearLayout.LayoutParams ribbonParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.tosdk_ribbon_width), getResources().getDimensionPixelOffset(R.dimen.tosdk_profile_header_height));
			// Same top offset as the header, so the ribbon lines up with it.
			ribbonParams.setMargins(0, (profilePhotoSize / 2) + profilePhotoMargin - (headerHeight / 2) + DeviceUtils.convertDpToPixelInt(2, context), 0, 0);
			ribbonView.setLayoutParams(ribbonParams);

			ribbonWrapperLayout.setVisibility(View.VISIBLE); // ensure the ribbon is visible

			mainLayout.addView(profileHeaderLayout); // add the profile header view above the tab items
			profilePhotoViewLayout.addView(mProfilePhotoView);
			frameLayout.addView(profilePhotoViewLayout);

			// mCircleTextLayout is only created when there is no header image; updateCircleTitle,
			// updateCircleSubTitle and getCircleTextLayout depend on it.
			if (mProfileHeaderImage != null) {
				mProfilePhotoView.setImageBitmap(mProfileHeaderImage);
			}
			else {
				mCircleTextLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.tab_circle_text_layout, profilePhotoViewLayout, false);

				TextView circleTitle = (TextView)mCircleTextLayout.findViewById(R.id.title);
				TextView circleSubtitle = (TextView)mCircleTextLayout.findViewById(R.id.subtitle);

				circleTitle.setText(mCircleTitle);

				if (!TextUtils.isEmpty(mCircleSubtitle)) {
					circleSubtitle.setVisibility(View.VISIBLE);
					circleSubtitle.setText(mCircleSubtitle);
				}
				else {
					// The custom title size applies only when there is no subtitle.
					circleTitle.setTextSize(mCircleTitleFontSize);
				}

				circleTitle.setTextColor(mCircleTitleColor);
				circleSubtitle.setTextColor(mCircleSubtitleColor);

				profilePhotoViewLayout.addView(mCircleTextLayout);
			}

			frameLayout.setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.tosdk_profile_tab_padding_bottom));
		}

		// Setup the bottom layout according to the tab type

		if ((mTabType & TabStyleAttribute.TAB_BOTTOM_TYPE_SERRATED) == TabStyleAttribute.TAB_BOTTOM_TYPE_SERRATED) {
			
			// Serrated view
			SerratedView serratedView = (SerratedView)LayoutInflater.from(context).inflate(R.layout.serrated_view, this, false);
			serratedView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_bottom_corners_rounded));
			adjustTabMargin(serratedView);
			addView(serratedView);
		}

		else if ((mTabType & TabStyleAttribute.TAB_BOTTOM_TYPE_ROUNDED) == TabStyleAttribute.TAB_BOTTOM_TYPE_ROUNDED) {
			// Rounded view

			View roundedView = new View(context);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.tosdk_tab_bottom_view_height));
			roundedView.setLayoutParams(params);
			roundedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_bottom_corners_rounded));
			adjustTabMargin(roundedView);
			addView(roundedView);
		}

		if ((mTabItems != null) && (mTabItems.size() > 0)) {
			for (int i = 0; i < mTabItems.size(); i++) {
				ViewGroup layout = mTabItems.get(i);
				// A view can have only one parent. On a rebuild the items still sit in the
				// previous mainLayout, so they are detached before being added again.
				ViewGroup parent = (ViewGroup)mTabItems.get(i).getParent(); // Done to ensure there is no view being specified more than once
				if (parent != null) {
					parent.removeView(mTabItems.get(i));
				}

				mainLayout.addView(layout);

				// n items get n - 1 dividers.
				if (i < mTabItems.size() - 1) {
					// Don't add a divider for the last list item
					View divider = LayoutInflater.from(context).inflate(R.layout.list_divider, this, false);
					mainLayout.addView(divider);
				}
			}
		}
	}

	/**
	 * Adjusts the bottom view margin for profile avatar
	 * @param bottomPanelView - The margin view
	 */
	private void adjustTabMargin(View bottomPanelView) {
		// Set the width to match ribbon width
		if ((mTabType & TabStyleAttribute.TAB_TOP_TYPE_PROFILE_IMAGE) == TabStyleAttribute.TAB_TOP_TYPE_PROFILE_IMAGE) {
			// Only profile image tabs get new params here: full width, a height taken from the
			// bottom type, and a left margin equal to the ribbon width so the panel starts beside
			// the ribbon. Other tabs keep the params they already have.
			int height = 0;
			if ((mTabType & TabStyleAttribute.TAB_BOTTOM_TYPE_SERRATED) == TabStyleAttribute.TAB_BOTTOM_TYPE_SERRATED) {
				height = getResources().getDimensionPixelOffset(R.dimen.tosdk_tab_serrated_bottom_view_height);
			}
			else if ((mTabType & TabStyleAttribute.TAB_BOTTOM_TYPE_ROUNDED) == TabStyleAttribute.TAB_BOTTOM_TYPE_ROUNDED) {
				height = getResources().getDimensionPixelOffset(R.dimen.tosdk_tab_bottom_view_height);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);

			params.setMargins(getResources().getDimensionPixelOffset(R.dimen.tosdk_ribbon_width), 0, 0, 0);
			bottomPanelView.setLayoutParams(params);
		}
	}

	/**
	 * Adds Custom tab item to this view. And displays those tabs. Will fail if you try to pass it anything but a FrameLayout,
	 * ListView, or a LinearLayout.
	 * 
	 * @param items - The a collection of view items to place in the TabView
	 */
	public void setTabItems(List<View> items) {
		// Accepts only LinearLayout, FrameLayout and ListView. A null or empty list rebuilds the
		// tab with no items, and each item is detached from its current parent first. An item of
		// another type throws before init, which leaves only the earlier items in mTabItems and
		// the shown layout unchanged.
		if (mTabItems == null) {
			mTabItems = new ArrayList<ViewGroup>();
		}

		mTabItems.clear();

		if ((items != null) && (items.size() > 0)) {
			for (int i = 0; i < items.size(); i++) {
				View view = items.get(i);
				ViewGroup parent = (ViewGroup)items.get(i).getParent();

				if (parent != null) {
					parent.removeView(items.get(i));
				}

				if (view instanceof LinearLayout) {
					mTabItems.add((LinearLayout)view);
				}
				else if (view instanceof FrameLayout) {
					mTabItems.add((FrameLayout)view);
				}
				else if (view instanceof ListView) {
					mTabItems.add((ListView)view);
				}
				else {
					throw new IllegalArgumentException("Illegal view type - must be FrameLayout, LinearLayout or ListView");
				}
			}
		}

		init(getContext());
	}

	/**
	 * Adds Custom tab item to this view. And displays those tabs. You may pass it a FrameLayout, ListView, or a LinearLayout.
	 * 
	 * @param view - The a single generic view to place in the TabView.
	 */
	public void setTabItems(View view) {
		// view must not be null. A LinearLayout whose static type is LinearLayout goes to the
		// overload that wraps it; passed through this overload, it is added unwrapped.
		ViewGroup itemLayoutParent = (ViewGroup)view.getParent();
		if (itemLayoutParent != null) {
			itemLayoutParent.removeView(view);
		}

		ArrayList<View> list = new ArrayList<View>();
		list.add(view);

		setTabItems(list);
	}

	/**
	 * Adds Custom tab item to this view. And displays those tabs. The LinearLayout is wrapped in a FrameLayout.
	 * @param linearLayout - The a single LinearLayout to place in the TabView.
	 */
	public void setTabItems(LinearLayout linearLayout) {
		ViewGroup itemLayoutParent = (ViewGroup)linearLayout.getParent();
		if (itemLayoutParent != null) {
			itemLayoutParent.removeView(linearLayout);
		}

		// The wrapping FrameLayout resolves to setTabItems(View), not to this method, so there is
		// no recursion.
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(linearLayout);

		setTabItems(frame);
	}

	/**
	 * Gets the profile image title
	 * @return - Returns the profile image title
	 */
	public String getProfileHeaderTitle() {
		return mProfileHeaderTitle;
	}

	/**
	 * Sets the profile image title
	 * @param profileHeaderTitle - Sets the profile image title
	 */
	public void setProfileHeaderTitle(String profileHeaderTitle) {
		// Stored only, like the other profile and circle setters; the header shows the new value
		// after the next rebuild, such as a setTabItems call.
		this.mProfileHeaderTitle = profileHeaderTitle;
	}

	/**
	 * Gets the profile image subtitle
	 * @return - Returns the profile image subtitle
	 */
	public String getProfileHeaderSubtitle() {
		return mProfileHeaderSubtitle;
	}

	/**
	 * Sets the profile image subtitle
	 * @param profileHeaderSubtitle - Sets the profile image subtitle
	 */
	public void setProfileHeaderSubtitle(String profileHeaderSubtitle) {
		this.mProfileHeaderSubtitle = profileHeaderSubtitle;
	}

	/**
	 * Gets the profile header image
	 * @return - Returns the profile header image
	 */
	public Bitmap getProfileHeaderImage() {
		return mProfileHeaderImage;
	}

	/**
	 * The image to show in the circle of the profile header 
	 * @param profileHeaderImage - The image to display in the circle of the profile header.
	 */
	public void setProfileHeaderImage(Bitmap profileHeaderImage) {
		this.mProfileHeaderImage = profileHeaderImage;
	}

	/**
	 * Gets the profile circle image fill color
	 * @return - The color to fill the circle with
	 */
	public int getProfileImageBackgroundColor() {
		return mProfileImageBackgroundColor;
	}

	/**
	 * Sets the color to fill the profile circle image with
	 * @param profileImageBackgroundColor - The color to fill the circle image with
	 */
	public void setProfileImageBackgroundColor(int profileImageBackgroundColor) {
		this.mProfileImageBackgroundColor = profileImageBackgroundColor;
	}

	/**
	 * Gets the border color of the profile circle 
	 * @return The border color of the profile circle image
	 */
	public int getProfileImageBorderColor() {
		return mProfileImageBorderColor;
	}

	/**
	 * Sets the color of the profile circle image
	 * @param profileImageBorderColor - The color to set the profile circle border image with
	 */
	public void setProfileImageBorderColor(int profileImageBorderColor) {
		this.mProfileImageBorderColor = profileImageBorderColor;
	}

	/**
	 * Gets the profile header gravity
	 * @return The gravity of the profile header
	 */
	public int getProfileHeaderGravity() {
		return mProfileHeaderGravity;
	}

	/**
	 * Sets the gravity of the profile header
	 * @param profileHeaderGravity - The header gravity
	 */
	public void setProfileHeaderGravity(int profileHeaderGravity) {
		this.mProfileHeaderGravity = profileHeaderGravity;
	}

	/**
	 * Gets the title for the circle view 
	 * @return The circle view title
	 */
	public String getCircleTitle() {
		return mCircleTitle;
	}

	/**
	 * Sets the title for the circle view
	 * @param circleTitle - The circle view title
	 */
	public void setCircleTitle(String circleTitle) {
		this.mCircleTitle = circleTitle;
	}

	/**
	 * Updates the title shown in the circle view
	 * @param circleTitle - The circle view title
	 */
	public void updateCircleTitle(SpannableString circleTitle) {
		// Needs mCircleTextLayout, which exists only after a profile image tab was built without a
		// header image; otherwise it is null. Changes the shown text directly, without a rebuild,
		// and the text is not kept in mCircleTitle.
		TextView circleTextTitle = (TextView)mCircleTextLayout.findViewById(R.id.title);
		circleTextTitle.setText(circleTitle);
	}

	public void updateCircleSubTitle(SpannableString circleSubTitle) {
		TextView circleTextSubTitle = (TextView)mCircleTextLayout.findViewById(R.id.subtitle);
		circleTextSubTitle.setText(circleSubTitle);
	}
	
	/**
	 * Gets the subtitle for the circle view 
	 * @return - The circle view subtitle
	 */
	public String getCircleSubtitle() {
		return mCircleSubtitle;
	}

	/**
	 * Sets the subtitle of the circle view
	 * @param circleSubtitle - The circle view subtitle
	 */
	public void setCircleSubtitle(String circleSubtitle) {
		this.mCircleSubtitle = circleSubtitle;
	}

	/**
	 * Sets the title text color of the circle view
	 * @param color = The color to set the circle text
	 */
	public void setCircleTitleColor(int color) {
		this.mCircleTitleColor = color;
	}

	/**
	 * Gets the circle view title font size
	 * @return The title font size
	 */
	public float getCircleTitleFontSize() {
		return mCircleTitleFontSize;
	}

	/**
	 * Sets the circle view title font size
	 * @param titleFontSize - The circle title font size
	 */
	public void setCircleTitleFontSize(float titleFontSize) {
		this.mCircleTitleFontSize = titleFontSize;
	}

	/**
	 * Changes the subtitle text color of the circle view
	 * @param color = The color to set the circle text
	 */
	public void setCircleSubtitleColor(int color) {
		this.mCircleSubtitleColor = color;
	}

	/**
	 * Gets the circle profile image view
	 * @return The circle profile image view
	 */
	public CircleBorderImageView getProfilePhotoView() {
		return mProfilePhotoView;
	}

	/**
	 * Null until a profile image tab is built without a header image.
	 */
	public View getCircleTextLayout() {
		return mCircleTextLayout;
	}
}
