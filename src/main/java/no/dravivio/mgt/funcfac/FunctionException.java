package no.dravivio.mgt.funcfac;

import no.dravivio.common.msg.EnvironmentException;

/**
 *  FunctionException is thrown when a function lookup or
 *  transformation fails (eg. unknown function name or illegal input).
 *
 */
public class FunctionException extends EnvironmentException {

    /**
     * Thrown by lookups on null or unknown names and by transforms that return null.
     */
    private static final long serialVersionUID = 8216697343962241509L;
    
    public FunctionException(String message, Throwable cause) {
        super(message, cause);
    }

    public FunctionException(String message) {
        super(message);
    }
    
}
