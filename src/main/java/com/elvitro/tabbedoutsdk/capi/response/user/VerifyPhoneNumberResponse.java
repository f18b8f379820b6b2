package com.elvitro.tabbedoutsdk.capi.response.user;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

/**
 * Reply to asking a code for a phone number. Only the error is read.
 */
public class VerifyPhoneNumberResponse extends CapiResponse {
}
