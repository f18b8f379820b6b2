/*
 * Launches platform activities (dialer, browser or map view, email chooser, SMS composer, store
 * page) through implicit intents, and shows toasts. Methods that take a WeakReference to a Context
 * or Fragment log through SdkLog and return without acting when the reference or its target is
 * null. When a launch fails with a caught exception, the error is logged and
 * showToastIfActionIsNotSupported shows a localized message instead. Email and SMS are started for
 * a result with EMAIL_REQUEST_CODE or SMS_REQUEST_CODE. The host activity passes its result
 * arguments to onActivityResult here so the outcome is reported as an analytics event.
 */
package com.elvitro.tabbedoutsdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.elvitro.tabbedoutsdk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActionUtils {

    /**
     * Public MIME types for the intentType argument of sendEmail; when intentType is null or
     * empty, INTENT_TYPE_PLAIN_TEXT is used instead.
     */
    public static final String INTENT_TYPE_EMAIL = "message/rfc822";
    public static final String INTENT_TYPE_PLAIN_TEXT = "plain/text";
    public static final String MIME_TYPE_EMAIL = "text/plain";
    /**
     * Extra key for the ACTION_VIEW sms: fallback in sendSMSMessage; the ACTION_SEND path puts the
     * text in EXTRA_TEXT instead.
     */
    private static final String INTENT_EXTRA_SMS_BODY = "sms_body";
    /**
     * Prepended as-is to the address string in openGoogleMapsForDirections.
     */
    private static final String PREFIX_GOOGLE_MAPS = "google.navigation:q=";
    private static final String PROTOCOL_SMS = "sms:";
    private static final String PROTOCOL_TELEPHONY = "tel:";
    /**
     * onActivityResult matches these request codes to tell the SMS and email flows apart, so they
     * must differ from any other request code the host activity uses.
     */
    public static final int SMS_REQUEST_CODE = 9489;
    public static final int EMAIL_REQUEST_CODE = 9488;
    /**
     * Density-independent toast offset, converted to pixels for each context in showDefaultToast.
     */
    private static final int TOAST_TOP_MARGIN_DPS = 120;
    private static final String TABBED_OUT_STORE_URL = "market://details?id=com.elvitro.cybetec";

    /**
     * Open dialer via Intent#ACTION_DIAL
     * An number will be shown in the dialer but the user is in charge of making call
     *
     * @param weakContext Context
     * @param number      number to be shown in the dialer
     */
    public static void openDialer(WeakReference<? extends Context> weakContext, String number) {
        // A null reference is logged, not thrown, and the dialer is not opened.
        if (weakContext == null) {
            SdkLog.e("openDialer : weakContext is null");
        } else {
            Context context = weakContext.get();
            // Both context and number must be present; the tel: scheme is prepended, so "123"
            // becomes "tel:123" before delegating.
            if (context != null && number != null) {
                String numberWithTelPrefix = PROTOCOL_TELEPHONY + number;
                openDialerWithTelPrefix(weakContext, numberWithTelPrefix);
            } else {
                SdkLog.e("openDialer : context or number is null");
            }
        }
    }

    /**
     * Open dialer via Intent#ACTION_DIAL
     * An number will be shown in the dialer but the user is in charge of making call
     *
     * @param weakContext   Context
     * @param numberWithTel number to be shown in the dialer, pre-fixed with "tel:"
     */
    public static void openDialerWithTelPrefix(WeakReference<? extends Context> weakContext, String numberWithTel) {
        if (weakContext == null) {
            SdkLog.e("openDialerWithTelPrefix : weakContext is null");
        } else {
            Context context = weakContext.get();

            if (context == null) {
                SdkLog.e("openDialerWithTelPrefix : context is null");
            } else {
                try {
                    // ACTION_DIAL only fills in the number and leaves the call to the user, so it
                    // needs no call permission.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse(numberWithTel));
                    context.startActivity(callIntent);
                } catch (ActivityNotFoundException e) {
                    SdkLog.e(android.util.Log.getStackTraceString(e));
                    showToastIfActionIsNotSupported(weakContext);
                }
            }
        }
    }

    /**
     * Do a simple url link open operation
     *
     * @param weakContext
     * @param url
     */
    public static void openUrlInBrowser(WeakReference<? extends Context> weakContext, String url) {

        if (weakContext == null) {
            SdkLog.e("openUrlInBrowser : weakContext is null");
        } else {
            Context context = weakContext.get();
            if (context == null) {
                SdkLog.e("openUrlInBrowser : context is null");
            } else {
                try {
                    // Any URI string is accepted and its scheme decides which app answers, which
                    // is why openGoogleMapsForDirections and openCybeTecInGooglePlayStore reuse
                    // this method with non-http URIs.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    SdkLog.e(android.util.Log.getStackTraceString(e));
                    showToastIfActionIsNotSupported(weakContext);
                }
            }
        }
    }


    /**
     * Send email with pre-populated values(to, subject, message)
     *
     * @param weakContext
     * @param toEmails
     * @param subject
     * @param message
     */
    public static void sendEmail(WeakReference<Fragment> weakContext, List<String> toEmails, String subject, String message, String intentType) {

        if (weakContext == null) {
            SdkLog.e("sendEmail : weakContext is null");
        } else {
            // The fragment supplies both the chooser title text and the activity that starts the
            // chooser.
            Fragment context = weakContext.get();
            if (context == null) {
                SdkLog.e("sendEmail : context is null");
            } else {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                // Set the type of intent
                if (intentType == null || intentType.length() == 0) {
                    emailIntent.setType(INTENT_TYPE_PLAIN_TEXT);
                } else {
                    emailIntent.setType(intentType);
                }

                // Add data to the intent, the receiving app will decide
                // what to do with it.
                if (toEmails != null) {
                    // EXTRA_EMAIL expects a String[], so the list is copied into an array; a
                    // non-null empty list yields an empty array rather than no extra.
                    String emails[] = new String[toEmails.size()];
                    int i = 0;
                    for (String email : toEmails) {
                        emails[i++] = email;
                    }
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
                }
                if (subject != null) {
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                }
                if (message != null) {
                    // The message is parsed as HTML and sent as a styled CharSequence, so any
                    // markup in it is interpreted rather than shown literally.
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
                }

                try {
                    // A chooser titled from a string resource lets the user pick the app. It is
                    // started from the fragment's activity, so the result arrives in that
                    // activity's onActivityResult with EMAIL_REQUEST_CODE.
                    context.getActivity().startActivityForResult(Intent.createChooser(emailIntent, context.getText(R.string.tosdk_send_email)), EMAIL_REQUEST_CODE);
                } catch (Throwable tr) {
                    SdkLog.e(Log.getStackTraceString(tr));
                    showToastIfActionIsNotSupported(new WeakReference<Context>(context.getActivity()));
                }
            }

        }

    }

    /**
     * Send email with pre-populated values(to, subject, message)
     *
     * @param weakContext
     * @param toEmail
     * @param subject
     * @param message
     */
    public static void sendEmail(WeakReference<Fragment> weakContext, String toEmail, String subject, String message) {
        // A null or empty address leaves the list null so no EXTRA_EMAIL is added, and the null
        // intent type selects plain/text.
        List<String> toEmails = null;
        if (!TextUtils.isEmpty(toEmail)) {
            toEmails = new ArrayList<>();
            toEmails.add(toEmail);
        }
        sendEmail(weakContext, toEmails, subject, message, null);
    }

    /**
     * Send email with pre-populated values(to, subject, message)
     *
     * @param weakContext
     * @param toEmail
     * @param subject
     * @param message
     */
    public static void sendEmail(WeakReference<Fragment> weakContext, String toEmail, String subject, String message, String intentType) {
        // Same as the four-argument overload, but forwards the caller's intentType.
        List<String> toEmails = null;
        if (!TextUtils.isEmpty(toEmail)) {
            toEmails = new ArrayList<>();
            toEmails.add(toEmail);
        }
        sendEmail(weakContext, toEmails, subject, message, intentType);
    }

    /**
     * Opens up a pre-populated SMS message intent.
     * The SMS message is set if message parameter is not empty
     *
     * @param weakContext
     * @param message
     */
    public static void sendSMSMessage(WeakReference<Fragment> weakContext, String message) {
        if (weakContext == null) {
            SdkLog.e("sendSMS : weakContext is null");
        } else {
            Fragment context = weakContext.get();
            if (context == null) {
                SdkLog.e("sendSMS : context is null");
            } else {
                // A null message aborts, but an empty one still opens the composer.
                if (message == null) {
                    SdkLog.e("sendSMS : message is null");
                } else {
                    Intent sendIntent = null;
                    String defaultSmsPackageName = null;

                    // SDK_INT above 18 means API 19 or later, where
                    // Telephony.Sms.getDefaultSmsPackage is available.
                    if (Build.VERSION.SDK_INT > 18) {
                        defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context.getActivity());
                        if (defaultSmsPackageName != null) {
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                            // Pinning the package sends straight to the default messaging app
                            // instead of showing a share chooser.
                            sendIntent.setPackage(defaultSmsPackageName);
                        }
                    }

                    // Fallback for devices before Android KitKat or if we couldn't get the default SMS app's package name
                    if (!(Build.VERSION.SDK_INT > 18) || defaultSmsPackageName == null) {
                        sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setData(Uri.parse(PROTOCOL_SMS));
                        sendIntent.putExtra(INTENT_EXTRA_SMS_BODY, message);
                    }

                    try {
                        // Started for a result so onActivityResult can report the outcome under
                        // SMS_REQUEST_CODE.
                        context.getActivity().startActivityForResult(sendIntent, SMS_REQUEST_CODE);
                    } catch (Throwable tr) {
                        SdkLog.e(Log.getStackTraceString(tr));
                        showToastIfActionIsNotSupported(new WeakReference<Context>(context.getActivity()));
                    }
                }
            }
        }

    }

    /**
     * Shows a short toast with BOTTOM gravity, offset vertically by TOAST_TOP_MARGIN_DPS converted
     * to pixels for this context; with a null reference or context it only logs.
     */
    public static void showDefaultToast(WeakReference<? extends Context> weakContext, String message) {
        if (weakContext == null) {
            SdkLog.e("showDefaultToast: weakContext is null");
        } else {
            Context context = weakContext.get();
            if (context != null) {
                final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                int marginFromTop = (int) DeviceUtils.convertDpToPixel(TOAST_TOP_MARGIN_DPS, context);
                toast.setGravity(Gravity.BOTTOM, 0, marginFromTop);
                toast.show();
            } else {
                SdkLog.e("show toast : context is null");
            }
        }
    }

    /**
     * Builds a navigation URI from the raw address and opens it through openUrlInBrowser, so a
     * failure shows the same toast.
     */
    public static void openGoogleMapsForDirections(WeakReference<? extends Context> weakContext, String address) {
        String url = PREFIX_GOOGLE_MAPS + address;
        openUrlInBrowser(weakContext, url);
    }

    /**
     * Fallback that each launcher calls after a failed start; the localized message is read from
     * the referenced context itself.
     */
    public static void showToastIfActionIsNotSupported(WeakReference<? extends Context> weakContext) {
        if (weakContext == null) {
            SdkLog.e("showToastIfActionIsNotSupported : weakContext is null");
        } else {
            Context context = weakContext.get();
            if (context != null) {
                ActionUtils.showDefaultToast(weakContext, context.getString(R.string.tosdk_device_can_not_handle_this_action));
            } else {
                SdkLog.e("show toast : context is null");
            }
        }
    }

    /**
     * The transition override runs after the launch whether or not it succeeded, and only when the
     * referenced context is an Activity.
     */
    public static void openCybeTecInGooglePlayStore(WeakReference<? extends Context> context) {
        openUrlInBrowser(context, TABBED_OUT_STORE_URL);
        if (context != null && context.get() instanceof Activity) {
            ((Activity) context.get()).overridePendingTransition(R.anim.fade_in, R.anim.abc_fade_out);
        }
    }

    /**
     * Call this from the host activity's onActivityResult; other request codes are ignored. Any
     * result code besides RESULT_OK or RESULT_CANCELED, such as a custom code, is reported as
     * failed.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if email share request
        if (requestCode == EMAIL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                TOAnalytics.fireEvent("sharing.email.completed");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                TOAnalytics.fireEvent("sharing.email.canceled");
            } else {
                TOAnalytics.fireEvent("sharing.email.failed");
            }
        }

        // if text message request
        if (requestCode == SMS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                TOAnalytics.fireEvent("sharing.message.completed");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                TOAnalytics.fireEvent("sharing.message.canceled");
            } else {
                TOAnalytics.fireEvent("sharing.message.failed");
            }
        }
    }
}
