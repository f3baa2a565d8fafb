package no.dravivio.client.gui.table;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.MOID;

/**
 * Comparators of table rows (maps) on the values of the sort column, one per value type. Rows
 * without a value in the column come first when sorting ascending; setSort chooses the column
 * and the direction of all of them.
 */
public class Comparators {

    /**
     * Read at each compare, so setSort changes all comparators at once.
     */
    private String column;
    private boolean ascending = true;

    /**
     * Compares two rows on the sort column: null values first, the rest by compareValues, turned
     * round when sorting descending.
     */
    private abstract class RowComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Object a = ((Map) o1).get(column);
            Object b = ((Map) o2).get(column);
            int result;
            if (a == null || b == null) {
                // Null sorts below any value: null against a value gives -1, two nulls give 0;
                // descending puts nulls last.
                result = a == null ? (b == null ? 0 : -1) : 1;
            } else {
                result = compareValues(a, b);
            }
            return ascending ? result : -result;
        }

        protected abstract int compareValues(Object a, Object b);
    }

    /** Integer values */
    public final Comparator integerComparator = new RowComparator() {
        protected int compareValues(Object a, Object b) {
            // Values of the column must be Integers; any other type throws.
            return ((Integer) a).compareTo((Integer) b);
        }
    };

    /** Long values */
    public final Comparator longComparator = new RowComparator() {
        protected int compareValues(Object a, Object b) {
            return ((Long) a).compareTo((Long) b);
        }
    };

    /** MOID values, in MOID order */
    public final Comparator moidComparator = new RowComparator() {
        protected int compareValues(Object a, Object b) {
            return ((MOID) a).compareTo((MOID) b);
        }
    };

    /** Date values */
    public final Comparator dateComparator = new RowComparator() {
        protected int compareValues(Object a, Object b) {
            return ((Date) a).compareTo((Date) b);
        }
    };

    /** Enumerations, by the label shown */
    public final Comparator axxEnumComparator = new RowComparator() {
        protected int compareValues(Object a, Object b) {
            // A missing label sorts as the text "null".
            return String.valueOf(((AxxEnum) a).getLabel()).compareToIgnoreCase(String.valueOf(((AxxEnum) b).getLabel()));
        }
    };

    /** Values that are Comparable themselves */
    public final Comparator comparableComparator = new RowComparator() {
        protected int compareValues(Object a, Object b) {
            // The order of a is used; b must be of a type a can compare with.
            return ((Comparable) a).compareTo(b);
        }
    };

    /** The text of the values, case counting */
    public final Comparator stringComparator = new RowComparator() {
        protected int compareValues(Object a, Object b) {
            // Ordered by character code, so "Zeta" comes before "alpha".
            return a.toString().compareTo(b.toString());
        }
    };

    /** The text of the values in lexical order, case not counting */
    public final Comparator lexStringComparator = new RowComparator() {
        protected int compareValues(Object a, Object b) {
            // "alpha" comes before "Zeta".
            return a.toString().compareToIgnoreCase(b.toString());
        }
    };

    /**
     * Sets the direction and the column the comparators compare on.
     */
    public void setSort(boolean ascending, String column) {
        this.ascending = ascending;
        this.column = column;
    }
}
