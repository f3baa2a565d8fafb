/*
 * Tells the inherited trap-history logic which entry classes hold alarm, event and
 * protection-switch history. These are the same entry classes the notification sync sources read.
 */
package no.dravivio.im.vines.notification;

import no.dravivio.il.xmlrpc.strategy.AbstractTrapHistoryStrategy;

public class TrapHistoryStrategy extends AbstractTrapHistoryStrategy {

    protected String getAlarmLogClassname() {
        return "no.dravivio.im.vines.notification.AlarmLogEntry";
    }

    protected String getEventLogClassname() {
        return "no.dravivio.im.vines.notification.EventLogEntry";
    }

    protected String getProtectionSwitchLogClassname() {
        return "no.dravivio.im.vines.notification.ProtectionSwitchLogEntry";
    }

}
