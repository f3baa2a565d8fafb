package no.dravivio.common;

import java.io.Serializable;

/**
 * Base of AxxIterator implementations, with the default batch size.
 */
public abstract class AbstractAxxIterator implements AxxIterator, Serializable {

    /** Batch size used unless a subclass knows better. */
    public static final int DEFAULT_BATCH_SIZE = 25;

    public int getPreferredBatchSize() {
        return DEFAULT_BATCH_SIZE;
    }
}
