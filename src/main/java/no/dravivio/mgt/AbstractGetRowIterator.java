/*
 * Pages through a managed resource's rows, wrapping each row MOID in a MoAttributeList. Subclasses
 * supply the MOIDs through fetchRows, which runs on the first next_n call. Until then hasNext
 * reports true and size reports -2.
 */
package no.dravivio.mgt;

import java.util.ArrayList;

import no.dravivio.common.AbstractAxxIterator;
import no.dravivio.common.AxxIteratorWrapper;

public abstract class AbstractGetRowIterator extends AbstractAxxIterator {

	private AxxIteratorWrapper rowIdxIterator = null;
	private ManagedResource mr = null;
	private String[] getFields = null;

	public AbstractGetRowIterator(ManagedResource mr, String[] fields) {
		this.mr = mr;
		ArrayList getAttsHolder = new ArrayList();
		// Every "Id" entry is dropped, so {"Id","Name"} leaves {"Name"}.
		for (int i = 0; i < fields.length; i++) {
            if (!fields[i].equals("Id")) {
                getAttsHolder.add(fields[i]);
            }
		}
		this.getFields = new String[getAttsHolder.size()];
		this.getFields = (String[]) getAttsHolder.toArray(this.getFields);
	}

	abstract public MOID[] fetchRows(ManagedResource mr);

	private void initIterator() {
		ArrayList rowIdxHolder = new ArrayList();
		// fetchRows must return a non-null array, because its length is read here.
		MOID[] allRows = fetchRows(mr);
		for (int i = 0; i < allRows.length; i++) {
			rowIdxHolder.add(allRows[i]);
		}
		rowIdxIterator = new AxxIteratorWrapper(rowIdxHolder.iterator());
	}

	public Object[] next_n(int n) {
		if (rowIdxIterator == null) {
			initIterator();
		}
		if (rowIdxIterator != null) {
			ArrayList holder = new ArrayList();
			Object[] next_n = rowIdxIterator.next_n(n);
			for (int i = 0; i < next_n.length; i++) {
				MOID next = (MOID) next_n[i];
				MoAttributeList moAttList = new MoAttributeList(next);
				holder.add(moAttList);
			}
			return holder.toArray();
		}
		return new Object[0];
	}
	public boolean hasNext() {
		if (rowIdxIterator == null) {
			// Rows are not fetched yet, so true is returned even if the first next_n turns out
			// empty.
			return true;
		} else {
			return rowIdxIterator.hasNext();
		}
	}

	public int size() {
		if (rowIdxIterator == null) {
			// -2 marks that the row count is not known until rows are fetched.
			return -2;
		} else {
			return rowIdxIterator.size();
		}
	}

	public void close() {
		// If nothing was ever fetched, close does nothing.
		if (rowIdxIterator != null) {
			rowIdxIterator.close();
		}
	}

}
