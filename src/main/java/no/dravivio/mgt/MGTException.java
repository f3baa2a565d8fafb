/*
 * Exception type for this package. It can be built empty, from a message string or from a Msg; the
 * latter two are handed to AxxException.
 */
package no.dravivio.mgt;

import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.Msg;

public class MGTException extends AxxException
{
    static final long serialVersionUID = -2436285253451937379L;

    public MGTException()
    {

    }

    public MGTException(String s)
    {
        super(s);
    }

    public MGTException(Msg msg)
    {
        super(msg);
    }

}
