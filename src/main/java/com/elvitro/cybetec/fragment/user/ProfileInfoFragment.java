/*
 * Edits the signed-in user's profile (first and last name, phone number, preferred tip and photo)
 * and saves it through the UserController singleton. onCreate builds mStagedUserAccount from the
 * controller's current user, onCreateView binds the views and input watchers, onActivityCreated
 * attaches picker and photo listeners, and onResume fills the fields from the staged account. On a
 * valid save, the staged account replaces the controller's current user and is uploaded, with
 * mUnmodifiedUserAccount kept as a rollback snapshot. Success then either opens the venue list or
 * chains phone registration and verification-code sending before opening the verification screen;
 * each path that opens a screen finishes the activity.
 */
package com.elvitro.cybetec.fragment.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.user.LoginSelectActivity;
import com.elvitro.cybetec.activity.user.PhoneVerificationActivity;
import com.elvitro.cybetec.activity.venue.VenueListActivity;
import com.elvitro.cybetec.fragment.BaseFragment;
import com.elvitro.cybetec.util.PhoneUtils;
import com.elvitro.cybetec.util.PictureUtility;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.CollectionUtils;
import com.elvitro.tabbedoutsdk.util.ViewUtils;
import com.elvitro.tabbedoutsdk.view.CircleBorderImageView;
import com.elvitro.tabbedoutsdk.view.HorizontalTipPicker;
import com.wefika.horizontalpicker.HorizontalPicker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ProfileInfoFragment extends BaseFragment implements LoginSelectActivity.OnBackPressedListener {
    private View mFragmentView;
    private ImageView mFirstNameFieldIcon;
    private ImageView mLastNameFieldIcon;
    private EditText mFirstNameEditText;
    private ImageView mPhoneNumberFieldIcon;
    private EditText mPhoneNumberEditText;
    private EditText mLastNameEditText;
    private Button mSignUpButton;
    private RelativeLayout mPreferredTipView;
    private HorizontalTipPicker mPreferredTipPicker;
    /**
     * Maps a picker position to its integer tip percentage, parsed from the
     * tip_percentages_registration string array; rebuilt on each populateFieldsWith call.
     */
    private HashMap<Integer, Integer> mPreferredTipValuesMap;
    private String[] mPreferredTipValues;

    private PictureUtility mPictureUtility;
    /**
     * Latest photo file handed back by PictureUtility, also staged in the controller; set to null
     * after a successful upload.
     */
    private File mStagedProfilePhotoFile;

    /**
     * The UserAccount as it exists in front-end memory. This is only ever
     * mutated by the user modifying values (name, phone, etc...) pertaining
     * to their UserAccount
     */
    private UserAccount mStagedUserAccount;

    /**
     * The UserAccount as it existed before being mutated by any of the
     * backing controller tasks. If anything goes wrong there,
     * the current user is rolled back to this state
     */
    private UserAccount mUnmodifiedUserAccount;

    private CircleBorderImageView mProfileImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Edits are collected on this separate UserAccount instance; the controller's current user
        // is replaced by it only when saveProfile runs.
        mStagedUserAccount = new UserAccount(UserController.getInstance().getCurrentUser());

        mPictureUtility = new PictureUtility(getContext(), getActivity());
        mPictureUtility.setCallback(new PictureUtility.PictureUtilityCallback() {
            @Override
            public void onPictureAcquired(File imageFile) {
                // A null file is handled as a failed crop and only shows a toast; a non-null file
                // is staged in the controller and the image view is redrawn from the controller's
                // photo.
                if(imageFile != null) {
                    mStagedProfilePhotoFile = imageFile;
                    UserController.getInstance().stageProfilePhoto(mStagedProfilePhotoFile);
                    updateProfilePhotoView();
                } else {
                    ActionUtils.showDefaultToast(new WeakReference<>(getActivity()), getString(R.string.photo_can_not_be_cropped));
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {


        mFragmentView = inflater.inflate(R.layout.fragment_profile_info, container, false);

        // Setup basic logic to hide keyboard on fragment touch
        ViewUtils.hideKeyboardOnTouch(mFragmentView);

        mPreferredTipView =  (RelativeLayout)mFragmentView.findViewById(R.id.preferred_tip_picker_wrapper);

        mFirstNameEditText = (EditText)mFragmentView.findViewById(R.id.first_name_field);
        mPhoneNumberEditText = (EditText)mFragmentView.findViewById(R.id.phone_number_field);
        mLastNameEditText = (EditText)mFragmentView.findViewById(R.id.last_name_field);
        mFirstNameFieldIcon = (ImageView)mFragmentView.findViewById(R.id.first_name_field_icon);
        mLastNameFieldIcon = (ImageView)mFragmentView.findViewById(R.id.last_name_field_icon);
        mPhoneNumberFieldIcon = (ImageView)mFragmentView.findViewById(R.id.phone_number_field_icon);
        mSignUpButton = (Button)mFragmentView.findViewById(R.id.signup_button);
        mPreferredTipPicker = (HorizontalTipPicker) mPreferredTipView.findViewById(R.id.preferred_tip_picker);
        mProfileImageView = (CircleBorderImageView)mFragmentView.findViewById(R.id.profile_image_view);

        // Save the profile if the entered values are valid
        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate())
                    saveProfile();
            }
        });

        mFirstNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Collapses any run of two or more spaces into one, e.g. "Ann   Marie" becomes
                // "Ann Marie". Calling setText fires this watcher again, but on that pass the text
                // has no double spaces, so nothing changes and the recursion stops. The cursor is
                // moved to the end because setText would otherwise reset it.
                String stripWhitespaces = s.toString().replaceAll("[ ]{2,}", " ");
                if (!s.toString().equals(stripWhitespaces)) {
                    mFirstNameEditText.setText(stripWhitespaces);
                    mFirstNameEditText.setSelection(stripWhitespaces.length());
                }
                // Set the right img
                if (stripWhitespaces.trim().length() != 0) {
                    mFirstNameFieldIcon.setImageResource(R.drawable.ic_check_black_24dp);
                } else {
                    mFirstNameFieldIcon.setImageResource(R.drawable.icon_info);
                }
            }
        });

        mLastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Same double-space collapsing and icon logic as the first-name watcher.
                String stripWhitespaces = s.toString().replaceAll("[ ]{2,}", " ");
                if (!s.toString().equals(stripWhitespaces)) {
                    mLastNameEditText.setText(stripWhitespaces);
                    mLastNameEditText.setSelection(stripWhitespaces.length());
                }
                // Set the right img
                if (stripWhitespaces.trim().length() != 0) {
                    mLastNameFieldIcon.setImageResource(R.drawable.ic_check_black_24dp);
                } else {
                    mLastNameFieldIcon.setImageResource(R.drawable.icon_info);
                }
            }
        });

        mPhoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The raw text is checked, so any formatting character changes the length.
                // "5125550123" passes, but "512-555-0123" has length 12 and shows the info icon.
                // validate cleans the text with PhoneUtils first, so the two checks can disagree.
                if (PhoneNumberUtils.isGlobalPhoneNumber(s.toString()) && s.length() == 10) {
                    mPhoneNumberFieldIcon.setImageResource(R.drawable.ic_check_black_24dp);
                } else {
                    mPhoneNumberFieldIcon.setImageResource(R.drawable.icon_info);
                }
            }
        });

        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // Mobile picker event listeners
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

        // Starts photo acquisition. The outcome comes back through onActivityResult, which
        // forwards it to mPictureUtility.
        mProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPictureUtility.acquireNewProfileImage();
            }
        });
    }

    @Override
    public void doBack(){
        // Back presses routed from LoginSelectActivity pop this fragment off the back stack.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repopulate fields from the staged account
        populateFieldsWith(mStagedUserAccount);
    }

    /**
     * Null account values leave the field's current text alone. Stored numbers carry a leading "1"
     * (see saveProfile), so trimPhoneNumber strips it for display, e.g. "15125550123" shows as
     * "5125550123". The picker is positioned by looking up the map key whose value is the
     * account's preferred tip; a tip of zero or less falls back to the default_tip_percentage
     * resource.
     */
    private void populateFieldsWith(UserAccount userAccount) {
        if(userAccount.getFirstName() != null) {
            mFirstNameEditText.setText(userAccount.getFirstName());
        }
        if(userAccount.getLastName() != null) {
            mLastNameEditText.setText(userAccount.getLastName());
        }
        if(userAccount.getPhoneNumber() != null) {
            mPhoneNumberEditText.setText(trimPhoneNumber(userAccount.getPhoneNumber()));
        }

        // Configure preferred tip
        mPreferredTipValues = getResources().getStringArray(R.array.tip_percentages_registration);
        mPreferredTipValuesMap = new HashMap<>();

        for (int i = 0; i < mPreferredTipValues.length; i++) {
            // "15 %" becomes "15", parsed to 15. An entry not written as a number followed by " %"
            // leaves other characters behind and makes parseInt throw NumberFormatException.
            String strippedPercentage = mPreferredTipValues[i].replace(" %", "");
            mPreferredTipValuesMap.put(i, Integer.parseInt(strippedPercentage));
        }

        // Set the default picker position
        mPreferredTipPicker.setSelectedItem(CollectionUtils.getKeyByValue(mPreferredTipValuesMap,
                        userAccount.getPreferredTip() > 0 ? userAccount.getPreferredTip() : getResources().getInteger(R.integer.default_tip_percentage))
                        .intValue()
        );

        // Let's get our default/staged profile photo
        updateProfilePhotoView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPictureUtility.onActivityResult(requestCode, resultCode, data);
    }

    public void updateProfilePhotoView() {
        // The photo comes from the controller, not from mStagedProfilePhotoFile, so the view shows
        // whatever photo the controller currently holds.
        Bitmap profilePhoto = UserController.getInstance().getProfilePhoto();
        mProfileImageView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mProfileImageView.setImageBitmap(profilePhoto);
    }

    /**
     * Checks run in order: first name, then last name, then phone. Only the first failing check
     * shows a toast, and it returns false. The phone must be exactly 10 characters after cleaning,
     * so an 11-digit "15125550123" is rejected.
     */
    private boolean validate() {
        String firstName = mFirstNameEditText.getText().toString().trim();
        String lastName = mLastNameEditText.getText().toString().trim();
        String phoneNumber = PhoneUtils.getCleanPhoneNumber(mPhoneNumberEditText.getText().toString());

        if (TextUtils.isEmpty(firstName)) {
            Toast.makeText(getActivity(), getString(R.string.enter_first_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(lastName)) {
            Toast.makeText(getActivity(), getString(R.string.enter_last_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!isValidTrimmedPhoneNumber(phoneNumber)) {
            Toast.makeText(getActivity(), getString(R.string.enter_valid_phone_number), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }
    /**
     * Only the names are copied onto the staged account here. The tip is already on it from
     * setPreferredTip, and the phone number is written to the current user only after a
     * verification code is sent. The snapshot must be taken before setCurrentUser swaps in the
     * staged account; otherwise a rollback would restore the edited values.
     */
    public void saveProfile() {
        showProgressBar(mFragmentView,getString(R.string.updating_account));
        final String firstName = mFirstNameEditText.getText().toString().trim();
        final String lastName = mLastNameEditText.getText().toString().trim();
        // If cleaning yields "5125550123", the value sent becomes "15125550123", the same form
        // that trimPhoneNumber expects when reading it back.
        final String phoneNumber = "1" + PhoneUtils.getCleanPhoneNumber(mPhoneNumberEditText.getText().toString()); //prepend "1" to phone number

        // Change states of backing models
        mStagedUserAccount.setFirstName(firstName);
        mStagedUserAccount.setLastName(lastName);

        // Rollback target for onFailure and onCancelled, and the source of the prior phone number
        // compared in onSuccess.
        mUnmodifiedUserAccount = new UserAccount(UserController.getInstance().getCurrentUser());
        UserController.getInstance().setCurrentUser(mStagedUserAccount);

        // Upload the staged UserAccount
        UserController.getInstance().uploadUserUpdate(new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                // Reset local account state to the updated version of the account
                mStagedProfilePhotoFile = null;
                // From here the staged account is a copy of the controller's updated current user.
                mStagedUserAccount = new UserAccount(UserController.getInstance().getCurrentUser());

                // The state resets above run even if the fragment is detached. Screen work needs
                // getActivity and getString, so it runs only while the fragment is attached.
                if (ProfileInfoFragment.this.isAdded()) {
                    // Determine if phone number should be registered and then verified
                    String priorPhoneNumber = mUnmodifiedUserAccount.getPhoneNumber();

                    // Both values carry the leading "1". A new number, or an unchanged number
                    // whose verified field is null, goes through registration and verification. An
                    // unchanged, verified number goes straight to the venue list.
                    if (!phoneNumber.equals(priorPhoneNumber)) {
                        // User has created a new PhoneNumber
                        registerPhoneNumber(phoneNumber);
                    } else {
                        // Phone number is same as prior
                        if (mStagedUserAccount.getPhoneNumberVerified() != null) {
                            // Phone number is verified too
                            hideProgressBar(mFragmentView);
                            Intent validIntent = new Intent(getActivity(), VenueListActivity.class);
                            startActivity(validIntent);
                            finishActivity();
                        } else {
                            // Phone number is not verified
                            registerPhoneNumber(phoneNumber);
                        }
                    }
                }
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                // Puts back the pre-save account, so the controller no longer holds the unsaved
                // edits.
                UserController.getInstance().setCurrentUser(mUnmodifiedUserAccount);

                if (ProfileInfoFragment.this.isAdded()) {
                    hideProgressBar(mFragmentView);
                    ActionUtils.showDefaultToast(new WeakReference<>(getActivity()),
                                                 getString(R.string.problem_update_user_profile_message));
                }
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                UserController.getInstance().setCurrentUser(mUnmodifiedUserAccount);

                if (ProfileInfoFragment.this.isAdded()) {
                    hideProgressBar(mFragmentView);
                    ActionUtils.showDefaultToast(new WeakReference<>(getActivity()),
                                                 getString(R.string.problem_update_user_profile_message));
                }
            }
        });
    }

    /**
     * Success chains to sending a verification code. Failure or cancel only hides the progress
     * bar, with no message, and the uploaded account stays as the controller's current user.
     */
    private void registerPhoneNumber(final String phoneNumber) {
        showProgressBar(mFragmentView,getString(R.string.register_number));
        SdkAsyncTaskListener registerNumberListener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                sendPhoneNumberVerificationCode(phoneNumber);
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                hideProgressBar(mFragmentView);
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                hideProgressBar(mFragmentView);
            }
        };

        UserController.getInstance().registerPhoneNumber(phoneNumber, registerNumberListener);
    }

    private void sendPhoneNumberVerificationCode(final String phoneNumber) {
        showProgressBar(mFragmentView,getString(R.string.verify_number));
        SdkAsyncTaskListener verifyNumberListener = new SdkAsyncTaskListener() {
            @Override
            public void onSuccess(TaskResult taskResult) {
                hideProgressBar(mFragmentView);

                UserController userController = UserController.getInstance();
                // The new number is written to the current user only once the code is sent. The
                // same object is then passed back through setCurrentUser.
                userController.getCurrentUser().setPhoneNumber(phoneNumber);
                userController.setCurrentUser(userController.getCurrentUser());

                Intent verificationIntent = new Intent(getActivity(), PhoneVerificationActivity.class);
                startActivity(verificationIntent);
                finishActivity();
            }

            @Override
            public void onFailure(TaskResult taskResult) {
                // Only the phone number is restored from the snapshot, and only on failure; on
                // cancel, the current user is left as it is.
                UserController.getInstance().getCurrentUser().setPhoneNumber(mUnmodifiedUserAccount.getPhoneNumber());

                hideProgressBar(mFragmentView);
                Toast.makeText(getActivity(), getString(R.string.verify_number_no_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(TaskResult taskResult) {
                hideProgressBar(mFragmentView);
            }
        };

        UserController.getInstance().verifyUserPhoneNumber(phoneNumber, verifyNumberListener);
    }

    private void setPreferredTip(int position) {
        // A position with no map entry yields null, and unboxing it throws NullPointerException.
        mStagedUserAccount.setPreferredTip(mPreferredTipValuesMap.get(position));
    }

    private boolean isValidTrimmedPhoneNumber(String phoneNumber) {
        // Expects the number without the leading "1", e.g. "5125550123"; any other length fails.
        return PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber) && (phoneNumber.length() == 10);
    }

    private String trimPhoneNumber(String phoneNumber) {
        // Drops the first character, e.g. "15125550123" becomes "5125550123". An empty string
        // throws StringIndexOutOfBoundsException.
        return phoneNumber.substring(1, phoneNumber.length());
    }
}
