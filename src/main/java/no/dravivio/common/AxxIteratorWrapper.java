/*
 * Adapts a plain Iterator or an AxxIterator to the AxxIterator contract and applies the one
 * Predicate, Transformer or Closure its constructor was given as elements are pulled. Both hasNext
 * and next_n call fill, which reads from the source into the pending queue until enough processed
 * elements are waiting. next_n then hands them out from the head of that queue. Because the
 * predicate can drop elements, one request may read several batches, and elements can stay pending
 * between calls.
 */
package no.dravivio.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Makes an AxxIterator of a collection or java.util.Iterator, or wraps an AxxIterator
 * (or Iterator) with a Predicate that drops elements, a Transformer that replaces
 * each element, or a Closure run on each element.
 */
public class AxxIteratorWrapper extends AbstractAxxIterator {

    /**
     * Each constructor sets exactly one of axxIt and it, and fill picks its source by testing
     * axxIt.
     */
    private AxxIterator axxIt;
    private Iterator it;
    /**
     * -1 means unknown; only the Collection constructor sets a real count.
     */
    private int size = -1;
    private Predicate predicate;
    private Transformer transformer;
    private Closure closure;
    /** Elements read and processed but not yet returned. */
    private LinkedList pending = new LinkedList();

    public AxxIteratorWrapper(Collection c) {
        this.it = c.iterator();
        this.size = c.size();
    }

    public AxxIteratorWrapper(Iterator it) {
        this.it = it;
    }

    public AxxIteratorWrapper(Iterator it, Predicate predicate) {
        this.it = it;
        this.predicate = predicate;
    }

    public AxxIteratorWrapper(AxxIterator it, Predicate predicate) {
        this.axxIt = it;
        this.predicate = predicate;
    }

    public AxxIteratorWrapper(AxxIterator it, Transformer transformer) {
        this.axxIt = it;
        this.transformer = transformer;
    }

    public AxxIteratorWrapper(AxxIterator it, Closure closure) {
        this.axxIt = it;
        this.closure = closure;
    }

    /** Reads from the source until n elements are pending or the source is empty. */
    private void fill(int n) {
        while (pending.size() < n) {
            Object[] batch;
            if (axxIt != null) {
                if (!axxIt.hasNext()) {
                    return;
                }
                // Requests only the shortfall. For example, n=10 with 3 pending asks for 7, and
                // the loop reads again if the predicate drops some of them.
                batch = axxIt.next_n(n - pending.size());
            } else {
                if (!it.hasNext()) {
                    return;
                }
                batch = new Object[] {it.next()};
            }
            for (int i = 0; i < batch.length; i++) {
                Object o = batch[i];
                // The predicate sees the raw element, and the closure sees the transformed one,
                // which is what gets queued.
                if (predicate != null && !predicate.evaluate(o)) {
                    continue;
                }
                if (transformer != null) {
                    o = transformer.transform(o);
                }
                if (closure != null) {
                    closure.execute(o);
                }
                pending.add(o);
            }
        }
    }

    public Object[] next_n(int n) {
        fill(n);
        ArrayList res = new ArrayList(n);
        // Fewer than n come back only when fill found the source empty.
        while (res.size() < n && !pending.isEmpty()) {
            res.add(pending.removeFirst());
        }
        return res.toArray();
    }

    public boolean hasNext() {
        // hasNext may already read an element and run the closure on it, before next_n returns it.
        fill(1);
        return !pending.isEmpty();
    }

    public int size() {
        // With a predicate, how many elements survive is not known until they are read. A
        // transformer or closure keeps the count.
        if (predicate != null) {
            return -1;
        }
        return axxIt != null ? axxIt.size() : size;
    }

    public void close() {
        if (axxIt != null) {
            axxIt.close();
        }
        pending.clear();
    }

    public int getPreferredBatchSize() {
        return axxIt != null ? axxIt.getPreferredBatchSize() : super.getPreferredBatchSize();
    }
}
