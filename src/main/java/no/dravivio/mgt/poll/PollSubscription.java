package no.dravivio.mgt.poll;

import java.util.Iterator;
import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.msg.ServiceException;
import no.dravivio.common.msg.SystemException;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchGet;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.notification.AVCNotification;

import org.quartz.InterruptableJob;
import org.quartz.JobExecutionContext;
import org.quartz.JobListener;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.UnableToInterruptJobException;

/**
 * This class represents the subscription-object for polled attribute values.
 * PollSubscription's usually are initialized via a PollSubscriptionDetails
 * object.
 * 
 * @see PollSubscriptionDetails
 * @see InterruptableJob
 * 
 */

public class PollSubscription implements InterruptableJob
{
	/**
	 * Context key for the current report; it holds the last report while listeners run and is
	 * reset to null when processing ends.
	 */
	static final String RESULTREPORT = "RESULTREPORT";

	private static Logger log = Logger.getLogger();

	private List<PollEntry> pollEntryList = null;

	private JobExecutionContext context = null;

	private PollSubscriptionDetails details = null;

	private boolean isCancelled = false;

	private Batch batch = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute (final JobExecutionContext execContext)
	{
		this.context = execContext;
		// The job detail is always a PollSubscriptionDetails; only entries under the job's group
		// (the interval string) are polled.
		this.details = (PollSubscriptionDetails) execContext.getJobDetail();
		// Reenforcing the group in case of a changed poll interval.
		pollEntryList = details.getEntries(details.getGroup());
		try
		{
			if (log.isDebugEnabled())
			{
				final StringBuffer sb = new StringBuffer();
				final Iterator<PollEntry> iter = pollEntryList.iterator();
				while (iter.hasNext())
				{
					final PollEntry pollEntry = iter.next();
					sb.append(" " + pollEntry.toString() + " ");
				}
				log.debug("PollSubscription fired : " + sb.toString());
			}

			// This might throw an exception if the NN where the MBean lives has
			// rebooted.
			// Upon exception a MBean query is executed in order to get a new
			// MOID reference.
			// The batch retry should be successful.

			batch = createBatch();

			final long start1 = System.currentTimeMillis();
			final ManagementServer mgtSrv = (ManagementServer) ServiceLocator
					.getInstance().lookup("ManagementServer", true);
			try
			{
				// A missing instance here is only logged; its BatchGet results are then read as
				// errors or empty values by processResult.
				mgtSrv.executeBatch(batch);
			} catch (final InstanceNotFoundException e)
			{
				if (log.isDebugEnabled())
				{
					log.debug("Instance not found:" + e.getMessage());
				}
			}
			if (log.isDebugEnabled())
			{
				final long diff1 = System.currentTimeMillis() - start1;
				log.debug("Time usage for batch GET : " + diff1 + " ms");
			}
			final long start2 = System.currentTimeMillis();
			processResult(batch);
			if (log.isDebugEnabled())
			{
				final long diff2 = System.currentTimeMillis() - start2;
				log.debug("Time usage for processing result : " + diff2
						+ " ms");
			}
		} catch (final Throwable t)
		{
			// If the first shot fails, there might be problems with remote
			// referances.
			// This happens if MBeanServerNN has rebooted, and probably all
			// MBean references inside
			// are out of date.
			//
			log.debug("Batch Poll failure: " + t.getMessage(), t);
			// Any failure in the first pass, including one thrown by processResult, lands here, so
			// listeners may be called again for entries already reported.
			final ManagementServer mgtSrv = (ManagementServer) ServiceLocator
					.getInstance().lookup("ManagementServer", true);
			try
			{
				// Try to refresh references.
				//
				final Iterator<PollEntry> it = pollEntryList.iterator();

				while (it.hasNext())
				{
					final PollEntry entry = it.next();
					// Queries are run only for their side effect of refreshing MBean references;
					// the result is discarded.
					mgtSrv.queryMBeans(entry.getMoid());
				}
			} catch (final Exception e)
			{
				log.debug("Query MBean failed", e);
			}

			// Retry batch work. This call may still fail totally if the
			// Network Element is physically changed, in which case the Poll
			// service must be restarted in order to build up a new service
			//
			try
			{
				// A fresh batch is built because the failed one may hold stale references or
				// partial results.
				batch = createBatch();
				mgtSrv.executeBatch(batch);
			} catch (final Throwable t2)
			{
				final String msg = "Batch retry polling failed, this might be caused by physical changes on the Network Element:";
				log.debug(msg + t2.getMessage(), t2);
			}
			// Runs even when the retry failed, so entries whose get failed reach evaluate with
			// their exception.
			processResult(batch);
		}
	}

	/**
	 * Getting all MOID and attribute name references and add them to the
	 * batch-object
	 * 
	 * @throws MBeanException
	 */
	private Batch createBatch () throws MBeanException
	{
		// Build one get operation per entry in list order; processResult depends on this order to
		// pair results with entries.
		final Batch newBatch = new Batch(2);
		final Iterator<PollEntry> it = pollEntryList.iterator();
		while (it.hasNext())
		{
			final PollEntry entry = it.next();
			final String attName = entry.getAttName();
			if (attName.equals(""))
			{
				// The entry is still added to the batch; the error shows up later in its BatchGet.
				log.error("No attribute specified for MO : " + entry.getMoid());
			}
			newBatch.getAttribute(entry.getMoid(), entry.getAttName());
		}
		return newBatch;
	}

