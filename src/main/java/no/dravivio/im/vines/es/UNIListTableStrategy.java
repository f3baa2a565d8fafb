/*
 * Supplies a fixed one-row UniList view table instead of reading rows from the resource. The row
 * carries ServiceId 1 and a Uni MOID enum whose choices come from the UNI_INSTANCES_LIST
 * constraint.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;

public class UNIListTableStrategy extends ComplexTableStrategy {
	
	private static final String CN_UNILISTVIEW = "no.dravivio.im.vines.es.UniList";
	
	protected AxxMBTable.RowProvider getRowProvider(String rowClassname, String oidPrefix, String classId, String parentIndex, String filter) {
		return new UNIViewRowProvider(rowClassname, oidPrefix, classId, parentIndex, filter);
	}
	
	
	public static class UNIViewRowProvider extends ComplexTableRowProvider
	{
		public UNIViewRowProvider(String rowClassname, String oidPrefix, String classId, String parentIndex,String filter)
		{
			super(rowClassname,oidPrefix,classId,parentIndex,filter);
		}
		
		public AxxIterator getRowIterator(ManagedResource mr, String[] fields)
		{
			// Overwrites the row class name inherited from the constructor, so the view class is
			// used whatever name was passed in.
			rowClassname = CN_UNILISTVIEW;
			List<MoAttributeList> holder = new ArrayList<MoAttributeList> ();
			
			// The resource is used only for its id. The fields argument is ignored, and every call
			// returns this same single row with index "uni:1".
			MOID view_moid = new MOID(CN_UNILISTVIEW, "uni:1", mr.getRID());
			MoAttributeList atts = new MoAttributeList(view_moid);
			
			atts.add("ServiceId", new Integer(1));		
			
			// Starts the Uni choice at "0.0", the same value that UNISourceConstraintFactory uses
			// for its placeholder entry.
			AxxMOIDEnum moidEnum = new AxxMOIDEnum("0.0", "UNI_INSTANCES_LIST");
			atts.add("Uni", moidEnum);

			holder.add(atts);
			
			return new AxxIteratorWrapper(holder);
			
		}
	}
	
}
