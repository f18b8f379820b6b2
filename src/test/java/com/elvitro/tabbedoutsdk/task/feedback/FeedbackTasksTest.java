/*
 * Runs the feedback tasks against prepared services under Robolectric. Settings are prepared once
 * for the class, and a user is registered and signed in. Each task is run with a callback that
 * stores its TaskResult in one shared AtomicReference, and await(done) yields that result for the
 * checks. The reference is reset to null before each run so a leftover result from the previous
 * task is not taken for the new one.
 */
package com.elvitro.tabbedoutsdk.task.feedback;

import static com.elvitro.cybetec.AppLauncher.await;
import static com.elvitro.cybetec.AppLauncher.into;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.tabbedoutsdk.capi.response.feedback.FeedbackResponseListResponse;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** No screen of the app offers feedback; the SDK's tasks send it and read the venues' responses. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTasksTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the whole class, before any test registers a user.
        AppLauncher.standInsAndSettings();
    }

    /** The signed-in user is a Java singleton: the next test's app starts signed out. */
    @After
    public void signOut() {
        UserController.getInstance().clearCurrentUser();
    }

    @Test
    public void feedbackIsSentForAKnownVenueAndTheResponsesAreRead() throws Exception {
        // Registers and signs in the user the tasks act for; the @After hook clears that user
        // again.
        AppLauncher.registerUser("feedback@example.com");
        AtomicReference<TaskResult> done = new AtomicReference<>();

        done.set(null);
        // Arguments are the venue id, the feedback text and the rating as a string; a return code
        // of 0 means the call succeeded.
        new SendFeedbackTask(into(done)).execute(101L, "Great service", "5");
        assertEquals(0, await(done).getReturnCode());
        done.set(null);
        // Venue 999 is not known, so the task has to report a nonzero code.
        new SendFeedbackTask(into(done)).execute(999L, "No such venue", "1");
        assertNotEquals(0, await(done).getReturnCode());

        done.set(null);
        new FeedbackResponseListTask(into(done)).execute();
        assertEquals(0, await(done).getReturnCode());
        // The successful result carries the parsed list of venue responses.
        assertTrue(done.get().getResult() instanceof FeedbackResponseListResponse);
    }
}
