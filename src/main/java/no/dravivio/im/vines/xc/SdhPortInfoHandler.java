/*
 * Produces the port list for cross-connect queries: SDH ports and PDH slots, each turned into a
 * PortInfo carrying its Id, layer choices and Groups. query chains two iterator stacks. One runs
 * over SDHPort objects, filtered by MSPPredicate and filled by SdhFillTransformer. The other runs
 * over Slot objects numbered 3 to 6, filtered by PDHPredicate and filled by PDHTransformer. PDH
 * entries carry a PDHSlotId, which PpXcLoader.query looks for in its where list to filter by PDH
 * slot.
 */
package no.dravivio.im.vines.xc;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorStack;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.config.ContId;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.common.xc.AbstractXcTypeHandler;
import no.dravivio.im.common.xc.PortInfo;
import no.dravivio.im.vines.IMC;
import no.dravivio.im.vines.shelf.ShelfUtil;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.query.avlf.AVLFExpression;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Builds port info for SDH ports and PDH slots.
 */
public class SdhPortInfoHandler extends AbstractXcTypeHandler implements XcConstants,IMC {

	private static Logger log = Logger.getLogger();

	private MBeanAttributeInfo[] xcSelectInfo = null;
	private ContId containerId = null;
	private ManagementServer mgtServer = null;
	
	/**
	 * The select info, constraint container id and management server are taken from the context
	 * once here and reused for every port produced.
	 */
	public SdhPortInfoHandler(MBeanContext context, String xcMBeanClass) {
		xcSelectInfo = getAttInfos(context, xcMBeanClass);
		containerId = new ContId(context.getResource().getConstraintRepository().getId().getId());
		mgtServer = context.getManagementServer();
	}

	public ContId getConstraintConstainerId() {
		return containerId;
	}

	/**
	 * Entries are identified by their Id alone: equals, hashCode and compareTo all use it. Two
	 * entries with the same Id are therefore duplicates in sets, and entries sort in MOID order.
	 */
	private static class SdhPortInfo extends PortInfo {

		private static final long serialVersionUID = 5247413060144881522L;

		public String toString() {
			return toColumnString();
		}
		
		public int hashCode() {
			MOID idA = (MOID) getValue("Id");
			return idA.hashCode();
		}
		
		public boolean equals(Object obj) {
			boolean res = false;
			if(obj!=null) {
				PortInfo p = (PortInfo) obj;
				MOID idA = (MOID) getValue("Id");
				MOID idB = (MOID) p.getValue("Id");
				// Equality is false whenever either Id is null.
				if(idA!=null && idB!=null) {
					res = idA.equals(idB);
				}
			}
			return res;
		}

        public int compareTo(Object obj) {
            PortInfo p = (PortInfo) obj;
            MOID idA = (MOID) getValue("Id");
            MOID idB = (MOID) p.getValue("Id");
            return idA.compareTo(idB);
        }
		
		/**
		 * For a Slot entry, a MOID is included when the slot's index part equals the part that
		 * MOIDUtil.getIndexPart(something, 1, 1) extracts from it. Other entries and null
		 * arguments use the inherited test.
		 */
		public boolean includes (MOID something) {
	        if (getPortId().getClassname().equals("no.dravivio.im.vines.shelf.Slot") && something != null) {
	            String my_idx = MOIDUtil.getIndexPart(getPortId());
	            String something_idx = MOIDUtil.getIndexPart(something,1,1);
	            return my_idx.equals(something_idx);
	        }
	        return super.includes(something);
	    }

	}
	
	public void addSelectInfo(PortInfo portInfo) {
		portInfo.setSelectInfo(xcSelectInfo);
	}
	
	/**
	 * The layer comes from SdhRate: rate 1 offers the LayerRate values except 4 to 7, and rates 2
	 * and 3 offer all except 5 to 7, both defaulting to value 1. Any other rate adds a null layer.
	 * A missing SdhRate throws inside the try and is logged, leaving only Id and select info.
	 */
	private class SdhFillTransformer implements Transformer, IMC {

