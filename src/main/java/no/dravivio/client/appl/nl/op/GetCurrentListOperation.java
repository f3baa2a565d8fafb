/*
 * Loads the current active alarms into the CURRENT container of the NotificationList. It reads
 * from the fault manager, limited to the scope filter, in batches of the given iterator count.
 * Each alarm is marked NEW and passed to the container as a notification. The container is
 * switched back to normal mode once loading finishes, is cancelled or fails with an
 * MBeanException.
 */
package no.dravivio.client.appl.nl.op;

import no.dravivio.bs.fm.FaultManagerMBean;
import no.dravivio.client.appl.nl.NotificationContainer;
import no.dravivio.client.appl.nl.NotificationList;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.AxxIterator;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.filter.NotExprFilter;

public class GetCurrentListOperation extends AppOperation
{
    private NotExprFilter scope;
    private int count;

    public GetCurrentListOperation(NotExprFilter scope, int iteratorCount)
    {
        this.scope = scope;
        this.count = iteratorCount;
    }

    public Object execute()
    {
        NotificationList ald = appContext.get(NotificationList.class);
        NotificationContainer current = ald.getContainer(NotificationList.CURRENT);
        try
        {
            FaultManagerMBean fm = MgtUtil.getInstance().getFaultManager();
            AxxIterator iter = fm.getActiveAlarms(scope);
            if (iter != null)
            {
                Notification last = null;
                // Cancellation is checked only between batches, so a batch already fetched is
                // delivered in full.
                while (iter.hasNext() && !isCancelled())
                {
                    Object[] notifs = iter.next_n(count);
                    if (notifs != null)
                    {
                        for (int i = 0; i < notifs.length; i++)
                        {
                            last = (Notification)notifs[i];
                            // Marking every loaded alarm as NEW lets the container treat it as a
                            // freshly arrived notification.
                            last.setSCM(Notification.NEW);
                            current.handleNotification(last, null);
                        }
                    }
                }
            }
        }
        catch (MBeanException e)
        {
            // A fault-manager failure is reported and ends loading, but the container mode is
            // still reset below.
            appContext.error("Failed getting active alarms", e);
        }
        // Runs after the try block, so alarms loaded before a cancellation or an MBeanException
        // stay in the container.
        current.setMode(NotificationContainer.MODE_NORMAL);
        return null;
    }
}
