/*
 * Runs attribute polling on a Quartz scheduler. addSubscription splits a subscription's entries by
 * interval and schedules one job per interval, with a trigger that repeats indefinitely every
 * interval milliseconds. Each job is linked to a PollListenerWrapper registered with the
 * scheduler, and the wrapper is recorded in listenerRegistry, keyed first by the caller's
 * PollListener and then by interval. removeSubscription walks that registry to delete jobs and
 * listeners, and handleNotification walks it to fire a job at once when an attribute value change
 * makes the job's handleAVC return a map. startup must run first, because it creates the registry,
 * the scheduler and the notification registration.
 */
package no.dravivio.mgt.poll;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import no.dravivio.common.Logger;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.msg.ServiceException;
import no.dravivio.mgt.notification.AVCNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.TypeFilter;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SchedulerListener;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * AttributePollService implemented using the Quartz framework (class version - no EJB).
 * 
 * Questions: Should we use the notification component to link in pollresult values?
 * 
 * @see no.dravivio.mgt.poll.AttributePollService
 */
public class AttributePollServiceImpl extends DefaultBaseService implements AttributePollService, NotificationListener {
    public static Logger log = no.dravivio.common.Logger.getLogger();

    /** Notification handler. */
    private NotificationHandler notHdl = null;

    /** Scheduler **/
    private SchedulerFactory schedFact;
    /**
     * Stays null until startup obtains and starts the scheduler; every later use of it sits inside
     * a catch-all block, so failures there are only logged.
     */
    private Scheduler sched;

    //All subscriptions are registered for their respective listener objects in the following datastructure
    private Map<PollListener, Map<String, List<PollListenerWrapper>>> listenerRegistry; // Table of listeners by intervals


    /**
     * Register a new polling subscription.
     *
     * @param subscriptionDetails The definition of the subscription
     *
     * @param listenerForNewSubscription The listener that will listen
     *                                   to this subscription
     */
    public synchronized void addSubscription(PollSubscriptionDetails subscriptionDetails,
                                             PollListener listenerForNewSubscription) {
        // Both arguments are checked before anything is scheduled or registered, so a null
        // argument leaves no partial state.
        if (subscriptionDetails == null) {
            throw new NullPointerException("PollSubscriptionDetails can not be null");
        }

        if (listenerForNewSubscription == null) {
            throw new NullPointerException("PollListener can not be null");
        }
      
        
        //Get the poll entries that will sit in a Job
        Map<String, List<PollEntry>> pollEntryMapForNewSubscription = subscriptionDetails.getAllEntries();

        //Iterate over the polling intervals
        Set<String> key = pollEntryMapForNewSubscription.keySet();
        // Each interval key becomes its own job. For example, id "s1" with entries {"1000": [a,
        // b], "60000": [c]} gives two jobs, each named "s1", in the groups "1000" and "60000".
        Iterator<String> intervalIterator = key.iterator();
        while (intervalIterator.hasNext()) {
            String interval = intervalIterator.next();
            List<PollEntry> pollEntryListForNewSubscription = pollEntryMapForNewSubscription.get(interval);

            // The try is per interval, so one failing interval is logged and the loop goes on with
            // the rest. A non-numeric key, for example, makes Long.valueOf throw.
            try {
                //A new subscription with interval specific pollEntries
                PollSubscriptionDetails newJobDetail =
                        new PollSubscriptionDetails(subscriptionDetails.getId(), interval, pollEntryListForNewSubscription);

                //Create trigger for every new job
                Trigger newTrigger = new SimpleTrigger(subscriptionDetails.getId(), interval,
                        new Date(), null, SimpleTrigger.REPEAT_INDEFINITELY,
                        Long.valueOf(interval).longValue());

                //Create a new Job listenner
                PollListenerWrapper listenerWrapperForNewSubscription =
                        new PollListenerWrapper(listenerForNewSubscription,
                                                subscriptionDetails.getId());

                // The per-listener map is created lazily on the listener's first subscription;
                // later subscriptions by the same listener reuse it.
                Map<String, List<PollListenerWrapper>>
                        existingOverlappingListenersMap = listenerRegistry.get(listenerForNewSubscription);

                if (existingOverlappingListenersMap == null) {
                    existingOverlappingListenersMap = new HashMap<String, List<PollListenerWrapper>>();
                    listenerRegistry.put(listenerForNewSubscription, existingOverlappingListenersMap);
                }

                List<PollListenerWrapper> listenersForSpecificIntervalList =
                         existingOverlappingListenersMap.get(interval);

                // A new list is stored by the put below; an existing list gets the wrapper
                // appended, so repeated subscriptions at the same interval accumulate.
                if (listenersForSpecificIntervalList == null) {
                    listenersForSpecificIntervalList = new ArrayList<PollListenerWrapper>();
                }

                listenersForSpecificIntervalList.add(listenerWrapperForNewSubscription);
                existingOverlappingListenersMap.put(interval, listenersForSpecificIntervalList);

                //Link job and listener together
                newJobDetail.addJobListener(listenerWrapperForNewSubscription.getName());
                // The wrapper becomes a Quartz job listener whose name is the subscription id, so
                // jobWasExecuted forwards each result report to the PollListener.
                sched.addJobListener(listenerWrapperForNewSubscription);

                //Schedule job with the new trigger
                sched.scheduleJob(newJobDetail, newTrigger);
                log.debug("Added job " + subscriptionDetails.getId());

            } catch (Throwable t) {
                String msg = "Could not add the polling job to the scheduler";
                log.error(new ServiceException(msg, t), t);
            }
        }
    }

