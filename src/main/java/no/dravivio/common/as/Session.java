package no.dravivio.common.as;

import java.util.Date;

import javax.security.auth.Subject;

/**
 * A logged in user session.
 */
public interface Session {

    /**
     * The same id is kept among the public credentials of getSubject().
     */
    public SessionId getId();

    public Subject getSubject();

    /** Releases what the session holds. */
    public void cleanup();

    /** @return number of notifications queued for the client */
    public int getNotifQueue();

    /** @return number of notification subscriptions of the session */
    public int getNotifSubscriptions();

    public Date getLoginTime();

    public String getClientName();

    /** @return the licences held by the session */
    public String getLicenses();

    public void endSession() throws Exception;

    /**
     * Ends the session.
     * @param informClient whether the client is told
     * @param logMessage text logged for the end of the session
     */
    public void endSession(boolean informClient, String logMessage);

    public boolean acquireLicense(String feature) throws Exception;

    public void releaseLicense(String feature) throws Exception;
}
