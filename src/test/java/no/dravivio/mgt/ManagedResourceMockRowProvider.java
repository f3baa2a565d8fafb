/*
 * Row provider that knows only its row class name; row iteration is handed to the given resource,
 * while attribute, row and constraint lookups give empty or null results.
 */
package no.dravivio.mgt;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.val.AxxIntConstraint;

public class ManagedResourceMockRowProvider implements AxxMBTable.RowProvider {
    private String rowclassname = null;

    public ManagedResourceMockRowProvider(String rowclass) {
        rowclassname = rowclass;
    }

    public AxxIterator getAttributes(ManagedResource mr, String[] fields) {
        return EmptyIterator.getInstance();
    }

    public String getRowClassname() {
        return rowclassname;
    }

    public AxxIterator getRowIterator(ManagedResource mr, String[] fields) {
        // Null context, where and attribute names ask the resource for every instance of the row
        // class, unfiltered.
        return mr.getIterator(rowclassname, null, null, null);
    }

    public MOID[] getRows(ManagedResource mr) {
        return new MOID[0];
    }

    public AxxIntConstraint getRowsConstraint() {
        return null;
    }
}
