/*
 * Checks how a TaskResult picks the text shown for a failed call. The helper fills a fresh result
 * with a return code, a return message and an error message, then asks it for the error text with
 * an Android context so string resources resolve. Each assertion pairs one set of inputs with the
 * resource or text it should produce.
 */
package com.elvitro.tabbedoutsdk.task;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.elvitro.tabbedoutsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskResultTest {

    /**
     * Sets exactly the three fields the lookup reads; passing null leaves a field unset, as most
     * cases below do.
     */
    private static String message(Context context, int code, String returnMessage, String errorMessage) {
        TaskResult<Object> result = new TaskResult<>();
        result.setReturnCode(code);
        result.setReturnMessage(returnMessage);
        result.setErrorMessage(errorMessage);
        return result.getErrorMessage(context);
    }

    @Test
    public void errorMessageComesFromTheReturnCodeUnlessOneWasSet() {
        Context context = RuntimeEnvironment.getApplication();
        String timeout = context.getString(R.string.tosdk_network_timeout_error_message_please_try_again);
        // Codes 2 and 15 map to the same timeout text.
        assertEquals(timeout, message(context, 2, null, null));
        assertEquals(timeout, message(context, 15, null, null));
        assertEquals(context.getString(R.string.tosdk_network_error_message), message(context, 1201, null, null));
        // Code 1501 is told apart by its return message: "invalid_tab_event" gives the tab-code
        // text, and any other message gives the unknown-application text.
        assertEquals(context.getString(R.string.tosdk_unknown_application_error), message(context, 1501, "OTHER", null));
        assertEquals(context.getString(R.string.invalid_tab_code), message(context, 1501, "invalid_tab_event", null));
        // An unmapped code such as 999 gives the generic text followed by "..." and the code
        // itself.
        assertEquals(context.getString(R.string.tosdk_error_generic_message) + "...999", message(context, 999, null, null));
        // With both messages set, code 103 gives back that text rather than a resource string.
        assertEquals("Tab is busy", message(context, 103, "Tab is busy", "Tab is busy"));
    }
}
