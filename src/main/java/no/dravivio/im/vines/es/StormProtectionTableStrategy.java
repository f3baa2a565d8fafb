/*
 * Serves the storm protection table through ComplexTableStrategy, filtering the rows returned by
 * the parent provider. When the UNI of the rows has CapabilitySet 1, rows with StormProtection
 * type 3 are dropped. Otherwise every row passes through.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;

public class StormProtectionTableStrategy extends ComplexTableStrategy {
	
	protected AxxMBTable.RowProvider getRowProvider(String rowClassname, String oidPrefix, String classId, String parentIndex, String filter) {
		return new StormProtectionProvider(rowClassname, oidPrefix, classId, parentIndex, filter);
	}
	
	
	public static class StormProtectionProvider extends ComplexTableRowProvider
	{
		public StormProtectionProvider(String rowClassname, String oidPrefix, String classId, String parentIndex,String filter)
		{
			super(rowClassname,oidPrefix,classId,parentIndex,filter);
		}
		
		/**
		 * Reads every parent row into a list before returning, so the whole table is held in
		 * memory. An empty table returns an empty iterator and makes no UNI lookup.
		 */
		public AxxIterator getRowIterator(ManagedResource mr, String[] fields)
		{
			List<MoAttributeList> holder = new ArrayList<MoAttributeList> ();
			
			AxxIterator it = super.getRowIterator(mr,fields);
			boolean isL1Uni = false;
			boolean isLayerTested = false;
			
			while(it.hasNext())
			{
				// Pulls up to three rows per call to next_n.
				Object[] o = it.next_n(3);
				for(int i=0; i < o.length; i++)
				{
					MoAttributeList atts = (MoAttributeList) o[i];
					MOID stormProtection = atts.getMOID();
					
					//Check the UNI layer only once. On a layer 1 UNI the rows of storm protection type 3 are left out
					if(!isLayerTested)
					{
						// Uses the first row's MOID index parts 1 to 2, behind "319:", as the UNI
						// key. The result then applies to all later rows. A null CapabilitySet
						// counts as not layer 1.
						String uniOid = MOIDUtil.getIndexPart(stormProtection, 1, 2);
						MOID uni = new MOID("no.dravivio.im.vines.es.UNI", "319:" + uniOid, stormProtection.getResourceId());
						Long capSet = (Long) mr.getAttribute(uni, "CapabilitySet");
						if (capSet != null && capSet.intValue() == 1)
						{
							isL1Uni = true;
						}
						
						isLayerTested = true;
					}
					
					if(isL1Uni)
					{
						Integer stormProtType = (Integer) atts.getValue("StormProtection");
						
						if(stormProtType.intValue() != 3)
						{
							holder.add(atts);
						}
					}
					else
					{
						holder.add(atts);
					}
						
				}
			}

			// Only the kept rows reach the caller, in their original order.
			return new AxxIteratorWrapper(holder);
		}
	}
}
