package no.dravivio.client.gui;

import java.util.Map;

/**
 * What the logon dialog asks of the one who logs on. The components map holds the dialog's
 * input components by prompt.
 */
public interface ILogonCallback {

    /**
     * @return true if the components hold what a logon needs
     */
    public boolean canLogon(Map logonComponents);

    /**
     * Logs on with the values of the components.
     */
    public void logon(Map logonComponents, IStatus status) throws Exception;

    /**
     * Called when the user presses Cancel, before the thread waiting on the dialog is woken.
     */
    public void cancelLogon();
}
