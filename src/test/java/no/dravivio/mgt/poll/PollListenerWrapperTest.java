/*
 * Tests PollListenerWrapper, which wraps a PollListener under a name and is driven through
 * Quartz's jobWasExecuted callback. The execution tests build a real JobExecutionContext from a
 * StdSchedulerFactory scheduler, an empty JobDetail and a SimpleTrigger. They then call
 * jobWasExecuted directly instead of running a job. The listener is expected to be called only
 * when the context holds a PollResultReport under RESULTREPORT and the job ended without an
 * exception. The counting fakes at the bottom record how often that happens.
 */
package no.dravivio.mgt.poll;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.RID;

import org.junit.Assert;
import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.TriggerFiredBundle;

public class PollListenerWrapperTest {

    /**
     * Both arguments are required, so the constructor must throw NullPointerException instead of
     * building a wrapper.
     */
    @SuppressWarnings("unused")
    @Test(expected = NullPointerException.class)
    public void constructorWithAllNulls() {
        new PollListenerWrapper(null, null);
        Assert.fail("Should not be allowed!");
    }
    
    @Test(expected = NullPointerException.class)
    public void constructorWithNullListener() {
        new PollListenerWrapper(null, "SomeName");
        Assert.fail("Should not be allowed!");
    }
    
    @Test(expected = NullPointerException.class)
    public void constructorWithNullName() {
        new PollListenerWrapper(new MyPollListener(), null);
        Assert.fail("Should not be allowed!");
    }
    
    @Test
    public void constructorOK() {
        PollListenerWrapper wrapper = new PollListenerWrapper(new MyPollListener(), "SomeName");
        Assert.assertNotNull(wrapper);
        // getName returns the name given at construction.
        Assert.assertEquals("SomeName", wrapper.getName());
    }
    
    @Test
    public void jobWasExecutedWithoutException() throws SchedulerException {
        MyPollListener myListener = new MyPollListener();
        PollListenerWrapper wrapper = new PollListenerWrapper(myListener, "JobName");
        Assert.assertEquals(Integer.valueOf(0), Integer.valueOf(myListener.reportCounter));
        // The scheduler is used only to build the context and is never started.
        Scheduler scheduler = new StdSchedulerFactory().getScheduler();
        MyJob job = new MyJob();
        JobDetail jobDetail = new JobDetail();
        // Only the job detail and trigger are supplied; the remaining bundle arguments are null or
        // false, which is enough to create a context.
        TriggerFiredBundle fireBundle = new TriggerFiredBundle(jobDetail, new SimpleTrigger(), null, false, null, null, null, null);
        JobExecutionContext ctx = new JobExecutionContext(scheduler, fireBundle, job);

        // With nothing stored under RESULTREPORT, the listener must not be called, so the counter
        // stays 0.
        wrapper.jobWasExecuted(ctx, null);
        Assert.assertEquals(Integer.valueOf(0), Integer.valueOf(myListener.reportCounter));

        // Add result report to context
        PollResultReport report = new PollResultReport(createMoid(), "AttName" , "SourceId", "NewValue", "PrevValue");
        // The report is stored under the key RESULTREPORT, and once it is present a single
        // callback must raise the counter to 1.
        ctx.put("RESULTREPORT", report);

        wrapper.jobWasExecuted(ctx, null);
        Assert.assertEquals(Integer.valueOf(1), Integer.valueOf(myListener.reportCounter));
    }

    @Test
    public void jobWasExecutedWithException() throws SchedulerException {
        MyPollListener myListener = new MyPollListener();
        PollListenerWrapper wrapper = new PollListenerWrapper(myListener, "JobName");
        JobExecutionException exec = new JobExecutionException("jobWasExecutedWithException");
        Assert.assertEquals(Integer.valueOf(0), Integer.valueOf(myListener.reportCounter));
        Scheduler scheduler = new StdSchedulerFactory().getScheduler();
        MyJob job = new MyJob();
        JobDetail jobDetail = new JobDetail();
        TriggerFiredBundle fireBundle = new TriggerFiredBundle(jobDetail, new SimpleTrigger(), null, false, null, null, null, null);
        JobExecutionContext ctx = new JobExecutionContext(scheduler, fireBundle, job);

        // When the job ended with an exception, the listener must stay silent whether or not a
        // report is in the context.
        wrapper.jobWasExecuted(ctx, exec);
        Assert.assertEquals(Integer.valueOf(0), Integer.valueOf(myListener.reportCounter));

        // Add result report to context
        PollResultReport report = new PollResultReport(createMoid(), "AttName" , "SourceId", "NewValue", "PrevValue");
        ctx.put("RESULTREPORT", report);

        wrapper.jobWasExecuted(ctx, exec);
        Assert.assertEquals(Integer.valueOf(0), Integer.valueOf(myListener.reportCounter));
    }

    private MOID createMoid() {
        return new MOID("com.ericsson.eto.test.PLWT", "plwt:5", new RID("PLWT_RID"));
    }

    /**
     * Counts handlePollResult calls so the tests can assert how many reports reached the listener.
     */
    class MyPollListener implements PollListener {
        int reportCounter = 0;
        public void handlePollResult(PollResultReport result) {
            reportCounter++;
        }
    }
    
    /**
     * Exists only so a JobExecutionContext can be built; nothing in these tests calls execute, so
     * executionCounter stays 0.
     */
    class MyJob implements Job {
        int executionCounter = 0;
        public void execute(JobExecutionContext context) throws JobExecutionException {
            executionCounter++;
        }
    }
}
