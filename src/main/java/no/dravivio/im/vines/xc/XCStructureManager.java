/*
 * Computes batches of management operations that structure or unstructure the SDH multiplexing
 * hierarchy of a managed device, and translates termination points between their logical and
 * physical forms. The hierarchy covers AUG16/AUG4/AUG1 groups, AU4 to floating VC4
 * cross-connections, TUG2/TUG3 structure and EOS WAN channels. Unstructuring reads each port's AUG
 * and TUG tables into an AdmGroup tree, tags groups that still carry in-use termination points,
 * and emits Structure sets and deleteBasicXC invocations for the untagged ones. Structuring walks
 * each requested termination down from its port's top AUG level, sharing one au4ToVc4Map per call
 * so no floating VC4 is handed out twice. The three batch-building entry points finish by removing
 * repeated SET and INVOKE operations, so helpers may queue the same operation more than once.
 */
package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.msg.ValidationException;
import no.dravivio.common.util.Duration;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.il.xmlrpc.MOIDFilterWhere;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.SPHolder;
import no.dravivio.im.common.StructureContextedTp;
import no.dravivio.im.tech.eos.VCUsage;
import no.dravivio.im.vines.IMC;
import no.dravivio.im.vines.shelf.ShelfUtil;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchInvoke;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.BatchSet;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.query.avlf.AVLFExpression;

import org.apache.commons.collections.Predicate;

public class XCStructureManager implements IMC, no.dravivio.im.common.xc.XcConstants {

	  private static final String TUG3 = "TUG3";
	private static final String VC4 = "VC4";
  private static final String TUG2 = "TUG2";

  /**
   * Builds the "port slot.port " label used in every status message; the trailing space is part of
   * the label, so callers append text directly after it.
   */
  private static String getLabel(int slotNr, int portNr) {
    return "port " + slotNr + "." + portNr + " ";
  }
  private static final String AUG4 = "AUG4";
	private static final String AUG16 = "AUG16";
	private static final String AUG1 = "AUG1";
	private static final String AU4 = "AU4";
	private static final String AU4_4C = "AU4_4C";
	/**
	 * Thrown by structureEOS and getTUStructuringOperations when no floating VC4 with MappingMode
	 * 2 is left to pick.
	 */
	private static final String MSG_NO_VC4 = "No floating VC4s are available to connect high- and low -order crossconnect matrix. Free some resources and then try again.";
	public static final String A_EOSVC4 = "EOSVC4";
	/**
	 * Compared against the device attribute read in getSDHUnstructuringStrategy. NO skips SDH
	 * unstructuring entirely, and LO limits it to TUG2/TUG3 groups. Any other value, including the
	 * YES default, also deletes AU4–VC4 cross-connections and unstructures unused AUG1/AUG4
	 * groups.
	 */
	private static final int AUTOUNSTRUCTURE_YES = 1;
	private static final int AUTOUNSTRUCTURE_NO = 2;
	private static final int AUTOUNSTRUCTURE_LO = 3;

	/**
	 * MOID templates for the AUG levels, keyed by AUG type.
	 */
	private static final Map AUG_MOID;

	/**
	 * Sixteen index fragments that getEosUsage appends, one per group of three EosVc123Use rows,
	 * to build the MOIDs of the EOS VC4s on a slot; its 48-row table therefore maps onto exactly
	 * these 16 entries.
	 */
	public static final String[] vc4Idx;
  /**
   * Usage value that hasStructedLayer reads as layer 3 (whole-VC4) use; getEosUsage also writes it
   * into rows the server does not return, so those TUG3s never count as free.
   */
  public static final Integer EV_EOS_VC3_USAGE__VC4 = new Integer(4);

	static {
		// Templates used by createMOID when structureAUG must build an AUG MOID it did not find in
		// a table. <S>, <P> and <RID> come from the SDH port, and <D>, <C>, <B> are two-digit hex
		// values from getAUG_DCBKLM. The trailing zeros fill the fields below the group's level.
		AUG_MOID = Collections.synchronizedMap(new HashMap());
		AUG_MOID.put(AUG16, "MOID[no.dravivio.im.vines.sdh.AUG16,22:<S>.<P>.<D>0000000000,<RID>]");
		AUG_MOID.put(AUG4, "MOID[no.axxessit.im.vines.sdh.AUG4,24:<S>.<P>.<D><C>00000000,<RID>]");
		AUG_MOID.put(AUG1, "MOID[no.axxessit.im.vines.sdh.AUG1,21:<S>.<P>.<D><C><B>000000,<RID>]");

		vc4Idx = new String[]{"0101", "0102", "0103", "0104","0201", "0202", "0203", "0204", "0301", "0302", "0303", "0304", "0401", "0402", "0403", "0404" };
	}


	/**
	 * Reduces the requested slot/port pairs to the distinct SDH ports to analyse, dropping pairs
	 * where both values are 0. A slot-0 entry names a floating VC4 and is replaced by the slot and
	 * port of the AU4 adjacent to it. It is dropped when the adjacent point is missing or is
	 * itself a VC4. For example, slot 0 port 7 whose VC4 is adjacent to an AU4 with index 3.1.…
	 * becomes SPHolder(3, 1). The returned order follows HashSet iteration.
	 */
	private static List preProcessPortInfo(ManagedResource resource, SPHolder[] portInfos, IStatusFeedback fb) throws OperationException {
    Set spSet = new HashSet();
    for (int i = 0; i < portInfos.length; i++) {
      SPHolder sph = portInfos[i];
      // Repeated entries collapse here through SPHolder equality, so each port is looked up once
      // below.
      if (((sph.getSlot() != 0) || (sph.getPort() != 0)) && !spSet.contains(sph)) {
        spSet.add(sph);
      }
    }

	  Set uniqSpSet = new HashSet();
	  for (Iterator iter = spSet.iterator(); iter.hasNext();) {
		  SPHolder sph = (SPHolder) iter.next();
		  if ( sph.getSlot() == 0) {
			  int portNr = sph.getPort();
			  // The floating VC4 for a slot-0 entry always sits on slot 0 at the entry's port with
			  // the fixed lower index; its AdjacentTP tells which SDH port is behind it.
			  MOID vc4  = new MOID("no.dravivio.im.vines.sdh.VC4", "202:0." + portNr + ".010101000000", resource.getRID());
			  MOID auVc4 = getAdjacentTP(resource, vc4);
			  if ( auVc4 !=null && !auVc4.isNull()) {
				  if (auVc4.getClassname().equals("no.dravivio.im.vines.sdh.VC4")) {
					  sph = null; // Adjacent to another VC4, no SDH port behind it
				  }else {
					  // Adjacent to an AU4, use its slot and port
					  int slotNrMapped = MOIDUtil.parseIntIndexAt(auVc4, 1);
	          int portNrMapped = MOIDUtil.parseIntIndexAt(auVc4, 2);
	          sph = new SPHolder(slotNrMapped, portNrMapped);
				  }
			  }else {
          sph = null;
        }
		  }
		  if ( sph != null && !uniqSpSet.contains(sph) ) {
			  uniqSpSet.add(sph);
		  }
	  }
	  return new ArrayList(uniqSpSet);
  }

  /**
   * Builds the batch that tears down structure for a port group. SDH structure is handled first
   * unless the device strategy is NO. EOS channels and EOS–floating VC4 cross-connections on
   * WAN/LAN slots follow. The two dedupe passes matter because the per-port and per-slot loops can
   * queue the same set or invoke again. A null feedback becomes a no-op Feedback, and exceptions
   * other than SystemException are rethrown wrapped in XCStructureException.
   */
  public static Batch getUnStructuringOperations(ManagedResource resource , long lockTimeLimit, SPHolder[] portInfos, IStatusFeedback fb) throws XCStructureException {
		 Batch batch = new Batch();
     if (fb == null) { fb = new Feedback(); }
		 try {
       int autoUnStructVal = getSDHUnstructuringStrategy(resource.getRID());
       if (autoUnStructVal != AUTOUNSTRUCTURE_NO) {
       	addSDHUnStructuringOperations(resource, batch, lockTimeLimit, portInfos, autoUnStructVal, fb);
       }
		   addWANUnStructuringOperations(resource, batch, lockTimeLimit, portInfos, fb);
  		 removeDuplicateSetForSameMO(batch);
       removeDuplicateInvokeForSameMO(batch);
     }catch (Exception e) {
       generateException(e, "Unknown error while determining unstructuring operations for port group");
     }
		 return batch;
 }

  /**
   * PDH counterpart of getUnStructuringOperations. It resets the TUGs of each group VC4's floating
   * VC4 and deletes the cross-connection between them. Null feedback and exceptions are handled
   * the same way.
   */
  public static Batch getPdhUnStructuringOperations(ManagedResource resource , long lockTimeLimit, SPHolder[] portInfos, IStatusFeedback fb) throws XCStructureException {
    Batch batch = new Batch();
    if (fb == null) { fb = new Feedback(); }
    try {
      addVCUnStructuringOperations(resource, batch, lockTimeLimit, portInfos, fb);
      removeDuplicateSetForSameMO(batch);
      removeDuplicateInvokeForSameMO(batch);
    }catch (Exception e) {
      generateException(e, "Unknown error while determining unstructuring operations for port group");
    }
    return batch;
  }


  /**
   * A slot-0 entry names a floating VC4, so its slot is taken from the EOS VC4 adjacent to it. On
   * slots with a WAN/LAN module, channels of all three WAN classes with MappingMode 2 are deleted
   * once per slot. Each EOS VC4 with MappingMode 5 that is adjacent to a floating VC4 is then
   * disconnected from it, unless the floating VC4 still has TU12 or TU3 points whose MappingMode
   * is not 2.
   */
  private static void addWANUnStructuringOperations(ManagedResource resource, Batch batch, long lockTimeLimit,SPHolder[] portInfos, IStatusFeedback fb) throws OperationException, MBeanException {
	  //Delete all EOS channels on this slot.
	  Set uniqSpSet = new HashSet();
    for (int i = 0; i < portInfos.length; i++) {
      SPHolder sph = portInfos[i];
      if (((sph.getSlot() != 0) || (sph.getPort() != 0))) {
        uniqSpSet.add(portInfos[i]);
      }
    }

	  Set cleanedSlotSet = new HashSet();
	  for (Iterator iter = uniqSpSet.iterator(); iter.hasNext();) {
		  SPHolder sph = (SPHolder) iter.next();
		  int slotNr = sph.getSlot();
		  int portNr = sph.getPort();
		  if ( sph.getSlot() == 0) {
			  MOID ftpVC4  = new MOID("no.dravivio.im.vines.sdh.VC4", "202:0." + portNr + ".010101000000", resource.getRID());
			  MOID eosVC4 = getAdjacentTP(resource, ftpVC4);
			  slotNr = MOIDUtil.parseIntIndexAt(eosVC4, 1);
		  }
		  if ( ShelfUtil.hasWANLANModule(resource.getRID(), slotNr)) {
			  // cleanedSlotSet makes the three channel queries and deletes run once per slot even
			  // when several requested ports share it.
			  if ( !cleanedSlotSet.contains( new Integer(slotNr))) {
				  deleteEOSChannels(resource, batch, slotNr, "no.dravivio.im.vines.eos.WANVC12Channel");
				  deleteEOSChannels(resource, batch, slotNr, "no.dravivio.im.vines.eos.WANVC3Channel");
				  deleteEOSChannels(resource, batch, slotNr, "no.dravivio.im.vines.eos.WANVC4Channel");
				  cleanedSlotSet.add(new Integer(slotNr) );
			  }

        // Remove the cross connections between EOS VC4s and their floating VC4s.
			  List eosVC4List = getEOSVC4s(resource, slotNr, 5);
			  // Unlike the channel deletes, this loop runs again for every entry on the same slot;
			  // the repeated sets and invokes are removed later by the dedupe passes.
			  for (Iterator iterator = eosVC4List.iterator(); iterator.hasNext();) {
				  MoAttributeList eosVC4Atts = (MoAttributeList) iterator.next();
				  MOID eosVC4 = eosVC4Atts.getMOID();
				  MOID adjTp = getAdjacentTP(resource, eosVC4);
				  if ( isFTP(adjTp) ) {
					  if (!hasXC(resource, adjTp, "no.dravivio.im.vines.sdh.TU12") && !hasXC(resource, adjTp, "no.dravivio.im.vines.sdh.TU3")) {
						  // The TUG Structure reset is queued before the deleteBasicXC invoke, so
						  // in batch order the floating VC4 is unstructured first; the XC MOID is
						  // derived from both endpoints by XcUtil.createXCMoid.
						  setVC4Structure(batch, adjTp, 1, -1);
						  MOID xcMoid = XcUtil.createXCMoid(resource, new SPDCBKLM(eosVC4), new SPDCBKLM(adjTp));
						  AttributeList params = new AttributeList();
						  params.add("XC", xcMoid);
						  batch.invoke(XCFabric.XCFABRIC, "deleteBasicXC", params.toArray(), null);
					  }
				  }
			  }
		  }
	  }
  }

	/**
	 * Queues a delete for every chCls channel matching the slot index filter whose MappingMode is
	 * 2. The iterator is read in its preferred batch size and always closed.
	 */
	private static void deleteEOSChannels(ManagedResource resource, Batch batch, int slotNr, String chCls) {
		ManagedResourceWhere where = new ManagedResourceWhere();
		where.setIndexFilter(slotNr + "");
    AVLFExpression exp = new AVLFExpression(2);
    exp.addEquals("MappingMode", new Integer(2));
    where.addAVLFExpression(exp);
		AxxIterator it = resource.getIterator(chCls, null, where, null);
		int batchSize = it.getPreferredBatchSize();
		try {
			while (it.hasNext()) {
				Object[] o = it.next_n(batchSize);
				for (int i = 0; i < o.length; i++) {
					MoAttributeList chAtts = (MoAttributeList) o[i];
					batch.delete(chAtts.getMOID());
				}
			}
		} finally {
			it.close();
		}
	}


	/**
	 * For each pair from preProcessVCPortInfo, resets the floating VC4's three TUGs to Structure 1
	 * and invokes deleteBasicXC on the group VC4–floating VC4 cross-connection. This happens only
	 * when hasXC finds no TU12 or TU3 on the floating VC4 with MappingMode other than 2.
	 */
	private static void addVCUnStructuringOperations(ManagedResource resource, Batch batch, long lockTimeLimit,
              SPHolder[] portInfos, IStatusFeedback fb) throws Exception {
   List ftpPdhList = preProcessVCPortInfo(resource, portInfos, fb);
  	for (Iterator it = ftpPdhList.iterator(); it.hasNext();) {
			VC4Holder holder  = (VC4Holder) it.next();
			MOID ftpVC4 = holder.getFtpVC4();
			MOID pdhVC4 = holder.getGroupVC4();
    	if (!hasXC(resource, ftpVC4, "no.dravivio.im.vines.sdh.TU12") && !hasXC(resource, ftpVC4, "no.dravivio.im.vines.sdh.TU3")) {
    		setVC4Structure(batch, ftpVC4, 1, -1);
    		MOID xcMoid = XcUtil.createXCMoid(resource, new SPDCBKLM(pdhVC4), new SPDCBKLM(ftpVC4));
    		AttributeList params = new AttributeList();
    		params.add("XC", xcMoid);
    		batch.invoke(XCFabric.XCFABRIC, "deleteBasicXC", params.toArray(), null);
    	}
		}
  }

  /**
   * Only slot-0 entries are used here: each names a floating VC4, and it is kept when the VC4
   * adjacent to it is a PDH module VC4. Entries with a non-zero slot are ignored, unlike in
   * preProcessPortInfo.
   */
  private static List preProcessVCPortInfo(ManagedResource resource, SPHolder[] portInfos, IStatusFeedback fb) throws OperationException {
  	Set spSet = new HashSet();
  	for (int i = 0; i < portInfos.length; i++) {
  	    SPHolder sph = portInfos[i];
  	    if (((sph.getSlot() != 0) || (sph.getPort() != 0)) && !spSet.contains(sph)) {
  	      spSet.add(sph);
  		  }
  	  }
  	  List holderList = new ArrayList();
  	  for (Iterator iter = spSet.iterator(); iter.hasNext();) {
  		  SPHolder sph = (SPHolder) iter.next();
  		  if ( sph.getSlot() == 0) {
  			  int portNr = sph.getPort();
  			  MOID vc4  = new MOID("no.dravivio.im.vines.sdh.VC4", "202:0." + portNr + ".010101000000", resource.getRID());
  			  MOID auVc4 = getAdjacentTP(resource, vc4);
  			  if ( isPDHModuleVC4(auVc4)) {
  				  VC4Holder holder = new VC4Holder(auVc4, vc4);
  				  holderList.add(holder);
  			  }
  		  }
  	  }
  	  return holderList;
  }

	/**
	 * True only for a non-null VC4 MOID whose port index is not 63. Port 63 is the index this
	 * class uses for EOS VC4s (getEOSVC4s, getEosUsage), so the test separates PDH group VC4s from
	 * EOS VC4s.
	 */
	private static boolean isPDHModuleVC4(MOID auVc4) {
	  boolean res = false;
	  if ( auVc4 !=null && !auVc4.isNull()) {
		  if (auVc4.getClassname().equals("no.dravivio.im.vines.sdh.VC4")) {
			  res = ( MOIDUtil.parseIntIndexAt(auVc4, 2) != 63);
		  }
	  }
	  return res;
	}


	/**
	 * The NIM index set is read once and shared by every port, because TpInUsePredicate consults
	 * it for each termination point read during the analysis.
	 */
	private static void addSDHUnStructuringOperations(ManagedResource resource, Batch batch,   long lockTimeLimit,
                                 SPHolder[] portInfos, int autoUnStructVal, IStatusFeedback fb) throws XCStructureException, Exception {
		List portInfoList = preProcessPortInfo(resource, portInfos, fb);

		String[] nimCls = new String[]{"no.dravivio.im.vines.sdh.VC4_4cNIM", "no.dravivio.im.vines.sdh.VC4NIM",
				"no.dravivio.im.vines.sdh.VC3NIM", "no.dravivio.im.vines.sdh.VC12NIM"};
		Set nimSet = readNims(resource, nimCls, fb);
		for (Iterator it = portInfoList.iterator(); it.hasNext();) {
			SPHolder portInfo = (SPHolder) it.next();
			addSDHUnStructuringOperationsForPort(resource, batch, lockTimeLimit, portInfo, autoUnStructVal, nimSet, fb);
		}
		removeDuplicateSetForSameMO(batch);
		removeDuplicateInvokeForSameMO(batch);
	}

