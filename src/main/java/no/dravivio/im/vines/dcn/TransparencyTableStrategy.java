/*
 * Supplies a table row provider that rebuilds TransparencyCache for the managed resource each time
 * it hands out a row iterator. After that rebuild it defers to the standard complex-table
 * iteration.
 */
package no.dravivio.im.vines.dcn;

import no.dravivio.common.AxxIterator;
import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.ManagedResource;

public class TransparencyTableStrategy extends ComplexTableStrategy {
	protected AxxMBTable.RowProvider getRowProvider(
		String rowClassname,
		String oidPrefix,
		String classId,
		String parentIndex,
		String filter) {
		// Every row provider this strategy creates is the transparency variant, with the arguments
		// passed on unchanged.
		return new TransparencyRowProvider(
			rowClassname,
			oidPrefix,
			classId,
			parentIndex,
			filter);
	}

	public static class TransparencyRowProvider
		extends ComplexTableRowProvider {
		/**
		 * Creates a new TransparencyRowProvider object.
		 */
		public TransparencyRowProvider(
			String rowClassname,
			String oidPrefix,
			String classId,
			String parentIndex,
			String filter) {
			super(rowClassname, oidPrefix, classId, parentIndex, filter);
		}

		// refresh the transparency cache before the rows are read
		@Override
		public AxxIterator getRowIterator(ManagedResource mr, String[] fields) {
			TransparencyCache.refresh(mr);
			return super.getRowIterator(mr, fields);
		}
	}
}