    /**
     * Removes all jobs related to the listener that is parsed along.
     *
     * @param listener The previously registered listener
     */
    public synchronized void removeSubscription(PollListener listener) {
        // Looks up jobs by (wrapper name, interval), which equals the (subscription id, interval)
        // pair used when scheduling.
        log.debug("Trying to remove job/listener: " + listener);

        Map<String, List<PollListenerWrapper>> listenerMap =
                listenerRegistry.get(listener);

        // A listener that was never registered, or was already removed, gives null here, and
        // nothing is done.
        if (listenerMap != null) {
            Set<String> keys = listenerMap.keySet();

            // One try covers the whole walk, so the first exception stops the removal of the
            // remaining jobs and is only logged.
            try {
                Iterator<String> iter = keys.iterator();

                while (iter.hasNext()) {
                    String interval = iter.next();
                    List<PollListenerWrapper> listenerForSpecificInterval = listenerMap.get(interval);

                    Iterator<PollListenerWrapper> listenerIterator = listenerForSpecificInterval.iterator();

                    while (listenerIterator.hasNext()) {
                        PollListenerWrapper pollListenerWrapper = listenerIterator.next();

                        String id = pollListenerWrapper.getName();
                        // The job detail is read before deleteJob so that its job listener names
                        // are still available for removal afterwards.
                        PollSubscriptionDetails sub =
                                (PollSubscriptionDetails) sched.getJobDetail(id, interval);

                        // Interrupts a running execution, then removes the trigger and the job,
                        // all addressed by the same id and interval group.
                        sched.interrupt(id, interval);
                        sched.unscheduleJob(id, interval);
                        sched.deleteJob(id, interval);
                        sched.removeTriggerListener(id);

                        if (sub != null) {
                            String[] names = sub.getJobListenerNames();

                            for (int i = 0; i < names.length; i++) {
                                sched.removeJobListener(names[i]);
                            }
                        }

                        // Drops the whole listener entry; the loops keep running because they
                        // iterate over listenerMap, which was fetched beforehand.
                        listenerRegistry.remove(listener);

                        log.debug("Unscheduled job successfully: " + pollListenerWrapper.getName() + "\n"
                                + "Remaining entries:" + listenerRegistry.toString());
                    }
                }
            } catch (Throwable t) {
                String msg = "Failed removing polling subscription";
                log.error(msg, new ServiceException(msg, t));
            }
        }
    }

    /**
     * Prepare the scheduler and register to notifications for the attbute value updates
     */
    @Override
    public void startup() {
        // The registry is built before anything else, so add and remove calls never see a null map
        // once startup has run.
        listenerRegistry = new HashMap<PollListener, Map<String, List<PollListenerWrapper>>>();

        ServiceLocator locator = ServiceLocator.getInstance();
        notHdl = (NotificationHandler) locator.lookup("NotificationHandler", true);

        // Only attribute value change notifications are delivered, which is what lets
        // handleNotification cast them without a check; the handback is null.
        notHdl.addNotificationListener(
                this,
                new TypeFilter(NotificationType.NT_ATTRIBUTE_VALUE_CHANGE),
                null);

        try {
            schedFact = new StdSchedulerFactory();
            sched = schedFact.getScheduler();

            //Remove all standard scheduler listeners from the factory
            List<SchedulerListener> list = sched.getSchedulerListeners();
            // The factory's default scheduler listeners are removed, so scheduler errors reach
            // only MyPollSchedulerListener, which logs them at debug level.
            Iterator<SchedulerListener> iter = list.iterator();

            while (iter.hasNext()) {
                sched.removeSchedulerListener(iter.next());
            }

            //Add the overridden scheduler listener
            sched.addSchedulerListener(new MyPollSchedulerListener());

            // Started only after the listener setup, so no job can fire before error reporting is
            // in place.
            sched.start();
        } catch (Throwable t) {
            String msg = "Could not start scheduler for the attribute polling service";
            log.error(new ServiceException(msg, t), t);
        }
        // Runs even if the scheduler failed to start; that failure is only logged above.
        super.startup();  
    }

