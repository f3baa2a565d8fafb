package no.dravivio.common;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * AxxIterator over results that may hold exceptions: an exception in the results is
 * thrown when next_n reaches it, after the elements before it have been returned.
 */
public class ThrowableAxxIterator extends AbstractAxxIterator {

    private Iterator<Object> it;
    private RuntimeException raised;

    public ThrowableAxxIterator(Iterator<Object> it) {
        this.it = it;
    }

    public Object[] next_n(int n) {
        if (raised != null) {
            RuntimeException toThrow = raised;
            raised = null;
            throw toThrow;
        }
        ArrayList res = new ArrayList(n);
        while (res.size() < n && it.hasNext()) {
            Object o = it.next();
            // Only RuntimeExceptions are thrown; other Throwables come back as ordinary elements.
            if (o instanceof RuntimeException) {
                // An exception first in a batch is thrown at once; otherwise it is held and thrown
                // on the next call, so no element is lost.
                if (res.isEmpty()) {
                    throw (RuntimeException) o;
                }
                raised = (RuntimeException) o;
                break;
            }
            res.add(o);
        }
        return res.toArray();
    }

    public boolean hasNext() {
        return raised != null || it.hasNext();
    }

    public int size() {
        // -1 means the size is unknown.
        return -1;
    }

    public void close() {
        // Drops a held exception, so it is never thrown.
        raised = null;
    }
}
