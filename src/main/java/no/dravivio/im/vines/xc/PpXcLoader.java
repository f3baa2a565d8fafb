/*
 * Reads point-to-point cross-connects and turns each raw row into a filtered record ready for
 * display. query takes rows from the parent loader and wraps them as BasicXc. It then pushes onto
 * an AxxIteratorStack, in order: two row filters, a transformer that maps terminal points to
 * logical ones, a slot filter chosen from the where list, and a final transformer that swaps the
 * end MOIDs for SPDCBKLM values and enum attributes. Status and info closures are added only when
 * their columns are selected. Any failure while building this pipeline yields an empty iterator.
 */
package no.dravivio.im.vines.xc;

import java.util.HashMap;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorStack;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.config.ContId;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.xc.BasicXc;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public class PpXcLoader extends AbstractXcLoader {
	
	public PpXcLoader(MBeanContext context) {
		super(context);
	}
	
	public int getXCType() {
		return 1;
	}
	
	public String getXCClass() {
		return "no.dravivio.im.vines.sdh.BasicXC";
	}

	/**
	 * The where argument is cast to AttributeList, so callers must pass one. A PDHSlotId attribute
	 * in it is removed from that same list and switches the slot filter from SlotPortPredicate to
	 * PdhPredicate.
	 */
	public AxxIterator query(String[] select, IWhere where) {
		AxxIterator it = null;
		final MBeanContext context = getContext();
		try {
			it = super.query(select, where);
			it = new AxxIteratorWrapper(it, basicCrossConnectionTransformer);
			
			AttributeList list = (AttributeList) where;
			// The slot filters read AEnd, BEnd and PEnd, which PPXCTransformer removes and
			// replaces with A, B and Protection, so the filters are pushed before it. The TP
			// mapper is pushed ahead of them so that slot tests see logical endpoints.
			AxxIteratorStack stack = new AxxIteratorStack(it);
			stack.push(new SystemXcPredicate());
			stack.push(new HiLoXcPredicate());
			stack.push(new TpMapperTransformer(context));
			
			// The removal happens after super.query has already received the where list with
			// PDHSlotId still in it.
			Attribute pdhSlotAtt = list.removeAttribute("PDHSlotId");
			Predicate slotPortpredicate = null;
			if(pdhSlotAtt!=null) {
				slotPortpredicate = new PdhPredicate((MOID) pdhSlotAtt.getValue());
			} else {
				slotPortpredicate = new SlotPortPredicate((AttributeList) where);
			}
			
			stack.push(slotPortpredicate);
			stack.push(new PPXCTransformer(context));
			it = stack;
			// These closures wrap the finished stack, so they only see rows that passed every
			// filter.
			if(isSelected(select, "SncpStatus")) {
				it = new AxxIteratorWrapper(it, sncpStatusClosure);
			}
			if(isSelected(select, "XcInfo")) {
				it = new AxxIteratorWrapper(it, getXcInfoClosure());
			} 	
		} catch (Exception e) {
			it = EmptyIterator.getInstance();
			log.error("Could not read Point To Point cross connects", e);
		} 
		return it;
	}
	
	private static class HiLoXcPredicate implements Predicate {

		/**
		 * Rejects only layer 3 rows running from AU4 to a VC4 whose first index is 0. All other
		 * rows pass, rows without a Layer value too.
		 */
		public boolean evaluate(Object obj) {
			boolean res = true;
			AttributeList list = (AttributeList) obj;
			Integer layer = (Integer) list.getValue("Layer");
			// Layer must be an Integer when present; AEnd and BEnd are read only for layer 3 rows.
			if(layer != null && layer.intValue()==3) {
				MOID aEnd = (MOID) list.getValue("AEnd");
				MOID bEnd = (MOID) list.getValue("BEnd");
				if(aEnd.getClassname().equals("no.dravivio.im.vines.sdh.AU4") && bEnd.getClassname().equals("no.dravivio.im.vines.sdh.VC4")) {
					if(MOIDUtil.parseIntIndexAt(bEnd, 1)==0) {
						res = false;
					}
				} 
			}
			return res;
		}
		
	}
	
	public Closure getXcInfoClosure() {
		return new XcInfoClosure("Point to Point");
	}
	
	// Wraps plain attribute lists in BasicXc objects
	private static final Transformer basicCrossConnectionTransformer = new Transformer() {
		public Object transform(Object arg) {
			Object o = (AttributeList) arg;
			// Null rows and rows that are already BasicXc pass through unchanged, so a row is
			// never wrapped twice.
			if(o!=null && !(o instanceof BasicXc)) {
				o = new BasicXc((AttributeList) o);
			}
			return o;
		}
	};
	
	/**
	 * Keeps only rows whose XcRole is present and is neither 3 nor 4; a row with no XcRole is
	 * dropped.
	 */
	private static class SystemXcPredicate implements Predicate {
		public boolean evaluate(Object obj) {
			AttributeList list = (AttributeList) obj;
			Integer role = (Integer) list.getValue("XcRole");
			return role!=null && 
						  role.intValue()!=3 &&
						  role.intValue()!=4;
		}
	}
	
	/**
	 * Rewrites AEnd, BEnd and PEnd of layer 1, layer 2 and layer-less rows to logical terminal
	 * points. Each query creates a new instance, so HI_LO_MAP caches prefixes only for the rows of
	 * one query.
	 */
	public static class TpMapperTransformer implements Transformer {
	    
        private MBeanContext context = null;
        /**
         * Maps a "slot.port.DCB-hex" key to the index prefix of the logical point found for it;
         * only non-VC results are stored.
         */
        private HashMap HI_LO_MAP = new HashMap();

        public TpMapperTransformer(MBeanContext context) {
            this.context = context;
        }
        
        /**
         * On a cache miss, asks XCStructureManager for the logical point; if it is not a VC, its
         * index part minus the last six characters is cached, e.g. a 14-character index part
         * leaves an 8-character prefix. On a hit, the MOID is built locally from the cached prefix
         * followed by this point's KLM hex string, keeping the point's class name, OID and
         * resource id. Later points on the same slot, port and DCB therefore skip the lookup.
         */
        private SPDCBKLM getLogical(XmlRpcResource resource, SPDCBKLM tp) {
            SPDCBKLM logic = null;
            String key = tp.getSlot() + "." + tp.getPort() + "." + tp.getDcbklm().toDCBHexString();
            String ftpIdx = (String) HI_LO_MAP.get(key);
            if(ftpIdx==null) {
                logic = XCStructureManager.getLogical(resource, tp);
                MOID logicMoid = logic.getMOID();
                if(!XcUtil.isVC(logicMoid)) {
                    String au4Idx = MOIDUtil.getIndexPart(logic.getMOID());
                    au4Idx = au4Idx.substring(0, au4Idx.length() - 6);
                    HI_LO_MAP.put(key, au4Idx);
                }
            } else {
                String ltpKLM = tp.getDcbklm().toKLMHexString();
                String ltuIdx = ftpIdx + ltpKLM;
                String clName = tp.getMOID().getClassname();
                String ltpOid = MOIDUtil.getOidWithoutIndex(tp.getMOID());
                MOID logMoid = new MOID(clName, ltpOid+ltuIdx, tp.getMOID().getResourceId());
                logic = new SPDCBKLM(logMoid);
            }
            return logic;
        }
        
		public Object transform(Object obj) {
            AttributeList list = (AttributeList) obj;
            
            try {
                // A missing Layer defaults to -1 and is handled like layers 1 and 2; any other
                // layer, such as 3, leaves the row untouched.
                int layer = list.getIntegerValue("Layer", new Integer(-1));
                if(layer==-1 || layer==1 || layer==2) {
                    MOID aMoid = (MOID) list.getValue("AEnd");
                    MOID bMoid = (MOID) list.getValue("BEnd");
                    MOID pMoid = (MOID) list.getValue("PEnd");
                    XmlRpcResource resource = (XmlRpcResource) context.getResource();
                    SPDCBKLM aTp = new SPDCBKLM(aMoid);
                    aTp = getLogical(resource, aTp);
                    SPDCBKLM bTp = new SPDCBKLM(bMoid);
                    bTp = getLogical(resource, bTp);
                    list.set("AEnd", aTp.getMOID());
                    list.set("BEnd", bTp.getMOID());
                    
                    // The protecting end is optional; a null MOID is left as it is.
                    if(!pMoid.isNull()) {
                        SPDCBKLM pTp = new SPDCBKLM(pMoid);
                        pTp = getLogical(resource, pTp);
                        list.set("PEnd", pTp.getMOID());
                    }
                }
            } catch (Exception e) {
                log.error("Could not map LO TP to actual slot and port",e);
            }
            return list;
		}
		
    }
	
	/**
	 * Passes a row when any of its three ends is a VC whose first index equals the slot number
	 * taken from the PDHSlotId MOID.
	 */
	private class PdhPredicate implements Predicate {

		private int pdhSlotNum = -1;
		
		public PdhPredicate(MOID slot) {
			pdhSlotNum = MOIDUtil.parseIntIndexAt(slot, 1);
		}
		
		public boolean evaluate(Object obj) {
			boolean res = false;
			AttributeList list = (AttributeList) obj;
			MOID aEnd = (MOID) list.getValue("AEnd");
			MOID bEnd = (MOID) list.getValue("BEnd");
			MOID pEnd = (MOID) list.getValue("PEnd");
			
			int as = MOIDUtil.parseIntIndexAt(aEnd, 1);
			int bs = MOIDUtil.parseIntIndexAt(bEnd, 1);
			int ps = MOIDUtil.parseIntIndexAt(pEnd, 1);
			
			res = (pdhSlotNum==as && XcUtil.isVC(aEnd)) 
			 || (pdhSlotNum==bs && XcUtil.isVC(bEnd))
			  || (pdhSlotNum==ps && XcUtil.isVC(pEnd));
			
			return res;
		}
	}
	
	/**
	 * A Slot or Port value that is missing or 0 disables that test; with neither test set, every
	 * row passes.
	 */
	private class SlotPortPredicate implements Predicate {

		private boolean testSlot = false;
		private boolean testPort = false;
		private Integer slot = null;
		private Integer port = null;
		
		public SlotPortPredicate(AttributeList list) {
			Integer slot = (Integer) list.getValue("Slot");
			Integer port = (Integer) list.getValue("Port");
			if(slot!=null && slot.intValue()!=0) {
				this.slot = slot;
				testSlot = true;
			}
			if(port!=null && port.intValue()!=0) {
				this.port = port;
				testPort = true;
			}
		}
		
		public boolean evaluate(Object obj) {
			boolean res = true;
			if(testSlot || testPort) {
				AttributeList list = (AttributeList) obj;
				MOID aEnd = (MOID) list.getValue("AEnd");
				MOID bEnd = (MOID) list.getValue("BEnd");
				MOID pEnd = (MOID) list.getValue("PEnd");
				
				Integer tmpSlotTpA = new Integer(MOIDUtil.parseIntIndexAt(aEnd,1));
				Integer tmpPortTpA = new Integer(MOIDUtil.parseIntIndexAt(aEnd,2));
				Integer tmpSlotTpB = new Integer(MOIDUtil.parseIntIndexAt(bEnd,1));
				Integer tmpPortTpB = new Integer(MOIDUtil.parseIntIndexAt(bEnd,2));
				Integer tmpSlotTpP = null;
				Integer tmpPortTpP = null;
				// A null protecting end counts as slot 0 and port 0, which never equals a tested
				// value, since tested values are nonzero.
				if(pEnd.isNull()) {
					tmpSlotTpP = new Integer(0);
					tmpPortTpP = new Integer(0);
				} else {
					tmpSlotTpP = new Integer(MOIDUtil.parseIntIndexAt(pEnd,1));
					tmpPortTpP = new Integer(MOIDUtil.parseIntIndexAt(pEnd,2));
				}

				// With both tests on, slot and port must match on the same end; e.g. slot 3 with
				// port 2 rejects a row whose A end is 3/1 and whose B end is 5/2.
				if(testSlot && testPort) {
					res = (slot.equals(tmpSlotTpA) && port.equals(tmpPortTpA)) ||
					(slot.equals(tmpSlotTpB) && port.equals(tmpPortTpB)) ||
					(slot.equals(tmpSlotTpP) && port.equals(tmpPortTpP));
				} else if (testSlot) {
					res = slot.equals(tmpSlotTpA) ||
								slot.equals(tmpSlotTpB) ||
								slot.equals(tmpSlotTpP);
				} else if(testPort) {
					res = port.equals(tmpPortTpA) ||
							port.equals(tmpPortTpB) ||
							port.equals(tmpPortTpP);
				} 
			}
			return res;
		}
		
	}
	
	/**
	 * Last step of the pipeline: the end MOIDs become SPDCBKLM values, and the numeric codes
	 * become AxxEnum values bound to the resource's constraint container.
	 */
	public static class PPXCTransformer implements Transformer {

        private MBeanContext context = null;
        private ContId contId = null;

		public PPXCTransformer(MBeanContext context) {
	           this.context = context;
	            contId = new ContId(context.getResource().getConstraintRepository().getId().getId());
		}
		
		public Object transform(Object obj) {
			AttributeList list = (AttributeList) obj;
			MOID xcMoid = (MOID) list.getValue("Id");
			
			// A failure to create the container entry for the cross-connect Id is swallowed, so
			// the row is still converted.
			try {
                context.getResource().getContainerDB().create(xcMoid);
            } catch (Exception e) {
                // ignore
            }
            
			// All three end attributes must be present to be removed. They are re-added as A, B
			// and Protection, with an empty SPDCBKLM when the protecting end is a null MOID.
			MOID aMoid = (MOID) list.removeAttribute("AEnd").getValue();
			MOID bMoid = (MOID) list.removeAttribute("BEnd").getValue();
			MOID pMoid = (MOID) list.removeAttribute("PEnd").getValue();
			
			SPDCBKLM aTp = new SPDCBKLM(aMoid);
			SPDCBKLM bTp = new SPDCBKLM(bMoid);
			list.add("A", aTp);
			list.add("B", bTp);
			
			if(pMoid.isNull()) {
				list.add("Protection", new SPDCBKLM());
			} else {
				SPDCBKLM pTp = new SPDCBKLM(pMoid);
				list.add("Protection", pTp);
			}
			
			int dir = getIntValue(list.removeAttribute("Direction"));
			list.add("Direction", new AxxEnum(dir, "Direction", contId));
			
            // The value is read from ProtectedTP and written as a separate ProtectedTp attribute;
            // 0 becomes enum value 1, and any other value is kept.
            int protectedTp = getIntValue(list.getAttribute("ProtectedTP"));
            if(protectedTp==0) {
            	list.add("ProtectedTp", new AxxEnum(1, "ProtectedTp", contId));
            } else {
            	list.add("ProtectedTp", new AxxEnum(protectedTp, "ProtectedTp", contId));
            }

            // The Termination code depends on which ends are VCs: neither gives 1, only A gives 2,
            // only B gives 3, both give 4.
            if(!XcUtil.isVC(aMoid) && !XcUtil.isVC(bMoid)) {
            	list.add("Termination", new AxxEnum(1, "Termination", contId));
            } else if(XcUtil.isVC(aMoid) && XcUtil.isVC(bMoid)){
            	list.add("Termination", new AxxEnum(4, "Termination", contId));
            } else if(XcUtil.isVC(aMoid)) {
            	list.add("Termination", new AxxEnum(2, "Termination", contId));
            } else {
            	list.add("Termination", new AxxEnum(3, "Termination", contId));
            }
            
            // Layer is replaced in place by an SDH_PATH_LAYER enum only when present.
            int layer = list.getIntegerValue("Layer", new Integer(-1));
            if(layer!=-1) {
                list.set("Layer", new AxxEnum(layer, "SDH_PATH_LAYER", contId));
            }
            
			return list;
		}
		
	}

}
