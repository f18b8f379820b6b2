/*
 * Lets the signed-in user edit their profile (name, email, tip, postal code, phone, birthday,
 * photo) and toggle sandbox mode. Edits go into a staged UserAccount built from the current user
 * and are shown by onResume. The done button checks the promo code, phone and postal code, then
 * saveProfile keeps a rollback snapshot and makes the staged account current. Then it either
 * registers a new phone and sends a code, sends a code for an unverified phone, or uploads
 * directly. Every failure or cancel in that chain restores the snapshot as current user.
 */
package com.elvitro.cybetec.fragment.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.user.PhoneVerificationActivity;
import com.elvitro.cybetec.activity.venue.VenueListActivity;
import com.elvitro.cybetec.fragment.BaseFragment;
import com.elvitro.cybetec.fragment.DatePickerFragment;
import com.elvitro.cybetec.fragment.promo.PromoUtil;
import com.elvitro.cybetec.util.PhoneUtils;
import com.elvitro.cybetec.util.PictureUtility;
import com.elvitro.tabbedoutsdk.controller.SandboxController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.CollectionUtils;
import com.elvitro.tabbedoutsdk.util.DateUtils;
import com.elvitro.tabbedoutsdk.util.PartialRegexInputFilter;
import com.elvitro.tabbedoutsdk.util.ValidationUtils;
import com.elvitro.tabbedoutsdk.util.ViewUtils;
import com.elvitro.tabbedoutsdk.util.dialog.DialogClickListener;
import com.elvitro.tabbedoutsdk.view.CircleBorderImageView;
import com.elvitro.tabbedoutsdk.view.HorizontalTipPicker;
import com.wefika.horizontalpicker.HorizontalPicker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Also serves as the date-set listener for the birthday picker, so the picker reports back through
 * onDateSet.
 */
public class AccountDetailSummaryFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener {

