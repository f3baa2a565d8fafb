/*
 * Lists bandwidth-profile rows through a filtering iterator. getRowProvider creates a
 * BandwidthProfileRowProvider. Its getRowIterator wraps the resource's iterator over the row class
 * with BandwidthProfilePredicate. The predicate drops rows whose integer index at position 1 of
 * the MOID is below 5, and lets through entries that are not MoAttributeList.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.Logger;
import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;

import org.apache.commons.collections.Predicate;

public class BandwidthProfileTableStrategy extends ComplexTableStrategy {
	
	private static Logger log = Logger.getLogger();

	protected AxxMBTable.RowProvider getRowProvider(String rowclass,
			String oidPrefix,String classId, String parentIndex, String filter) {
		return new BandwidthProfileRowProvider(rowclass, oidPrefix,
				classId, parentIndex, filter);
	}
	
	public static class BandwidthProfileRowProvider extends
			ComplexTableStrategy.ComplexTableRowProvider {

		public BandwidthProfileRowProvider(String rowClassname, String oidPrefix,
				String classId, String parentIndex, String filter) {
			super(rowClassname,oidPrefix, classId, parentIndex, filter);
		}

		@Override
		public AxxIterator getRowIterator(ManagedResource mr, String[] fields) {
			// Rows are read unfiltered from the resource; the wrapper applies the predicate to
			// each one.
			return new AxxIteratorWrapper(
					mr.getIterator(rowClassname, null, null,null),
					new BandwidthProfilePredicate(mr, parentIndex));
		}
		
	    public class BandwidthProfilePredicate implements Predicate {

	        private ManagedResource res;
	        
	        private boolean evalOk;
	        
	        public BandwidthProfilePredicate(ManagedResource res,String idx) {
	            this.res = res;
	        }
	        
	        public boolean evaluate(Object o) {
	            // Reset on each call, so the field holds only the result for the last object.
	            evalOk = true;
	            if (o instanceof MoAttributeList) {
	                // For example, index 4 at position 1 is rejected and 5 is accepted.
	                if (MOIDUtil.parseIntIndexAt(((MoAttributeList)o).getMOID(),1) < 5) {
	                    evalOk = false;
	                }
	            }
	            return evalOk;
	        }
	    }		
	}

}
