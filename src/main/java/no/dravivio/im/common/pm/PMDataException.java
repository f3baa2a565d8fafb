package no.dravivio.im.common.pm;

/**
 * Unable to retrieve pm data from resource.
 *
 */
public class PMDataException extends Exception
{
    /**
     * Thrown by a collector when it cannot fetch data, so the next collector is tried.
     */
    public PMDataException(String message)
    {
        super(message);
    }
}
