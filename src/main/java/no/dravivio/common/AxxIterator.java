package no.dravivio.common;

import java.util.Iterator;

/**
 * Iterator over a possibly large or remote result (of elements of type T), read in
 * batches with next_n (or one at a time with next).
 */
public interface AxxIterator<T> extends Iterator<T> {

    /**
     * @return up to n next elements; fewer only when the iterator runs out
     */
    public Object[] next_n(int n);

    /**
     * @return number of elements in all, or -1 if not known
     */
    public int size();

    /**
     * Releases the result; the iterator is not used afterwards.
     */
    public void close();

    /**
     * @return the batch size next_n is best called with
     */
    public int getPreferredBatchSize();
}
