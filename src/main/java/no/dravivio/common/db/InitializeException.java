package no.dravivio.common.db;

/**
 * Thrown when a data source cannot be made ready for use.
 */
public class InitializeException extends Exception {

    public InitializeException(String message) {
        super(message);
    }

    /**
     * The cause keeps the underlying failure, such as the SQLException of a failed create
     * statement.
     */
    public InitializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
