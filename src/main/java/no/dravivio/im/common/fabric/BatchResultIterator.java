/*
 * An iterator over a prepared list of batch results that hands them out in chunks through next_n.
 * Each MoAttributeList gets an "Id" column holding its MOID as it is handed out. A SystemException
 * in the list is held back so that rows before it are delivered first.
 */
package no.dravivio.im.common.fabric;

import java.util.ArrayList;
import java.util.Iterator;

import no.dravivio.common.AbstractAxxIterator;
import no.dravivio.common.msg.SystemException;
import no.dravivio.mgt.MoAttributeList;

public class BatchResultIterator extends AbstractAxxIterator {
    private SystemException raisedException = null;
    private Iterator inner = null;
    private int preferredBatchSize = 10;

    public BatchResultIterator(Iterator iter, int preferredBatchSize) {
        this.inner = iter;
        this.preferredBatchSize = preferredBatchSize;
    }


    /**
     * Example: the list holds row1, row2 and then an exception, and n is 5. The first call returns
     * both rows and stores the exception, and hasNext then stays true. The second call throws it
     * and clears it. An exception met before any row in a call is thrown at once.
     */
    public Object[] next_n(int n) throws SystemException {
        if (raisedException != null) {
            SystemException toThrow = raisedException;
            raisedException = null;
            throw toThrow;
        }
        ArrayList holder = new ArrayList();
        boolean needReturn = false;
        while (!needReturn) {
            if (inner.hasNext()) {
                    Object o = inner.next();
                    if (o instanceof MoAttributeList) {
                        MoAttributeList nextList = (MoAttributeList) o;

                        // Add a Id column with id as value
                        nextList.add("Id",nextList.getMOID());
                        
                        holder.add(nextList);
                        needReturn = n == holder.size();
                    }
                    else if (o instanceof SystemException) {
                        if (holder.size() > 0) {
                            raisedException = (SystemException) o;
                            needReturn = true;
                        }
                        else {
                            throw (SystemException) o;
                        }
                    }
                    else {
                        holder.add(o);
                        needReturn = n == holder.size();
                    }
            }
            else {
                needReturn = true;
            }
        }
        return holder.toArray();
    }

    public boolean hasNext() {
        if (raisedException != null) {
            return true;
        }
        return inner.hasNext();
    }

    /**
     * Reports -1 rather than a count, since rows are only counted as they are consumed.
     */
    public int size() {
        return -1;
    }

    public void close() {
        inner = null;
    }

    public int getPreferredBatchSize() {
        return preferredBatchSize;
    }
}
