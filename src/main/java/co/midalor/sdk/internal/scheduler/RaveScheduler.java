/*
 * Keeps a list of scheduled tasks and, when polled, runs each task whose execution time is at or
 * before the current clock. Running a task does not remove it from the list, so a due task runs
 * again on every later poll.
 */
package co.midalor.sdk.internal.scheduler;

import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Rave scheduler
 */
public class RaveScheduler {

    private static final String TAG = RaveScheduler.class.getSimpleName();
    private List<ScheduledTask> scheduledTasksList;

    public RaveScheduler() {
        scheduledTasksList = new ArrayList<>();
    }

    /**
     * Executes every task whose execution time has been reached
     */
    public void checkTasksAndExecute() {
        synchronized (this) {
            for (ScheduledTask scheduledTask : scheduledTasksList) {
                // The clock is read afresh for each task, so a task that becomes due while earlier
                // tasks run is also executed in this pass.
                if (scheduledTask.getExecutionTime() <= System.currentTimeMillis()) {
                    RaveLog.i(TAG, "Executing task " + scheduledTask.getClass().getSimpleName());
                    scheduledTask.doTask();
                }
            }
        }
    }
}
