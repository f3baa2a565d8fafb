package no.dravivio.common;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * An AxxIterator built in stages: each push wraps the iterator so far with one more
 * Predicate, Transformer or Closure, applied after those pushed before.
 */
public class AxxIteratorStack extends AbstractAxxIterator {

    /**
     * The outermost wrapper. Each push makes the old top its source, so the last stage pushed runs
     * last.
     */
    private AxxIterator top;

    public AxxIteratorStack(AxxIterator it) {
        this.top = it;
    }

    public void push(Predicate predicate) {
        top = new AxxIteratorWrapper(top, predicate);
    }

    public void push(Transformer transformer) {
        top = new AxxIteratorWrapper(top, transformer);
    }

    public void push(Closure closure) {
        top = new AxxIteratorWrapper(top, closure);
    }

    public Object[] next_n(int n) {
        // Every call goes through top, so a stage pushed after reading has begun applies only to
        // elements read after the push.
        return top.next_n(n);
    }

    public boolean hasNext() {
        return top.hasNext();
    }

    public int size() {
        return top.size();
    }

    public void close() {
        top.close();
    }

    public int getPreferredBatchSize() {
        return top.getPreferredBatchSize();
    }
}
