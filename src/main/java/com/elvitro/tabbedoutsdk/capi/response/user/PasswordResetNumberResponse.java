package com.elvitro.tabbedoutsdk.capi.response.user;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

/**
 * Reply to a password reset asked for a phone number. Only the error is read.
 */
public class PasswordResetNumberResponse extends CapiResponse {
}
