package no.dravivio.common;

import java.util.LinkedList;
import java.util.List;

import no.dravivio.common.thread.AxxThread;

/**
 * A thread running queued Operations one at a time. When more than max operations
 * wait, the running one is asked to cancel and the oldest waiting ones are dropped.
 */
public class OpThread extends AxxThread implements ICleanUp {

    private static final Logger log = Logger.getLogger(OpThread.class);

    private LinkedList<Operation> queue = new LinkedList<Operation>();
    private Operation current;
    private int max;
    private boolean running = true;

    public OpThread(String name, int max) {
        super(name);
        this.max = max;
        // A daemon thread, so one left waiting does not keep the JVM alive.
        setDaemon(true);
    }

    public synchronized void addOp(Operation op) {
        queue.add(op);
        // From max queued on, the running operation is asked to cancel; it keeps running until it
        // polls isCancelled. E.g. max 3: the 3rd add cancels but drops nothing.
        if (queue.size() >= max) {
            cancelCurrent(false);
        }
        // Oldest first: with max 2 and three waiting, the first added is dropped.
        while (queue.size() > max) {
            queue.removeFirst();
        }
        notifyAll();
    }

    /** @return the operations waiting to run */
    public synchronized List<Operation> getQueue() {
        // Returns the queue itself, not a copy.
        return queue;
    }

    /**
     * Asks the running operation to cancel.
     * @param wait true to wait until it has stopped
     */
    public synchronized void cancelCurrent(boolean wait) {
        Operation op = current;
        if (op != null) {
            op.cancel();
            // Waits until safeRun clears current after the operation returns; an interrupt ends
            // the wait early.
            while (wait && current == op) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Drops the waiting operations, cancels the running one and ends the thread. */
    public synchronized void endThread() {
        queue.clear();
        cancelCurrent(false);
        // safeRun returns only after the running operation finishes, not in the middle of it.
        running = false;
        notifyAll();
    }

    /** Ends the thread. */
    public void cleanUp() {
        endThread();
    }

    public void safeRun() {
        while (true) {
            synchronized (this) {
                // Waits in a loop to recheck running and the queue after each wakeup.
                while (running && queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
                // Taken under the lock but run outside it, so addOp and cancelCurrent do not block
                // during execute.
                current = queue.removeFirst();
            }
            try {
                current.execute();
            } catch (Throwable t) {
                // A failing operation is logged and the thread goes on with the next.
                log.error("Operation failed in " + getName(), t);
            }
            synchronized (this) {
                current = null;
                // Wakes callers of cancelCurrent(true) waiting for this operation to finish.
                notifyAll();
            }
        }
    }
}
