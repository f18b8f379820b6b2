/*
 * Shows a full-screen dialog where the user types a tab code and hands the code to a registered
 * listener. A factory method creates the fragment, can store a banner URL in its arguments bundle,
 * and attaches that bundle. onCreateView styles the window, inflates and binds the layout, and
 * calls setupView. setupView starts with the join button dimmed and disabled, shows the banner
 * above the title if one was given, and watches the text field. Each edit re-checks the code to
 * turn join on or off, join passes the text to the listener and dismisses, and cancel only
 * dismisses.
 */
package com.elvitro.cybetec.fragment.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.fragment.BaseDialogFragment;
import com.elvitro.tabbedoutsdk.util.TabCodeUtils;
import com.squareup.picasso.Picasso;

public class TabCodeDialogFragment extends BaseDialogFragment {
    public static String TAG = "TabCodeDialogFragment";

    /**
     * Arguments-bundle key for the banner URL read back in onCreateView.
     */
    private static final String TAB_CODE_BANNER = "TAB_CODE_BANNER";

    /**
     * Top margin in dp given to the title when a banner is shown; it is converted to pixels before
     * use.
     */
    private static int JOIN_TAB_MARGIN = 100;

    @InjectView(R.id.tabCode) EditText mTabCode;
    @InjectView(R.id.join) View mJoin;

    private static final int DIALOG_THEME = R.style.ResizingFullScreenDialog;

    private TabCodeDialogListener mTabCodeListener;

    /**
     * withTabCodeBanner fills this bundle and build attaches it as the fragment's arguments, which
     * onCreateView later reads.
     */
    private Bundle arguments = new Bundle();

    @Override
    protected int getDialogTheme() {
        return DIALOG_THEME;
    }

    private static TabCodeDialogFragment getBaseInstance() {
        return new TabCodeDialogFragment();
    }

    /**
     * A null or empty banner is stored as given, and setBrandImageIfNecessary then leaves the
     * image alone.
     */
    public static TabCodeDialogFragment newInstance(String brandPresenceBanner) {
        TabCodeDialogFragment dialog = getBaseInstance();
        dialog.withTabCodeBanner(brandPresenceBanner);
        dialog.build();
        return dialog;
    }

    /**
     * The attached bundle has no banner key, so getString returns null in onCreateView and no
     * image is loaded.
     */
    public static TabCodeDialogFragment newInstance() {
        TabCodeDialogFragment dialog = getBaseInstance();
        dialog.build();
        return dialog;
    }

    public TabCodeDialogFragment withTabCodeBanner(String banner) {
        arguments.putString(TAB_CODE_BANNER, banner);
        return this;
    }

    private TabCodeDialogFragment build() {
        setArguments(arguments);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup Styling
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before the dialog's content is set, so this styling
        // runs before the layout is inflated.
        getDialog().getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                          WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ));


        // Setup view
        View view = inflater.inflate(R.layout.fragment_tabcode, container, false);
        // This binds mTabCode, mJoin and the two click handlers, and it must run before setupView
        // uses those fields.
        ButterKnife.inject(this, view);

        // This relies on a factory method having called build; both newInstance variants do.
        final String tabCodeBanner = getArguments().getString(TAB_CODE_BANNER);

        setupView(view, tabCodeBanner);

        return view;
    }

    @OnClick(R.id.cancel)
    public void cancel(final View view) {
        dismiss();
    }

    @OnClick(R.id.join)
    public void join(final View view) {
        // The listener is optional; without one the typed code is dropped, but the dialog is still
        // dismissed.
        if (mTabCodeListener != null) {
            mTabCodeListener.onTabCodeEntered(mTabCode.getText().toString());
        }
        dismiss();
    }

    private void setupView(View view, String tabCodeBanner) {
        // Disable join button
        setEnableJoinButton(false);

        // Brand Presence
        setBrandImageIfNecessary(view, tabCodeBanner);

        mTabCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The check runs on every edit, so deleting a character from a valid code turns
                // the button off again; a valid code also hides the soft keyboard.
                if( TabCodeUtils.isValidTabCode(charSequence.toString()) ) {
                    setEnableJoinButton(true);
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mTabCode.getWindowToken(), 0);
                } else {
                    setEnableJoinButton(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keep only the text between the soft hyphen markers
                String currentEditable = editable.toString();
                if( currentEditable.contains("\u00AD") ) {
                    currentEditable = currentEditable.substring(currentEditable.indexOf("\u00AD") +1);
                    int end = currentEditable.indexOf("\u00AD");
                    currentEditable = currentEditable.substring(0, end >= 0 ? end : currentEditable.length());
                    editable.clear();
                    editable.append(currentEditable);
                }
            }
        });
    }

    private void setBrandImageIfNecessary(View view, String tabCodeBanner) {
        // With no banner, the image keeps its layout visibility and the title keeps its layout
        // margin.
        if( tabCodeBanner != null && !tabCodeBanner.isEmpty() ) {
            TextView dialogTitle = (TextView) view.findViewById(R.id.join_tab_title);
            ImageView brandImage = (ImageView) view.findViewById(R.id.brand_presence);
            brandImage.setVisibility(View.VISIBLE);

            // The placeholder drawable shows in the image view until the banner URL finishes
            // loading.
            Picasso.with(getActivity())
                    .load(tabCodeBanner)
                    .placeholder(R.drawable.d_cybetec)
                    .into(brandImage);

            // The title's layout params are cast to margin params. Only the top margin is
            // replaced, the other three are kept, and requestLayout makes the new margin take
            // effect.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) dialogTitle.getLayoutParams();
            p.setMargins(p.leftMargin,
                    convertDpToScreen(JOIN_TAB_MARGIN),
                    p.rightMargin,
                    p.bottomMargin);

            dialogTitle.requestLayout();
        }
    }

    /**
     * The dp value is scaled by the display density and truncated to an int; for example, 100 dp
     * at density 2.0 gives 200 px.
     */
    private int convertDpToScreen(int heightInDp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDp, getActivity().getResources().getDisplayMetrics());
    }

    /**
     * The alpha of 0.4 shows that the button is off, and setEnabled stops it from taking clicks.
     */
    private void setEnableJoinButton(boolean enable) {
        if (enable) {
            mJoin.setAlpha((float)1.0);
        } else {
            mJoin.setAlpha((float)0.4);
        }
        mJoin.setEnabled(enable);
    }

    /**
     * Returns this so calls can be chained after newInstance. The listener must be set before the
     * user taps join, or the code is not delivered.
     */
    public TabCodeDialogFragment setTabCodeDialogListener(TabCodeDialogListener listener){
        mTabCodeListener = listener;
        return this;
    }

    public interface TabCodeDialogListener{
        void onTabCodeEntered(String tabCode);
    }
}
