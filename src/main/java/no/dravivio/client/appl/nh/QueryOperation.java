/*
 * Runs a history query for one notification type and fills the matching container of the
 * NotificationHistory window with the results. execute() fetches the window's three containers by
 * their translated names and clears only the one for the queried type. It then either asks
 * BSLookup for a network-element log when the filter is a RIDFilter, or reads the alarm, event or
 * protection-switch log with a NotExprFilter. Each result iterator goes through processIterator(),
 * which pulls batches, routes notifications by type id and posts progress and status text, using
 * the fields execute() has set.
 */
package no.dravivio.client.appl.nh;

import java.awt.Cursor;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.log.AlarmLogMBean;
import no.dravivio.bs.log.EventLogMBean;
import no.dravivio.bs.log.ProtectionLogMBean;
import no.dravivio.client.appl.nl.NotificationContainer;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.filter.AlarmRIDFilter;
import no.dravivio.mgt.notification.filter.EventRIDFilter;
import no.dravivio.mgt.notification.filter.NotExprFilter;
import no.dravivio.mgt.notification.filter.ProtectionRIDFilter;
import no.dravivio.mgt.notification.filter.RIDFilter;

/**
 * Loads notification history into the history containers.
 */
public class QueryOperation extends AppOperation {
	
	public static final String NE = "Network element";
	
    /**
     * Requested batch size; processIterator() raises it to the iterator's preferred size when that
     * is larger, e.g. 20 requested and 50 preferred gives batches of 50.
     */
    private int batchCount = 20;
    /**
     * One of the NotificationType constants; it decides which container is cleared, which log is
     * read and which notifications are kept.
     */
    private int queryType;

    private NotificationFilter filter;
    private NotificationHistory app;
    private NotificationContainer alarmHistory, eventHistory, protHistory;
    /**
     * Lower-cased translated type name shown in the progress text; execute() replaces this default
     * before reading any log.
     */
    private String typeText = "alarms";
    private TranslationManager trsmgr = TranslationManager.getInstance();
    
    /**
     * When false, every fetched notification is relabelled with queryType, so all of them pass the
     * type match in processIterator().
     */
    private boolean typeCheck = true;
    
    public QueryOperation(NotificationFilter filter, int batch, int queryType) {
        this.filter = filter;
        this.queryType = queryType;
        batchCount = batch;
    }