		public Object transform(Object obj) {
			MoAttributeList moAttList = (MoAttributeList) obj;
			PortInfo info = new SdhPortInfo();
			info.add("Id", moAttList.getMOID());
			addSelectInfo(info);

			try {
				AxxEnum layer = null;
				Integer rate = (Integer) moAttList.getValue("SdhRate");
				switch (rate.intValue()) {
				case 1:
					int[] exl = { 4, 5, 6, 7 };
					layer = createReducedEnum(new AxxEnum(1, "LayerRate", getConstraintConstainerId()),
							exl, 1);
					break;
				case 2:
				case 3:
					int[] ex2 = { 5, 6, 7 };
					layer = createReducedEnum(new AxxEnum(1, "LayerRate", getConstraintConstainerId()),
							ex2, 1);
					break;
				}
				info.add("Layer", layer);
				info.add("Groups", new Attribute("Layer", layer));
			} catch (Exception e) {
				log.error("Could not read SDH rate", e);
			}
			return info;
		}
	}
	
	/**
	 * Keeps slots whose ExpectedMode is a PDH module, unless the slot is an equipment-protecting
	 * module.
	 */
	public static class PDHPredicate implements Predicate {

		private final ManagementServer mgtServer;

		public PDHPredicate(ManagementServer server) {
			this.mgtServer = server;
		}

		public boolean evaluate(Object obj) {
			MoAttributeList slotAtts = (MoAttributeList) obj;
			int expectedMode = ((Number) slotAtts.getValue("ExpectedMode")).intValue();
			int slotNr = ((Number) slotAtts.getValue("SlotNumber")).intValue();
			return ShelfUtil.isPDHModule(expectedMode) && !isEqProtectingModule(slotAtts.getMOID(), slotNr);
		}

		/**
		 * Only non-working slots are checked, by reading ProtectionRole through the management
		 * server. A read failure is logged and counts as not protecting, so the slot is kept.
		 */
		private boolean isEqProtectingModule(MOID slot, int slotNr) {
			boolean res = false;
			try {
				if (!ShelfUtil.isWorkingSlot(slotNr)) {
					AxxEnum protStatus = (AxxEnum) mgtServer.getAttribute(slot, "ProtectionRole");
					res = protStatus.getId().equals("PROTECTING");
				}
			} catch (Exception e) {
				log.error("Could not read protection status", e);
			}
			return res;
		}
	}
	
	/**
	 * The two single-value enums are built once per transformer and shared by every slot it fills;
	 * E1 modules get value 1 and E3 modules get value 2.
	 */
	private class PDHTransformer implements Transformer {

		AxxEnum tu12vc4 = null;
		AxxEnum tu3vc4 = null;
		
		public PDHTransformer() {
			tu12vc4 = new AxxEnum(1);
			AxxEnumConstraint newConstr = new AxxEnumConstraint("xc_met:pdhlayer_tu12_vc4");
			newConstr.addValue(1, "TU-12/VC-12", "");
			tu12vc4.setDynamicConstraint(newConstr);
			
			tu3vc4 = new AxxEnum(2);
			newConstr = new AxxEnumConstraint("xc_met:pdhlayer_tu3_vc4");
			newConstr.addValue(2, "TU-3/VC-3", "");
			tu3vc4.setDynamicConstraint(newConstr);
		}
		
		public Object transform(Object obj) {
			MoAttributeList slotAtts = (MoAttributeList) obj;
			MOID slot = slotAtts.getMOID();
			PortInfo info = new SdhPortInfo();
			info.add("Id", slot);

			int expectedMode = ((Number) slotAtts.getValue("ExpectedMode")).intValue();
			try {
				AxxEnum layer = null;
				if (ShelfUtil.isPDHE1Module(expectedMode)) {
					layer = tu12vc4;
				} else if (ShelfUtil.isPDHE3Module(expectedMode)) {
					layer = tu3vc4;
				}
				// A slot of neither module type is logged and returned with only its Id, without
				// select info or layer.
				if (layer != null) {
					info.add("Slot", new Integer(MOIDUtil.parseIntIndexAt(slot, 1)));
					info.add("Layer", layer);
					info.add("Groups", new Attribute("Layer", layer));
					info.add("PDHSlotId",slot);
					
					addSelectInfo(info);
				} else {
					log.error("Could not determine PDH layer for slot " + slot.toString());
				}
			} catch (Exception e) {
				log.error("Could not read PDH excpected module", e);
			}
			
			return info;
		}

	}
	
