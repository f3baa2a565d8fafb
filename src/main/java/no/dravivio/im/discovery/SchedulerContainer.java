package no.dravivio.im.discovery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;
import no.dravivio.common.as.SingletonRegister;

import org.quartz.Scheduler;
import org.quartz.SchedulerConfigException;
import org.quartz.SchedulerException;
import org.quartz.impl.DirectSchedulerFactory;
import org.quartz.simpl.RAMJobStore;
import org.quartz.simpl.SimpleThreadPool;

/**
 * Maintain factory for schedulers and a pool of schedulers
 */
public class SchedulerContainer implements ICleanUp {
    
    private static final Logger log = Logger.getLogger();
    
    private static DirectSchedulerFactory schedFactory = DirectSchedulerFactory.getInstance();
    public static final int THREAD_POOL_THREADCOUNT  = 4;
    
    private static Collection schedulers = new ArrayList();
    
    static {
        // Registers one instance at class load so that cleanUp can shut down every scheduler this
        // class has created.
        SchedulerContainer schedCont = new SchedulerContainer();
        SingletonRegister.getInstance().add(schedCont);
    }
    
    /**
     * Return a scheduler from the scheduler factory. If the named scheduler
     * does not exist, create it and register it.
     * 
     * @param schedulerName  System-wide , unique name of the scheduler
     * @return scheduler
     */
    public static synchronized Scheduler getScheduler(String schedulerName) {
        Scheduler scheduler = null;
        try {
            // A lookup failure is only logged and then treated like a missing scheduler, so a new
            // one is created.
            scheduler = schedFactory.getScheduler(schedulerName);
        } catch (SchedulerException e) {
            log.warn("getScheduler caught SchedulerException", e);
        }
        
        // Return existing scheduler if found
        if (scheduler != null) {
            return scheduler;
        } 
        
        // Create new scheduler
        return createScheduler(schedulerName);
    }

    /**
     * Create a scheduler using a quartz Direct Access scheduler factory
     * @param schedulerName
     * @return scheduler
     */
    public static synchronized Scheduler createScheduler(String schedulerName) {
        
        // Each scheduler gets its own pool of 4 daemon threads named after the scheduler, so these
        // threads do not keep the JVM alive.
        SimpleThreadPool tp = new SimpleThreadPool(THREAD_POOL_THREADCOUNT, Thread.NORM_PRIORITY );
        tp.setThreadNamePrefix(schedulerName);
        tp.setMakeThreadsDaemons(true);
        tp.setThreadsInheritGroupOfInitializingThread(true);
        
        Scheduler sched = null;
        try {
            tp.initialize();
            // The scheduler is created under instance id "1" with its own in-memory job store (jobs
            // are not persisted across restarts) and then fetched by name; on any failure it is not
            // added to the list and null is returned.
            schedFactory.createScheduler(schedulerName, "1", tp, new RAMJobStore());
            sched = schedFactory.getScheduler(schedulerName);
            schedulers.add(sched);
        } catch (SchedulerConfigException e) {
            log.error("createScheduler caught SchedulerConfigException", e);
        } catch (SchedulerException e) {
            log.error("createScheduler caught SchedulerException", e);
        }
        
        return sched;
    }
    
    /*
     * (non-Javadoc)
     * @see no.dravivio.common.ICleanUp#cleanUp()
     */
    public void cleanUp() {
        // Locks the same class monitor as the static synchronized methods, so no scheduler can be
        // added while the list is being iterated.
        synchronized (getClass()) {
            Iterator iter = schedulers.iterator();
            while (iter.hasNext()) {
                Scheduler sched = (Scheduler) iter.next();
                try {
                    // A failure to shut down one scheduler is logged, and the remaining schedulers
                    // are still shut down.
                    sched.shutdown();
                } catch (SchedulerException e) {
                    log.warn("Failed shutting down scheduler", e);
                }
            }
        }
    }

}