  /**
   * Runs only when the slot holds an SDH module. SdhRate picks the top AUG table and the level
   * chain (1: AUG1; 2: AUG4, AUG1; 3: AUG16, AUG4, AUG1). traverse reads one list per level,
   * buildTree links them under the first top-level group, and evaluateStructure tags the in-use
   * groups. Untagged TUG2/TUG3 and then AUG1/AUG4 groups get Structure 1.
   */
  private static void addSDHUnStructuringOperationsForPort(ManagedResource resource, Batch batch,   long lockTimeLimit,
                                 SPHolder portInfo, int autoUnStructVal, Set nimSet, IStatusFeedback fb) throws XCStructureException, Exception {
    ManagementServer server = getManagementServer();
    int slotNr = portInfo.getSlot();
    int portNr = portInfo.getPort();
    if ( ShelfUtil.hasSDHModule(resource.getRID(), slotNr)) {
      fb.setStatusText("Analyzing structure for " + getLabel(slotNr, portNr) + " ...");
      MOID port = new MOID("no.dravivio.im.vines.sdh.SDHPort", "155:" + slotNr + "." + portNr, resource.getRID());
      MOID startAUGs = null;
      String[] augs = null;
      AxxEnum stmRate = (AxxEnum) server.getAttribute(port, "SdhRate");
      switch (stmRate.value()) {
        case 1:
          startAUGs = ((TableRef)server.getAttribute(port, AUG1)).getMoid();
          augs = new String[]{AUG1};
          break;
        case 2:
          startAUGs = ((TableRef)server.getAttribute(port, AUG4)).getMoid();
          augs = new String[]{AUG4, AUG1};
          break;
        case 3:
          startAUGs = ((TableRef)server.getAttribute(port, AUG16)).getMoid();
          augs = new String[]{AUG16, AUG4, AUG1};
          break;
      }
      fb.setStatusText("Retrieving structure information for " + getLabel(slotNr, portNr));
      AxxMBTableMBean augTable = (AxxMBTableMBean) MBeanProxy.createInstance(startAUGs, server);
      List allAdmGroups = new ArrayList();
      long start = System.currentTimeMillis();
      traverse(resource, allAdmGroups, augTable, port, augs, 0);
      fb.setStatusText("Retrieving structure information for " + getLabel(slotNr, portNr) +
                       " done in " + new Duration(System.currentTimeMillis() - start).toString());

      // The root is the first group read at the top level; an empty top-level list makes get(0)
      // throw, which the entry point wraps in XCStructureException.
      AdmGroup root = (AdmGroup) ((List) allAdmGroups.get(0)).get(0);
      buildTree(root, allAdmGroups, 0);
      fb.setStatusText("Reading termination points for " + getLabel(slotNr, portNr));
      start = System.currentTimeMillis();
      evaluateStructure(resource, lockTimeLimit,  portInfo, root, nimSet, fb);
      fb.setStatusText("Reading of termination points for " + getLabel(slotNr, portNr) +
                       " done in " + new Duration(System.currentTimeMillis() - start).toString());
      List setOp = new ArrayList();
			setOp.addAll(getUnstructureOperations(root, TUG2));
			setOp.addAll(getUnstructureOperations(root, TUG3));
			// With strategy LO only the TUG2/TUG3 sets are added. Otherwise, when any TUG is to be
			// unstructured, those sets are added first and the HO–LO cross-connections are
			// deleted. The AUG1/AUG4 sets are computed only afterwards, because that deletion
			// untags AUG1 groups and makes them eligible here.
			if (autoUnStructVal != AUTOUNSTRUCTURE_LO) {
				if ( setOp.size() > 0) {
					batch.addAllSet(setOp);
					setOp = new ArrayList();
					addDeleteHoLoXCOperations(resource, batch, root, portInfo, lockTimeLimit, nimSet, fb);
				}
				setOp.addAll(getUnstructureOperations(root, AUG1));
				setOp.addAll(getUnstructureOperations(root, AUG4));
			}
			batch.addAllSet(setOp);

			// The batch is shared by all ports of the call, so this message also reflects
			// operations queued for earlier ports.
			if ( !batch.isEmpty() ) {
         fb.setStatusText(getLabel(slotNr, portNr) + " is examined and will be unstructured");
			}else {
        fb.setStatusText(getLabel(slotNr, portNr) + " is examined and will not be unstructured.");
			}
    }
  }

  /**
   * Returns the index part of every NIM of the given classes, chaining one iterator per class. If
   * opening any iterator fails, those already chained are closed and XCStructureException is
   * thrown; the chain is also closed after reading.
   */
  private static Set readNims(ManagedResource resource, String[] nimClasses, IStatusFeedback fb) {
    fb.setStatusText("Now reading NIM information...");
    Set nimSet = new HashSet();
    ChainedAxxIterator allIt = new ChainedAxxIterator();
    try {
      for (int i = 0; i < nimClasses.length; i++) {
        String nimCls = nimClasses[i];
        AxxIterator it = resource.getIterator(nimCls, null, null, null);
        allIt.add(it);
      }
    }catch (Exception e) {
      allIt.close();
      throw new XCStructureException("Failed reading NIMs", e);
    }

    try{
      while (allIt.hasNext()) {
        Object[] nims = allIt.next_n(10);
        for (int i = 0; i < nims.length; i++) {
          MoAttributeList nimAtts = (MoAttributeList) nims[i];
          MOID nim = nimAtts.getMOID();
          String idx = MOIDUtil.getIndexPart(nim);
          nimSet.add(idx);
        }
      }
    }finally {
      allIt.close();
    }
    return nimSet;
  }

  /**
   * Finds each VC4 group that has TUG children, none of them in use. It invokes deleteBasicXC on
   * the cross-connection between that VC4 and its parent AUG1, whose index equals the AU4's. It
   * then untags the AUG1, so the AUG1 and any ancestor left without a used child can be
   * unstructured.
   */
  private static void addDeleteHoLoXCOperations(ManagedResource resource,  Batch batch, AdmGroup root, SPHolder portInfo,
                          long lockTimeLimit, Set nimSet, IStatusFeedback fb) throws XCStructureException, Exception {
    int slotNr = portInfo.getSlot();
    int portNr = portInfo.getPort();

	// If Unstructuring low-order crossconnections, lo-order ITU-T connections above VC4
	// levels have to be removed.
	List vc4GroupList = new ArrayList();
	traverse(root, VC4, vc4GroupList);
	for (Iterator iter = vc4GroupList.iterator(); iter.hasNext();) {
		AdmGroup vc4Group = (AdmGroup) iter.next();
		MOID vc4 = vc4Group.getMoid();
		AdmGroup aug1Group = vc4Group.getParent();
		// A VC4 node without TUG children, or with any used TUG, keeps its cross-connection and
		// its AUG1 stays tagged.
		if ( containsAnyTugs(vc4Group) && !isAnyTUGsInUse(vc4Group)) {
			MOID xcMoid = XcUtil.createXCMoid(resource, new SPDCBKLM(aug1Group.getMoid()), new SPDCBKLM(vc4));
			AttributeList params = new AttributeList();
			params.add("XC", xcMoid);
			batch.invoke(XCFabric.XCFABRIC, "deleteBasicXC", params.toArray(), null);
			unTagAdmGroups(aug1Group);
		}
	}

	// AU4_4c points are matched again because the untagging above may have cleared AUG4 groups
	// whose AU4_4c is still in use; matching re-tags those before the caller computes AUG4
	// operations.
	if ( isAnyAdmGroupUnUsed(root, AUG4)) {
	  fb.setStatusText("Retrieving AUG4 termination point(s) for " + getLabel(slotNr, portNr) + "...");
	  matchAUGsAgainstAUs(resource, AUG4, "no.dravivio.im.vines.sdh.AU4_4c", lockTimeLimit,  portInfo, root, nimSet, fb);
	  fb.setStatusText("Retrieving AUG4 termination point(s) for " + getLabel(slotNr, portNr) + " done");
	}
	if ( isAnyAdmGroupUnUsed(root, AUG16)) {
      fb.setStatusText("Retrieving AUG16 termination point(s) for " + getLabel(slotNr, portNr)+ "...");
      fb.setStatusText("Retrieving AUG16 termination point(s) for " + getLabel(slotNr, portNr)+ " done");
    }
	}

