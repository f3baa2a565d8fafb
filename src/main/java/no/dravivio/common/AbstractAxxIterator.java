package no.dravivio.common;

import java.util.NoSuchElementException;

/**
 * Base of AxxIterator implementations: next() reads through next_n, and the default
 * batch size.
 */
public abstract class AbstractAxxIterator implements AxxIterator {

    /** Batch size used unless a subclass knows better. */
    public static final int DEFAULT_BATCH_SIZE = 25;

    public int getPreferredBatchSize() {
        return DEFAULT_BATCH_SIZE;
    }

    public Object next() {
        // Relies on next_n returning an empty array, never null, at the end.
        Object[] o = next_n(1);
        if (o.length == 0) {
            throw new NoSuchElementException();
        }
        return o[0];
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
