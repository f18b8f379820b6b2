/*
 * Turns a TaskResult into a user-facing error dialog. showErrorDialog picks the text in this
 * order: a non-empty override message, then the string mapped from the result's return code by
 * getMessageTextConvertedFromReturnCode, then the generic error string. It shows a non-cancelable
 * alert whose OK button dismisses it and, when asked, finishes the hosting Activity. The two
 * shorter entry points call the full one with no override and no finishing; one of them first
 * builds a result with return code 3.
 */
package com.elvitro.tabbedoutsdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.task.TaskResult;

public class ErrorUtils {

    /**
     * Shows an error dialog for an improper state (return code 3).
     */
    public static void showErrorDialogForImproperState(final Context context) {
        // A fresh result carrying only return code 3, which getMessageTextConvertedFromReturnCode
        // maps to the passphrase-failure string.
        TaskResult taskResult = new TaskResult<>();
        taskResult.setReturnCode(3);
        showErrorDialog(context, taskResult, false, null);
    }

    public static void showErrorDialog(final Context context, TaskResult taskResult) {
        showErrorDialog(context, taskResult, false, null);
    }

    public static void showErrorDialog(final Context context, TaskResult taskResult, final boolean shouldFinishActivity, String overrideMessage) {
        // A null context makes the whole call do nothing: no dialog is shown and nothing is
        // logged.
        if (context != null) {
            String message;
            if (TextUtils.isEmpty(overrideMessage)) {
                message = getMessageTextConvertedFromReturnCode(context, taskResult);

                // Falls back to the generic text if the mapped string resource is empty; unmapped
                // codes already get generic text plus the code.
                if (TextUtils.isEmpty(message)) {
                    message = context.getString(R.string.tosdk_error_generic_message);
                }
            } else {
                message = overrideMessage;
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.tosdk_error);
            // With the dialog not cancelable, the OK button is the only way to close it, so the
            // finish-activity step cannot be skipped by pressing back or tapping outside.
            alert.setCancelable(false);
            alert.setMessage(message);
            alert.setPositiveButton(R.string.tosdk_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // The Activity is finished only after the dialog is dismissed, and only when
                    // the context really is an Activity; any other Context just closes the dialog.
                    if (context instanceof Activity && shouldFinishActivity) {
                        ((Activity) context).finish();
                    }
                }
            });
            // show() can throw, for example when the Activity's window is no longer valid; the
            // exception is logged and swallowed, so callers never see it.
            try {
                alert.show();
            } catch (Exception e) {
                SdkLog.e(Log.getStackTraceString(e));
            }
        } // context != null
    }

    /**
     * Maps a return code to a localized message; taskResult must be non-null. Several codes share
     * a text: 2 and 15 both give the timeout text, and 13 and 100 both give the unknown-peer text.
     */
    public static String getMessageTextConvertedFromReturnCode(Context context, TaskResult taskResult) {
        int returnCode = taskResult.getReturnCode();
        String message;

        switch (returnCode) {
            case 2:
                message = context.getString(R.string.tosdk_network_timeout_error_message_please_try_again);
                break;

            case 3:
            case 1100:
                message = context.getString(R.string.tosdk_passphrase_failure_message);
                break;

            // Network related errors
            case 4:
            // Codes 4, 1201 and 1202 all fall through to the same network error text.
            case 1201:
            case 1202:
                message = context.getString(R.string.tosdk_network_error_message);
                break;

            case 13:
                message = context.getString(R.string.tosdk_unknown_peer_error_message);
                break;

            case 14:
                message = context.getString(R.string.tosdk_untrusted_peer_error_message);
                break;

            case 15:
                message = context.getString(R.string.tosdk_network_timeout_error_message_please_try_again);
                break;

            case 100:
                message = context.getString(R.string.tosdk_unknown_peer_error_message);
                break;

            case 101:
                message = context.getString(R.string.tosdk_unknown_tab_error_message);
                break;

            case 102:
                message = context.getString(R.string.tosdk_payment_refused_error_message);
                break;

            case 103:
                message = context.getString(R.string.tosdk_payment_busy_error_message);
                break;

            case 104:
                message = context.getString(R.string.tosdk_total_mismatch_error_message);
                break;

            case 106:
                message = context.getString(R.string.tosdk_tab_closed_error_message);
                break;

            case 108:
                message = context.getString(R.string.tosdk_invalid_payment_type_error_message);
                break;

            case 109:
                message = context.getString(R.string.tosdk_invalid_card_number_error_message);
                break;

            case 110:
                message = context.getString(R.string.tosdk_invalid_expiration_date_error_message);
                break;

            case 111:
                message = context.getString(R.string.tosdk_invalid_name_on_payment_source_error_message);
                break;

            case 112:
                message = context.getString(R.string.tosdk_your_tab_has_already_been_modified_by_a_server_it_may_not_be_cancelled);
                break;

            case 113:
                message = context.getString(R.string.tosdk_invalid_payment_amount_error_message);
                break;

            case 1001:
                message = context.getString(R.string.tosdk_paypal_paytab_error_message);
                break;

            case 1501:
                message = context.getString(R.string.tosdk_unknown_application_error);
                // For 1501, a return message equal to "INVALID_TAB_EVENT" in any letter case swaps
                // in the invalid-tab-code text; any other message, or none, keeps the
                // unknown-application text.
                if (!TextUtils.isEmpty(taskResult.getReturnMessage()) &&
                    taskResult.getReturnMessage().equalsIgnoreCase("INVALID_TAB_EVENT")) {
                    message = context.getString(R.string.invalid_tab_code);
                }
                break;

            case 2001:
                message = context.getString(R.string.zip_for_this_card_is_invalid_message);
                break;

            default:
                // Unmapped codes get the generic text with the code appended; for example, code
                // 500 yields the generic message followed by "...500".
                message = context.getString(R.string.tosdk_error_generic_message) + "..." + returnCode;
        }
        return message;
    }

}
