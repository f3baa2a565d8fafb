/*
 * Selects one alarm in the notification list by its id. execute takes the id from SelectParam and
 * passes it to the NotificationList that is the context's desktop window. A null id is passed on
 * unchanged.
 */
package no.dravivio.client.appl.nl.cmd;

import no.dravivio.client.appl.nl.NotificationList;
import no.dravivio.client.appl.nl.NotificationListConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.val.AxxString;

public class SelectAlarmAction extends AxxAction implements NotificationListConstants
{
    private static final long serialVersionUID = 7134400165628378036L;

    public SelectAlarmAction()
    {
        super("SelectAlarm", "$NotificationList.SELECT_ALARM", null, "$NotificationList.SELECT_ALARM_DESCR", "",
          "$NotificationList.SELECT_ALARM_MNEMONIC");

    }

    public AxxResult execute(AxxParam p)
    {
        SelectParam param = (SelectParam)p;
        // Assumes the desktop window of this context is a NotificationList, and the cast fails
        // otherwise.
        NotificationList nl = (NotificationList)appContext.getDesktopWindow();
        nl.setSelectedAlarm(param.id.value());
        return OK;
    }

    public static class SelectParam extends AxxParam
    {
        public AxxString id = AxxString.create(null, null, "Alarm ID");
    }
}