    public Object execute() {
        app = (NotificationHistory)appContext.getDesktopWindow();
        // Only the container of the queried type is emptied; the other two keep their rows.
        alarmHistory = app.getContainer(trsmgr.getString(NotificationHistoryConstants.STR_ALARMS));
        if(queryType == NotificationType.NT_ALARM) {
            alarmHistory.removeAllAlarms();
        }
        eventHistory = app.getContainer(trsmgr.getString(NotificationHistoryConstants.STR_EVENTS));
        if(queryType == NotificationType.NT_EVENT) {
            eventHistory.removeAllAlarms();
        }
        protHistory = app.getContainer(trsmgr.getString(NotificationHistoryConstants.STR_PROTECTION_SWITCHES));
        if(queryType == NotificationType.NT_PROTECTION_SWITCH) {
            protHistory.removeAllAlarms();
        }
        // The wait cursor and loading text stay until the end of execute(), where the cursor is
        // reset with null.
        app.setCursor(Cursor.WAIT_CURSOR);
        appContext.setStatusText(trsmgr.getString(NotificationHistoryConstants.STR_LOADING_HISTORY), 1);

        if(alarmHistory != null || eventHistory != null) {
            try {
                // For a RIDFilter the log type comes from the filter's subclass, not from
                // queryType: a plain RIDFilter or an EventRIDFilter passes 9, an AlarmRIDFilter 7,
                // a ProtectionRIDFilter 5.
                if (this.filter instanceof RIDFilter){
                    int notifType = 9;
                    if (filter instanceof EventRIDFilter) {
                        typeText = trsmgr.getString(NotificationHistoryConstants.STR_EVENTS).toLowerCase();
                        notifType = 9;
                    } else if (filter instanceof AlarmRIDFilter) {
                        typeText = trsmgr.getString(NotificationHistoryConstants.STR_ALARMS).toLowerCase();
                        notifType = 7;
                    } else if (filter instanceof ProtectionRIDFilter) {
                        typeText = trsmgr.getString(NotificationHistoryConstants.STR_PROTECTION_SWITCHES).toLowerCase();
                        notifType = 5;
                    }
                    AxxIterator iter = BSLookup.getNeLog((RIDFilter)filter, notifType);
                    this.processIterator(iter);
                }
                else {
                    // With no filter an empty NotExprFilter is used, so the log queries below
                    // receive a non-null filter.
                    if (filter == null) {
                        filter = new NotExprFilter();
                    }
                    if(queryType == NotificationType.NT_ALARM) {
                        AlarmLogMBean alarmLog = BSLookup.getAlarmLog();
                        AxxIterator iter = alarmLog.getAlarms((NotExprFilter)filter);
                        typeText = trsmgr.getString(NotificationHistoryConstants.STR_ALARMS).toLowerCase();
                        processIterator(iter);
                    } else if(queryType == NotificationType.NT_EVENT) {
                        EventLogMBean eventLog = BSLookup.getEventLog();
                        AxxIterator iter = eventLog.getEvents((NotExprFilter)filter);
                        typeText = trsmgr.getString(NotificationHistoryConstants.STR_EVENTS).toLowerCase();
                        processIterator(iter);
                    } else if(queryType == NotificationType.NT_PROTECTION_SWITCH) {
                        ProtectionLogMBean protLog = BSLookup.getProtectionSwitchLog();
                        AxxIterator iter = protLog.getProtectionSwitchNotifications((NotExprFilter)filter);
                        typeText = trsmgr.getString(NotificationHistoryConstants.STR_PROTECTION_SWITCHES).toLowerCase();
                        processIterator(iter);
                    }
                }
            }
            catch (Exception e) {
                // The error is logged and shown in a dialog, but execute() still runs to the end
                // and returns SUCCESS, so rows loaded before the error stay in the container.
                Logger.getLogger().error("Could not get history", e);
                appContext.showExceptionDialog(trsmgr.getString(NotificationHistoryConstants.STR_COULD_NOT_GET_HISTORY), e);
            }
        }
        // The final 100% progress is posted through the invoke-later processor, the same way as
        // the per-batch updates in processIterator().
        ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
            public void run() {
                appContext.setStatusProgress(100);
            }
        });
        appContext.setStatusText(trsmgr.getString("$DONE"), 2);
        app.showListSelectionInfo();
        app.setCursor(null);
        return SUCCESS;
    }

    /**
     * Reads the iterator in batches until it is exhausted or the operation is cancelled, then
     * closes it; a null iterator does nothing.
     */
    private void processIterator(AxxIterator iter) {
        if (iter != null) {
            int bz = iter.getPreferredBatchSize();
            if (bz > batchCount) {
                batchCount = bz;
            }

            // size() gives -1 when the total is unknown; progress is then set to -2 once and no
            // percentage is posted per batch.
            final int num = iter.size();
            int soFar = 0;
            if (num == -1) { // Set undefined
                ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
                    public void run() {
                        appContext.setStatusProgress(-2);
                    }
                });
            }

            // Cancellation is checked only between batches, so a batch already fetched is handled
            // in full.
            while (iter.hasNext() && !isCancelled()) {
                Object [] data = iter.next_n(batchCount);
                if (data != null) {
                    for (int i = 0; i < data.length; i++) {
                        Notification n = (Notification)data[i];
                        // Force the notification into the container of the queried type
                        if(!typeCheck) {
                            n.setTypeId(queryType);
                        }
                        int type = n.getTypeId();
                        // Notifications whose type id differs from queryType are skipped and not
                        // counted in soFar.
                        if (type == queryType) {
                            if (type == NotificationType.NT_EVENT) {
                                eventHistory.handleNotification(n, null);
                                ++soFar;
                            }
                            else if (type == NotificationType.NT_ALARM) {
                                alarmHistory.handleNotification(n, null);
                                ++soFar;
                            }
                            else if (type == NotificationType.NT_PROTECTION_SWITCH) {
                                protHistory.handleNotification(n, null);
                                ++soFar;
                            }
                        }
                    }
                }
                if (num != -1) {
                    // Copied into finals for the anonymous Runnable; e.g. 40 of 200 loaded posts
                    // (int)(0.2 * 100) = 20.
                    final int updateSoFar = soFar;
                    final int updateNum = num;
                    ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
                        public void run() {
                            appContext.setStatusProgress((int)(((double)updateSoFar / (double)updateNum) * 100));
                        }
                    });
                }

                // The row-limit text is appended only when getMaxRows() is positive.
                int maxRows = app.getMaxRows();
                String maxText = maxRows > 0 ? " " + trsmgr.getFormattedString("$MAXIMUM_ROWS",new Object[] {new Integer(maxRows)}) : "";

                String text = trsmgr.getFormattedString(NotificationHistoryConstants.STR_SO_FAR,new Object[] {new Integer(soFar), typeText});
                if (maxText != ""){
                    text += maxText;
                }
                text += "...";
                appContext.setStatusText(text, 1);
                // Pauses 100 ms after each batch before fetching the next; an interrupt is
                // ignored.
                try {
                    Thread.sleep(100);
                }
                catch(Exception ex) {}
            }

            // Reached once the loop ends by exhaustion or cancellation.
            iter.close();
        }

    }

    public void setTypeCheck(boolean onOff) {
        typeCheck = onOff;
    }
}