    private static final String FRAG_DATE_PICKER = "date_picker";
    /**
     * Matches only letters and digits, so the postal code field accepts alphanumeric input with no
     * spaces or dashes.
     */
    private static final String ZIP_CODE_REGEX = "^[a-zA-Z0-9]*$";
    /**
     * Years subtracted from today to pre-fill a missing birthday.
     */
    private static final int DEFAULT_USER_AGE = 21;
    private HorizontalTipPicker mPreferredTipPicker;
    private LinearLayout mTipView;
    private RelativeLayout mPreferredTipView;
    private LinearLayout mEmailView;
    private LinearLayout mNameView;
    private LinearLayout mPostalCodeView;
    private LinearLayout mPhoneView;
    private LinearLayout mBirthdayView;
    private LinearLayout mPromoCodeView;
    private LinearLayout mSandboxView;
    private View mFragmentView;
    private CheckBox mSandboxCheckBox;
    private TextView mNameTextView;
    private TextView mEmailTextView;
    private TextView mBirthdayTextView;
    private TextView mTipTextView;
    private EditText mPhoneEditText;
    private EditText mPostalCodeEditText;
    private EditText mPromoCodeEditText;
    private ImageView mNameIconView;
    private ImageView mEmailIconView;
    private ImageView mBirthdayIconView;
    private ImageView mPhoneIconView;
    private ImageView mPostalCodeIconView;
    private View mOkButton;
    private CircleBorderImageView mProfileImageView;
    /**
     * Tip labels from the registration tip array; index i matches picker position i.
     */
    private String[] mPreferredTipValues;
    /**
     * Maps picker position to its integer tip percent, rebuilt on every populateFieldsWith call.
     */
    private HashMap<Integer, Integer> mPreferredTipValuesMap;
    /**
     * Snapshot of the current user taken before each network step; restored as current user when a
     * step fails or is cancelled.
     */
    private UserAccount mUnmodifiedUserAccount;
    /**
     * The account being edited; becomes the controller's current user once saveProfile runs.
     */
    private UserAccount mStagedUserAccount;
    /**
     * Non-null only while a picked photo is staged but not yet uploaded; updateProfile success and
     * revert clear it.
     */
    private File mStagedProfilePhotoFile;
    private PictureUtility mPictureUtility;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edits go to this separate object, so the controller's current user is untouched until
        // saveProfile.
        mStagedUserAccount = new UserAccount(UserController.getInstance().getCurrentUser());
        mPictureUtility = new PictureUtility(getContext(), getActivity());
        mPictureUtility.setCallback(new PictureUtility.PictureUtilityCallback() {

            @Override
            public void onPictureAcquired(File imageFile) {
                // A null file means the picked image could not be used, so the user only gets a
                // toast and nothing is staged.
                if (imageFile != null) {
                    mStagedProfilePhotoFile = imageFile;
                    // The photo is handed to the controller right away so updateProfilePhotoView,
                    // which reads the controller's photo, shows it before saving.
                    UserController.getInstance().stageProfilePhoto(mStagedProfilePhotoFile);
                    updateProfilePhotoView();
                } else {
                    ActionUtils.showDefaultToast(new WeakReference<Activity>(getActivity()), getString(R.string.photo_can_not_be_cropped));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_account_detail_summary, container, false);
        ViewUtils.hideKeyboardOnTouch(mFragmentView);
        mEmailView = (LinearLayout) mFragmentView.findViewById(R.id.email_view);
        mBirthdayView = (LinearLayout) mFragmentView.findViewById(R.id.birthday_view);
        mNameView = (LinearLayout) mFragmentView.findViewById(R.id.name_view);
        mPhoneView = (LinearLayout) mFragmentView.findViewById(R.id.phone_view);
        mPostalCodeView = (LinearLayout) mFragmentView.findViewById(R.id.postal_code_view);
        // Inflated on its own rather than found in the fragment layout; its promo code field is
        // what the done button checks.
        mPromoCodeView = (LinearLayout) inflater.inflate(R.layout.profile_item_edit_promo, container, false);
        mPreferredTipView = (RelativeLayout) mFragmentView.findViewById(R.id.preferred_tip_picker_wrapper);
        mSandboxView = (LinearLayout) inflater.inflate(R.layout.profile_item_option_no_icon, container, false);
        ((ViewGroup) mPostalCodeView.getParent()).addView(mSandboxView);
        mPreferredTipPicker = (HorizontalTipPicker) mPreferredTipView.findViewById(R.id.preferred_tip_picker);
        mTipView = (LinearLayout) mFragmentView.findViewById(R.id.preferred_tip_wrapper);
        mNameTextView = (TextView) mNameView.findViewById(R.id.full_name_edit_field);
        mEmailTextView = (TextView) mEmailView.findViewById(R.id.email_edit_field);
        mTipTextView = (TextView) mTipView.findViewById(R.id.preferred_tip_text);
        mPhoneEditText = (EditText) mPhoneView.findViewById(R.id.phone_number_edit_field);
        mPhoneEditText.setHint(getString(R.string.phone_number));
        mBirthdayTextView = (TextView) mBirthdayView.findViewById(R.id.birthday_edit_field);
        mBirthdayTextView.setTextColor(getResources().getColor(R.color.tosdk_cyan));
        mPostalCodeEditText = (EditText) mPostalCodeView.findViewById(R.id.zipcode_edit_field);
        mPostalCodeEditText.setHint(getString(R.string.card_zip_profile_hint));
        // Rejects typed characters that would break the alphanumeric pattern.
        mPostalCodeEditText.setFilters(new PartialRegexInputFilter[] { new PartialRegexInputFilter(ZIP_CODE_REGEX) });
        mPromoCodeEditText = (EditText) mPromoCodeView.findViewById(R.id.promo_code_edit_text);
        mNameIconView = (ImageView) mNameView.findViewById(R.id.img_name_icon);
        mEmailIconView = (ImageView) mEmailView.findViewById(R.id.img_email_icon);
        mPhoneIconView = (ImageView) mPhoneView.findViewById(R.id.img_phone_icon);
        mBirthdayIconView = (ImageView) mBirthdayView.findViewById(R.id.img_birthday_icon);
        mPostalCodeIconView = (ImageView) mPostalCodeView.findViewById(R.id.img_zipcode_icon);
        mProfileImageView = (CircleBorderImageView) mFragmentView.findViewById(R.id.profile_icon);
        mProfileImageView.setImageBitmap(UserController.getInstance().getProfilePhoto());
        mProfileImageView.setBorderWidth(getResources().getDimensionPixelOffset(R.dimen.tosdk_profile_photo_border_width));
        mProfileImageView.setBorderColor(getResources().getColor(R.color.tosdk_cyan));
        mProfileImageView.setBackgroundColor(getResources().getColor(R.color.tosdk_white));
        ((TextView) mSandboxView.findViewById(R.id.txt_title)).setText(getString(R.string.sandbox_mode));
        mSandboxCheckBox = (CheckBox) mSandboxView.findViewById(R.id.checkbox);
        // Starts in sync with the controller's current sandbox state.
        mSandboxCheckBox.setChecked(SandboxController.getInstance().isActive());
        mNameIconView.setImageResource(R.drawable.ic_person_black_24dp);
        mEmailIconView.setImageResource(R.drawable.ic_email_black_24dp);
        mPhoneIconView.setImageResource(R.drawable.ic_phone_black_24dp);
        mBirthdayIconView.setImageResource(R.drawable.ic_cake_black_24dp);
        mPostalCodeIconView.setImageResource(R.drawable.ic_home_black_24dp);
        mOkButton = mFragmentView.findViewById(R.id.fab_button_done);
        mOkButton.setVisibility(View.VISIBLE);
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        // Keeping the instance keeps the staged account, snapshot and staged photo across
        // configuration changes.
        setRetainInstance(true);
        // Default result; only a successful upload in updateProfile replaces it with RESULT_OK.
        getActivity().setResult(Activity.RESULT_CANCELED);
        mSandboxCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click listener runs the checkbox has already toggled, so this
                // names the new state.
                String state = mSandboxCheckBox.isChecked() ?
                        mApplication.getString(R.string.on) :
                        mApplication.getString(R.string.off);
                showBasicAlertDialog(getString(R.string.sandbox_mode), mApplication.getString(R.string.sandbox_mode_is_changed, state), new DialogClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        showProgressBar(getView(), getString(R.string.signing_out));
                        // Runs only after the user confirms the dialog; the progress text says
                        // signing out while the mode switches.
                        SandboxController.getInstance().switchMode(mSandboxCheckBox.isChecked());
                    }
                });
            }
        });

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a progress bar is up, so a save cannot start twice.
                if (!isProgressBarDisplayed(mFragmentView)) {
                    String promoCode = mPromoCodeEditText.getText().toString();
                    // An empty promo code is allowed; a non-empty one must pass PromoUtil before
                    // the profile is saved.
                    if (promoCode.length() == 0 || PromoUtil.getInstance().isValidPromoCode(promoCode)) {
                        saveProfile();
                    } else {
                        showBasicAlertDialog(getString(R.string.tosdk_error), getString(R.string.invalid_promo_code));
                    }
                }
            }
        });
        mBirthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isProgressBarDisplayed(mFragmentView)) {
                    showDatePickerFragment();
                }
            }
        });
        // Both tapping and scrolling to an item update the staged tip.
        mPreferredTipPicker.setOnItemClickedListener(new HorizontalPicker.OnItemClicked() {
            @Override
            public void onItemClicked(int position) {
                setPreferredTip(position);
            }
        });
        mPreferredTipPicker.setOnItemSelectedListener(new HorizontalPicker.OnItemSelected() {
            @Override
            public void onItemSelected(int position) {
                setPreferredTip(position);
            }
        });

        // PictureUtility delivers the chosen image to the callback registered in onCreate.
        mProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPictureUtility.acquireNewProfileImage();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills from the staged account on every resume, so edits survive leaving and returning
        // to the screen.
        populateFieldsWith(mStagedUserAccount);
    }

    private void populateFieldsWith(UserAccount userAccount) {
        mNameTextView.setText(userAccount.getFullName());
        mEmailTextView.setText(userAccount.getUsername());
        // For example a preferred tip of 18 shows as "18% Default Tip".
        mTipTextView.setText(userAccount.getPreferredTip() + "% Default Tip");
        mPostalCodeEditText.setText(userAccount.getPostalCode());
        mPreferredTipValues = getResources().getStringArray(R.array.tip_percentages_registration);
        mPreferredTipValuesMap = new HashMap<>();
        for (int i = 0; i < mPreferredTipValues.length; i++) {
            // Each label is parsed after removing " %", e.g. "20 %" maps to 20; a label in another
            // format would make parseInt throw.
            String strippedPercentage = mPreferredTipValues[i].replace(" %", "");
            mPreferredTipValuesMap.put(i, Integer.parseInt(strippedPercentage));
        }
        // Selects the position whose percent equals the user's tip, falling back to the default
        // tip resource when the stored tip is zero or negative.
        mPreferredTipPicker.setSelectedItem(CollectionUtils.getKeyByValue(
                mPreferredTipValuesMap, (userAccount.getPreferredTip() > 0) ? userAccount.getPreferredTip() : getResources().getInteger(R.integer.default_tip_percentage)));
        // Checks the staged account, not the argument; a missing birthday becomes today's day and
        // month 21 years back, with Calendar's zero-based month matching the month DatePicker
        // passes to onDateSet.
        if (TextUtils.isEmpty(mStagedUserAccount.getBirthday())) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            final int birthDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            final int birthMonth = calendar.get(Calendar.MONTH);
            final int birthYear = calendar.get(Calendar.YEAR) - DEFAULT_USER_AGE;
            mStagedUserAccount.setBirthday(DateUtils.getFormattedDate(birthYear, birthMonth, birthDayOfMonth));
        }
        updateBirthdayTextView();
        if (userAccount.getPhoneNumber() != null) {
            // Stored numbers carry a leading country digit, which is dropped so the field shows
            // the ten-digit form.
            mPhoneEditText.setText(trimPhoneNumber(userAccount.getPhoneNumber()));
        }
        updateProfilePhotoView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to PictureUtility first so it can pick out its own photo requests.
        mPictureUtility.onActivityResult(requestCode, resultCode, data);
        // For request code 3, success prompts for a birthday when the current user has none; any
        // other result closes the activity with a fade.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                final UserAccount userAccount = UserController.getInstance().getCurrentUser();
                String strBirthday = userAccount.getBirthday();
                boolean isBirthdayEmpty = (strBirthday == null || strBirthday.length() == 0);
                if (isBirthdayEmpty) {
                    showDatePickerFragment();
                }
            } else {
                finishActivity();
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    private void showDatePickerFragment() {
        // Posting defers showing the dialog until the current callback, such as onActivityResult,
        // has returned.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                // The staged birthday is always set by now, because populateFieldsWith or
                // onDateSet fills it before the picker can open.
                int[] ymd = parseYearMonthDay(mStagedUserAccount.getBirthday());
                // Arguments go month, day, then year, taken from the year-month-day array.
                DialogFragment newFragment = DatePickerFragment.getInstance(new WeakReference<Fragment>(AccountDetailSummaryFragment.this),
                        getString(R.string.select_birthday_date),
                        ymd[1],
                        ymd[2],
                        ymd[0]);
                newFragment.show(getFragmentManager(), FRAG_DATE_PICKER);
            }
        });
    }

    /**
     * Splits a formatted date into year, month and day, in that index order, which the date picker
     * and birthday text read by position.
     */
    private int[] parseYearMonthDay(String date) {
        int[] ymd = { DateUtils.getYearFromDateFormatted(date),
                DateUtils.getMonthFromDateFormatted(date),
                DateUtils.getDayFromDateFormatted(date) };
        return ymd;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Only the staged account changes; the birthday reaches the server when the profile is
        // saved.
        mStagedUserAccount.setBirthday(DateUtils.getFormattedDate(year, month, day));
        updateBirthdayTextView();
    }

    private void updateBirthdayTextView() {
        int[] ymd = parseYearMonthDay(mStagedUserAccount.getBirthday());
        mBirthdayTextView.setText(DateUtils.getFormattedDateWithDateOnly(ymd[0], ymd[1], ymd[2]));
    }

    /**
     * Reads the controller's photo, so it shows a staged photo as soon as stageProfilePhoto has
     * run.
     */
    public void updateProfilePhotoView() {
        Bitmap photo = UserController.getInstance().getProfilePhoto();
        mProfileImageView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mProfileImageView.setImageBitmap(photo);
    }

    /**
     * Uploads the current user, which saveProfile has already set to the staged account; on
     * success it opens transitionIntent and finishes when that intent is non-null.
     */
    private void updateProfile(final Intent transitionIntent) {
        showProgressBar(mFragmentView, getString(R.string.updating_account));
        final SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(final TaskResult taskResult) {
                // Upload is done, so the staged photo is cleared and the staged account becomes
                // the controller's current user, so later edits change it directly.
                mStagedProfilePhotoFile = null;
                mStagedUserAccount = UserController.getInstance().getCurrentUser();
                // State is updated before this check so it holds even if the fragment is detached;
                // UI work is skipped then.
                if (!isAdded()) {
                    return;
                }
                hideProgressBar(mFragmentView);
                ActionUtils.showDefaultToast(new WeakReference<Activity>(getActivity()), getString(R.string.account_updated_message));
                Intent returningIntent = new Intent();
                // Marks to the caller that this was an update of an existing account, not a new
                // one.
                returningIntent.putExtra("com.elvitro.cybetec.intent.EXTRA_ACCOUNT_IS_CREATED", false);
                getActivity().setResult(Activity.RESULT_OK, returningIntent);
                if (transitionIntent != null) {
                    startActivity(transitionIntent);
                    finishActivity();
                }
            }

            @Override
            public void onFailure(final TaskResult taskResult) {
                // Restores the snapshot, then still sends the user on to the venue list.
                UserController.getInstance().setCurrentUser(mUnmodifiedUserAccount);
                if (isAdded()) {
                    hideProgressBar(mFragmentView);
                }
                String errorMessage = getString(R.string.problem_update_user_profile_message);
                ActionUtils.showDefaultToast(new WeakReference<Activity>(getActivity()), errorMessage);
                Intent intent = new Intent(getActivity(), VenueListActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCancelled(final TaskResult taskResult) {
                // A cancel only rolls back and hides progress; the user stays on this screen.
                UserController.getInstance().setCurrentUser(mUnmodifiedUserAccount);
                hideProgressBar(mFragmentView);
            }

        };

        UserController.getInstance().uploadUserUpdate(listener);
    }

    private void sendPhoneNumberVerificationCode() {
        // Prepends the country digit, e.g. "2223334444" becomes "12223334444".
        final String phoneNumber = "1" + PhoneUtils.getCleanPhoneNumber(mPhoneEditText.getText().toString());
        showProgressBar(getView(), getString(R.string.verify_number));
        SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                hideProgressBar(getView());
                // A new snapshot after each successful step means a later failure rolls back only
                // to this step's result.
                mUnmodifiedUserAccount = new UserAccount(UserController
                        .getInstance().getCurrentUser());
                Intent transitionIntent = new Intent(getActivity(),
                        PhoneVerificationActivity.class);
                // A sent code leads to the upload and then to the phone verification screen.
                updateProfile(transitionIntent);
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                UserController.getInstance().setCurrentUser(mUnmodifiedUserAccount);
                hideProgressBar(getView());
                Toast.makeText(getActivity(),
                        getString(R.string.verify_number_no_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                UserController.getInstance().setCurrentUser(mUnmodifiedUserAccount);
                hideProgressBar(getView());
            }
        };
        UserController.getInstance().verifyUserPhoneNumber(phoneNumber, listener);
    }

    private void registerNewPhoneNumber() {
        final String phoneNumber = "1" + PhoneUtils.getCleanPhoneNumber(mPhoneEditText.getText().toString());
        // Stored with the country digit so trimPhoneNumber later recovers the entered ten digits;
        // a null verified flag is what hasUnverifiedPhoneNumber treats as unverified.
        mStagedUserAccount.setPhoneNumber(phoneNumber);
        mStagedUserAccount.setPhoneNumberVerified(null);
        showProgressBar(getView(), getString(R.string.register_number));
        SdkAsyncTaskListener listener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                hideProgressBar(getView());
                mUnmodifiedUserAccount = new UserAccount(UserController
                        .getInstance().getCurrentUser());
                // Chains straight into sending a code for the newly registered number.
                sendPhoneNumberVerificationCode();
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                UserController.getInstance().setCurrentUser(mUnmodifiedUserAccount);
                hideProgressBar(getView());
                Toast.makeText(getActivity(),
                        getString(R.string.register_number_no_success_check),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                UserController.getInstance().setCurrentUser(mUnmodifiedUserAccount);
                hideProgressBar(getView());
            }
        };
        UserController.getInstance().registerPhoneNumber(phoneNumber, listener);
    }

    private void setPreferredTip(int position) {
        // Looks up the percent for the picker position in the map that populateFieldsWith built.
        mStagedUserAccount.setPreferredTip(mPreferredTipValuesMap.get(position));
    }

    /**
     * Runs only after validate passes; the snapshot is taken before the staged account becomes
     * current so every failure path can restore it.
     */
    private void saveProfile() {
        if (validate()) {
            mStagedUserAccount.setPostalCode(mPostalCodeEditText.getText().toString());
            mUnmodifiedUserAccount = new UserAccount(UserController.getInstance().getCurrentUser());
            UserController.getInstance().setCurrentUser(mStagedUserAccount);
            // Order matters: a changed number must be registered before a code can be sent for it.
            if (hasNewPhoneNumber()) {
                registerNewPhoneNumber();
            } else if (hasUnverifiedPhoneNumber()) {
                sendPhoneNumberVerificationCode();
            } else {
                Intent transitionIntent = new Intent(getActivity(),
                        VenueListActivity.class);
                updateProfile(transitionIntent);
            }
        }
    }

    private boolean hasNewPhoneNumber() {
        // True only when the entry is a valid ten-digit number and differs from the staged number
        // without its country digit; an account with no number counts as changed once a valid
        // number is typed.
        final String cleanPhoneNumber = PhoneUtils.getCleanPhoneNumber(mPhoneEditText.getText().toString());
        String currentPhoneNumber = "";
        if (mStagedUserAccount.getPhoneNumber() != null) {
            currentPhoneNumber = trimPhoneNumber(mStagedUserAccount.getPhoneNumber());
        }
        return isValidTrimmedPhoneNumber(cleanPhoneNumber) && !cleanPhoneNumber.equals(currentPhoneNumber);
    }

    private boolean hasUnverifiedPhoneNumber() {
        // A null flag counts as unverified; any non-null value, whatever it holds, skips
        // verification.
        return mStagedUserAccount.getPhoneNumberVerified() == null;
    }

    private boolean isEnteredPostalCodeValid(){
        // An empty postal code passes, so the field is optional; otherwise it must be a valid US
        // ZIP.
        String newPostalCode = mPostalCodeEditText.getText().toString().trim();
        return ValidationUtils.isValidUSZip(newPostalCode) || TextUtils.isEmpty(newPostalCode);
    }

    private boolean isValidTrimmedPhoneNumber(String phoneNumber) {
        // Requires exactly ten characters, so a number typed with its leading country digit is
        // rejected.
        return (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber) && phoneNumber.length() == 10);
    }

    // Drops the leading country code digit of a stored phone number
    private String trimPhoneNumber(String phoneNumber) {
        // E.g. "12223334444" yields "2223334444".
        return phoneNumber.substring(1, phoneNumber.length());
    }

    /**
     * Checks the phone first, then the postal code, and shows only the first failure's dialog.
     */
    private boolean validate() {
        boolean valid = false;
        final String phoneNumber = PhoneUtils.getCleanPhoneNumber(mPhoneEditText.getText().toString());
        if (!isValidTrimmedPhoneNumber(phoneNumber)) {
            showBasicAlertDialog(getString(R.string.tosdk_error), getString(R.string.enter_valid_phone_number));
        } else if(!isEnteredPostalCodeValid()){
            showBasicAlertDialog(getString(R.string.tosdk_error), getString(R.string.invalid_postal_code));
        } else {
            valid = true;
        }
        return valid;
    }

    public void revert() {
        // Only asks the controller to drop a photo when one was staged here.
        if (mStagedProfilePhotoFile != null) {
            UserController.getInstance().revertProfilePhoto();
        }
        mStagedProfilePhotoFile = null;
        // Discards staged edits by taking the controller's current user as the staged account
        // again.
        mStagedUserAccount = UserController.getInstance().getCurrentUser();
    }
}
