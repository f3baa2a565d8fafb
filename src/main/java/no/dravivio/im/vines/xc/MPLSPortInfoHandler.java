/*
 * Supplies MPLS-capable LAN and WAN ports as PortInfo rows, and generates candidate MPLS
 * termination points for a given port. query fetches ports through getMPLSPorts, which chains two
 * filtered resource iterators. It then stacks MPLSPortInfoTransformer on that iterator so each
 * port record becomes an MplsPortInfo keyed by its MOID. The transformer attaches the
 * select-attribute metadata built in the constructor and a single-value layer enum. queryTPs does
 * not touch the resource; it builds its whole list in memory from the port MOID it is given.
 */
package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorStack;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.config.ContId;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.im.common.MPLSLabel;
import no.dravivio.im.common.SPLabel;
import no.dravivio.im.common.xc.AbstractXcTypeHandler;
import no.dravivio.im.common.xc.PortInfo;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.query.avlf.AVLFExpression;

import org.apache.commons.collections.Transformer;

public class MPLSPortInfoHandler extends AbstractXcTypeHandler implements XcConstants, IMC {
	private static Logger log = Logger.getLogger();
	
	// The available select attributes for the select info.
	private MBeanAttributeInfo[] xcSelectInfo = null;
	
	private ContId containerId = null;

	public MPLSPortInfoHandler(MBeanContext context, String xcMBeanClass) {
		xcSelectInfo = getAttInfos(context, xcMBeanClass);
		// The constraint container id is read from the resource's constraint repository once, at
		// construction, and then returned as is by the getter.
		containerId = new ContId(context.getResource().getConstraintRepository().getId().getId());
	}
	
    public ContId getConstraintConstainerId() {
        return containerId;
    }

	private static class MplsPortInfo extends PortInfo {
		static final private long serialVersionUID = 5247413060144881522L;

		@Override
		public String toString() {
			return toColumnString();
		}

		/**
		 * Hashing, equality and ordering all rest solely on the "Id" MOID, so two rows for the
		 * same port count as the same whatever their other attributes hold.
		 */
		@Override
		public int hashCode() {
			MOID idA = (MOID)getValue("Id");
			return idA.hashCode();
		}
		
		@Override
		public boolean equals(Object o) {
			boolean res = false;
			// A null argument, or a missing Id on either side, yields false instead of comparing.
			if (o != null) {
				PortInfo p = (PortInfo)o;
				MOID idA = (MOID)getValue("Id");
				MOID idB = (MOID)p.getValue("Id");
				if (idA != null && idB != null)
					res = idA.equals(idB);
			}
			return res;
		}
		
		public int compareTo(Object o) {
			PortInfo p = (PortInfo)o;
			MOID idA = (MOID)getValue("Id");
			MOID idB = (MOID)p.getValue("Id");
			return idA.compareTo(idB);
		}
	}
	
	public void addSelectInfo(PortInfo portInfo) {
		portInfo.setSelectInfo(xcSelectInfo);
	}
	
	private class MPLSPortInfoTransformer implements Transformer {
		public Object transform(Object o) {
			MoAttributeList moAttList = (MoAttributeList)o;
			
			PortInfo info = new MPLSPortInfoHandler.MplsPortInfo();
			info.add("Id", moAttList.getMOID());
			
			addSelectInfo(info);
			
			// Each row gets its own constraint holding the single value 1 labelled "MPLS", and the
			// layer enum is set to that value; the same enum object is also wrapped as a "Layer"
			// attribute under "Groups".
			AxxEnumConstraint constr = new AxxEnumConstraint();
			constr.addValue(1, "MPLS", "MPLS");
			AxxEnum layer = new AxxEnum(1);
			layer.setDynamicConstraint(constr);
			info.add("Layer", layer); 

			info.add("Groups", new Attribute("Layer", layer));
			return info;
		}

	}
	
	public AxxIterator query(String[] select, IWhere where) {
		// Starts as the empty iterator so that a failure below, which is logged in the catch,
		// still returns a usable result.
		AxxIterator it = EmptyIterator.getInstance();
		try {
			ManagedResource resource = getContext().getResource();
			AxxIterator etherPortIt = getMPLSPorts(resource);
			
			AxxIteratorStack stack = new AxxIteratorStack(etherPortIt);
			stack.push(new MPLSPortInfoTransformer());
			it = stack;
			
		} catch (Exception e) {
			log.error("Could not retrieve port information", e);
		}
		return it;
	}

	/**
	 * Slot and port come from index positions 1 and 2 of the port MOID passed as "TpContext" in
	 * the where list.
	 */
	protected static AxxIterator queryTPs(String[] select, IWhere where) {
		AttributeList list = (AttributeList)where;
		MOID port = (MOID)list.getValue("TpContext");
		if (port == null)
			throw new IllegalArgumentException("Query context is null");
		
		List tpList = new ArrayList();
		int slotNum = MOIDUtil.parseIntIndexAt(port, 1);
		int portNum = MOIDUtil.parseIntIndexAt(port, 2);
		// Labels run from 1000 up to 9900 in steps of 100, giving 90 TPs. Each row carries the
		// port MOID as Id, the slot/port/label TP as A, and availability value 3.
		for (int i = 1000; i < 10000; i += 100) {
			MPLSLabel label = new MPLSLabel(i);
			SPLabel tp = new SPLabel(slotNum, portNum, label);
			AttributeList tpAtts = new AttributeList(3);
			tpAtts.add("Id", port);
			tpAtts.add("A", tp);
			tpAtts.add("Availability", new AxxEnum(3, "TpAvailability"));
			tpList.add(tpAtts);
		}
		return new AxxIteratorWrapper(tpList);
	}
	

	protected static AxxIterator getMPLSPorts(ManagedResource resource) {
		// Search only ports that has MPLS capability set
		ManagedResourceWhere portWhere = new ManagedResourceWhere();
		// Only ports whose CapabilitySet attribute equals 8 match, and the same filter is applied
		// to both port classes.
		AVLFExpression exp = new AVLFExpression(2);
		exp.addEquals("CapabilitySet", new Long(8));
		portWhere.addAVLFExpression(exp);
		
		// The chained iterator yields all LAN ports first, then the WAN ports.
		ChainedAxxIterator etherPortIt = new ChainedAxxIterator(); 
		AxxIterator lanPortIt = resource.getIterator("no.dravivio.im.vines.ethernet.LANXPort", null, portWhere, null);
		etherPortIt.add(lanPortIt);
		
		AxxIterator wanPortIt = resource.getIterator("no.dravivio.im.vines.ethernet.WANXPort", null, portWhere, null);
		etherPortIt.add(wanPortIt);
		return etherPortIt;
	}

}
