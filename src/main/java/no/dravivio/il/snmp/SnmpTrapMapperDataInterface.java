package no.dravivio.il.snmp;

import no.dravivio.mgt.notification.Notification;

import org.snmp4j.PDU;

/**
 * Maps the traps of one device to notifications for the notification handler.
 */
public interface SnmpTrapMapperDataInterface {

    /**
     * @return the notification the trap tells of, or null when it tells of none
     */
    public Notification mapTrap(PDU trap);
}
