/*
 * Builds and sends an email intent: the with* setters only store values, build turns them into an
 * ACTION_SEND intent, and send opens a chooser for that intent. build must run before send, and
 * setters called afterwards have no effect until build runs again.
 */
package com.elvitro.cybetec.util;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.lang.ref.WeakReference;

public class EmailBuilder {

    Intent mEmailIntent;
    String mAddress;
    String mSubject;
    String mBody;
    String mType;

    public EmailBuilder withAddress(String address) {
        mAddress = address;
        return this;
    }

    public EmailBuilder withSubject(String subject) {
        mSubject = subject;
        return this;
    }

    public EmailBuilder withBody(String body) {
        mBody = body;
        return this;
    }

    public EmailBuilder withType(String type) {
        mType = type;
        return this;
    }

    public EmailBuilder build() {
        mEmailIntent = new Intent(Intent.ACTION_SEND);

        // Set type
        if (mType == null || mType.length() == 0)
            mEmailIntent.setType("message/rfc822");
        else
            mEmailIntent.setType(mType);

        // Set address, subject, body
        if (mAddress != null && mSubject != null && mBody != null) {
            // Recipient, subject and body go in only when all three are set; if any of them is
            // null, the intent carries just the MIME type.
            String[] recipients = {mAddress};
            mEmailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
            mEmailIntent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
            // The body is parsed as HTML, so markup in it reaches the mail app as styled text.
            mEmailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mBody));
        }

        return this;
    }

    public void send(Context context) {
        try {
            // Any Throwable from starting the chooser is logged and answered with a toast, so the
            // caller never sees it.
            context.startActivity(Intent.createChooser(mEmailIntent, context.getText(R.string.tosdk_send_email)));
        } catch (Throwable t) {
            SdkLog.e(Log.getStackTraceString(t));
            ActionUtils.showToastIfActionIsNotSupported(new WeakReference<>(context));
        }
    }
}
