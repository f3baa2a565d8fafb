/*
 * Joins the gathered results and the exception into one iterator for the superclass, with the
 * exception always as the last element.
 */
package no.dravivio.common.msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.ThrowableAxxIterator;

/**
 * Hands out the results gathered before a failure, then throws the failure.
 */
public class SystemExceptionIterator extends ThrowableAxxIterator {

    public SystemExceptionIterator(List<?> results, SystemException exception) {
        super(resultsThenException(results, exception));
    }

    /**
     * Works on a copy, so the caller's list is left unchanged, and with no results the iterator
     * yields only the exception.
     */
    private static Iterator<Object> resultsThenException(List<?> results, SystemException exception) {
        List<Object> all = new ArrayList<Object>(results);
        all.add(exception);
        return all.iterator();
    }
}