	/**
	 * Gets the result from BatchOp and prepares the result notification
	 * 
	 * @param executedBatch
	 */
	private void processResult (final Batch executedBatch)
	{
		if (!isCancelled())
		{
			final Iterator<BatchOp> batchIt = executedBatch.getBatchList()
					.iterator();
			final Iterator<PollEntry> pollEntryIt = pollEntryList.iterator();
			// Results and entries are walked in step; if one list is shorter, the extra items are
			// ignored. Cancellation stops the walk between entries.
			while ((batchIt.hasNext()) && (pollEntryIt.hasNext())
					&& (!(isCancelled())))
			{
				final BatchGet getOp = (BatchGet) batchIt.next();
				final PollEntry pollEntry = pollEntryIt.next();
				if (!getOp.hasErrors() && getOp.getResult() != null)
				{
					final AttributeList l = (AttributeList) getOp.getResult();
					Object newAttValue = null;
					if (!l.isEmpty())
					{
						// An empty attribute list yields null, and evaluate then reports nothing
						// for that entry.
						newAttValue = l.getValue(pollEntry.getAttName());
					}
					evaluate(pollEntry, newAttValue);
				} else
				{
					final SystemException exValue = getOp.getException();
					// Failed gets pass their exception as the new value, so the exception is
					// reported and stored as the current value like any other value.
					evaluate(pollEntry, exValue);
				}
			}
		}
		context.put(RESULTREPORT, null);
	}

	/**
	 * Null values are never reported or stored. If reportOnlyChanges is set, a report is sent only
	 * when the value differs by equals from a non-null current value; otherwise every non-null
	 * value is reported.
	 */
	private void evaluate (final PollEntry pollEntry, final Object newAttValue)
	{
		if (newAttValue != null)
		{
			final Object currentAttValue = pollEntry.getCurrentAttValue();
			if (currentAttValue != null && pollEntry.isReportOnlyChanges())
			{
				// Send result only if the value has changed.
				if (!(currentAttValue.equals(newAttValue)))
				{
					sendResultReport(pollEntry, newAttValue);
				}
			} else
			{
				// values have changed or we are forced to send the result report
				sendResultReport(pollEntry, newAttValue);
			}
		}
		// Note that we only require that the new value
		// is not null. If the
		// current is null it means that it has not been initialized with a
		// value yet.
	}

	private void sendResultReport (	final PollEntry pollEntry,
									final Object newAttValue)
	{
		final PollResultReport report = new PollResultReport(pollEntry
				.getMoid(), pollEntry.getAttName(), pollEntry.getSourceId(),
				newAttValue, pollEntry.getCurrentAttValue());

		try
		{
			// Listeners read the report from the context, so it has to be put there before
			// jobWasExecuted is called.
			context.put(RESULTREPORT, report);
			final Scheduler sch = context.getScheduler();

			final String[] jobListeners = details.getJobListenerNames();
			if (!isCancelled)
			{
				for (int i = 0; i < jobListeners.length; i++)
				{
					try
					{
						final JobListener l = sch
								.getJobListener(jobListeners[i]);
						if (l != null)
						{
							l.jobWasExecuted(context, null);
						}
					} catch (final SchedulerException e)
					{
						final String msg = "Could not find listener for job.\nProbably caused by successive refresh calls that removes the previous listener\nbefore the actual job was completed.";
						log.debug(msg, new ServiceException(msg, e));
					}
				}
			}
			// The current value is updated even after a cancel, but not if an earlier call in this
			// block threw.
			pollEntry.setCurrentValue(newAttValue);
		} catch (final Throwable t)
		{
			final String msg = "not able to get job listener";
			log.error(msg, new EnvironmentException(msg, t));

		}
	}

	public void interrupt () throws UnableToInterruptJobException
	{
		if (log.isDebugEnabled())
		{
			log.debug("JOB CANCEL");
		}
		setIsCancelled(true);
	}

	/**
	 * The argument is ignored; cancellation cannot be undone. Cancelling the batch stops a get
	 * that is still running.
	 */
	private synchronized void setIsCancelled (final boolean isCancelled)
	{
		this.isCancelled = true;
		if (batch != null)
		{
			batch.cancel();
		}
	}

	private synchronized boolean isCancelled ()
	{
		return isCancelled;
	}

	/**
	 * Feeds an attribute change notification through the same evaluate path as a polled value, for
	 * every entry matching both MOID and attribute name.
	 */
	protected void handleAVC (final AVCNotification avc)
	{
		final MOID moid = (MOID) avc.getSource();
		final AttributeList attList = avc.getAttributeList();
		final Iterator<Attribute> iterator = attList.iterator();
		while (iterator.hasNext())
		{
			final no.dravivio.mgt.Attribute att = iterator
					.next();

			final Iterator<PollEntry> it = pollEntryList.iterator();
			while (it.hasNext())
			{
				final PollEntry pollEntry = it.next();
				if (pollEntry.getMoid().equals(moid)
						&& pollEntry.getAttName().equals(att.getName()))
				{
					if (log.isDebugEnabled())
					{
						log.debug("AVC : " + moid.toString() + " Attribute "
								+ att.toString());
					}
					evaluate(pollEntry, att.getValue());
				}
			}
		}
	}
}
