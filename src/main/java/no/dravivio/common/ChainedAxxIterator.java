/*
 * Concatenates AxxIterators in the order they were added. current indexes the one being read, and
 * hasNext moves it past exhausted ones, so next_n keeps pulling from successive iterators until it
 * has n elements or all of them run dry.
 */
package no.dravivio.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the AxxIterators added to it one after the other, as one iterator.
 */
public class ChainedAxxIterator extends AbstractAxxIterator {

    private List<AxxIterator> iterators = new ArrayList<AxxIterator>();
    private int current = 0;

    public void add(AxxIterator it) {
        iterators.add(it);
    }

    public Object[] next_n(int n) {
        ArrayList res = new ArrayList(n);
        while (res.size() < n && hasNext()) {
            // hasNext has just moved current to a non-empty iterator. For example, n=10 with 4
            // left in the first takes 4, then 6 from the next.
            Object[] batch = iterators.get(current).next_n(n - res.size());
            for (int i = 0; i < batch.length; i++) {
                res.add(batch[i]);
            }
        }
        return res.toArray();
    }

    public boolean hasNext() {
        while (current < iterators.size()) {
            if (iterators.get(current).hasNext()) {
                return true;
            }
            current++;
        }
        return false;
    }

    public int size() {
        int size = 0;
        for (AxxIterator it : iterators) {
            int s = it.size();
            // One unknown size makes the total unknown.
            if (s < 0) {
                return -1;
            }
            size += s;
        }
        return size;
    }

    public void close() {
        for (AxxIterator it : iterators) {
            it.close();
        }
        iterators.clear();
        current = 0;
    }

    public int getPreferredBatchSize() {
        if (iterators.isEmpty()) {
            return super.getPreferredBatchSize();
        }
        // Takes the first iterator's batch size even after current has moved past it.
        return iterators.get(0).getPreferredBatchSize();
    }
}
