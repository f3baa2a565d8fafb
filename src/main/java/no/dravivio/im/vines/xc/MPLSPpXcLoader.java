/*
 * Reads the MPLS cross connects that touch one slot and port by joining in segments and out
 * segments on the cross connect MOID that each segment references. query scans both segment
 * classes in full and keeps those whose MOID index names the requested slot and port. It merges
 * them into one attribute list per cross connect, then fetches description and operational status
 * for all of them in one batch. InSegmentTransformer maps a single in segment to the same partial
 * row shape, without any slot or port filtering.
 */
package no.dravivio.im.vines.xc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.config.ContId;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.MPLSLabel;
import no.dravivio.im.common.SPLabel;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;

import org.apache.commons.collections.Transformer;

/** Loader for MPLS point to point cross connects.
 */
public class MPLSPpXcLoader extends AbstractXcLoader {
	
	
	public MPLSPpXcLoader(MBeanContext context) {
		super(context);
	}

	
	@Override
	public int getXCType() {
		return 1;
	}
	
	@Override
	public String getXCClass() {
		return "no.dravivio.im.vines.mpls.MplsXC";
	}

	/** Return an iterator of MoAttributes representing the found cross
	 * connection. Each attribute list contains the following attributes:
	 * <ul>
	 * 		<li>Id</li>
	 * 		<li>A</li>
	 * 		<li>B</li>
	 * 		<li>Description</li>
	 * 		<li>Owner</li>
	 * 		<li>OperStatus</li>
	 * </ul>
	 */
	@Override
	public AxxIterator query(String[] select, IWhere where) {
		AxxIterator it = EmptyIterator.getInstance();
		AttributeList whereAtts = (AttributeList)where;
		try {
			ManagedResource resource = getContext().getResource();
			// Slot and Port are read as Integers from the where list. If either is absent, no
			// segment matches, because Integer.equals(null) is false, and the result is empty.
			Integer slot = (Integer)whereAtts.getValue("Slot");
			Integer port = (Integer)whereAtts.getValue("Port");
			it = resource.getIterator("no.dravivio.im.vines.mpls.MplsInSegment", null, null, null);
			// Keyed by cross connect MOID, so a later in segment for the same cross connect
			// replaces the earlier row.
			Map<MOID, MoAttributeList> xcMap = new HashMap<MOID, MoAttributeList>();
			// Find all cross connects
			while (it.hasNext()) {
				// Segments are requested ten at a time.
				Object[] o = it.next_n(10);
				for (int i = 0; i < o.length; i++) {
					MoAttributeList inSegAtts = (MoAttributeList)o[i];
					MOID inSeg = inSegAtts.getMOID();
					// Index positions 1 and 2 of the segment MOID are taken as slot and port. For
					// example, a segment at slot 5, port 0 is kept only when the query asks for
					// Slot=5, Port=0.
					Integer aSlot = new Integer(MOIDUtil.parseIntIndexAt(inSeg, 1));
					Integer aPort = new Integer(MOIDUtil.parseIntIndexAt(inSeg, 2));
					if (aSlot.equals(slot) && aPort.equals(port)) {
						Long label = (Long)inSegAtts.getValue("Label");
						SPLabel tpA = new SPLabel(slot, port, new MPLSLabel(label));
						MOID xc = (MOID)inSegAtts.getValue("MplsXc");
						
						// Owner falls back to value 11 when the segment has no Owner value.
						Integer ownerVal = inSegAtts.getIntegerValue("Owner", new Integer(11));
						
						MoAttributeList xcAtts = new MoAttributeList(xc);
						xcAtts.set("Id", xc);
						xcAtts.add("A", tpA);
						AxxEnum owner = new AxxEnum(ownerVal.intValue(), "MPLS_OWNER", getContraintContainerId());
						xcAtts.add("Owner", owner);
						xcMap.put(xcAtts.getMOID(), xcAtts);
					}
					
				}
			}
			
			it = resource.getIterator("no.dravivio.im.vines.mpls.MplsOutSegment", null, null, null);
			// Complete information with other TP
			while (it.hasNext()) {
				Object[] o = it.next_n(10);
				for (int i = 0; i < o.length; i++) {
					MoAttributeList outSegAtts = (MoAttributeList)o[i];
					MOID xc = (MOID)outSegAtts.getValue("MplsXC");
					MOID outSeg = outSegAtts.getMOID();
					Integer aSlot = new Integer(MOIDUtil.parseIntIndexAt(outSeg, 1));
					Integer aPort = new Integer(MOIDUtil.parseIntIndexAt(outSeg, 2));
					// The out segment's own slot and port must also match the requested pair, so B
					// is filled only where the out side sits on that same port.
					if (aSlot.equals(slot) && aPort.equals(port)) {
						Long label = (Long)outSegAtts.getValue("TopLabel");
						SPLabel tpB = new SPLabel(aSlot, aPort, new MPLSLabel(label));
						MoAttributeList xcAtts = xcMap.get(xc);
						if (xcAtts != null) {
							xcAtts.add("B", tpB);
						} else {
							// Cross connect without a matching in segment
							xcAtts = new MoAttributeList(xc);
							xcAtts.set("Id", xc);
							xcAtts.add("B", tpB);
							// For a row started from an out segment, Owner comes from that out
							// segment, again defaulting to 11.
							Integer ownerVal = outSegAtts.getIntegerValue("Owner", new Integer(11));
							AxxEnum owner = new AxxEnum(ownerVal.intValue(), "MPLS_OWNER", getContraintContainerId());
							xcAtts.add("Owner", owner);
							xcMap.put(xcAtts.getMOID(), xcAtts);
						}
					}
				}
			}
			
			// One batch reads Descr and OperStatus for every collected cross connect, so all rows
			// are completed by a single executeBatch call.
			Batch batch = new Batch();
			for (MOID moid : xcMap.keySet()) {
				batch.getAttributes(moid, new String[] {"Descr", "OperStatus"});
			}
			resource.executeBatch(batch);
			Iterator iterator = batch.iterator();
			while (iterator.hasNext()) {
				BatchOp op = (BatchOp)iterator.next();
				AttributeList val = (AttributeList)op.getResult();
				MOID xc = op.getMoid();
				// Each batch op is matched back to its row by MOID; OperStatus defaults to 14 when
				// the device returns none.
				AttributeList xcAtts = xcMap.get(xc);
				if (xcAtts != null) {
					xcAtts.add("Description", val.getValue("Descr"));
					Integer operVal = val.getIntegerValue("OperStatus", new Integer(14));
					AxxEnum operStat = new AxxEnum(operVal.intValue(), "MPLS_OPER_STATUS", getContraintContainerId());
					xcAtts.add("OperStatus", operStat);
				}
			}
			// Rows come out in HashMap order, so the order of the result is not defined.
			it = new AxxIteratorWrapper(xcMap.values());
		} catch (Exception e) {
			// On any failure the error is logged and an empty iterator is returned.
			log.error("Could not read Point To Point cross connects", e);
			it = EmptyIterator.getInstance();
		}
		return it;
	}
	
