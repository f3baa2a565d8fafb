package no.dravivio.common.thread;

/**
 * A pool of threads running tasks in the background.
 */
public interface AxxThreadPool {

    /** Queues the task to run on a thread of the pool. */
    public void invokeLater(Runnable task);
}
