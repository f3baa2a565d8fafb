/*
 * Exception type for this package built on AxxRuntimeException. Its constructors mirror
 * MGTException's: they take nothing, a message string or a Msg, and the argument is passed on
 * unchanged.
 */
package no.dravivio.mgt;

import no.dravivio.common.msg.AxxRuntimeException;
import no.dravivio.common.msg.Msg;

/**
 * <p>Title: MGTRuntimeException.java</p>
 * <p>Description: MGT specific RuntimeException</p>
 */
public class MGTRuntimeException extends AxxRuntimeException
{
    static final long serialVersionUID = -2221688589475572815L;

    public MGTRuntimeException()
    {
    }

    public MGTRuntimeException(String s)
    {
        super(s);
    }

    public MGTRuntimeException(Msg msg)
    {
        super(msg);
    }
}
