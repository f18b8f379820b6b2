package co.midalor.sdk.internal.scheduler;

/**
 * Scheduler task
 */
public abstract class ScheduledTask {

    private long executionTime;

    public abstract void doTask();

    /**
     * get execution time of the task
     * @return - execution time
     */
    public long getExecutionTime() {
        return executionTime;
    }
}