	/**
	 * Rate 6 ports are excluded by the resource query itself. If resource access fails, the error
	 * is logged and the chain holds whatever stacks were added before it, possibly none.
	 */
	public AxxIterator query(String[] select, IWhere where) {
		ChainedAxxIterator chain = new ChainedAxxIterator();
		try {
			XmlRpcResource resource = (XmlRpcResource) getContext().getResource();
			
			ManagedResourceWhere portWhere = new ManagedResourceWhere();
			AVLFExpression exp = new AVLFExpression(2);
			exp.addNotEquals("SdhRate", new Integer(6));
			portWhere.addAVLFExpression(exp);

			AxxIterator sdhPortIt = resource.getIterator("no.dravivio.im.vines.sdh.SDHPort", null, portWhere, null);
			
			AxxIteratorStack stack = new AxxIteratorStack(sdhPortIt);
			stack.push(new MSPPredicate());
			stack.push(new SdhFillTransformer());
			
			chain.add(stack);
			
			ManagedResourceWhere pdhWhere = new ManagedResourceWhere();
	        AVLFExpression pdhExp = new AVLFExpression(1);
	        // Only slots numbered 3 to 6 inclusive are read as PDH candidates.
	        pdhExp.addGreaterThanOrEqual("SlotNumber", new Integer(3));
	        pdhExp.addLessThanOrEqual("SlotNumber", new Integer(6));
	        pdhWhere.addAVLFExpression(pdhExp);

	        AxxIterator pdhIt = resource.getIterator("no.dravivio.im.vines.shelf.Slot",null,pdhWhere,null);
			stack = new AxxIteratorStack(pdhIt);
			stack.push(new PDHPredicate(mgtServer));
			stack.push(new PDHTransformer());
			chain.add(stack);
		} catch (Exception e) {
			log.error("Could not retrieve port information", e);
		}
		return chain;
	}
	
	private static class MSPPredicate implements Predicate {

		/**
		 * Ports without an MS protection group pass. A port in a group passes only when its index
		 * part equals the group's index part.
		 */
		public boolean evaluate(Object obj) {
			boolean res = true;
			MoAttributeList list = (MoAttributeList) obj;
			MOID msp = (MOID) list.getValue("MsProtectionGroup");
			if(msp!=null && !msp.isNull()) {
				String mspIdx = MOIDUtil.getIndexPart(msp);
				String sdhIdx = MOIDUtil.getIndexPart(list.getMOID());
				res = mspIdx.equals(sdhIdx);
			}
			return res;
		}
		
	}
	
	/**
	 * Returns a new enum holding defValue whose constraint, named "SubSet:" plus the original id,
	 * copies every value, label and description of the original set except the excluded values.
	 * For example, an original set 1 to 7 with exclusions 5, 6 and 7 keeps 1 to 4. The original
	 * enum first gets this handler's container id when it has none, before its constraint is read.
	 * defValue is not checked against the kept values.
	 */
	protected AxxEnum createReducedEnum(AxxEnum orgEnum, int[] excludeFilter,
			int defValue) {
		if (orgEnum.getContainerId() == null) {
			orgEnum.setContainerId(this.getConstraintConstainerId());
		}
		AxxEnum reduced_enum = new AxxEnum(defValue);

		AxxEnumConstraint orgConstr = (AxxEnumConstraint) orgEnum
				.getConstraint();
		AxxEnumConstraint newConstr = new AxxEnumConstraint("SubSet:"
				+ orgConstr.getConstraintId());

		AxxEnum[] valueSet = orgConstr.getAxxValueSet();
		for (int i = 0; i < valueSet.length; i++) {
			AxxEnum tmpEnum = valueSet[i];
			int tmpValue = tmpEnum.value();
			boolean exclude = false;
			for (int j = 0; j < excludeFilter.length; j++) {
				int tmpExclude = excludeFilter[j];
				if (tmpExclude == tmpValue) {
					exclude = true;
					break;
				}
			}

			if (!exclude) {
				newConstr.addValue(tmpValue, tmpEnum.getLabel(), tmpEnum.getDescription());
			}
		}
		reduced_enum.setDynamicConstraint(newConstr);
		return reduced_enum;
	}

}
