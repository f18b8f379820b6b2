package com.elvitro.tabbedoutsdk.capi.response.user;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

/**
 * Reply to the phone number verification code. Only the error is read.
 */
public class SendCodeResponse extends CapiResponse {
}
