package no.dravivio.common.as;

/**
 * Shows the state of the running application: 1 init, 2 running, 3 failed,
 * 4 shutting down.
 */
public interface ApplicationStatus {

    /**
     * Values start at 1, so 0 matches none of the states.
     */
    public static final int INIT = 1;
    public static final int RUNNING = 2;
    public static final int FAILED = 3;
    public static final int SHUTTING_DOWN = 4;

    public void setStatus(int status);
}