    @Override
    public void init(Properties prop) {
        super.init(prop);
    }

    /**
     * Deregister from notifications and shutdown the scheduler.
     */
    @Override
    public void shutdown() {
        // Deregisters first, so no notification can trigger a job while the scheduler is shutting
        // down.
        notHdl.removeNotificationListener(this);

        log.debug("Cleaning up subscriptions...");

        try {
            sched.shutdown();
        } catch (Throwable t) {
            String msg = "Could not shutdown  scheduler for the attribute polling service";
            log.error(new ServiceException(msg, t), t);
        }
    }

    /**
     * Called when this object is notified that an attribute has been changed.
     * 
     * Finds all subscriptions associated with this update and triggers
     * the jobs of those that are affected by it.
     * {@link no.dravivio.mgt.notification.NotificationListener#handleNotification}
     * 
     */
    public synchronized void handleNotification(Notification notification, Object handback) {
       // Relies on the TypeFilter from startup; any other notification type would throw here,
       // outside the try below.
       AVCNotification avc = (AVCNotification) notification;

        // Every listener, interval and wrapper is visited, since any registered job may react to a
        // given attribute change.
        Iterator<PollListener> mapIter = listenerRegistry.keySet().iterator();


        while (mapIter.hasNext()) {
            Map<String, List<PollListenerWrapper>> listenerMap = listenerRegistry.get(mapIter.next());

            if (listenerMap != null) {
                Set<String> keys = listenerMap.keySet();

                // The try is per listener, so an error skips only the rest of that listener's
                // jobs.
                try {
                    Iterator<String> iter = keys.iterator();

                    while (iter.hasNext()){
                        String interval = iter.next();
                        List<PollListenerWrapper> listenerList = listenerMap.get(interval);

                        Iterator<PollListenerWrapper> listenerIterator = listenerList.iterator();

                        while (listenerIterator.hasNext()) {
                            PollListenerWrapper pollListenerWrapper = listenerIterator.next();
                            String id = pollListenerWrapper.getName();

                            // Null when the job no longer exists, for example after
                            // PollListenerWrapper deleted it following a failed execution.
                            PollSubscriptionDetails sub =
                                    (PollSubscriptionDetails) sched.getJobDetail(id, interval);

                            if (sub != null) {
                                // handleAVC decides whether this change concerns the job; a
                                // non-null map fires the job immediately, in addition to its
                                // regular trigger.
                                Map<String, Object> map = sub.handleAVC(avc);

                                if (map != null) {// If avc triggered poll
                                    sched.triggerJob(sub.getName(), sub.getGroup());
                                }
                            }
                        }
                    }


                } catch (Throwable t) {
                    String msg = "Failed handling AVC notification";
                    log.error(msg, new ServiceException(msg, t));
                }
            }
         }
    }

    /**
     * Received a list of notifications.
     *
     * {@link no.dravivio.mgt.notification.NotificationListener#handleNotifications}
     */
    public void handleNotifications(List<Notification> notifications, Object handback) {
        // Each notification goes through the synchronized handleNotification on its own, so the
        // lock is taken per notification, not for the whole batch.
        Iterator<Notification> iter = notifications.iterator();

        while (iter.hasNext()){
            handleNotification(iter.next(), handback);
        }
    }

    /**
     * Every callback is empty except schedulerError.
     */
    private class MyPollSchedulerListener implements SchedulerListener {
        public void jobScheduled(Trigger trigger) {
        }

        public void jobUnscheduled(String triggerName, String triggerGroup) {
        }

        public void triggerFinalized(Trigger trigger) {
        }

        public void triggersPaused(String triggerName, String triggerGroup) {
        }

        public void triggersResumed(String triggerName, String triggerGroup) {
        }

        public void jobsPaused(String jobName, String jobGroup) {
        }

        public void jobsResumed(String jobName, String jobGroup) {
        }

        public void schedulerError(String excstr, SchedulerException e) {
            // Scheduler errors are logged only when debug is enabled; otherwise they are
            // discarded.
            if (log.isDebugEnabled()) {
                String msg = "Could not find listener for job.\n" +
                        "Probably caused by successive refresh calls that removes the previous listener\n" +
                        "before the actual job was completed.\n" +
                        excstr;
                log.debug(msg, new ServiceException(msg, e));
            }
        }

        public void schedulerShutdown() {
        }
     }
}
