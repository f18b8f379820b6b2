package com.elvitro.tabbedoutsdk.capi.response.user;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

/**
 * Reply to a password reset with the code and the new password. Only the error is read.
 */
public class PasswordResetCodeResponse extends CapiResponse {
}
