package no.dravivio.mgt.poll;

import no.dravivio.common.Logger;
import no.dravivio.common.msg.ServiceException;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.quartz.Scheduler;

/**
 * PollListener wrapper.
 * This class implements the JobListener in Quartz and invoke the actual
 * {@link no.dravivio.mgt.poll.PollListener} defined by the implementation.
 */
// This class encapsulates a single PollListener in a JobListener object
class PollListenerWrapper implements JobListener {
    /**
     * Logger for the wrapper's own events, separate from the service's shared static logger.
     */
    private static final Logger log = Logger.getLogger(PollListenerWrapper.class);
    private final PollListener listener;
    /**
     * Also the subscription id and the Quartz job listener name; the service uses it as the job
     * name.
     */
    private final String name;

    PollListenerWrapper(PollListener listener, String name) {
        if (listener == null) {
            throw new NullPointerException("The specified PollListener cannot be null");
        }

        if (name == null) {
            throw new NullPointerException("The specified JobListener name cannot be null");
        }

        this.listener = listener;
        this.name = name;
    }

    /**
     * Returns the name given to this job listener.
     *
     * @return Name of the polllistenerwrapper
     */
    public String getName() {
        return name;
    }

    /**
     * {@link org.quartz.JobListener}
     * Invoked by the Quartz scheduler before the job is executed.
     * Only logs the event.
     */
    public void jobToBeExecuted(JobExecutionContext context) {
        if (log.isDebugEnabled()) {
            log.debug("jobToBeExecuted:" + name);
        }
    }

    /**
     * {@link org.quartz.JobListener}
     * Invoked when a trigger listener vetoed the execution of the job.
     * Only logs the event.
     */
    public void jobExecutionVetoed(JobExecutionContext context) {
        if (log.isDebugEnabled()) {
            log.debug("jobExecutionVetoed:" + name);
        }
    }

    /**
     * {@link org.quartz.JobListener}
     * This method is invoked by the Quartz scheduler.
     * If the updating job has been terminated with an error, the
     * JobExecutionException is different from null.
     * When the exception occurs; this job will be deleted from the scheduling
     * system and the removal of this listener will also be executed.
     */
    public void jobWasExecuted(JobExecutionContext context,
                               JobExecutionException exception) {
        // On a failed run the job and this listener are removed from the scheduler only; the
        // service registry still holds the wrapper.
        if (exception != null) {
            try {
                Scheduler sched = context.getScheduler();
                JobDetail detail = context.getJobDetail();
                sched.deleteJob(detail.getName(), detail.getGroup());
                // Removing by name also drops the listener for every other interval group that
                // shares this subscription id.
                sched.removeJobListener(name);

                String msg = "Polling job failed. " +
                        "Both job and listener was deleted from the Quarts scheduling system";
                log.warn(msg, new ServiceException(msg, exception));
            } catch (Throwable t) {
                String msg = "The removal of the job failed";
                log.warn(msg, new ServiceException(msg, t));
            }
        } else {
            // The result is read from the execution context under "RESULTREPORT"; runs that store
            // no report do not notify the listener.
            PollResultReport report =
                    (PollResultReport) context.get("RESULTREPORT");

            if (report != null) {
                listener.handlePollResult(report);
            }
        }
    }
}