	/**
	 * True when the subtree holds at least one TUG2 or TUG3 group; TUG3s are searched only when no
	 * TUG2 was found.
	 */
	private static boolean containsAnyTugs(AdmGroup root) {
		boolean res = false;
		List admGroups = new ArrayList();
		traverse(root, TUG2, admGroups);
		if ( admGroups.size() > 0) {
			res = true;
		}else {
			traverse(root, TUG3, admGroups);
			if ( admGroups.size() > 0) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * Checks TUG2s and TUG3s if they are in use. If any of them is used return true, else return false
	 */
	private static boolean isAnyTUGsInUse(AdmGroup root) {
		List admGroups = new ArrayList();
		traverse(root, TUG2, admGroups);
		traverse(root, TUG3, admGroups);
		boolean res = false;
		for (Iterator iter = admGroups.iterator(); iter.hasNext();) {
			AdmGroup admGr = (AdmGroup) iter.next();
			if ( admGr.isUsed() ) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Each group in list level+1 that isContainedInAUG judges to sit inside the parent becomes its
	 * child, and recursion continues from that child. For example, an AUG4 parent with D=1 and C=2
	 * takes every AUG1 row with D=1 and C=2. VC4 and TUG nodes already hang under AUG1 groups from
	 * traverseTUGs and are not touched here.
	 */
	private static void buildTree(AdmGroup parent, List allAugGroups, int level) throws XCStructureException {
    if (level < allAugGroups.size()) {
      if ((level + 1) < allAugGroups.size()) {
        List childGroups = (List) allAugGroups.get(level + 1);
        for (Iterator childIt = childGroups.iterator(); childIt.hasNext();) {
          AdmGroup child = (AdmGroup) childIt.next();
          if (isContainedInAUG(parent.getType(), new SPDCBKLM(parent.getMoid()), new SPDCBKLM(child.getMoid()) )) {
            parent.addChild(child);
            child.setParent(parent);
            buildTree(child, allAugGroups, (level + 1));
          }
        }
      }
    }
  }

	/**
	 * Collects every group of one type in the subtree and turns each untagged one into a Structure
	 * 1 set; groups tagged as used produce nothing.
	 */
	private static List getUnstructureOperations(AdmGroup root, String type) {
		List augs = new ArrayList();
		traverse(root, type, augs);
		return createUnstructureOperations(augs);
	}

	private static List createUnstructureOperations(List admGroups) {
		List cmds = new ArrayList();
		for (Iterator iter = admGroups.iterator(); iter.hasNext();) {
			AdmGroup aug = (AdmGroup) iter.next();
			if ( !aug.isUsed() ) {
				MoAttributeList augAtts = new MoAttributeList(aug.getMoid());
				augAtts.add("Structure", new AxxEnum(1));
				cmds.add(augAtts);
			}
		}
		return cmds;
	}

  /**
	 * Analyzing the structure and tagging the Admgroups that are in use
   */
  private static void evaluateStructure(ManagedResource resource, long lockTimeLimit,
          SPHolder portInfo, AdmGroup augRoot, Set nimSet, IStatusFeedback fb) throws XCStructureException, Exception {
    int slotNr = portInfo.getSlot();
    int portNr = portInfo.getPort();
	// TU12/TU3 points are matched first so that used TUGs tag their VC4, AUG1 and higher
	// ancestors. AU4 points are read only if some AUG1 is still untagged, and AU4_4c points only
	// if some AUG4 is, which saves server reads on fully used ports.
	matchTUGsAgainstTUs(resource,  lockTimeLimit, augRoot, nimSet, fb);
	if ( isAnyAdmGroupUnUsed(augRoot, AUG1)) {
		fb.setStatusText("Retrieving AUG1 termination point(s) for " + getLabel(slotNr, portNr) + "...");
		matchAUGsAgainstAUs(resource, AUG1, "no.dravivio.im.vines.sdh.AU4", lockTimeLimit, portInfo, augRoot, nimSet, fb);
		fb.setStatusText("Retrieving AUG1 termination point(s) for " + getLabel(slotNr, portNr) + " done");
	}
	if ( isAnyAdmGroupUnUsed(augRoot, AUG4)) {
		fb.setStatusText("Retrieving AUG4 termination point(s) for " + getLabel(slotNr, portNr) + "...");
		matchAUGsAgainstAUs(resource, AUG4, "no.dravivio.im.vines.sdh.AU4_4c", lockTimeLimit,  portInfo, augRoot, nimSet, fb);
		fb.setStatusText("Retrieving AUG4 termination point(s) for " + getLabel(slotNr, portNr) + " done");
	}
	if ( isAnyAdmGroupUnUsed(augRoot, AUG16)) {
		fb.setStatusText("Retrieving AUG16 termination point(s) for " + getLabel(slotNr, portNr) + "...");
		fb.setStatusText("Retrieving AUG16 termination point(s) for " + getLabel(slotNr, portNr) + " done");
	}
  }

  /**
   * For each VC4 node, TU12 and TU3 points are read with the VC4's own slot.port as filter and
   * matched against that VC4's TUG2 and TUG3 nodes respectively.
   */
  private static void matchTUGsAgainstTUs(ManagedResource resource, long lockTimeLimit,
        AdmGroup augRoot, Set nimSet, IStatusFeedback fb) throws XCStructureException, Exception {
    List vc4List = new ArrayList();
    traverse(augRoot, VC4, vc4List);
    for (Iterator vc4it = vc4List.iterator(); vc4it.hasNext();) {
      AdmGroup vc4Group  = (AdmGroup) vc4it.next();
			// A VC4 node without TUG children has nothing to match, so no TU query is made for it.
			if ( vc4Group.hasChildren() ) {
				MOID vc4 = vc4Group.getMoid();
      List tug3List = new ArrayList();
      traverse(vc4Group, TUG3, tug3List);
      List tug2List = new ArrayList();
      traverse(vc4Group, TUG2, tug2List);
      int slotNr = MOIDUtil.parseIntIndexAt(vc4, 1);
      int portNr = MOIDUtil.parseIntIndexAt(vc4, 2);

	  fb.setStatusText("Retrieving termination point(s) under VC4 "+getLabel(slotNr, portNr) + "...");
      MOIDFilterWhere where = new MOIDFilterWhere(slotNr + "." + portNr);
      if ( !tug2List.isEmpty() ) {
        matchTUG(resource, where, "no.dravivio.im.vines.sdh.TU12", tug2List, nimSet);
      }
      if ( !tug3List.isEmpty() ) {
        matchTUG(resource, where, "no.dravivio.im.vines.sdh.TU3", tug3List, nimSet);
      }
        fb.setStatusText("Retrieving termination point(s) under VC4 "+getLabel(slotNr, portNr) + " done");
    }
    }
  }

	/**
	 * Points are read through TpInUsePredicate, so those with MappingMode 1 or 2 count only when a
	 * NIM exists at the same index. A point tags every TUG whose first eight suffix characters
	 * (the D, C, B and K fields) equal its own. For example, a TU12 ending 010102030201 tags the
	 * TUG ending 010102030000.
	 */
	private static void matchTUG(ManagedResource resource, MOIDFilterWhere where, String tuClass, List tugList, Set nimSet) {
    AxxIterator it = null;
    try{
		it = resource.getIterator(tuClass, null, where, null);
		it = new AxxIteratorWrapper(it, new TpInUsePredicate(nimSet));
      while ( it.hasNext() ) {
		  Object[] tps = it.next_n(25);
		  for (int i = 0; i < tps.length; i++) {
			  MoAttributeList tpAtts = (MoAttributeList) tps[i];
			  MOID tpMoid = tpAtts.getMOID();
			  for (Iterator iter = tugList.iterator(); iter.hasNext();) {
				  AdmGroup tug = (AdmGroup) iter.next();
				  if ( tug.matchTUG(tpMoid)) {
					  tagAdmGroups(tug, true);
				  }
			  }
			}
      	}
		} finally {
			if (it != null) {
				it.close();
			}
		}
	}

	/**
	 * True as soon as one group of the type is untagged; false also when the subtree has no group
	 * of that type.
	 */
	private static boolean isAnyAdmGroupUnUsed(AdmGroup augRoot, String augType) {
		boolean res = false;
		List admGroupList = new ArrayList();
		traverse(augRoot, augType, admGroupList);
		for (Iterator iter = admGroupList.iterator(); iter.hasNext();) {
			AdmGroup aug = (AdmGroup) iter.next();
			if ( !aug.isUsed() ) {
				res = true;
				break;
			}
		}
		return res;
	}

	/**
	 * Reads the port's auClass points through TpInUsePredicate and tags every augType group whose
	 * suffix after the last dot equals the point's in full. AU4 and AUG1 MOIDs share that suffix,
	 * as getAU4FromLowerLevelTp and getAUG1FromLogicalTP build them, which is why the equality
	 * test pairs them.
	 */
	private static void matchAUGsAgainstAUs(ManagedResource resource, String augType, String auClass, long lockTimeLimit,
			 SPHolder portInfo, AdmGroup augRoot, Set nimSet, IStatusFeedback fb) throws XCStructureException, Exception {
		MOIDFilterWhere where = new MOIDFilterWhere(portInfo.getSlot() + "." + portInfo.getPort());
		AxxIterator it = null;
		try {
      it = resource.getIterator(auClass, null, where, null);

      int batchSize = it.getPreferredBatchSize();
  	  List augs = new ArrayList();
  	  traverse(augRoot, augType, augs);

  	  it = new AxxIteratorWrapper(it, new TpInUsePredicate(nimSet));
  	  while ( it.hasNext() ) {
  		  Object[] tps = it.next_n(batchSize);
  		  for (int i = 0; i < tps.length; i++) {
  			  MoAttributeList tpAtts = (MoAttributeList) tps[i];
  			  MOID tpMoid = tpAtts.getMOID();
  			  for (Iterator iter = augs.iterator(); iter.hasNext();) {
  				  AdmGroup aug = (AdmGroup) iter.next();
  				  if ( aug.matchAUG(tpMoid)) {
  					  tagAdmGroups(aug, true);
           }
         }
       }
		}
		} finally {
			if (it != null) {
				it.close();
			}
		}
	}

	/**
	 * Marking as used always propagates to the root, so one used TU keeps its TUG, VC4, AUG1 and
	 * every higher AUG from being unstructured; a false flag is delegated to unTagAdmGroups.
	 */
	private static void tagAdmGroups(AdmGroup start, boolean isUsed) {
		if ( isUsed ) {
			start.setUsed(isUsed);
			AdmGroup parent = start.getParent();
			if ( parent != null ) {
				tagAdmGroups(parent, isUsed);
			}
		}else {
			unTagAdmGroups(start);
		}
	}

	/**
	 * Clears the flag and climbs only while the parent has no used child left. For example,
	 * clearing one of four AUG1s under an AUG4 frees the AUG4 only if the other three are already
	 * free.
	 */
	private static void unTagAdmGroups(AdmGroup start) {
		start.setUsed(false);
		AdmGroup parent = start.getParent();
		if ( parent != null ) {
			List children = parent.getChilds();
			boolean allFree = true;
			for (Iterator childIter = children.iterator(); childIter.hasNext();) {
				AdmGroup childAdmGroup = (AdmGroup) childIter.next();
				if ( childAdmGroup.isUsed() ) {
					allFree = false;
				}
			}
			if ( allFree ) {
				unTagAdmGroups(parent);
			}
		}
	}

	/**
	 * Depth-first, pre-order collection of every node whose type equals the given type, including
	 * the start node itself.
	 */
	private static void traverse(AdmGroup root, String type, List res) {
		String t = root.getType();
		if ( t!= null && t.equals(type) ) {
			res.add(root);
    }
		for (Iterator it = root.getChilds().iterator(); it.hasNext();) {
			AdmGroup next = (AdmGroup) it.next();
			traverse(next, type, res);
		}
	}

	/**
	 * Creating Admin groups table
	 */
	private static void traverse(ManagedResource resource, List allAugGroups, AxxMBTableMBean augTable, MOID port,
			String[] augLevels, int level) throws Exception {

		// Reads one AUG table level into a new list appended to allAugGroups, so a list's position
		// equals its level. Rows with Structure 2 or 3 become groups, and rows with Structure 1
		// are not represented. For Structure-2 AUG1 rows, the VC4 cross-connected to the AU4 with
		// the same index is attached together with its TUGs. At AUG16/AUG4 levels, only the last
		// Structure-2 row is descended into.
		ManagementServer server = getManagementServer();

		String[] fields = new String[] {"Id", "Structure"};
		AxxIterator it = augTable.getRowIterator(fields);
		int batchSize = it.getPreferredBatchSize();

		MOID lastStructuredAug = null;
		try {
			List augGroups = new ArrayList();
			allAugGroups.add(augGroups);
			while (it.hasNext()) {
				Object[] augList = it.next_n(batchSize);
				for (int i = 0; i < augList.length; i++) {
					MoAttributeList row = (MoAttributeList) augList[i];
					MOID augId = row.getMOID();
					AxxEnum structure = (AxxEnum) row.getValue("Structure");
					AdmGroup aug = null;
					// Structure 1 rows are skipped, so unstructured groups never enter the tree
					// and can never get an unstructure operation.
					switch (structure.value()) {
						case 2:
							aug = new AdmGroup(augId);
							aug.setType(augLevels[level]);
							augGroups.add(aug);
							if (augLevels[level].equals(AUG1)) {
								// "16:" plus the AUG1's index part gives the AU4 at the same
								// position; when that AU4 has no cross-connected VC4,
								// getXCFloatingVC4 returns null and no VC4 node is added.
								String au4Oid = "16:" + MOIDUtil.getIndexPart(augId);
								MOID au4 = new MOID("no.dravivio.im.vines.sdh.AU4", au4Oid, augId.getResourceId());
								MOID vc4 = getXCFloatingVC4(resource, au4);
								if (vc4 != null) {
									traverseTUGs(aug, vc4, server);
								}
							}else {
								lastStructuredAug = augId;
							}
							break;
						case 3:
							aug = new AdmGroup(augId);
							aug.setType(augLevels[level]);
							augGroups.add(aug);
							break;
					}
				}
			}
		} finally {
			it.close();
		}
		//Go one level deeper
		if ( lastStructuredAug != null) {
			// The next level's table is read from the attribute named after that level, e.g. the
			// AUG4 attribute of the last structured AUG16 row.
			MOID nextAUGs = ((TableRef)server.getAttribute(lastStructuredAug, augLevels[level + 1])).getMoid();
			AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(nextAUGs, server);
			traverse(resource, allAugGroups, table, port, augLevels, level + 1);
		}
	}

	/**
	 * Adds a VC4 node under the AUG1 group, with one TUG2 child per TUG row of Structure 2 and one
	 * TUG3 child per row of Structure 3. Rows with other values are not represented, so they
	 * produce no unstructure operation.
	 */
	private static void traverseTUGs(AdmGroup aug, MOID vc4, ManagementServer server) throws OperationException, MBeanException, ClassNotFoundException {
		AdmGroup vc4Group = new AdmGroup(vc4);
		vc4Group.setType(VC4);
		aug.addChild(vc4Group);
		vc4Group.setParent(aug);
		MOID tugs = ((TableRef)server.getAttribute(vc4, "TUG")).getMoid();
		AxxMBTableMBean tugTable = (AxxMBTableMBean) MBeanProxy.createInstance(tugs, server);

		String[] fields = new String[] {"Id", "Structure"};
		AxxIterator it = tugTable.getRowIterator(fields);
		try {
			int batchSize = it.getPreferredBatchSize();
			while (it.hasNext()) {
				Object[] tugList = it.next_n(batchSize);
				for (int i = 0; i < tugList.length; i++) {
					MoAttributeList row = (MoAttributeList) tugList[i];
					MOID tugId = row.getMOID();
					AxxEnum structure = (AxxEnum) row.getValue("Structure");
					AdmGroup tug = null;
					switch (structure.value()) {
						case 2:
							tug = new AdmGroup(tugId);
							tug.setType(TUG2);
							vc4Group.addChild(tug);
							tug.setParent(vc4Group);
							break;
						case 3:
							tug = new AdmGroup(tugId);
							tug.setType(TUG3);
							vc4Group.addChild(tug);
							tug.setParent(vc4Group);
							break;
					}
				}
			}
		} finally {
			if (it != null) {
				it.close();
			}
		}
	}

	/**
	 * Internal class used for creation and evaluation of the Admin group table.
	 */
	private static class AdmGroup {
		private MOID moid = null;
		private List childs = new ArrayList(8);
		private AdmGroup parent = null;
		private boolean used = false;
		private String type = null;
		/**
		 * Suffix of moid after the last dot, computed on the first matchAUG or matchTUG call and
		 * reused afterwards.
		 */
		private String dcbklm = null;

		public AdmGroup(MOID moid) {
			this.moid = moid;
		}

		/**
		 * Compares the full suffixes after the last dot of this group's MOID and the given point's
		 * MOID.
		 */
		public boolean matchAUG(MOID admGroupMoid) {
      if (dcbklm == null) {
        dcbklm = getDCBKLM(moid);
      }
      String myIdx = new String(dcbklm);
	  	String auIdx = getDCBKLM(admGroupMoid);
			return myIdx.equals(auIdx);
		}

		/**
		 * Compares only the first eight suffix characters, the D, C, B and K fields. The given
		 * MOID's suffix must have at least eight characters, or substring throws.
		 */
		public boolean matchTUG(MOID admGroupMoid) {
      if (dcbklm == null) {
        dcbklm = getDCBKLM(moid);
      }
			String dcbk = dcbklm.substring(0, 8);
			String tugDcbklm = getDCBKLM(admGroupMoid);
			String tugDcbk = tugDcbklm.substring(0, 8);
			return dcbk.equals(tugDcbk);
		}

		/**
		 * Returns the text after the last dot of the object id, or the whole id when it has no
		 * dot, since lastIndexOf then gives -1.
		 */
		private String getDCBKLM(MOID m) {
			String oid = m.getObjectId().getId();
			int idx = oid.lastIndexOf('.');
			return oid.substring(idx + 1, oid.length());
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public void setParent(AdmGroup aug) {
			this.parent = aug;
		}

		public AdmGroup getFirstChild() {
			AdmGroup child = null;
			if ( childs.size() > 0) {
				child = (AdmGroup) childs.get(0);
			}
			return child;
		}

		public void addChild(AdmGroup aug) {
			childs.add(aug);
		}

    public String toString() {
      return "AdmGroup[" + ((moid == null) ? "root" : moid.toString()) + " InUse:" +
              (isUsed() ? "Yes" : "No") + " Children" + childs.toString() + "]" ;
    }
		public List getChilds() {
			return childs;
		}

		public boolean hasChildren() {
			return !childs.isEmpty();
		}

		public void setChilds(List childs) {
			this.childs = childs;
		}

		public MOID getMoid() {
			return moid;
		}

		public void setMoid(MOID moid) {
			this.moid = moid;
		}

		public boolean isUsed() {
			return used;
		}

		public void setUsed(boolean used) {
			this.used = used;
		}

		public AdmGroup getParent() {
			return parent;
		}
	}

  /**
   * Always throws. A SystemException is rethrown unchanged so its own message survives, and
   * anything else is wrapped in XCStructureException with msg. Because it is declared void,
   * callers still reach their own return statement in the compiler's view.
   */
  private static void generateException(Exception e, String msg) throws XCStructureException{
    SystemException se = null;
    if ( !(e instanceof SystemException)) {
      se = new XCStructureException(msg, e);
    }else {
      se = (SystemException)e;
    }
    throw se;
  }

	/**
	 * Queues a Structure set on the floating VC4's TUGs from createFTPTUGs: all three when tugNr
	 * is -1, otherwise only that one. Callers pass 1 to unstructure, 2 for TU12 use and 3 for TU3
	 * use, matching the values getLOStructureOperations checks.
	 */
	private static void setVC4Structure(Batch batch, MOID ftpVC4, int structure, int tugNr) throws OperationException, MBeanException {
		MOIDList tugs = createFTPTUGs(ftpVC4, tugNr);
		for (Iterator iter = tugs.iterator(); iter.hasNext();) {
			MOID tug = (MOID) iter.next();
			batch.setAttribute(tug, new Attribute("Structure",new Integer(structure)));
		}
	}

	/**
	 * TUG MOIDs always sit on slot 0 at the floating VC4's port; for example, port 5 and tugNr 2
	 * give 197:0.5.010101020000.
	 */
	private static MOIDList createFTPTUGs(MOID ftpVC4, int tugNr) {
		MOIDList tugs = new MOIDList(3);
		int portNr = MOIDUtil.parseIntIndexAt(ftpVC4, 2);
		if ( tugNr == -1 ) {
			for (int i = 1; i <= 3; i++) {
				MOID tug = new MOID("no.dravivio.im.vines.sdh.TUG", "197:0." + portNr + ".0101010" + i + "0000", ftpVC4.getResourceId());
				tugs.add(tug);
			}
		}else {
			MOID tug = new MOID("no.dravivio.im.vines.sdh.TUG", "197:0." + portNr + ".0101010" + tugNr + "0000", ftpVC4.getResourceId());
			tugs.add(tug);
		}
		return tugs;
	}

	/**
	 * True when at least one tuClass point exists under the VC4's slot.port index (index parts 1
	 * to 2) with MappingMode other than 2. Reading stops at the first batch that contains an
	 * element.
	 */
	private static boolean hasXC(ManagedResource resource, MOID ftpVC4, String tuClass) throws XCStructureException {
		ManagedResourceWhere where = new ManagedResourceWhere();
		where.setIndexFilter(MOIDUtil.getIndexPart(ftpVC4, 1, 2));
    AVLFExpression exp = new AVLFExpression(2);
    exp.addNotEquals("MappingMode", new Integer(2));
    where.addAVLFExpression(exp);
		AxxIterator it = resource.getIterator(tuClass, null, where, null);
		int batchSize = it.getPreferredBatchSize();
		boolean execute = true;
		try {
			while (execute && it.hasNext()) {
				Object[] o = it.next_n(batchSize);
				for (int i = 0; execute && i < o.length; i++) {
					execute = false;
				}
			}
		} finally {
			it.close();
		}
		return !execute;
	}

	/**
	 * Keeps only the first TU12 per slot/port/DCBK key, such as "3/1/" followed by the DCBK hex,
	 * because its TUG3 needs structuring only once. Points of other classes, nulls and empty
	 * points pass through unchanged and keep their order.
	 */
	private static SPDCBKLM[] removeTU12TPsWithinSameTUG(SPDCBKLM[] terminations) {
		List res = new ArrayList(terminations.length);
		Set tugSet = new HashSet();
		for (int i = 0; i < terminations.length; i++) {
			SPDCBKLM tp = terminations[i];
			if ( tp != null && !tp.isEmpty() && tp.getMOID().getClassname().equals("no.dravivio.im.vines.sdh.TU12")) {
				Integer slot = tp.getSlot();
				Integer port = tp.getPort();
				String dcbk = tp.getDcbklm().toDCBKHexString();
				StringBuffer sb = new StringBuffer(15);
				sb.append(slot);
				sb.append("/");
				sb.append(port);
				sb.append("/");
				sb.append(dcbk);
				String key = sb.toString();
				if ( !tugSet.contains(key) ) {
					res.add(tp);
					tugSet.add(key);
				}
			}else {
				res.add(tp);
			}
		}
		return (SPDCBKLM[]) res.toArray(new SPDCBKLM[res.size()]);
	}

	/**
	 * Keeps the first VC3 or VC12 for each port-group VC4 from getPdhVc4, so each port group is
	 * structured once. For example, VC3 numbers 4 and 5 on one slot both map to port group 2, and
	 * only the first stays. Other points pass through unchanged.
	 */
	public static SPDCBKLM[] removeVC123TPsWithinSameVC4(SPDCBKLM[] terminations) {
		List res = new ArrayList(terminations.length);
		Set vc4set = new HashSet();
		for (int i = 0; i < terminations.length; i++) {
			SPDCBKLM tp = terminations[i];
			if ( tp != null && !tp.isEmpty() && (tp.getMOID().getClassname().equals("no.dravivio.im.vines.sdh.VC3")
					|| tp.getMOID().getClassname().equals("no.dravivio.im.vines.sdh.VC12"))) {
				MOID pdhVc4 = getPdhVc4(tp);
				if ( !vc4set.contains(pdhVc4) ) {
					res.add(tp);
					vc4set.add(pdhVc4);
				}
			}else {
				res.add(tp);
			}
		}
		return (SPDCBKLM[]) res.toArray(new SPDCBKLM[res.size()]);
	}

	/**
	 * MOID-level form of mapToWAN for callers that do not hold an SPDCBKLM.
	 */
	public static MOID mapToWAN(ManagedResource resource, MOID tp , int layer, MOID eosVC4Moid) {
  	SPDCBKLM m = mapToWAN(resource, new SPDCBKLM(tp), layer, eosVC4Moid);
  	return m.getMOID();
	}

	/**
	 * Decides which termination points count as in use. Any MappingMode other than 1 or 2 counts,
	 * while 1 and 2 count only if the point's index part is in the NIM set from readNims. A
	 * missing MappingMode fails on intValue.
	 */
	private static class TpInUsePredicate implements Predicate {

		private final Set nimSet;

		public TpInUsePredicate(Set nimSet) {
			this.nimSet = nimSet;
		}

		public boolean evaluate(Object o) {
			boolean res = true;
			MoAttributeList tpAtts = (MoAttributeList) o;
			Integer mappingMode = (Integer) tpAtts.getValue("MappingMode");
			switch (mappingMode.intValue()) {
				case 1:
				case 2:
					MOID tp = tpAtts.getMOID();
					String tpIdx = MOIDUtil.getIndexPart(tp);
				    if ( nimSet.contains(tpIdx)) {
				    	//It has NIM no action necessary
				    }else {
				    	res = false;
				    }
					break;
			}
			return res;
		}
	}

	/**
	 * No-op status sink substituted when a caller passes null feedback, so the rest of the code
	 * can report progress unconditionally.
	 */
	private static class Feedback implements IStatusFeedback {
    public void setStatusText(String msg) {
    }

    public void setStatusText(String status, int mode) {
    }

    public void setStatusProgress(int value) {
    }

    public void setStatus(Object arg0, Object arg1) {

    }
  }

	/**
	 * Each EosVc123Use row is placed by index part 2 into a 48-entry array, and rows the server
	 * does not return are synthesised with usage 4 so they are never free. Every three consecutive
	 * rows form one EOS VC4 named from vc4Idx: rows 1–3 use vc4Idx[0], up to rows 46–48 with
	 * vc4Idx[15]. A row number outside 1 to 48 falls outside the array.
	 */
	public static EOSUsage getEosUsage(ManagedResource resource, int slot) {
		ManagedResourceWhere where = new ManagedResourceWhere();
		where.setIndexFilter(slot + "");
		EOSUsage usage = new EOSUsage(resource);
		MoAttributeList[] eosVC123Usage = new MoAttributeList[48];
		AxxIterator it = resource.getIterator("no.dravivio.im.vines.eos.EosVc123Use", null, where, null);
		try {
			while (it.hasNext()) {
				Object[] o = it.next_n(25);
				for (int i = 0; i < o.length; i++) {
					MoAttributeList usageAtts = (MoAttributeList) o[i];
					MOID moid = usageAtts.getMOID();
					int vc3Num = MOIDUtil.parseIntIndexAt(moid, 2);
					eosVC123Usage[ vc3Num - 1] = usageAtts;
				}
			}
		} finally {
			it.close();
		}
		int vc4Nr = 0;
		EOSVC4Usage vc4Usage = null;
		for (int i = 0; i < eosVC123Usage.length; i++) {
			MoAttributeList usageAtts = eosVC123Usage[i];
			if ( usageAtts == null) {
        usageAtts = new MoAttributeList( new MOID("no.dravivio.im.vines.eos.EosVc123Use", "439:" + slot + "." + (i + 1), resource.getRID() ));
        usageAtts.add("Usage", EV_EOS_VC3_USAGE__VC4); // internal usage, set usage to VC4 to aviod that it is used.
			}
			// A new EOS VC4 starts before its first row is added; e.g. i = 3 is the fourth row,
			// creates the VC4 from vc4Idx[1] and becomes its first TUG3.
			if ( i % 3 == 0) {
        MOID eosVC4 = new MOID("no.dravivio.im.vines.sdh.VC4", "202:" + slot + ".63" +".01" +vc4Idx[vc4Nr]+"000000", resource.getRID());
				vc4Usage = new EOSVC4Usage(eosVC4);
				usage.addEosVC4Usage(vc4Usage);
				vc4Nr++;
			}
			if ( vc4Usage != null) {
				vc4Usage.addEosUsage(usageAtts);
			}
		}
		return usage;
	}

	/**
	 * Per-slot view keyed by EOS VC4 MOID in creation order, so searches such as getFreeEOSVC4 try
	 * VC4s in vc4Idx order. Direct map lookups assume a MOID built by getEosUsage; an unknown MOID
	 * yields null and the following call fails.
	 */
	public static class EOSUsage {
		private Map vc4UsageMap = new LinkedHashMap();
  	  private final ManagedResource resource;
  	  public EOSUsage(ManagedResource resource) {
  		  this.resource = resource;
  	  }
  	  /**
  	   * Hands the resource to the VC4 entry so its lazy getFTP can read AdjacentTP.
  	   */
  	  private void addEosVC4Usage(EOSVC4Usage vc4Usage) {
  		  vc4Usage.setManagedResource(this.resource);
  		  vc4UsageMap.put(vc4Usage.getEosVC4(), vc4Usage);
  	  }

  	  public int getFreeTUG3(MOID eosVC4) {
  		  EOSVC4Usage vc4Usage = (EOSVC4Usage) vc4UsageMap.get(eosVC4);
  		  return vc4Usage.getFreeTUG3();
  	  }
  	  /**
  	   * First looks for an EOS VC4 already carrying the requested layer that still has a TUG3 at
  	   * usage 1, so one VC4 fills up before another is opened. It then falls back to any VC4 with
  	   * a free TUG3, and throws XCStructureException when none exists.
  	   */
  	  public MOID getFreeEOSVC4(int layer) {
  		  MOID vc4 = null;
  		  for (Iterator iter = vc4UsageMap.values().iterator(); iter.hasNext() && (vc4 == null);) {
  			  EOSVC4Usage usage = (EOSVC4Usage) iter.next();
  			  if ( usage.hasStructedLayer(layer) ) {
  				  if ( usage.hasFreeTUG3()) {
  					  vc4 = usage.getEosVC4();
  				  }
  			  }
  		  }
  		  for (Iterator iter = vc4UsageMap.values().iterator(); iter.hasNext() && ( vc4 == null);) {
  			  EOSVC4Usage usage = (EOSVC4Usage) iter.next();
  			  if ( usage.hasFreeTUG3()) {
  				  vc4 = usage.getEosVC4();
  			  }
  		  }
  		  if ( vc4 == null) {
  			  throw new XCStructureException("Could not find available EOS VC4");
  		  }
  		  return vc4;
  	  }
  	  public MOID getAdjacentFTP(MOID eosVC4) {
  		  EOSVC4Usage vc4Usage = (EOSVC4Usage) vc4UsageMap.get(eosVC4);
  		  return vc4Usage.getFTP();
  	  }

  	  /**
  	   * Records the floating VC4 chosen for the EOS VC4 and the cross-connected flag, so later
  	   * structureEOS calls reuse it through getAdjacentFTP instead of reading AdjacentTP from the
  	   * server.
  	   */
  	  public void setXCed(boolean isXCed, MOID eosVC4, MOID ftpVC4) {
  		  EOSVC4Usage vc4Usage = (EOSVC4Usage) vc4UsageMap.get(eosVC4);
  		  vc4Usage.setFTP(ftpVC4);
  		  vc4Usage.setXCed(isXCed);
  	  }
  	  public boolean isXCed(MOID eosVC4) {
  		  EOSVC4Usage vc4Usage = (EOSVC4Usage) vc4UsageMap.get(eosVC4);
  		  return vc4Usage.isXCed();
  	  }
  	  public void setUsedTUG(MOID eosVC4, int layer, int tugNr) {
  		  EOSVC4Usage vc4Usage = (EOSVC4Usage) vc4UsageMap.get(eosVC4);
  		  vc4Usage.setUsedTUG(layer, tugNr);
  	  }
  	  /**
  	   * Only layer 1 starts with existing free internal points, the free TU12s in TUG3s already at
  	   * VC12 use. Other layers return an empty list, so each of their channels needs structureEOS.
  	   */
  	  public List getFreeITpList(int layer) {
  		  List l = null;
  		  if ( layer == 1 ) {
  			  l = new ArrayList();
  			  for (Iterator iter = vc4UsageMap.values().iterator(); iter.hasNext();) {
  				  EOSVC4Usage usage = (EOSVC4Usage) iter.next();
  				  List freeTu12ITpList = usage.getFreeTU12ITPs();
  				  l.addAll(freeTu12ITpList);
  			  }
  		  }else {
  			  l = new ArrayList(0);
  		  }
  		  return l;
  	  }
  	  /**
  	   * Layer 1 gives free and potential TU12s, layer 2 the TU3 positions of free TUG3s, and layer
  	   * 3 the EOS VC4 itself. Other layers or an unknown VC4 give an empty list, since the lookup
  	   * searches values rather than failing on a missing key.
  	   */
  	  public List getAllAvailableITpList(int layer, MOID eosVC4) {
  		  List l = new ArrayList(0);
  		  EOSVC4Usage usage = getEOSVC4Usage(eosVC4);
  		  if ( usage != null ) {
  			  if ( layer == 1 ) {
  				  l = usage.getAllAvailableInternalTU12s();
  			  }else if ( layer == 2 ) {
  				  l = usage.getAllAvailableInternalTU3s();
  			  }else if ( layer == 3 ) {
  				l = usage.getAllAvailableInternalVC4s();
  			  }
  		  }
  		  return l;
  	  }
  	  private EOSVC4Usage getEOSVC4Usage(MOID eosVC4) {
  		  for (Iterator iter = vc4UsageMap.values().iterator(); iter.hasNext();) {
  			EOSVC4Usage usage = (EOSVC4Usage) iter.next();
  			if ( usage.getEosVC4().equals(eosVC4)) {
  				return usage;
  			}
  		  }
  		  return null;
	  }

  	  /**
  	   * This method and getTotalAvailableVCs sum the per-VC4 counts of EOSVC4Usage over every EOS
  	   * VC4 on the slot.
  	   */
  	  public int getUsedVCs(int layer) {
  		  int vc = 0;
  		  for (Iterator iter = vc4UsageMap.values().iterator(); iter.hasNext();) {
  			  EOSVC4Usage usage = (EOSVC4Usage) iter.next();
  			  vc += usage.getUsedVCs(layer);
  		  }
  		  return vc;
  	  }

  	  public int getTotalAvailableVCs(int layer) {
  		  int vc = 0;
  		  for (Iterator iter = vc4UsageMap.values().iterator(); iter.hasNext();) {
  			  EOSVC4Usage usage = (EOSVC4Usage) iter.next();
  			  vc += usage.getTotalAvailableVCs(layer);
  		  }
  		  return vc;
  	  }
  	  public MOIDList getAllEOSVC4s() {
  		  MOIDList l = new MOIDList(16);
  		  for (Iterator iter = vc4UsageMap.values().iterator(); iter.hasNext();) {
  			  EOSVC4Usage usage = (EOSVC4Usage) iter.next();
  			  l.add(usage.getEosVC4());
  		  }
  		  return l;
  	  }

  	  /**
  	   * Pairs available capacity with the layer maximum of 63 TU12s, 3 TU3s or 1 VC4. For example,
  	   * a VC4 with one free TUG3 and one TUG3 using 5 of 21 VC12s reports 37 of 63 at layer 1. A
  	   * VC4 neither in use at the layer nor with spare capacity reports 0 available, and an
  	   * unknown layer gives a total of 0.
  	   */
  	  public VCUsage getVC4Usage(MOID eosVC4, int layer) {
  		VCUsage vcUsage = null;
  		EOSVC4Usage vc4Usage = (EOSVC4Usage) vc4UsageMap.get(eosVC4);
  		int total = 0;
  		switch (layer) {
  			case 1:
  				total = 63;
  				break;
  			case 2:
  				total = 3;
  				break;
  			case 3:
  				total = 1;
  				break;
  		}
  		if (vc4Usage.isUsedAtLayerOrHasFreeCapacity(layer)) {
  			int avail = vc4Usage.getTotalAvailableVCs(layer);
  			vcUsage = new VCUsage(avail, total);
  		}else {
  			vcUsage = new VCUsage(0, total);
  		}
  		return vcUsage;
  	  }
  }

	/**
	 * Holds the three EosVc123Use rows of one EOS VC4 in TUG3 order, so list position + 1 is the
	 * TUG3 number. Usage 1 is what this class treats as a free TUG3, 3 as VC12 use, 2 as VC3 use
	 * and 4 as whole-VC4 use (see hasStructedLayer and toString).
	 */
	private static class EOSVC4Usage {

		/**
		 * Set true by addEosUsage when any row has usage other than 1. structureEOS queues a new
		 * AU4–VC4 cross-connection only while this is false.
		 */
		private boolean isXCed = false;
	  private List usageList = new ArrayList();
	  private final MOID eosVC4;
	  private MOID ftp;
	  private ManagedResource resource;

	  public MOID getEosVC4() {
	  	return eosVC4;
	  }
	  /**
	   * TUG3s at usage 3 contribute the TU12s whose Vc12Usage character is 'f'; character i
	   * belongs to the i-th TU12 generated under the floating VC4, 21 per TUG3. TUG3s at usage 1
	   * contribute every potential TU12 that TpLoader returns under the EOS VC4. Other TUG3s
	   * contribute nothing.
	   */
	  public List getAllAvailableInternalTU12s() {
	    List freeITpList  = new ArrayList();
	    MOID lftp = getFTP();
	    int tug3Nr = 1;
	    for (Iterator iter = usageList.iterator(); iter.hasNext();) {
	      MoAttributeList usageAtts = (MoAttributeList) iter.next();
	      Integer usage = (Integer) usageAtts.getValue("Usage");
	      if ( usage.intValue() == 3) {
	        MOIDList tu12List = new MOIDList();
	        XCStructureManager.createAllPotensialTU12UnderTUG(tu12List, new SPDCBKLM(lftp), tug3Nr);
	        List free = new ArrayList(21);
	        String usageVector = (String) usageAtts.getValue("Vc12Usage");
	        for (int i = 0; i < tu12List.size(); i++) {
				if ( usageVector.charAt(i) == 'f') {
	            free.add(tu12List.get(i));
	          }
	        }
	        for (Iterator iterator = free.iterator(); iterator.hasNext();) {
	          MOID tu12 = (MOID) iterator.next();
	          InternalTp aITp = new InternalTp(eosVC4, tu12);
	          freeITpList.add(aITp);
	        }
      }else if ( usage.intValue() == 1 ) {
        AxxIterator it =  TpLoader.getAllPotensialTU12UnderTUG(new SPDCBKLM(eosVC4), tug3Nr);
        while (it.hasNext()) {
          Object [] o = it.next_n(10);
          for (int i = 0; i < o.length; i++) {
            AttributeList tu12Atts = (AttributeList) o[i];
            MOID tu12 = (MOID) tu12Atts.getValue("Id");
            InternalTp aITp = new InternalTp(eosVC4, tu12);
            freeITpList.add(aITp);
          }
        }
        it.close();
      }
	      tug3Nr++;
	    }
	    return freeITpList;
	  }

		/**
		 * At layer 3 the whole EOS VC4, built from its slot and DCBKLM, is the only internal
		 * point.
		 */
		public List getAllAvailableInternalVC4s() {
			List freeITpList = new ArrayList(1);
			SPDCBKLM tp  = new SPDCBKLM(eosVC4);
			int slotNr = tp.getSlot();
			InternalTp aITp = new InternalTp(slotNr, tp.getDcbklm(), eosVC4.getResourceId()) ;
			freeITpList.add(aITp);
			return freeITpList;
		}

		/**
		 * With a known floating VC4, each usage-1 TUG3 yields one internal point. Its DCBKLM is
		 * the EOS VC4's DCB followed by "0", the TUG3 number and "0000", e.g. "020000" for TUG3 2.
		 * Without a floating VC4, all three TUG3 positions are offered.
		 */
		public List getAllAvailableInternalTU3s() {
	    List freeITpList  = new ArrayList();
	    SPDCBKLM tp  = new SPDCBKLM(eosVC4);
	    int slotNr = tp.getSlot();
	    String dcb = tp.getDcbklm().toDCBHexString();
	    RID rid = eosVC4.getResourceId();

	    MOID ftpMoid = getFTP();
	    if (ftpMoid != null && !ftpMoid.isNull()) {
	      int tug3Nr = 1;
	      for (Iterator iter = usageList.iterator(); iter.hasNext();) {
	        MoAttributeList usageAtts = (MoAttributeList) iter.next();
	        Integer usage = (Integer) usageAtts.getValue("Usage");
	        if ( usage.intValue() == 1) {
	          StringBuffer baseOid = new StringBuffer();
	          baseOid.append(dcb);
	          baseOid.append("0" + tug3Nr + "0000");
	          DCBKLM dcbklm =  new DCBKLM(baseOid.toString());
	          InternalTp aITp = new InternalTp(slotNr, dcbklm, rid);
	          freeITpList.add(aITp);
	    }
	        tug3Nr++;
	      }
	    }else {
	      for (int tug3Nr = 1; tug3Nr <= 3; tug3Nr++) {
          StringBuffer baseOid = new StringBuffer();
          baseOid.append(dcb);
          baseOid.append("0" + tug3Nr + "0000");
        DCBKLM dcbklm =  new DCBKLM(baseOid.toString());
        InternalTp aITp = new InternalTp(slotNr, dcbklm, rid);
        freeITpList.add(aITp);
      }
	    }
	    return freeITpList;
	  }


	  /**
	   * Layer 3 is usable when the VC4 already carries a VC4 or is entirely unstructured; layers 1
	   * and 2 are usable when that layer is already present or a TUG3 is still free.
	   */
	  public boolean isUsedAtLayerOrHasFreeCapacity(int layer) {
	  	boolean res = false;
	  	if ( layer == 3) {
	  		res = hasStructedLayer(layer) || !isStructed();
	  	}else {
	  		res = hasStructedLayer(layer) || hasFreeTUG3();
	  	}
	  	return res;
	  }

	  /**
	   * Layer 1 counts 21 VC12s per free TUG3 plus 21 − NumVc12Used for each VC12 TUG3. Layer 2
	   * counts free TUG3s, and layer 3 is 1 only while no row has left usage 1. For usages 1, 3 (5
	   * used) and 2, this gives 37 at layer 1, 1 at layer 2 and 0 at layer 3.
	   */
	  public int getTotalAvailableVCs(int layer) {
		  int vc = 0;
		  switch (layer) {
		  	case 1:
      {
        for (Iterator iter = usageList.iterator(); iter.hasNext();) {
              MoAttributeList usageAtts = (MoAttributeList) iter.next();
              Integer usage = (Integer) usageAtts.getValue("Usage");
			switch (usage.intValue()) {
				case 1:
					vc += 21;
		    break;
		  	case 3:
		  		Integer usedVC12 = (Integer) usageAtts.getValue("NumVc12Used");
		  		int availVC = 21 - usedVC12.intValue();
		  		vc += availVC;
		  		break;
		  	}
		  	}
		  	}
		  	break;
				case 2:
			for (Iterator iter = usageList.iterator(); iter.hasNext();) {
				MoAttributeList usageAtts = (MoAttributeList) iter.next();
				Integer usage = (Integer) usageAtts.getValue("Usage");
	        if ( usage.intValue() == 1) { // if not structured.
		  		vc++;
		  	}
		  }
				break;
			case 3:
        if ((!isStructed())) {
          vc = 1;
        }
        break;
		}
      return vc;
    }

	  /**
	   * Zero unless the layer is present. Otherwise layer 1 sums NumVc12Used over VC12 TUG3s,
	   * layer 2 counts VC3 TUG3s, and layer 3 is 1.
	   */
	  public int getUsedVCs(int layer) {
	  	int vc = 0;
	  	if ( hasStructedLayer(layer) ) {
	  		switch (layer) {
	  			case 1:
	  				for (Iterator iter = usageList.iterator(); iter.hasNext();) {
	  					MoAttributeList usageAtts = (MoAttributeList) iter.next();
	  	          Integer usage = (Integer) usageAtts.getValue("Usage");
	  	          if ( usage.intValue() == 3) {
	  	        	  int numVC12Used = ((Integer) usageAtts.getValue("NumVc12Used")).intValue();
	  	        	  vc += numVC12Used;
	  	          }
	  	        }
	  				break;
	  			case 2:
	  				for (Iterator iter = usageList.iterator(); iter.hasNext();) {
	  					MoAttributeList usageAtts = (MoAttributeList) iter.next();
	  	          		Integer usage = (Integer) usageAtts.getValue("Usage");
	  	          		if ( usage.intValue() == 2) {
	  	          			vc++;
	  	          		}
	  	        }
	  				break;
	  			case 3:
	  			    vc++;
					break;
	  		}
	  	}
			return vc;
	  }
	  /**
	   * Stops at the first row showing the layer: usage 3 for layer 1, 2 for layer 2, and
	   * EV_EOS_VC3_USAGE__VC4 for layer 3.
	   */
	  public boolean hasStructedLayer(int layer) {
	  	boolean res = false;
	  	for (Iterator iter = usageList.iterator(); iter.hasNext() && !res;) {
	  		MoAttributeList usageAtts = (MoAttributeList) iter.next();
			Integer usage = (Integer) usageAtts.getValue("Usage");
	  		if ( (usage.intValue() == 3) && (layer == 1) ) {
	  			res = true;
	  		}else if ( (usage.intValue() == 2) && (layer == 2) ) {
	  			res = true;
	  		}else if ( usage.equals(EV_EOS_VC3_USAGE__VC4) && (layer == 3)) {
				res = true;
			}
	  	}
	  	return res;
 	 }

	  /**
	   * True once any row has left usage 1, which is what rules out layer 3 use.
	   */
	  public boolean isStructed() {
	  	boolean res = false;
	  	for (Iterator iter = usageList.iterator(); iter.hasNext() && !res;) {
	  		MoAttributeList usageAtts = (MoAttributeList) iter.next();
			Integer usage = (Integer) usageAtts.getValue("Usage");
			if ( (usage.intValue() != 1) ) {
	  			res = true;
	  		}
	  	}
	  	return res;
	  }

	  public void setManagedResource(ManagedResource resource) {
		  this.resource = resource;
	  }
	  public String toString() {
	  	StringBuffer sb = new StringBuffer();
	  	int tug = 1;
	  	for (Iterator iter = usageList.iterator(); iter.hasNext();) {
			  MoAttributeList usageAtts = (MoAttributeList) iter.next();
			  Integer usage = (Integer) usageAtts.getValue("Usage");
			  if ( usage.intValue() == 3 ) {
				  sb.append(" TUG:" + tug + " VC12");
			  }else if ( usage.intValue() == 2 ) {
				  sb.append(" TUG:" + tug + " VC3");
			  } else if (usage.equals(EV_EOS_VC3_USAGE__VC4)) {
				sb.append(" VC4");
			} else {
	  			sb.append(" TUG:" + tug + " UNSTRUCT");
	  		}tug++;
	  	}
	  	return "EOS VC4-" + eosVC4.toString() + " Structure : " + sb.toString();
	   }

	  /**
	   * Same Vc12Usage scan as getAllAvailableInternalTU12s but only over TUG3s at usage 3. Free
	   * TUG3s are not offered, which is why doWanVC123Operations structures new TUG3s itself.
	   */
	  public List getFreeTU12ITPs() {
  		List freeITpList  = new ArrayList();
  		MOID lftp = getFTP();
  		int tug3Nr = 1;
  		for (Iterator iter = usageList.iterator(); iter.hasNext();) {
  			MoAttributeList usageAtts = (MoAttributeList) iter.next();
  			Integer usage = (Integer) usageAtts.getValue("Usage");
  			if ( usage.intValue() == 3) {
  				MOIDList tu12List = new MOIDList();
  				XCStructureManager.createAllPotensialTU12UnderTUG(tu12List, new SPDCBKLM(lftp), tug3Nr);
  				List free = new ArrayList(21);
  				String usageVector = (String) usageAtts.getValue("Vc12Usage");
  			      for (int i = 0; i < tu12List.size(); i++) {
					if ( usageVector.charAt(i) == 'f') {
  					free.add(tu12List.get(i));
  				}
  			}
			for (Iterator iterator = free.iterator(); iterator.hasNext();) {
				MOID tu12 = (MOID) iterator.next();
  				InternalTp aITp = new InternalTp(eosVC4, tu12);
  				freeITpList.add(aITp);
  			}
  			}
  			tug3Nr++;
  		}
  		return freeITpList;
  	}
	  /**
	   * Rewrites the in-memory usage row (tugNr is 1-based) so later getFreeTUG3, hasStructedLayer
	   * and count calls see the TUG3 as taken; only layers 1 and 2 are accepted.
	   */
	  public void setUsedTUG(int layer, int tugNr) {
		  MoAttributeList usageAtts = (MoAttributeList) usageList.get(tugNr -1 );
		  switch (layer) {
	  		case 1:
	  			usageAtts.set("Usage", new Integer(3));
	  			break;
	  		case 2:
	  			usageAtts.set("Usage", new Integer(2));
	  			break;
	  		default:
	  			throw new XCStructureException("Unknow layer");
	  	}
	  }

	  /**
	   * Returns the first TUG3 number, 1 to 3, whose row is at usage 1; it expects the three rows
	   * that getEosUsage always supplies per VC4.
	   */
	  public int getFreeTUG3() {
	  	for (int i = 0; i < 3; i++) {
	  		MoAttributeList usageAtts = (MoAttributeList) usageList.get(i);
			Integer usage = (Integer) usageAtts.getValue("Usage");
			if (usage.intValue() == 1) {
	  			return i + 1;
	  		}
	  	}
	  	throw new XCStructureException("No TUG3 available for " + eosVC4.toString());
	  }

		public void setFTP(MOID ftp) {
			this.ftp = ftp;
		}

		/**
		 * Lazily reads AdjacentTP from the resource given by setManagedResource, so
		 * EOSUsage.addEosVC4Usage must run first; a value stored by setFTP takes precedence.
		 */
		public MOID getFTP() {
			if (ftp == null) {
				ftp = (MOID) resource.getAttribute(eosVC4, "AdjacentTP");
			}
			return ftp;
		}

		public boolean hasFreeTUG3() {
		boolean res = false;
	  	for (Iterator iter = usageList.iterator(); iter.hasNext() && !res;) {
	  		MoAttributeList usageAtts = (MoAttributeList) iter.next();
			Integer usage = (Integer) usageAtts.getValue("Usage");
			if (usage.intValue() == 1) {
	  			res = true;
	  		}
	  	}
	  	return res;
	  }

	  public EOSVC4Usage(MOID eosVC4) {
	  	this.eosVC4 = eosVC4;
	  }

	  public void addEosUsage(MoAttributeList usageAtts) {
	  	Integer usage = (Integer) usageAtts.getValue("Usage");
	  	if (usage.intValue() != 1) {
			isXCed = true;
		}
		usageList.add(usageAtts);
	  }

		public boolean isXCed() {
			return isXCed;
		}
		public void setXCed(boolean isXCed) {
			this.isXCed = isXCed;
		}

	}

	/**
	 * Checks that every cross-connection of a VCG's mapped channels has a reverse-direction
	 * partner with the same protection end; a layer of -1 from Concatenation skips the check. Each
	 * mapped channel is turned into its physical point, and the BasicXCs whose A or B end matches
	 * one of those points are paired by insertInXCHolderList. The first unpaired or asymmetric
	 * pair raises a ValidationException naming the channel number.
	 */
	public static void validateEOSSymmetricModeCondition(ManagedResource resource, MOID vcg) throws ValidationException {
	  Integer conCatMode = (Integer) resource.getAttribute(vcg, "Concatenation");
	  int layer = XcUtil.getLayer(conCatMode.intValue());
	  if ( layer != -1 ) {
		  int slot = MOIDUtil.parseIntIndexAt(vcg, 1);
		  int port = MOIDUtil.parseIntIndexAt(vcg, 2);
		  List mappedChList = WanXcLoader.getMappedChannels(resource, slot, port, layer);
		  if ( !mappedChList.isEmpty()) {
			  Map physToChAttsMap = new HashMap();
			  List xcHolders = new ArrayList();
			  ManagedResourceWhere where = buildEOSXCExpression(resource, mappedChList, physToChAttsMap);
			  AxxIterator it =  resource.getIterator("no.dravivio.im.vines.sdh.BasicXC", null, where, null);
			  while ( it.hasNext()) {
				  Object[] o = it.next_n(10);
				  for (int i = 0; i < o.length; i++) {
				 	 MoAttributeList xcAtts = (MoAttributeList) o[i];
					MOID tpA = (MOID) xcAtts.getValue("AEnd");
					MOID tpB = (MOID) xcAtts.getValue("BEnd");
					MOID tpP = (MOID) xcAtts.getValue("PEnd");
					insertInXCHolderList(xcHolders, tpA, tpB, tpP);
				}
			  }
			  for (Iterator iterator = xcHolders.iterator(); iterator.hasNext();) {
				  XCHolder holder = (XCHolder) iterator.next();
				  if ( !holder.isSymmetric() ) {
					  // The channel is found through the physical point of either end, since
					  // buildEOSXCExpression keys the map by the physical points it matched.
					  MoAttributeList chAtts =  (MoAttributeList)  physToChAttsMap.get(holder.getTpA1());
					  if ( chAtts == null) {
						  chAtts = (MoAttributeList)  physToChAttsMap.get(holder.getTpB1());
					  }
					  Integer chNum = (Integer) chAtts.getValue("ChannelNo");

					  StringBuffer sb = new StringBuffer();
					  sb.append("Channel #" + chNum.toString() + " is not symmetric.");
					  if ( holder.isUniDir() ) {
						  sb.append("\nMapping is only uni-directional.");
					  }else if ( holder.isProtectionSymmetric()) {
						  sb.append("\nVerify termination in both directions.");
					  }else {
						  sb.append("\nVerify protection termination in both directions.");
					  }
					  throw new ValidationException(sb.toString());
				  }
			}
		  }
  }
	}

	/**
	 * A cross-connection whose A and B ends are the swapped ends of an earlier one fills that
	 * holder's second direction; otherwise it starts a new holder. For example, X→Y then Y→X give
	 * one holder, while X→Y alone stays one-directional.
	 */
	private static void insertInXCHolderList(List xcHolders, MOID tpA, MOID tpB, MOID tpP) {
		boolean found = false;
		for (Iterator iterator = xcHolders.iterator(); iterator.hasNext();) {
			XCHolder holder = (XCHolder) iterator.next();
			if ( holder.matchInUniverseDirection(tpA, tpB)) {
				holder.setTPA2(tpA);
				holder.setTPB2(tpB);
				holder.setTPP2(tpP);
				found = true;
				break;
			}
		}
		if ( !found) {
			XCHolder holder = new XCHolder(tpA, tpB, tpP);
			xcHolders.add(holder);
		}
	}

	/**
	 * For each channel's physical point, adds a MOIDLIKE term on AEnd and one on BEnd to a single
	 * expression. As a side effect, it fills physToChAttsMap from physical point to channel
	 * attributes for the caller's error message.
	 */
	private static ManagedResourceWhere buildEOSXCExpression(ManagedResource resource, List mappedChList, Map physToChAttsMap) {
		ManagedResourceWhere where = new ManagedResourceWhere();
		no.dravivio.il.xmlrpc.avlf.AVLFExpression avlExp = new no.dravivio.il.xmlrpc.avlf.AVLFExpression(2);
		for (Iterator iter = mappedChList.iterator(); iter.hasNext();) {
			MoAttributeList chAtts = (MoAttributeList) iter.next();
			MOID ch = chAtts.getMOID();
			SPDCBKLM physChTp = getPhysical(resource, new SPDCBKLM(ch));
			MOID tp = physChTp.getMOID();

			String cn = tp.getClassname();
			String oid = MOIDUtil.getIndexPart(tp);
			avlExp.addMOIDLIKE("AEnd", cn, oid, "i.i.ba");
			avlExp.addMOIDLIKE( "BEnd", cn, oid, "i.i.ba");

			physToChAttsMap.put(tp, chAtts);
		}
		where.addAVLFExpression(avlExp);
		return where;
	}

	/**
	 * One bidirectional cross-connection candidate: the first direction seen (A1, B1, P1) and,
	 * once insertInXCHolderList finds its reverse, the second direction (A2, B2, P2).
	 */
	private static class XCHolder {
		private final MOID tpA1;
		private final MOID tpB1;
		private final MOID tpP1;
		private MOID tpA2;
		private MOID tpB2;
		private MOID tpP2;
		public XCHolder(MOID tpA1, MOID tpB1, MOID tpP1) {
			this.tpA1 = tpA1;
			this.tpB1 = tpB1;
			this.tpP1 = tpP1;
		}
		public boolean matchInUniverseDirection(MOID tpA, MOID tpB) {
			return tpA1.equals(tpB) && tpB1.equals(tpA);
		}
		public void setTPA2(MOID tpA2) {
			this.tpA2 = tpA2;
		}
		public void setTPB2(MOID tpB2) {
			this.tpB2 = tpB2;
		}
		public void setTPP2(MOID tpP2) {
			this.tpP2 = tpP2;
		}
		/**
		 * Symmetric requires both directions present, their ends swapped, and equal protection
		 * ends P1 and P2.
		 */
		public boolean isSymmetric() {
			boolean res = false;
			if (tpA2 != null && tpB2 != null) {
				if ( tpA1.equals(tpB2) && tpB1.equals(tpA2) ) {
					res =  tpP1.equals(tpP2);
				}
			}
			return res;
		}
		public MOID getTpA1() {
			return tpA1;
		}
		public MOID getTpB1() {
			return tpB1;
		}
		public boolean isProtectionSymmetric() {
			return tpP1.equals(tpP2);
		}
		public boolean isUniDir() {
			return tpA2 == null;
		}
	}

	/**
	 * TU12s sharing a TUG3 are first reduced to one. VC3/VC12/VC4 terminations then get PDH group
	 * handling, and WAN channels are collected and handled per slot. TU terminations get AUG,
	 * AU4–VC4 and TUG operations, and anything else gets AUG operations only. The single
	 * au4ToVc4Map passed to every helper keeps one termination's floating VC4 from being picked
	 * for another.
	 */
	public static Batch getStructuringOperations(ManagedResource resource , SPDCBKLM[] terminations , IStatusFeedback fb) throws XCStructureException {
		if ( fb == null) { fb = new Feedback(); }
		Batch batch = new Batch();
		try {
		  terminations = removeTU12TPsWithinSameTUG(terminations);
		  Map au4ToVc4Map = new HashMap();
		  List wanChannelList = new ArrayList();
		  for (int i = 0; i < terminations.length; i++) {
			  SPDCBKLM termination = terminations[i];
			  if (termination != null && termination.getMOID() != null ) {
				  if ( isVCTermination(termination)) {
					  batch.addAll(getVcStructuringOperations(resource, au4ToVc4Map, termination, fb));
				  }else if ( isWANTermination(termination)) {
					  wanChannelList.add(termination);
				  }else {
					  if ( isTUTermination(termination)) {
						  batch.addAll(getTUStructuringOperations(resource, au4ToVc4Map, termination, fb));
					  }else {
						  batch.addAll(getAUStructuringOperations(resource, termination, fb));
					  }
				  }
			  }
		  }
  		  // Channels are grouped in a HashMap keyed by their Integer slot, which gives
  		  // getWANStructuringOperations its precondition that all its channels share one slot.
  		  if ( !wanChannelList.isEmpty()) {
  			  Map holder = new HashMap();
  			  for (Iterator iter = wanChannelList.iterator(); iter.hasNext();) {
  				  SPDCBKLM next_termination = (SPDCBKLM) iter.next();
  				  List pr_slot_list = (List) holder.get(next_termination.getSlot());
  				  if ( pr_slot_list == null) {
  					  pr_slot_list = new ArrayList();
  					  pr_slot_list.add(next_termination);
  					  holder.put(next_termination.getSlot(), pr_slot_list);
  				  }else {
  					  pr_slot_list.add(next_termination);
  				  }
  			  }

  			  for (Iterator iter = holder.values().iterator(); iter.hasNext();) {
  				  List next_wan_list = (List) iter.next();
  				  batch.addAll(getWANStructuringOperations(resource, au4ToVc4Map, next_wan_list, fb));
  			  }
  		  }
  		  removeDuplicateSetForSameMO(batch);
		  removeDuplicateInvokeForSameMO(batch);
      }catch (Exception e) {
         generateException(e, "Unknown error while determining structuring operations");
      }
   	  return batch;
  }

	/**
	 * Skips channels that already exist on the server and creates the rest. The layer of the first
	 * channel decides the path for all of them: layers 1 and 2 go through TUG3 structuring, and
	 * layer 3 through whole EOS VC4s.
	 */
	private static Batch getWANStructuringOperations(ManagedResource resource, Map au4ToVc4Map, List wanChannelList, IStatusFeedback fb) throws XCStructureException, Exception {
		Batch batch = new Batch();
		SPDCBKLM aTp = (SPDCBKLM) wanChannelList.get(0); // All channels are on one slot, getStructuringOperations has partitioned them on slot
		int layer = XcUtil.getLayer(aTp);
		int slot = aTp.getSlot();
		Set existingWANSet = getWANChannelSet(resource, layer, wanChannelList);
		Set toBeCreatedWanSet = new TreeSet(); // The WAN channels are created in the order of their index.
		for (Iterator iter = wanChannelList.iterator(); iter.hasNext();) {
			SPDCBKLM ch = (SPDCBKLM) iter.next();
			if ( !existingWANSet.contains(ch.getMOID()) ) {
				toBeCreatedWanSet.add(ch);
			}
		}

		if ( !toBeCreatedWanSet.isEmpty()) {
			switch (layer) {
				case 1:
				case 2:
					doWanVC123Operations(resource, batch, layer, slot, au4ToVc4Map, new ArrayList(toBeCreatedWanSet));
					break;
				case 3:
					doWanVC4Operations(resource, batch, layer, slot, au4ToVc4Map, new ArrayList(toBeCreatedWanSet));
					break;
			}
		}
		return batch;
	}

	/**
	 * Needs one EOS VC4 at MappingMode 2 per new channel and fails before queuing anything when
	 * there are fewer. Channels carrying a StructureContextedTp name their EOS VC4 explicitly, and
	 * those VC4s are taken out of the free list first. The remaining channels then take the first
	 * leftover VC4 in server order. Each channel's internal point is the EOS VC4's DCB plus
	 * "000000".
	 */
	private static void doWanVC4Operations(ManagedResource resource, Batch batch, int layer, int slot, Map au4ToVc4Map, List toBeCreatedWanList) throws MBeanException, Exception {
		int maxCh = toBeCreatedWanList.size();
		List freeEosCapacity = getEOSVC4s(resource, slot, 2);
		if ( freeEosCapacity.size() < maxCh ) {
			throw new XCStructureException("No resources left to set up EOS mapping at VC4 layer. Requeried " + maxCh + " EOS VC4s but found " + freeEosCapacity.size() + " EOS VC4s.");
		}
		for (Iterator iter = toBeCreatedWanList.iterator(); iter.hasNext();) {
			Object o = iter.next();
			if ( o instanceof StructureContextedTp) {
				StructureContextedTp ch = (StructureContextedTp) o;
				InternalTp iTp = (InternalTp) ch.getStructureContext();
				MOID eosVC4 = iTp.getEOSVC4();
				boolean foundInFree = false;
				for (Iterator iterator = freeEosCapacity.iterator(); iterator.hasNext();) {
				  	MoAttributeList eosVC4Atts = (MoAttributeList) iterator.next();
			  	  // Every free entry with the named MOID is removed, so a second channel naming
			  	  // the same EOS VC4 finds nothing and throws.
			  	  if ( eosVC4Atts.getMOID().equals( eosVC4) ) {
			  		iterator.remove();
			  		foundInFree = true;
			  	  }
			    }
				if (  !foundInFree ) {
						throw new XCStructureException("Manually entered internal tp ("+iTp.getDcbklm().toString()+") was not available");
				}
			}
		}

		for (Iterator iter = toBeCreatedWanList.iterator(); iter.hasNext();) {
			Object o = iter.next();
			if ( o instanceof StructureContextedTp) {
				StructureContextedTp ch = (StructureContextedTp) o;
				InternalTp iTp = (InternalTp) ch.getStructureContext();
				MOID eosVC4 = iTp.getEOSVC4();
				createWanChannel(batch, ch, eosVC4, null);
			}else {
				SPDCBKLM ch = (SPDCBKLM) o;
				MoAttributeList eosVC4Atts = (MoAttributeList) freeEosCapacity.remove(0);
		  		createWanChannel(batch, ch, eosVC4Atts.getMOID(), null);
			}
		}
	}

	/**
	 * Reserves each explicitly requested internal point, first structuring its TUG3 when the point
	 * is not yet free. It then structures more TUG3s until the free list holds one point per
	 * channel. Explicit channels are created on their reserved point, and the rest on the first
	 * unreserved one. For example, three new layer-2 channels with no explicit points start from
	 * an empty list, and three structureEOS calls each add one TU3.
	 */
	private static void doWanVC123Operations(ManagedResource resource, Batch batch, int layer, int slot, Map au4ToVc4Map, List toBeCreatedWanList) throws MBeanException, Exception {
 		EOSUsage usage = getEosUsage(resource, slot);
 		List freeITpList = usage.getFreeITpList(layer);
 		for (Iterator iter = toBeCreatedWanList.iterator(); iter.hasNext();) {
  			Object o = iter.next();
  			if ( o instanceof StructureContextedTp) {
  				StructureContextedTp tp = (StructureContextedTp) o;
  				InternalTp iTp = (InternalTp) tp.getStructureContext();
  				if ( !freeITpList.contains(iTp) ) {// Here the mapping tree must be created.
  				  MOID eosVC4 = iTp.getEOSVC4();
  				  int tugNr = iTp.getTug3Nr();
  					structureEOS(resource, batch, layer, au4ToVc4Map, usage, freeITpList, eosVC4, tugNr);
  				}
  				setReserved(iTp, freeITpList);
  			}
  		}

 		// Reserved points stay in freeITpList, so they count toward its size here and are skipped
 		// only when unreserved points are handed out.
 		int remainingCh = toBeCreatedWanList.size() - freeITpList.size();
 		while (remainingCh > 0) {
 			MOID eosVC4 = usage.getFreeEOSVC4(layer);
 			int tugNr = usage.getFreeTUG3(eosVC4);
 			structureEOS(resource, batch, layer, au4ToVc4Map, usage, freeITpList, eosVC4, tugNr);
 			remainingCh = toBeCreatedWanList.size() - freeITpList.size();
 		}

 		for (Iterator iter = toBeCreatedWanList.iterator(); iter.hasNext();) {
 			Object o = iter.next();
  			if ( o instanceof StructureContextedTp) {
  				StructureContextedTp ch = (StructureContextedTp) o;
  				InternalTp expITp = (InternalTp) ch.getStructureContext();
				createWanChannel(batch, ch, expITp); // INTERNAL TP ALREADY RESERVED
  			}else {
				SPDCBKLM ch = (SPDCBKLM) o;
				InternalTp iTp = removeUnReservedFromFreeITpList(freeITpList); // Removes the tp also.
				createWanChannel(batch, ch, iTp);
  			}
		}
 	}

	/**
	 * Removes and returns the first point not reserved, or null when every point is reserved.
	 */
	private static InternalTp removeUnReservedFromFreeITpList(List freeITpList) {
		InternalTp res = null;
		for (Iterator it = freeITpList.iterator(); it.hasNext() && res == null;) {
			InternalTp iTp = (InternalTp) it.next();
			if ( !iTp.isReserved() ) {
				it.remove();
				res = iTp;
			}
		}
		return res;
	}

	/**
	 * Marks the first point equal to tp; a point not in the list is left unreserved without any
	 * error.
	 */
	private static void setReserved(InternalTp tp, List freeITpList) {
		boolean run = true;
		for (Iterator iter = freeITpList.iterator(); iter.hasNext() && run;) {
			InternalTp tmpITp  = (InternalTp) iter.next();
			if ( tp.equals( tmpITp)) {
				tmpITp.setReserved(true);
				run = false;
			}
		}
	}


	/**
	 * Opens one TUG3 of an EOS VC4 for a layer. If the VC4 is not cross-connected yet, a free
	 * floating VC4 is taken and a createBasicXC with XcRole 4 is queued; otherwise the recorded
	 * floating VC4 is reused. The TUG gets Structure 2 (layer 1) or 3 (layer 2), its 21 TU12s or
	 * one TU3 become free internal points, and the TUG3 is marked used so the next call picks
	 * another.
	 */
	private static void structureEOS(ManagedResource resource, Batch batch, int layer, Map au4ToVc4Map, EOSUsage usage,
			List freeITpList, MOID eosVC4, int tugNr) throws Exception, MBeanException, ClassNotFoundException {
		MOID ftpVC4 = null;
		if ( !usage.isXCed(eosVC4) ) {
			ftpVC4 =  getFirstFreeFloatingVC4(resource, au4ToVc4Map);
			if ( ftpVC4 == null) {
				throw new XCStructureException(MSG_NO_VC4);
			}
			addAU4VC4XCOperations(resource, batch, eosVC4, ftpVC4, new Integer(4));
			usage.setXCed(true, eosVC4, ftpVC4);
		}
		if ( ftpVC4 == null) {
			ftpVC4 = usage.getAdjacentFTP(eosVC4);
		}
    if ( layer == 1 ) {
      setVC4Structure(batch, ftpVC4, 2, tugNr);
    }else if ( layer == 2 ) {
      setVC4Structure(batch, ftpVC4, 3, tugNr);
    }else {
    	throw new XCStructureException("Layer not recognized");
    }
    MOIDList ftpTps = (layer == 2) ? getWANVC3FtpTps(ftpVC4, tugNr) : getWANVC12FtpTps(ftpVC4, tugNr);
    for (Iterator iterator = ftpTps.iterator(); iterator.hasNext();) {
      MOID aTp = (MOID) iterator.next();
      InternalTp aITp = new InternalTp( eosVC4, aTp);
      freeITpList.add(aITp);
    }
    usage.setUsedTUG(eosVC4, layer, tugNr);
	}

	/**
	 * Queues creation of the channel on the reserved internal point's DCBKLM, together with the
	 * channel's slot, port and DCBKLM; LcasChannelStatus is always 2 here.
	 */
	private static void createWanChannel(Batch batch, SPDCBKLM ch, InternalTp iTp) throws MBeanException {
		MOID chMoid = ch.getMOID();
		MoAttributeList channelAtts = new MoAttributeList(chMoid);
		channelAtts.add("InternalTp", iTp.getDcbklm());
		channelAtts.add("Slot", ch.getSlot());
		channelAtts.add("Port", ch.getPort());
		channelAtts.add("Dcbklm", ch.getDcbklm());
		channelAtts.add("LcasChannelStatus", new Integer(2));
		batch.create(channelAtts.getMOID(), channelAtts.toArray(), null);
	}

	/**
	 * Same create operation, but the internal point comes from createInternalTp; a null wanFtpTp
	 * gives the EOS VC4's DCB followed by "000000".
	 */
	private static void createWanChannel(Batch batch, SPDCBKLM ch, MOID eosVC4, MOID wanFtpTp) throws MBeanException {
		MOID chMoid = ch.getMOID();
		MoAttributeList channelAtts = new MoAttributeList(chMoid);
		DCBKLM internalTp = createInternalTp(new SPDCBKLM(eosVC4), wanFtpTp);
		channelAtts.add("InternalTp", internalTp);
		channelAtts.add("Slot", ch.getSlot());
		channelAtts.add("Port", ch.getPort());
		DCBKLM dcbklm = ch.getDcbklm();
		channelAtts.add("Dcbklm", dcbklm);
		channelAtts.add("LcasChannelStatus", new Integer(2));
		batch.create(channelAtts.getMOID(), channelAtts.toArray(), null);
	}

	/**
	 * TU3 MOIDs on slot 0 at the floating VC4's port, one per TUG3 or all three for -1, in the
	 * same index form as createFTPTUGs but with class id 196.
	 */
	private static MOIDList getWANVC3FtpTps(MOID ftpVC4, int tugNr) {
		int portNr = MOIDUtil.parseIntIndexAt(ftpVC4, 2);
		MOIDList tps = new MOIDList(3);
		if ( tugNr == -1 ) {
			for (int i = 1; i <= 3; i++) {
				MOID tp = new MOID("no.dravivio.im.vines.sdh.TU3", "196:0." + portNr + ".0101010" + i + "0000", ftpVC4.getResourceId());
				tps.add(tp);
			}
		}else {
			MOID tp = new MOID("no.dravivio.im.vines.sdh.TU3", "196:0." + portNr + ".0101010" + tugNr + "0000", ftpVC4.getResourceId());
			tps.add(tp);
		}
		return tps;
	}

	/**
	 * Collects the 21 TU12s of one TUG3, or 63 across all three TUG3s when tugNr is -1.
	 */
	private static MOIDList getWANVC12FtpTps(MOID ftpVC4, int tugNr) {
		SPDCBKLM ftp = new SPDCBKLM(ftpVC4);
		MOIDList all = (tugNr == -1) ? new MOIDList(21) : new MOIDList(63);
		if ( tugNr == -1 ) {
			for (int i = 1; i <= 3; i++) {
				createAllPotensialTU12UnderTUG(all, ftp, i);
			}
		}else {
			createAllPotensialTU12UnderTUG(all, ftp, tugNr);
		}
		return all;
	}

	/**
	 * Appends 7 × 3 = 21 TU12 MOIDs made of the point's slot, port and DCB followed by two-digit
	 * TUG3, TUG2 and TU12 numbers. For example, TUG3 2, TUG2 7, TU12 3 ends in "020703". The
	 * TUG2-outer, TU12-inner order is the order in which Vc12Usage characters are matched.
	 */
	private static void createAllPotensialTU12UnderTUG(MOIDList all, SPDCBKLM ftp, int tug3Nr) {
		String dcb = ftp.getDcbklm().toDCBHexString();
		int slotNr = ftp.getSlot();
		int portNr = ftp.getPort();
		StringBuffer baseOid = new StringBuffer(30);
		baseOid.append("195");
		baseOid.append(":");
		baseOid.append(slotNr);
		baseOid.append(".");
		baseOid.append(portNr);
		baseOid.append(".");
		baseOid.append(dcb);
		baseOid.append("0" + tug3Nr);
		RID rid = ftp.getMOID().getResourceId();
		for (int tug2Nr = 1; tug2Nr <= 7; tug2Nr++) {
			for (int tu12Nr = 1; tu12Nr <= 3; tu12Nr++) {
				StringBuffer oid = new StringBuffer(30);
				oid.append(baseOid);
				oid.append("0" + tug2Nr);
				oid.append("0" + tu12Nr);
				all.add(new MOID("no.dravivio.im.vines.sdh.TU12", oid.toString(), rid));
			}
		}
	}

	/**
	 * Joins the EOS VC4's DCB hex with the point's KLM hex, or with six zeros when no point is
	 * given, to form the channel's internal point.
	 */
	private static DCBKLM createInternalTp(SPDCBKLM eosVC4, MOID tp) {
		String tpIndex = (tp == null) ? "000000" : new SPDCBKLM(tp).getDcbklm().toKLMHexString();
		String dcbklm = eosVC4.getDcbklm().toDCBHexString() + tpIndex;
		return new DCBKLM(dcbklm);
	}

	/**
	 * Queries the layer's WAN channel class once per distinct slot/port among the requested
	 * channels, filtering on the Slot and Port attributes, and returns the MOIDs of channels that
	 * already exist.
	 */
	private static Set getWANChannelSet(ManagedResource resource, int layer, List wanChannelList) {
		Set set = new HashSet();
		Set spSet = new HashSet();
		for (Iterator iter = wanChannelList.iterator(); iter.hasNext();) {
			SPDCBKLM ch = (SPDCBKLM) iter.next();
			spSet.add(ch.getSPHolder());
		}
		for (Iterator iter = spSet.iterator(); iter.hasNext();) {
			SPHolder holder = (SPHolder) iter.next();
			ManagedResourceWhere where = new ManagedResourceWhere();
			AVLFExpression exp1 = new AVLFExpression(1);
			exp1.addEquals("Slot", new Integer(holder.getSlot()));
			exp1.addEquals("Port", new Integer(holder.getPort()));
			where.addAVLFExpression(exp1);
			String cls = XcUtil.getWANChannelClassName(layer);
			AxxIterator it = resource.getIterator(cls, null, where, null);
			try {
				while (it.hasNext()) {
					Object[] o = it.next_n(10);
					for (int i = 0; i < o.length; i++) {
						MoAttributeList atts = (MoAttributeList) o[i];
						set.add(atts.getMOID());
					}
				}
			} finally {
				it.close();
			}
		}
		return set;
	}

	/**
	 * Returns the EOS VC4 rows of a slot: VC4s under index filter "slot.63" with the given
	 * MappingMode. addWANUnStructuringOperations passes 5 and doWanVC4Operations passes 2.
	 */
	private static List getEOSVC4s(ManagedResource resource, int slot, int eosVC4MappingMode) {
		ManagedResourceWhere where = new ManagedResourceWhere();
		AVLFExpression exp = new AVLFExpression(2);
		exp.addEquals("MappingMode", new Integer(eosVC4MappingMode));
		where.addAVLFExpression(exp);
		where.setIndexFilter(slot + ".63");
		List eosVC4XCedList = new ArrayList();
		AxxIterator it = resource.getIterator("no.dravivio.im.vines.sdh.VC4", null, where, null);
		try {
			while (it.hasNext()) {
				Object[] o = it.next_n(10);
				for (int i = 0; i < o.length; i++) {
					eosVC4XCedList.add((MoAttributeList) o[i]);
				}
			}
		} finally {
			it.close();
		}
		return eosVC4XCedList;
	}

	/**
	 * True for a non-null VC4 MOID; the argument itself must not be a null reference, since isNull
	 * is called on it.
	 */
	private static boolean isFTP(MOID adjacentTP) {
		boolean res = false;
		if ( !adjacentTP.isNull() && adjacentTP.getClassname().equals("no.dravivio.im.vines.sdh.VC4")) {
			res = true;
		}
		return res;
	}

	/**
	 * Maps a logical termination to the physical TU or VC4 it rides on. Low-order VCs go through
	 * their PDH group's floating VC4, and WAN channels through their internal point. Anything else
	 * is moved onto the floating VC4 on slot 0 when it is a TU3 or TU12. Empty points are returned
	 * as given, and failures become XCStructureException.
	 */
	public static SPDCBKLM getPhysical(ManagedResource resource, SPDCBKLM tp) throws XCStructureException {
		SPDCBKLM pTp = tp;
    try {
      if (!tp.isEmpty()) {
        if (isVCTermination(tp)) {
          pTp = getPhysicalVCToTU(resource, tp);
        } else if (isWANTermination(tp)) {
          pTp = getPhysicalWANChannelToTu(resource, tp);
        } else {
          pTp = getPhysicalTUToTU(resource, null, tp);
        }
      }
    }catch (Exception e) {
		generateException(e, "Unknown error while determining physical TP for TP " + tp.getMOID());
	}

    return pTp;
	}

	/**
	 * The channel's InternalTp DCB picks the EOS VC4 on the slot's port 63, which is the answer at
	 * layer 3. Otherwise the TU3 or TU12 is built on the floating VC4 adjacent to it by replacing
	 * that VC4's last six index characters with the internal point's KLM. For example, an index
	 * ending "010101000000" with KLM "020703" gives one ending "010101020703".
	 */
	private static SPDCBKLM getPhysicalWANChannelToTu(ManagedResource resource, SPDCBKLM wanCh) throws XCStructureException {
		SPDCBKLM pTp = wanCh;
		String wanCls = wanCh.getMOID().getClassname();
		RID rid = wanCh.getMOID().getResourceId();
		DCBKLM internalTp = (DCBKLM) resource.getAttribute(wanCh.getMOID(), "InternalTp");
		String dcb = internalTp.toDCBHexString();
		MOID eosVC4 = new MOID("no.dravivio.im.vines.sdh.VC4", "202:" + wanCh.getSlot() + ".63." +  dcb + "000000", rid);

		int layer = XcUtil.getLayer(wanCh);
		if ( layer == 3) {
			pTp = new SPDCBKLM(eosVC4);
		}else {
			MOID ftpVC4 = getAdjacentTP(resource, eosVC4);
			String clsName = wanCls.equals("no.dravivio.im.vines.eos.WANVC3Channel") ? "no.dravivio.im.vines.sdh.TU3" : "no.dravivio.im.vines.sdh.TU12";
			String clsId = wanCls.equals("no.dravivio.im.vines.eos.WANVC3Channel") ? "196" : "195";
			String ftpVC4Idx = MOIDUtil.getIndexPart(ftpVC4);
			String ptpKLM = internalTp.toKLMHexString();
			String tuIdx = ftpVC4Idx.substring(0, ftpVC4Idx.length() - 6) + ptpKLM;
			MOID tu = new MOID(clsName, clsId + ":"+tuIdx, rid);
			pTp = new SPDCBKLM(tu);
		}
		return pTp;
	}

	private static boolean isWANTermination(SPDCBKLM termination) {
		boolean res = false;
		String cls = termination.getMOID().getClassname();
		res = cls.equals("no.dravivio.im.vines.eos.WANVC12Channel") || cls.equals("no.dravivio.im.vines.eos.WANVC3Channel")
				|| cls.equals("no.dravivio.im.vines.eos.WANVC4Channel");
		return res;
	}

  /**
   * Only VC3/VC12 on a non-zero slot are mapped; others return unchanged. The VC number gives the
   * port group and the TU number, e.g. VC3 5 gives group 2 and TU 2, and VC12 40 gives group 2 and
   * TU 40. Exactly one PDH group VC4 with a floating VC4 must exist for the group; TpLoader then
   * returns the TU on that floating VC4.
   */
  private static SPDCBKLM getPhysicalVCToTU(ManagedResource resource, SPDCBKLM tp) throws XCStructureException {
    SPDCBKLM pTp = tp;
  	if ( isLOVCTermination(tp) &&  tp.getSlot().intValue() != 0) {
    	  MOID tpMoid = tp.getMOID();
    	  int vcSlot = MOIDUtil.parseIntIndexAt(tpMoid, 1);
    	  int vcNumber = MOIDUtil.parseIntIndexAt(tpMoid, 2);
		int tuNumber = vcNumber;
		int layer = XcUtil.getLayer(tp);
    	  int portGroupNumber =  0;
    	  if ( layer == 2) {
    		  portGroupNumber = getVC3PortGroupNumber(vcNumber);
    		  tuNumber = getVC3TUNumber(vcNumber);
    	  }else {
    		  portGroupNumber = getVC12PortGroupNumber(vcNumber);
    		  tuNumber = getVC12TUNumber(vcNumber);
    	  }

    	  VC4Holder[] vc4s = getVCGroupVC4s(resource, vcSlot, portGroupNumber);
    	  if ( vc4s.length != 1 ) {
    		  throw new XCStructureException("Can not find floating VC4 or VC4 related to PDH portgroup");
    	  }
    	  MOID ftpVC4 =  vc4s[0].getFtpVC4();
    	  MOID tu = TpLoader.getVCMappedTU(ftpVC4, tuNumber, layer );
    	  if (tu == null) {
    		  throw new XCStructureException("Could map TU to a VC");
    	  }
    	  pTp = new SPDCBKLM(tu);
  	}

    return pTp;
  }

	/**
	 * Remainder modulo 63, with 0 mapped to 63: 63 gives 63, 64 gives 1 and 70 gives 7.
	 */
	private static int getVC12TUNumber(int vcNumber) {
		int tuNumber = 63;
		int modulo = vcNumber % 63;
		if ( modulo % 63 != 0) {
			tuNumber = modulo;
		}
		return tuNumber;
	}

	/**
	 * Integer division by 33 plus 1: numbers 1 to 32 give 1, and 33 to 65 give 2.
	 */
	public static int getVC12PortGroupNumber(int vcNumber) {
		int portGroupNumber = 0;
		portGroupNumber = (vcNumber / 33) + 1;
		return portGroupNumber;
	}

	/**
	 * Remainder modulo 3, with 0 mapped to 3: 4 gives 1, 5 gives 2 and 6 gives 3.
	 */
	private static int getVC3TUNumber(int vcNumber) {
		int tuNumber = 3;
		int modulo = vcNumber % 3;
		if ( modulo % 3 != 0) {
			tuNumber = modulo;
		}
		return tuNumber;
	}

  /**
   * Computes the ceiling of vcNumber / 3. Exact multiples divide directly (6 gives 2); otherwise
   * rounding the quotient plus 0.5 reaches the next integer, e.g. 4 gives 1.333 + 0.5 = 1.833,
   * which rounds to 2. mapToVC applies the inverse, (group × 3) − 3 + TU.
   */
  public static int getVC3PortGroupNumber(int vcNumber) {
		int portGroupNumber = 0;
		if ( vcNumber % 3 == 0 ) {
			portGroupNumber = (vcNumber / 3);
		}else {
			double i = vcNumber / 3.0;
			portGroupNumber = (int) Math.round( i + 0.5);
		}
		return portGroupNumber;
	}

	/**
	 * Pairs a PDH group VC4 with the floating VC4 adjacent to it; the constructor takes the group
	 * VC4 first.
	 */
	private static class VC4Holder {
		private MOID ftpVC4 = null;
		private MOID groupVC4 = null;
		public VC4Holder(MOID groupVC4, MOID ftpVC4) {
			this.ftpVC4  = ftpVC4;
			this.groupVC4 = groupVC4;
		}

		public MOID getFtpVC4() {
			return ftpVC4;
		}

		public MOID getGroupVC4() {
			return groupVC4;
		}
	}

	/**
	 * Keeps VC4s under "slot.group" with MappingMode 5, Role 3 or 4 and a non-null AdjacentTP;
	 * getPhysicalVCToTU requires exactly one such VC4.
	 */
	private static VC4Holder[] getVCGroupVC4s(ManagedResource resource, int vcGroupSlot, int vcGroupNum) throws XCStructureException {
		List list = new ArrayList(2);
		MOIDFilterWhere where = new MOIDFilterWhere(vcGroupSlot + "."+vcGroupNum);
		AxxIterator it = resource.getIterator("no.dravivio.im.vines.sdh.VC4", null, where, null);
		int batchSize = it.getPreferredBatchSize();
		try {
			while (it.hasNext()) {
		Object[] o = it.next_n(batchSize);
		for (int i = 0; i < o.length; i++) {
			MoAttributeList vc4Atts = (MoAttributeList) o[i];
			int mappingMode = ((Integer) vc4Atts.getValue("MappingMode")).intValue();
					int role = ((Integer) vc4Atts.getValue("Role")).intValue();
					if ( mappingMode == 5 &&
						 ( role == 3 || role == 4)
						) {
						MOID tmpFtpVC4 = (MOID) vc4Atts.getValue("AdjacentTP");
						if ( !tmpFtpVC4.isNull() ) {
							VC4Holder h = new VC4Holder( vc4Atts.getMOID(), tmpFtpVC4 );
							list.add(h);
						}
					}
				}
			}
		} finally {
			it.close();
		}
		return (VC4Holder[]) list.toArray(new VC4Holder[list.size()]);
	}

	/**
	 * For TU3/TU12 points (layers 2 and 1), the point is rebuilt on slot 0 at the port of the
	 * floating VC4 cross-connected to its AU4, unless vc4 is passed in. A TU3 gets "0101010" + K +
	 * "0000", and a TU12 gets "010101" + KLM hex. The class name is kept, and other layers return
	 * unchanged.
	 */
	private static SPDCBKLM getPhysicalTUToTU(ManagedResource resource, MOID vc4, SPDCBKLM tp) throws OperationException {
		if ( !tp.isEmpty() ) {
		  int layer = XcUtil.getLayer(tp);
		  if (layer == 2 || layer == 1 ) {
			MOID au4 = getAU4FromLowerLevelTp(tp);
				if ( vc4 == null ) {
				  vc4 = getXCFloatingVC4(resource, au4);
				}
			  int portNr = MOIDUtil.parseIntIndexAt(vc4, 2);
			  MOID tpMoid = tp.getMOID();
			  StringBuffer oid = new StringBuffer();
			  // K is appended in decimal without padding, so it fills the one-digit slot only for
			  // values below 10, as TUG3 numbers 1 to 3 do.
			  if (layer == 2) { // VC3 CLASS
	        oid.append(XcUtil.getAUTUClassId(layer));
				  oid.append(":0."+portNr+".0101010" + tp.getValueK() + "0000");
			  }else { // VC12 CLASS
	        oid.append(XcUtil.getAUTUClassId(layer));
				oid.append(":0."+portNr+".010101" + tp.getDcbklm().toKLMHexString());
			  }
			  MOID physMoid = new MOID(tpMoid.getClassname(), oid.toString(), tpMoid.getResourceId());
			  tp = new SPDCBKLM(physMoid);
		  }

		}
		return tp;
	}

  private static MOID getAdjacentTP(ManagedResource resource, MOID tp) {
		return (MOID) resource.getAttribute(tp, "AdjacentTP");
	}

	/**
	 * Reverses getPhysical for points on floating VC4s. The point's Role, 1 when absent, decides
	 * what the floating VC4 at slot 0 of its port leads to: a PDH VC for role 3, a WAN channel for
	 * role 4, and otherwise a TU on the adjacent AU4. A VC4 with role 4 maps to its WAN VC4
	 * channel, and anything else is returned unchanged.
	 */
	public static SPDCBKLM getLogical(ManagedResource resource, SPDCBKLM tp) {
		if (!tp.isEmpty()) {
			int layer = XcUtil.getLayer(tp);
			if (layer == 2 || layer == 1) {
                //Here we have to check if the tp belongs to an EOS Group or to pdh module.
				Integer r = (Integer) resource.getAttribute(tp.getMOID(), "Role");
				int tpRole = (r == null) ? 1 : r.intValue();
				int portNr = tp.getPort();
				MOID ftpVc4 = new MOID("no.dravivio.im.vines.sdh.VC4", "202:0." + portNr + ".010101000000",
						tp.getMOID().getResourceId());
				MOID adjTpMoid = getAdjacentTP(resource, ftpVc4);
				if (tpRole == 3) {
					tp = mapToVC(tp, layer, adjTpMoid);
				} else if (tpRole == 4) {
					tp = mapToWAN(resource, tp, layer, adjTpMoid);
				} else {
					tp = mapToTU(tp, layer, adjTpMoid);
				}
			} else if (layer == 3 && "no.dravivio.im.vines.sdh.VC4".equals(tp.getMOID().getClassname())) {
				Integer r = (Integer) resource.getAttribute(tp.getMOID(), "Role");
				int tpRole = (r == null) ? 1 : r.intValue();
				if (tpRole == 4) {
					tp = mapToWAN(resource, tp, layer, tp.getMOID());
				}
			}
		}
		return tp;
	}

	/**
	 * Finds the EosVc*Use row for the point and returns the channel stored on it. Layer 1 uses row
	 * (C−1)·252 + (B−1)·63 + (K−1)·21 + (L−1)·3 + M, so C 1, B 2, K 3, L 2, M 1 gives 0 + 63 + 42
	 * + 3 + 1 = 109. Layer 2 uses (C−1)·12 + (B−1)·3 + K, so C 2, B 1, K 3 gives 15. Layer 3 uses
	 * 4(C−1) + B. Other layers return null.
	 */
	private static SPDCBKLM mapToWAN(ManagedResource resource, SPDCBKLM tp, int layer, MOID eosVC4Moid) {
		SPDCBKLM wanChannel = null;
		int slotNr = MOIDUtil.parseIntIndexAt(eosVC4Moid, 1);
		SPDCBKLM eosVC4 = new SPDCBKLM(eosVC4Moid);
		if ( layer == 1) {
			int c = eosVC4.getValueC();
			int b = eosVC4.getValueB();
			int k = tp.getValueK();
			int l = tp.getValueL();
			int m = tp.getValueM();
			int index = (c - 1) *  63 * 4 + (b - 1) * 63 + (k - 1) * 21 + (l - 1) * 3 + m;
			MOID eosUsage = new MOID("no.dravivio.im.vines.eos.EosVc12Use", "440:" + slotNr + "." + index, eosVC4Moid.getResourceId());
			MOID wanCh = (MOID) resource.getAttribute(eosUsage, "WanVC12Channel");
			wanChannel = new SPDCBKLM(wanCh);
		}else if ( layer == 2) {
			int c = eosVC4.getValueC();
			int b = eosVC4.getValueB();
			int k = tp.getValueK();
			int index = (c - 1) *  12 + (b - 1) * 3 + k;
			MOID eosUsage = new MOID("no.dravivio.im.vines.eos.EosVc123Use", "439:" + slotNr + "." + index, eosVC4Moid.getResourceId());
			MOID wanCh = (MOID) resource.getAttribute(eosUsage, "WanVC3Channel" );
			wanChannel = new SPDCBKLM(wanCh);
		}else if ( layer == 3) {
			int c = eosVC4.getValueC();
			int b = eosVC4.getValueB();
			int index = 4 * (c - 1) + b;
			MOID eosUsage = new MOID("no.dravivio.im.vines.eos.EosVc4Use", "441:" + slotNr + "." + index, eosVC4Moid.getResourceId());
			MOID wanCh = (MOID) resource.getAttribute(eosUsage, "WanVC4Channel" );
			wanChannel = new SPDCBKLM(wanCh);
	    }
		return wanChannel;
	}

	/**
	 * Builds the VC3 or VC12 on the PDH group's slot. At layer 2 the TpLoader position is offset
	 * by the group, (group × 3) − 3 + position, so group 2 position 1 becomes VC3 4. That matches
	 * getVC3PortGroupNumber(4) = 2 and getVC3TUNumber(4) = 1. Layer 1 uses the TpLoader number
	 * directly.
	 */
	private static SPDCBKLM mapToVC(SPDCBKLM tp, int layer, MOID portGroupVC4Moid) {
		SPDCBKLM portGroupVc4 = new SPDCBKLM(portGroupVC4Moid);
		int portGroupSlotNumber = portGroupVc4.getSlot();
  	  MOID au4 = getAU4FromLowerLevelTp(tp);
  	  int vcPortNumber = TpLoader.getVCPortNumber(tp, new SPDCBKLM(au4), layer);

  	  int portGroupNumber = portGroupVc4.getPort();
  	  if ( layer != 1 ) {
  	    vcPortNumber = (portGroupNumber * 3) - 3 + vcPortNumber;
	  	}
	  	MOID tpMoid = tp.getMOID();
	    StringBuffer oid = new StringBuffer();
      oid.append(layer == 2 ? "201" : "200" );
	    oid.append(":");
      oid.append(portGroupSlotNumber);
      oid.append(".");
      oid.append(vcPortNumber);
      oid.append(".");
    MOID logMoid = null;
      if (layer == 2) {
  	      oid.append("010101010000");
  	      logMoid = new MOID("no.dravivio.im.vines.sdh.VC3", oid.toString(), tpMoid.getResourceId());
      }else {
        oid.append("010101010101");
  	      logMoid = new MOID("no.dravivio.im.vines.sdh.VC12", oid.toString(), tpMoid.getResourceId());
      }
          tp = new SPDCBKLM(logMoid);
  	return tp;
	}

	/**
	 * Rebuilds the TU on the AU4's slot and port with the AU4's DCB, keeping K for a TU3 or the
	 * full KLM for a TU12; the class name is kept.
	 */
	private static SPDCBKLM mapToTU(SPDCBKLM tp, int layer, MOID au4Moid) {
		SPDCBKLM au4 = new SPDCBKLM(au4Moid);
		int slotNr = au4.getSlot();
		int portNr = au4.getPort();
		MOID tpMoid = tp.getMOID();
		StringBuffer oid = new StringBuffer();
    oid.append(XcUtil.getAUTUClassId(layer));
      oid.append(":");
      oid.append(slotNr);
      oid.append(".");
      oid.append(portNr);
      oid.append(".");
      if (layer == 2) {
        oid.append(au4.getDcbklm().toDCBHexString());
        oid.append("0" + tp.getValueK());
  	      oid.append("0000");
      }else {
        oid.append(au4.getDcbklm().toDCBHexString());
        oid.append(tp.getDcbklm().toKLMHexString());
      }
	      MOID logMoid = new MOID(tpMoid.getClassname(), oid.toString(), tpMoid.getResourceId());
	      tp = new SPDCBKLM(logMoid);
		return tp;
	}

	/**
	 * The AU4 keeps the lower-level point's slot, port and DCB and zeroes KLM;
	 * getAUG1FromLogicalTP builds the AUG1 the same way, so the two share an index.
	 */
	private static MOID getAU4FromLowerLevelTp(SPDCBKLM tp) {
		DCBKLM dcbklm = tp.getDcbklm();
		String au4Dcbklm = dcbklm.toDCBHexString() + "000000";
		int slotNr = tp.getSlot();
		int portNr = tp.getPort();
    String au4Oid = "16:" + slotNr + "." + portNr + "." + au4Dcbklm;
		return new MOID("no.dravivio.im.vines.sdh.AU4", au4Oid, tp.getMOID().getResourceId());
	}

	private static MOID getAUG1FromLogicalTP(SPDCBKLM tu) {
		DCBKLM dcbklm = tu.getDcbklm();
		String aug1Dcbklm = dcbklm.toDCBHexString() + "000000";
		int slotNr = tu.getSlot();
		int portNr = tu.getPort();
		String aug1Oid = "21:" + slotNr + "." + portNr + "." + aug1Dcbklm;
		return new MOID("no.dravivio.im.vines.sdh.AUG1", aug1Oid, tu.getMOID().getResourceId());
	}

	/**
	 * Decides through the class's layer, so any class whose layer maps to TU12 or TU3 counts, not
	 * only those two class names.
	 */
	private static boolean isTUTermination(SPDCBKLM termination) {
    int layer = XcUtil.getLayer(termination.getMOID().getClassname());
    String cls = XcUtil.getAUTUClassName(layer);
    return cls.equals("no.dravivio.im.vines.sdh.TU12") || cls.equals("no.dravivio.im.vines.sdh.TU3");
	}

	private static boolean isLOVCTermination(SPDCBKLM termination) {
		boolean res = false;
		String cls = termination.getMOID().getClassname();
		res = cls.equals("no.dravivio.im.vines.sdh.VC3") || cls.equals("no.dravivio.im.vines.sdh.VC12");
		return res;
	}

	private static boolean isVCTermination(SPDCBKLM termination) {
		boolean res = false;
		String cls = termination.getMOID().getClassname();
		res = cls.equals("no.dravivio.im.vines.sdh.VC3") || cls.equals("no.dravivio.im.vines.sdh.VC12")
				|| cls.equals("no.dravivio.im.vines.sdh.VC4");
		return res;
	}

  /**
   * Queues createBasicXC on XCFabric between the two points. PpXcHandler builds the arguments from
   * fixed Layer 3 and Direction 2 inputs plus the optional XcRole: 3 from PDH group handling, 4
   * from EOS handling, and none for AU4s.
   */
  private static void addAU4VC4XCOperations(ManagedResource resource, Batch batch, MOID au4, MOID vc4, Integer xcRole) throws Exception {
  	AttributeList inputAtts = new AttributeList();
  	inputAtts.add("Description", "");
  	inputAtts.add("Layer", new Integer(3));
  	inputAtts.add("Direction", new Integer(2));
  	if ( xcRole != null) {
  		inputAtts.add("XcRole", xcRole);
  	}
  		AttributeList xcArgs = PpXcHandler.getBasicXCAttributes(resource, 1, new SPDCBKLM(au4), new SPDCBKLM(vc4), null, inputAtts);
		batch.invoke(XCFabric.XCFABRIC, "createBasicXC", xcArgs.toArray(), null);
  }

	/**
	 * Returns the VC4 already assigned to this AU4 in the current run. Otherwise it assigns the
	 * first floating VC4 at MappingMode 2 that is not yet among the map's values, so terminations
	 * on one AU4 share a VC4 and different AU4s get different ones.
	 */
	private static MOID getFirstFreeFloatingVC4(ManagedResource resource, MOID au4, Map au4ToVc4Map) {
		MOID vc4 = (MOID) au4ToVc4Map.get(au4);
		if (vc4 == null) {
			AxxIterator it = getFloatingVC4s(resource);
			int batch = it.getPreferredBatchSize();
			boolean execute = true;
			try {
				while (it.hasNext() && execute) {
					Object[] o = it.next_n(batch);
					for (int i = 0; i < o.length && execute; i++) {
						MoAttributeList vc4Atts = (MoAttributeList) o[i];
		            	Integer mappingMode = (Integer) vc4Atts.getValue("MappingMode");
						if ( mappingMode.intValue() == 2) {
		            		vc4 = vc4Atts.getMOID();
			              	if ( !isUsed(vc4, au4ToVc4Map)) {
				                au4ToVc4Map.put(au4, vc4);
				                execute = false;
		              	}
		            	}
		          	}
		        }
			} finally {
				it.close();
			}
		}
		return vc4;
	}

  /**
   * Fetching all free floating vc4s, i.e. floating VC4s with mapping mode 2.
   * @param resource
   * @return All free floating vc4s
   */
  public static MOIDList getAllFreeFloatingVC4s(ManagedResource resource) {
    MOIDList vc4List = new MOIDList();
    AxxIterator it = getFloatingVC4s(resource);
    int batch = it.getPreferredBatchSize();
    try {
      while (it.hasNext()) {
        Object[] o = it.next_n(batch);
        for (int i = 0; i < o.length; i++) {
          MoAttributeList vc4Atts = (MoAttributeList) o[i];
          Integer mappingMode = (Integer) vc4Atts.getValue("MappingMode");
          if ( mappingMode.intValue() == 2) {
            MOID vc4Tmp = vc4Atts.getMOID();
            vc4List.add(vc4Tmp);
          }
        }
      }
	    } finally {
			it.close();
		}

    return vc4List;
  }

	private static MOID getFirstFreeFloatingVC4(ManagedResource resource, Map au4Vc4Map) {
    // Picks a free floating VC4 that is not yet in the map and records it there.
	  MOID vc4 = null;
    AxxIterator it = getFloatingVC4s(resource);
    int batch = it.getPreferredBatchSize();
    Collection vc4s = au4Vc4Map.values();
    boolean execute = true;
    try {
      while (it.hasNext() && execute) {
        Object[] o = it.next_n(batch);
        for (int i = 0; i < o.length && execute; i++) {
          MoAttributeList vc4Atts = (MoAttributeList) o[i];
              Integer mappingMode = (Integer) vc4Atts.getValue("MappingMode");
          if ( mappingMode.intValue() == 2) {
            MOID vc4Tmp = vc4Atts.getMOID();
                    if ( !vc4s.contains(vc4Tmp)) {
              vc4 = vc4Tmp;
              // The VC4 is stored as its own key so the values check excludes it in later calls of
              // either variant.
              au4Vc4Map.put(vc4, vc4);
              execute = false;
            }
            }
          }
        }
	    } finally {
			it.close();
		}
    return vc4;
  }

	/**
	 * Linear search of the map's values for the given VC4.
	 */
	private static boolean isUsed(MOID vc4, Map au4ToVc4Map) {
		boolean isUsed = false;
		for ( Iterator au4Vc4It = au4ToVc4Map.values().iterator(); au4Vc4It.hasNext();) {
			MOID tmpVc4 = (MOID) au4Vc4It.next();
			if ( tmpVc4.equals(vc4)) {
				isUsed = true;
				break;
			}
		}
		return isUsed;
	}

	/**
	 * Reads VC4s matching filter "0" and keeps, through FTPPredicate, only those whose slot index
	 * is 0.
	 */
	private static AxxIterator getFloatingVC4s(ManagedResource resource) {
		MOIDFilterWhere filter = new MOIDFilterWhere("0");
		AxxIterator it = resource.getIterator("no.dravivio.im.vines.sdh.VC4", null, filter, null);
		it = new AxxIteratorWrapper(it, new FTPPredicate());
		return it;
	}

	private static class FTPPredicate implements Predicate {
		public boolean evaluate(Object o) {
			MoAttributeList l = (MoAttributeList) o;
			MOID id = l.getMOID();
			return MOIDUtil.parseIntIndexAt(id, 1) == 0;
		}
	}

	/**
	 * Looked up through the ServiceLocator singleton on every call.
	 */
	private static ManagementServer getManagementServer() {
		ServiceLocator sl = ServiceLocator.getInstance();
		return (ManagementServer) sl.lookup("ManagementServer", true);
	}

	/**
	 * Returns null for an AdjacentTP that is missing, not a MOID, or a null MOID, so callers test
	 * only for null.
	 */
	private static MOID getXCFloatingVC4(ManagedResource resource, MOID au4) throws OperationException {
		MOID vc4 = null;
		Object vc4Ref = resource.getAttribute(au4, "AdjacentTP");
		if ( vc4Ref instanceof MOID ) {
			vc4 = (MOID) vc4Ref;
			if ( vc4.isNull()) {
				vc4 = null;
			}
		}
		return vc4;
	}

	/**
	 * Handles a PDH VC on a non-zero slot once per port-group VC4 per run. If that VC4 is not
	 * cross-connected yet, a free floating VC4 is chosen. Its three TUGs are set to Structure 2
	 * (layer 1) or 3 (layer 2), and a createBasicXC with XcRole 3 is queued.
	 */
	private static Batch getVcStructuringOperations(ManagedResource resource, Map au4ToVc4Map, SPDCBKLM termination, IStatusFeedback fb) throws Exception {
		Batch batch = new Batch();
		if (termination.getSlot().intValue() != 0) {
			int layer = XcUtil.getLayer(termination);
			MOID pdhVC4 = getPdhVc4(termination);
			if ( !au4ToVc4Map.containsKey(pdhVC4)) {
				MOID adjacentTp = (MOID)resource.getAttribute(pdhVC4, "AdjacentTP");
				if ( adjacentTp == null || adjacentTp.isNull() ) {
					MOID ftp = getFirstFreeFloatingVC4(resource, adjacentTp, au4ToVc4Map);
					// getFirstFreeFloatingVC4 stored its choice under the null adjacent MOID.
					// Moving it under the group VC4 lets the containsKey check skip later
					// terminations of the same group, while the VC4 stays among the map's values.
					if (adjacentTp != null  && adjacentTp.isNull()) {
						au4ToVc4Map.remove(adjacentTp);
						au4ToVc4Map.put(pdhVC4, ftp);
					}
					if ( layer == 1 ) {
						setVC4Structure(batch, ftp, 2, -1);
					}else if ( layer == 2 ){
						setVC4Structure(batch, ftp, 3, -1);
					}
					addAU4VC4XCOperations(resource, batch, pdhVC4, ftp, new Integer(3));
				}
			}
		}
		return batch;
	}

    /**
	 * @return The VC4 belonging to the port group of the given logical termination point
	 */
  public static MOID getPdhVc4(SPDCBKLM termination) {
    int layer = XcUtil.getLayer(termination);
    MOID tp = termination.getMOID();
    int slotNr = MOIDUtil.parseIntIndexAt(tp, 1);
    int portNr = MOIDUtil.parseIntIndexAt(tp, 2);
    // For example, VC3 number 5 on slot 3 falls in port group 2 and yields the VC4
    // 202:3.2.010101000000.
    if ( layer == 1 ) {
      portNr = XCStructureManager.getVC12PortGroupNumber(portNr);
    }else {
      portNr = XCStructureManager.getVC3PortGroupNumber(portNr);
    }
    String slotPort = slotNr + "." + portNr;
    return new MOID("no.dravivio.im.vines.sdh.VC4", "202:" + slotPort + ".010101000000", termination.getMOID().getResourceId());
  }

	/**
	 * Only AU points whose MappingMode is 1, or which are not found, receive AUG structuring;
	 * others yield an empty batch.
	 */
	private static Batch getAUStructuringOperations(ManagedResource resource, SPDCBKLM termination, IStatusFeedback fb) throws Exception {
    Batch batch = new Batch();
		int mappingMode = getMappingModeForTP(resource, termination.getMOID());
  	List hoOper = getHOStructureOperations(resource, termination, mappingMode, fb);
		batch.addAllSet(hoOper);
		return batch;
	}

	/**
	 * Reads matching rows one at a time and keeps the MappingMode of the last one returned.
	 */
	private static int getMappingModeForTP(ManagedResource resource, MOID tp) {
	  ManagedResourceWhere where = new ManagedResourceWhere();
	  String index = MOIDUtil.getIndexPart(tp);
	  where.setIndexFilter(index);
	  int mappingMode = 1; // used when the TP is not found
	  AxxIterator it = resource.getIterator(tp.getClassname(), null, where, null);
	  try {
		  while (it.hasNext() ) {
			  Object[] o = it.next_n(1);
			  if ( o.length != 0 ) {
				  MoAttributeList tpAtts = (MoAttributeList) o[0];
				  mappingMode = ((Number) tpAtts.getValue("MappingMode")).intValue();
			  }
		  }
	  } finally {
		  if (it != null) {
			  it.close();
		  }
	  }
	  return mappingMode;
	}

	/**
	 * Dispatches on the AU4's MappingMode. With 1, it structures the AUG levels down to the AU4,
	 * then changes the last set from 3 to 2; that set is the AUG1's, which structureAUG builds
	 * last. It then connects the AU4 to a free floating VC4 and structures the TUG. With 2, it
	 * connects and structures only when the AUG1 has Structure 2, and Structure 3 is rejected.
	 * Values 3 to 6 require an existing cross-connected VC4.
	 */
	private static Batch getTUStructuringOperations(ManagedResource resource, Map au4ToVc4Map, SPDCBKLM termination, IStatusFeedback fb) throws Exception {
	  Batch batch = new Batch();
	  MOID au4 = getAU4FromLowerLevelTp(termination);
	  int mappingMode = getMappingModeForTP(resource, au4);
	  switch (mappingMode) {
		  case 1:
			  List hoOper = getHOStructureOperations(resource, new SPDCBKLM(au4), mappingMode, fb);
			  MoAttributeList au4StructOp = (MoAttributeList) hoOper.get(hoOper.size() - 1);
			  au4StructOp.set("Structure", new AxxEnum(2, "AUG1_STRUCTURE"));
			  batch.addAllSet(hoOper);
			  fb.setStatusText("Finding first free floating VC4");
			  MOID vc4 = getFirstFreeFloatingVC4(resource, au4, au4ToVc4Map);
			  if ( vc4 == null) {
				  throw new XCStructureException(termination, MSG_NO_VC4);
			  }

			  addAU4VC4XCOperations(resource, batch, au4, vc4, null);
			  List loOper = getLOStructureOperations(resource, vc4, termination, fb);
			  batch.addAllSet(loOper);
			  break;
		  case 2:
		  {
			  MOID aug1 = getAUG1FromLogicalTP(new SPDCBKLM(au4));
			  Integer structure = (Integer) resource.getAttribute(aug1, "Structure");
        switch (structure) {
          case 2:
			  fb.setStatusText("Finding first free floating VC4");
			  MOID vc41 = getFirstFreeFloatingVC4(resource, au4, au4ToVc4Map);
			  if ( vc41 == null) {
				  throw new XCStructureException(termination, MSG_NO_VC4);
			  }
			  addAU4VC4XCOperations(resource, batch, au4, vc41, null);
			  List loOper1 = getLOStructureOperations(resource, vc41, termination, fb);
			  batch.addAllSet(loOper1);
            break;
          case 3:
			  throw new XCStructureException(termination, "Incorrect AUG1 structure, 3xTUG3.Not able to structure below AU4");
        }
		  }
		  break;
		  case 3:
		  case 4:
		  case 5:
		  case 6:
			  // vc4 and loOper are the variables declared in case 1, since all cases of a switch
			  // share one scope; they are assigned fresh here.
			  vc4 = getXCFloatingVC4(resource, au4);
			  if ( vc4 == null) {
				  throw new XCStructureException(termination, "Unexpected structure.AU4 is not cross connected to VC4");
			  }
				loOper = getLOStructureOperations(resource, vc4, termination, fb);
			  batch.addAllSet(loOper);
			  break;
	  }
	  return batch;
  }

	/**
	 * Reads AutoUnstructureOnXcDelete on the device object; any failure leaves the YES strategy in
	 * place.
	 */
	private static int getSDHUnstructuringStrategy(RID rid) {
		int res = AUTOUNSTRUCTURE_YES;
		ManagementServer server = getManagementServer();
		try {
			AxxEnum enabled = (AxxEnum) server.getAttribute(new MOID("no.dravivio.im.vines.device.Device", "43", rid), "AutoUnstructureOnXcDelete");
			res = enabled.value();
		} catch (Exception e) {
			// keep the default strategy
		}
		return res;
	}

	/**
	 * Keeps the first of invokes that are equal by BatchInvoke's own equals and hashCode; other
	 * operation types are untouched.
	 */
	private static void removeDuplicateInvokeForSameMO(Batch batch) {
		Set m = new HashSet();
		for (Iterator batchIt = batch.iterator(); batchIt.hasNext();) {
			BatchOp op = (BatchOp) batchIt.next();
			if ( op.getType() == BatchOp.INVOKE ) {
				BatchInvoke invoke = (BatchInvoke) op;
				if ( !m.contains(invoke) ) {
					m.add(invoke);
				}else {
					batchIt.remove();
				}
			}
		}
	}

	/**
	 * Keeps only the first SET per MOID regardless of its attributes, so when two helpers queue
	 * different Structure values for one object, the earlier one wins.
	 */
	private static void removeDuplicateSetForSameMO(Batch batch) {
		Set m = new HashSet();
		for (Iterator batchIt = batch.iterator(); batchIt.hasNext();) {
			BatchOp op = (BatchOp) batchIt.next();
			if ( op.getType() == BatchOp.SET ) {
				BatchSet set = (BatchSet) op;
				MOID moid = set.getMoid();
				if ( !m.contains(moid) ) {
					m.add(moid);
				}else {
					batchIt.remove();
				}
			}
		}
	}

	/**
	 * Creating strucuring operations for TU12 and TU3
	 */
	private static List getLOStructureOperations(ManagedResource resource, MOID vc4, SPDCBKLM termination, IStatusFeedback fb) throws Exception {
		// The termination is first moved onto the floating VC4 so its D, C, B and K line up with
		// rows of that VC4's TUG table. The scan stops at the first TUG with equal D, C, B and K.
		// Structure 1 gives a set to 2 for layer 1 or 3 for layer 2, a TUG structured for the
		// other layer is an error, and no match gives an empty list.
		termination = getPhysicalTUToTU(resource, vc4, termination);
		List loOper = new ArrayList(1);
		ManagementServer server = getManagementServer();
		fb.setStatusText("Reading TUG structure");
		MOID tugsMoid = ((TableRef)server.getAttribute(vc4, "TUG")).getMoid();
		AxxMBTableMBean tugTable = (AxxMBTableMBean) MBeanProxy.createInstance(tugsMoid, server);
		String[] fields = new String[] {"Id", "Structure"};
		AxxIterator it = tugTable.getRowIterator(fields);
		int batchSize = it.getPreferredBatchSize();
		boolean doLoop = true;
		try {
			while ( doLoop && it.hasNext()) {
				Object[] tugs = it.next_n(batchSize);
				for (int i = 0; doLoop && (i < tugs.length); i++) {
					MoAttributeList tug = (MoAttributeList) tugs[i];
					MOID tugId = tug.getMOID();
					SPDCBKLM tmpTug = new SPDCBKLM(tugId);
					int terminationLayer = XcUtil.getLayer(termination.getMOID().getClassname());
					if (isContainedInTUG(tmpTug, termination)) {
						doLoop = false;
						AxxEnum structure = (AxxEnum) tug.getValue("Structure");
						switch (structure.value()) {
							case 1:
								MoAttributeList tugAtt = new MoAttributeList(tugId);
								if (terminationLayer == 1) {
									tugAtt.add("Structure", new AxxEnum(2, "TUG_STRUCTURE"));
								} else if (terminationLayer == 2) {
									tugAtt.add("Structure", new AxxEnum(3, "TUG_STRUCTURE"));
								} else {
									throw new XCStructureException(termination, "SDH structure not reconized.");
								}
								loOper.add(tugAtt);
								break;
							case 2:
								if (terminationLayer == 2) {
									throw new XCStructureException(termination, "Unexpected structure. Expected TU3, but were TU12");
								}
								break;
							case 3:
								if (terminationLayer == 1) {
									throw new XCStructureException(termination, "Unexpected structure. Expected TU12, but were TU3");
								}
								break;
							default:
								throw new XCStructureException(termination, "SDH structure not reconized.");
						}
					}
				}
			}
		} finally {
			it.close();
		}
		return loOper;
	}

	private static boolean isContainedInTUG(SPDCBKLM tug, SPDCBKLM t) {
  	  return (tug.getValueD() == t.getValueD()) &&
  	  				(tug.getValueC() == t.getValueC()) &&
  	  				(tug.getValueB() == t.getValueB()) &&
  	  				(tug.getValueK() == t.getValueK());
  }

	/**************************************************
  	 *
  	 * Handles high-order structuring
  	 *
  	 **************************************************/
	private static List getHOStructureOperations(ManagedResource resource, SPDCBKLM termination, int mappingMode, IStatusFeedback fb) throws XCStructureException, Exception {
		// Only mapping mode 1 needs work. SdhRate picks the top AUG table, and the termination
		// layer picks the chain: 3 ends at AU4 and 5 at AU4_4C. Rate 1 accepts only layer 3, and
		// an unsupported layer throws.
		List res = new ArrayList(0);
		MOID termMoid = termination.getMOID();
		ManagementServer server = getManagementServer();
		int slotNr = termination.getSlot();
		int portNr = termination.getPort();
		fb.setStatusText("Analyzing structure for " + termination.toString());
		if ( mappingMode == 1 ) {
			MOID port = new MOID("no.dravivio.im.vines.sdh.SDHPort", "155:" + slotNr + "." + portNr, termMoid.getResourceId());
			String clazz = termination.getMOID().getClassname();
			int layer = XcUtil.getLayer(clazz);
			AxxEnum stmRate = (AxxEnum) server.getAttribute(port, "SdhRate");
			MOID startAUGs = null;
			String[] layers = null;
			switch (stmRate.value()) {
				case 1:
					startAUGs = ((TableRef)server.getAttribute(port, AUG1)).getMoid();
					switch (layer) {
						case 3:
							layers = new String[]{AUG1, AU4};
							res = structure(layers, resource, port, termination, startAUGs, fb);
							break;
						default:
							throw new XCStructureException(termination, "" + layer + " is not supported.");
					}
					break;
				case 2:
					startAUGs = ((TableRef)server.getAttribute(port, AUG4)).getMoid();
					switch (layer) {
						case 3:
							layers = new String[]{AUG4, AUG1, AU4};
							res = structure(layers, resource, port, termination, startAUGs, fb);
							break;
						case 5:
							layers = new String[]{AUG4, AU4_4C};
							res = structure(layers, resource, port, termination, startAUGs, fb);
							break;
						default:
							throw new XCStructureException(termination, "" + layer + " is not supported.");
					}
					break;
				case 3:
					startAUGs = ((TableRef)server.getAttribute(port, AUG16)).getMoid();
					switch (layer) {
						case 3:
							layers = new String[]{AUG16, AUG4, AUG1, AU4};
							res = structure(layers, resource, port, termination, startAUGs, fb);
							break;
						case 5:
							layers = new String[]{AUG16, AUG4, AU4_4C};
							res = structure(layers, resource, port, termination, startAUGs, fb);
							break;
						default:
							throw new XCStructureException(termination, "" + layer + " is not supported.");
					}
					break;
			}
			fb.setStatusText("Structuring for termination point " + termination.toString() + " is necessary");
		}else {
			fb.setStatusText("Structure for termination point " + termination.toString() + " is found to be correct");
		}
		return res;
	}

	/**
	 * @return List<MoAttributeList>
	 */
  private static List structure(String[] layers, ManagedResource resource, MOID port, SPDCBKLM termination, MOID nextAUGs, IStatusFeedback fb) throws Exception{
  	List res = new ArrayList();
  	int i = -1;
  	do{
  		i++;
  		nextAUGs = structureAUG( layers[i], layers[i + 1],  resource,  port , termination, nextAUGs, fb, res);
  	}while(!isTermination(layers[i + 1]));
  	return res;
  }

  /**
   * Compares D for AUG16, D and C for AUG4, and D, C and B for AUG1; any other layer name throws.
   */
  private static boolean isContainedInAUG(String layer, SPDCBKLM aug, SPDCBKLM t) throws XCStructureException {
  	boolean res = false;
  	if ( layer.equals(AUG16)) {
  		res = (aug.getValueD() == t.getValueD());
  	}else if ( layer.equals(AUG4) ) {
  		res = (aug.getValueD() == t.getValueD() ) && (aug.getValueC() == t.getValueC());
  	}else if ( layer.equals(AUG1)) {
  		res = (aug.getValueD() == t.getValueD() ) &&
  			  (aug.getValueC() == t.getValueC() ) &&
  			  (aug.getValueB() == t.getValueB() );
  	}else {
  		throw new XCStructureException(t, "Layer " + layer + " not reconized.");
  	}
  	return res;
  }

  /**
   * Handle the structuring of the initial AUG1-AUG4-Aug16 levels
   * @return MOID The next AUG domain, null is returned if no more concatenated levels exists
   */
  private static MOID structureAUG(String fromLayer, String toLayer, ManagedResource resource, MOID port, SPDCBKLM termination, MOID augGroups, IStatusFeedback fb, List operations ) throws Exception {
  	MOID nextAUGGroups = null;
  	MOID augGroup = null;
  	boolean foundAUG = false;
  	boolean doStructure = false;
  	// The table is read only when one is known and the lower layer is another AUG, and the first
  	// row containing the termination decides. Structure 1 is structured and its next-level table
  	// followed, 2 is left as is and followed, and 3 cannot be structured further down. With no
  	// matching row, or no table read, the group MOID is built from AUG_MOID.
  	if ( augGroups != null && !isTermination(toLayer)) {
  		ManagementServer server = getManagementServer();
  		AxxMBTableMBean table = (AxxMBTableMBean) MBeanProxy.createInstance(augGroups, server);
  		// The column named after toLayer is requested because it holds the reference to the next
  		// level's table.
  		String[] fields = new String[] { "Id", "Structure", toLayer };
  		AxxIterator it = table.getRowIterator(fields);
  		int batchSize = it.getPreferredBatchSize();
  		boolean doLoop = true;
  		try {
	  		while ( doLoop && it.hasNext()) {
	  			Object[] augs = it.next_n(batchSize);
	  			for (int i = 0; doLoop && (i < augs.length); i++) {
					  MoAttributeList row = (MoAttributeList) augs[i];
					  MOID augId = row.getMOID();
          SPDCBKLM tmpAugGroup = new SPDCBKLM(augId);
					  if (isContainedInAUG(fromLayer, tmpAugGroup, termination)) {
	            doLoop = false;
						AxxEnum structure = (AxxEnum) row.getValue("Structure");
						switch (structure.value()) {
							case 1:
								augGroup = augId;
								foundAUG = true;
								doStructure = true;
								if ( !isTermination(toLayer) ) {
									nextAUGGroups = ((TableRef)row.getValue(toLayer)).getMoid();
								}
								break;
							case 2: // Already structured
								foundAUG  = true;
								doStructure = false;
								if ( !isTermination(toLayer) ) {
									nextAUGGroups = ((TableRef)row.getValue(toLayer)).getMoid();
								}
								break;
							case 3:
								if ( !isTermination(toLayer) ) {
									throw new XCStructureException(termination, fromLayer +" is terminated. Not possible to structure down to " + toLayer);
								}else {
									foundAUG = false;
									doStructure = true;
								}
								break;
							default:
								throw new XCStructureException(termination, "SDH structure not reconized.");
						}
					}
				}
	  		}
  		} finally {
  			it.close();
  		}
  	}
  	if ( !foundAUG ) {
  		int[] dcbklm = getAUG_DCBKLM(fromLayer, termination);
  		String moidTemplate = (String) AUG_MOID.get(fromLayer);
  		augGroup = createMOID(port, moidTemplate, dcbklm);
  		doStructure = true;
  	}

  	// The set uses Structure 3 when the level below is the terminating AU and 2 otherwise; e.g.
  	// AUG1 above AU4 gets 3, while AUG4 above AUG1 gets 2.
  	if ( doStructure ) {
  		MoAttributeList augAtt = new MoAttributeList(augGroup);
  		if ( isTermination(toLayer) ) {
  			augAtt.add("Structure", new AxxEnum(3, fromLayer + "_STRUCTURE"));
  		}else {
  			augAtt.add("Structure", new AxxEnum(2, fromLayer + "_STRUCTURE"));
  		}
  		operations.add(augAtt);
  	}
  	return nextAUGGroups;
  }

    /**
     * Any layer name not starting with "AUG", such as AU4 or AU4_4C, ends the chain.
     */
    private static boolean isTermination(String layer) {
  	return !layer.startsWith("AUG");
}

  /**
   * Fills only the fields that identify the group: D for AUG16, D and C for AUG4, and D, C and B
   * for AUG1. K, L, M and every field of an unknown type stay 0.
   */
  private static int[] getAUG_DCBKLM(String aug, SPDCBKLM value) {
  	int[] dcbklm = new int[6];
	  if ( aug.equals(AUG16) ) {
		  dcbklm[0] = value.getValueD(); // d
	  }else if (aug.equals(AUG4) ) {
		  dcbklm[0] = value.getValueD(); // d
		  dcbklm[1] = value.getValueC(); // C
	  }else if ( aug.equals(AUG1)) {
		  dcbklm[0] = value.getValueD(); // d
		  dcbklm[1] = value.getValueC(); // C
		  dcbklm[2] = value.getValueB(); // B
	  }
  	return dcbklm;
  }

  /**
   * Substitutes slot, port and resource id, then each DCBKLM value as lowercase hex padded to two
   * digits, so 10 becomes "0a". Placeholders absent from the template are left alone, so K, L and
   * M have no effect with the AUG templates. For example, the AUG4 template with slot 2, port 1, D
   * 1 and C 3 gives index 2.1.010300000000.
   */
  private static MOID createMOID(MOID port, String moidTmpl, int[] dcblkm) {
  	String slotStr = MOIDUtil.getIndexAt(port, 1);
  	String portStr = MOIDUtil.getIndexAt(port, 2);
  	String ridStr = port.getResourceId().getId();
  	moidTmpl = moidTmpl.replaceFirst("<S>", slotStr);
  	moidTmpl = moidTmpl.replaceFirst("<P>", portStr);
  	moidTmpl = moidTmpl.replaceFirst("<RID>", ridStr);
  	if ( dcblkm != null) {
  		for (int i = 0; i < dcblkm.length; i++) {
  			int v = dcblkm[i];
  			String s = Integer.toHexString(v);
  			if ( s.length() <= 1) {
  				s = "0" + s;
  			}
  			switch (i) {
  				case 0: // d
  					moidTmpl = moidTmpl.replaceFirst("<D>", s);
  					break;
  				case 1: // c
  					moidTmpl = moidTmpl.replaceFirst("<C>", s);
  					break;
  				case 2: // b
  					moidTmpl = moidTmpl.replaceFirst("<B>", s);
  					break;
  				case 3: // k
  					moidTmpl = moidTmpl.replaceFirst("<K>", s);
  					break;
  				case 4: // l
  					moidTmpl = moidTmpl.replaceFirst("<L>", s);
  					break;
  				case 5: // m
  					moidTmpl = moidTmpl.replaceFirst("<M>", s);
  					break;
  			}
      }
    }
  	return MOID.createMOID(moidTmpl);
  }

	}
