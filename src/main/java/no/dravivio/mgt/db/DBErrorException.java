package no.dravivio.mgt.db;

import no.dravivio.mgt.OperationException;

/**
 * Exception indicating an error with the database (MBeanContainerDB).
 */
public class DBErrorException extends OperationException {

    /**
     * Fixed so serialized instances stay compatible across builds.
     */
    static final long serialVersionUID = -2427853534660641016L;

    public DBErrorException() {
        super();
    }

    public DBErrorException( String message ) {
        super( message );
    }
}