	/**
	 * Holds no state beyond the container id used for the owner enum, so one instance can convert
	 * any number of in segments.
	 */
	public static class InSegmentTransformer implements Transformer {
		private final ContId constraintContainerId;
		
		public InSegmentTransformer(ContId constraintContainerId) {
			this.constraintContainerId = constraintContainerId;
		}
		
		/**
		 * Builds the same Id, A and Owner fields as the in-segment pass of query, but without
		 * checking slot and port. It leaves B, Description and OperStatus unset.
		 */
		public Object transform(Object o) {
			MoAttributeList atts = (MoAttributeList)o;
			MOID inSeg = atts.getMOID();
			int slot = MOIDUtil.parseIntIndexAt(inSeg, 1);
			int port = MOIDUtil.parseIntIndexAt(inSeg, 2);
			Long label = (Long)atts.getValue("Label");
			SPLabel tpA = new SPLabel(slot, port, new MPLSLabel(label));
			MOID xc = (MOID)atts.getValue("MplsXc");
			MoAttributeList xcAtts = new MoAttributeList(xc);
			xcAtts.set("Id", xc);
			xcAtts.add("A", tpA);
			Integer ownerVal = atts.getIntegerValue("Owner", new Integer(11));
			AxxEnum owner = new AxxEnum(ownerVal.intValue(), "MPLS_OWNER", constraintContainerId);
			xcAtts.add("Owner", owner);
			return xcAtts;
		}
	}
}
