/*
 * Shared stateless empty result. The inherited next throws NoSuchElementException because next_n
 * returns nothing.
 */
package no.dravivio.common;

/**
 * An AxxIterator with no elements.
 */
public class EmptyIterator extends AbstractAxxIterator {

    private static final EmptyIterator instance = new EmptyIterator();

    public static EmptyIterator getInstance() {
        return instance;
    }

    public Object[] next_n(int n) {
        return new Object[0];
    }

    public boolean hasNext() {
        return false;
    }

    public int size() {
        return 0;
    }

    public void close() {
    }
}
