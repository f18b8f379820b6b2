package com.elvitro.tabbedoutsdk.capi.response.user;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

/**
 * Reply to uploading the user's phone number. Only the error is read.
 */
public class UserPhoneNumberResponse extends CapiResponse {
}
