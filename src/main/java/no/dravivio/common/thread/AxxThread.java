package no.dravivio.common.thread;

import no.dravivio.common.Logger;

/**
 * Thread of the framework: subclasses put their work in safeRun(), and whatever it
 * throws is logged instead of ending silently.
 */
public class AxxThread extends Thread {

    private static final Logger log = Logger.getLogger(AxxThread.class);

    public AxxThread() {
    }

    public AxxThread(String name) {
        super(name);
    }

    public AxxThread(Runnable target) {
        super(target);
    }

    public AxxThread(Runnable target, String name) {
        super(target, name);
    }

    /**
     * This is final so that subclasses override safeRun instead. Catching Throwable means errors
     * are logged too, and the thread then ends normally.
     */
    public final void run() {
        try {
            safeRun();
        } catch (Throwable t) {
            log.error("Thread " + getName() + " ended by an error", t);
        }
    }

    /**
     * The work of the thread; runs the Runnable given to the constructor unless overridden.
     */
    public void safeRun() {
        // Thread.run calls the Runnable given to the constructor, and does nothing when none was
        // given.
        super.run();
    }
}
