package no.dravivio.client.gui;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.ICallback;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;

/**
 * <p>Base class for operations that can be executed using the AppThread.
 * AppOperations executed on the AppThread are placed in a queue and executed
 * one at the time.</p>
 * <p>Use for resource demanding operations that should be executed in separate threads,
 * such as connecting to the database, updating data by invoking the server and
 * so on..</p>
 *
 */

public abstract class AppOperation implements ICleanUp, IStatus {
    /**
     * These are new instances, distinct from Boolean.TRUE and Boolean.FALSE, so compare results
     * with equals, not ==.
     */
    public static final Boolean SUCCESS = new Boolean(true);
    public static final Boolean ERROR = new Boolean(false);

    protected int jobId;
    protected boolean cancelled = false;
    /**
     * Starts true, so isRunning() reports true even before the operation has been executed.
     */
    protected boolean running = true;
    protected ArrayList resultCallbacks;
    protected ApplicationContext appContext;
    protected Logger log;

    /**
     * Set by AppThread before each execute. The status methods dereference appContext and throw if
     * it has not been set.
     */
    void setApplicationContext(ApplicationContext appContext, Logger log) {
        this.appContext = appContext;
        this.log = log;
    }

    /**
     * Adds a callback to be notified when this operation has finished it's execution.
     * If callback is added twice it will be called twice. Callbacks are not called in
     * any specific order.
     */
    public void addCallback(ICallback cb) {
        // Created lazily, and null means no callbacks.
        if (resultCallbacks == null) {
            resultCallbacks = new ArrayList();
        }
        resultCallbacks.add(cb);
    }

    /**
     * Removes a callback from this operation. If a callback is not found, it is
     * considered removed.
     */
    public void removeCallback(ICallback cb) {
        if (resultCallbacks != null) {
            resultCallbacks.remove(cb);
        }
    }

    /**
     * Removes all added callbacks for this operation.
     */
    public void removeAllCallbacks() {
        resultCallbacks = null;
    }

    /**
     * Internal method called from the queue thread to execute this operation.
     */
    public Object execute(int id) {
        // Flags are reset on every run, so an operation cancelled earlier can be queued and run
        // again.
        jobId = id;
        cancelled = false;
        running = true;
        Object res = execute();
        // Callbacks run on the executing thread after execute() returns and before running turns
        // false. If execute() throws, no callback runs and running stays true.
        if (resultCallbacks != null) {
            Iterator i = resultCallbacks.iterator();
            while (i.hasNext()) {
                ICallback cb = (ICallback) i.next();
                cb.call(res);
            }
        }
        running = false;
        return res;
    }

    /**
     * Cancels the current job. If currently running, a job can interrupt its operation and cancel.
     * Not all AppOperations support cancel.
     */
    public void cancel() {
        // Only sets a flag, so a subclass must poll isCancelled() for this to have any effect.
        cancelled = true;
    }

    /**
     * Returns true if this operation has been cancelled.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Returns true if this operation is executing. The operation become not executing
     * when all code executed within the execute() method has finished and listeners
     * has been notified.
     */
    public boolean isRunning() {
        return running;
    }

    public void cleanUp() {
        removeAllCallbacks();
    }

    public void setStatusText(String status) {
        appContext.setStatusText(status);
    }

    public void setStatusText(String status, int mode) {
        appContext.setStatusText(status, mode);
    }

    public void setStatusProgress(int value) {
        appContext.setStatusProgress(value);
    }

    public void setStatus(Object id, Object statusValue) {
        appContext.setStatus(id, statusValue);
    }


    public abstract Object execute();
}
