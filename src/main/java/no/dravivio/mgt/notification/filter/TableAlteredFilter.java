package no.dravivio.mgt.notification.filter;

import no.dravivio.mgt.MOID;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationType;
import no.dravivio.mgt.notification.TableAlteredNotification;

public class TableAlteredFilter implements NotificationFilter 
{
    private MOID tableMOID = null;

    private String rowClassName = null;

    /**
     * Construct a new TableAlteredFilter object that will match
     * all TableAlteredNotifications.
     */
    public TableAlteredFilter()
    {
    }

    /**
     * Construct a new TableAlteredFilter object with a specific TABLE MOID
     *
     * @param tableMoid
     *            the table MOID (not ROW MOID!) to check for
     */
    public TableAlteredFilter(MOID tableMoid)
    {
        tableMOID = tableMoid;
    }

    /**
     * Construct a new TableAlteredFilter object with a specific row class name
     *
     * @param rowClassName
     *            the table row classname to check for
     */
    public TableAlteredFilter(String rowClassName)
    {
        this.rowClassName = rowClassName;
    }

    /**
     * Checks the table mo (or row classname) on a specified TableAlteredNotification,
     * and matches it if it is identical to the table mo of this filter.
     *
     * @param notification
     *            the Notification to check
     * @return true if the Notification is a TableAlteredNotification matching this filter
     */
    public boolean match(Notification notification)
    {
        // type id 29: table altered notification
        if (notification.getTypeId() == NotificationType.NT_TABLE_ALTERED)
        {
            TableAlteredNotification tan = (TableAlteredNotification) notification;
            // When both are set, the table MOID is checked first, so the row class name is
            // ignored.
            if (tableMOID != null)
            {
                // match table instance
                return tan.getTable().equals(tableMOID);
            } else if (this.rowClassName != null)
            {
                // match class name
                return this.rowClassName.equals(tan.getRow().getClassname());
            }
            else {
                // With neither a table nor a row class name set, every table-altered notification
                // matches.
                return true;
            }
        }
        return false;
    }

}
