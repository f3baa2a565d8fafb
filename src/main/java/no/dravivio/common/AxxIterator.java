package no.dravivio.common;

/**
 * Iterator over a possibly large or remote result, read in batches with next_n.
 */
public interface AxxIterator {

    /**
     * @return up to n next elements; fewer only when the iterator runs out
     */
    public Object[] next_n(int n);

    public boolean hasNext();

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
