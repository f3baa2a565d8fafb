package no.dravivio.common.msg;

import java.util.List;

import no.dravivio.common.AxxIterator;

/**
 * Hands out the results gathered before a failure, then throws the failure.
 */
public class SystemExceptionIterator implements AxxIterator {

    private List<?> results;
    private int pos = 0;
    private SystemException exception;

    public SystemExceptionIterator(List<?> results, SystemException exception) {
        this.results = results;
        this.exception = exception;
    }

    public boolean hasNext() {
        return pos < results.size() || exception != null;
    }

    /**
     * Returns up to n of the gathered results; once they are used up, throws the exception.
     */
    public Object[] next_n(int n) {
        if (pos >= results.size() && exception != null) {
            SystemException e = exception;
            exception = null;
            throw e;
        }
        int end = Math.min(results.size(), pos + n);
        Object[] rc = results.subList(pos, end).toArray();
        pos = end;
        return rc;
    }

    public int size() {
        return results.size();
    }

    public int getPreferredBatchSize() {
        return results.size();
    }

    public void close() {
        pos = results.size();
        exception = null;
    }
}
