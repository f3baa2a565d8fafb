package no.dravivio.il.snmp;

import java.util.Collection;

import javax.security.auth.callback.Callback;

import no.dravivio.mgt.security.PreLoginCheck;

/**
 * Starts the trap receiver before the logon, so that the device logged on to can be subscribed
 * to send its traps to it.
 */
public class TrapReceiverPreLoginCheck implements PreLoginCheck {

    public void performPreLoginCheck(Collection<Callback> collection) {
        TrapReceiver.getInstance();
    }
}
