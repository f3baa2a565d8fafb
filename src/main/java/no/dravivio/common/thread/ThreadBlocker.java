package no.dravivio.common.thread;

/**
 * Lets at most a given number of threads at a time through block(), each until it
 * calls finished().
 */
public class ThreadBlocker {

    private String name;
    private int max;
    private int running = 0;
    private boolean stopped = false;

    public ThreadBlocker(String name, int max) {
        this.name = name;
        this.max = max;
    }

    /** Waits until fewer than max threads are through, or the blocker is stopped. */
    public synchronized void block() {
        // Once stopped, nobody waits, but running still counts up.
        while (!stopped && running >= max) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked exception, and the thread is not counted as
                // through.
                throw new IllegalStateException(name + " interrupted");
            }
        }
        running++;
    }

    /** Lets the next waiting thread through. */
    public synchronized void finished() {
        // Extra finished calls never push the count below zero.
        if (running > 0) {
            running--;
        }
        // Waiters re-check the condition in their loop, so waking all of them lets only as many
        // through as there is room for.
        notifyAll();
    }

    /** Lets every thread through from now on. */
    public synchronized void stop() {
        stopped = true;
        notifyAll();
    }
}
