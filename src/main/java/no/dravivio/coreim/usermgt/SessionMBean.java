/*
 * Declares getters for a client session's user, notification subscription and queue counts, remote
 * objects and login time.
 */
package no.dravivio.coreim.usermgt;

import java.util.Date;

import no.dravivio.mgt.Mo;

/**
 * Client session MBean interface
 *
 */
public interface SessionMBean extends Mo {
    public String getUser();

    public Integer getNotifSubscriptions();

    public Integer getNotifQueue();

    public Integer getRemoteObjects();

    public Date getLoginTime();
}
