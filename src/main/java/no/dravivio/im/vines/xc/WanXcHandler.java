/*
 * Manages cross connects that have a WAN VC channel at one end. It turns create, set and delete
 * requests into batched operations on a managed resource and reads back the attributes of each
 * cross connect. It finds the WAN channel behind a cross connect by splitting the cross connect's
 * object id into two physical TP indexes and asking XCStructureManager which of them maps to a WAN
 * channel; this also gives the direction, channel number and LCAS mode. Create structures the TPs
 * first, queues one createBasicXC per mapping with a save point, and rolls the structuring back on
 * failure. Set sends LCAS status and admin capacity to the WAN channel rather than to the cross
 * connect. Delete runs its LCAS changes in a batch of their own before the deletion.
 */
package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.msg.ValidationException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.SPHolder;
import no.dravivio.im.common.StructureContextedTp;
import no.dravivio.im.common.fabric.BatchResultIterator;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.query.AnyElement;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.Transformer;

/**
 * Results of create and set come from reading each cross connect again after its save point
 * succeeds, so callers see the resource's values rather than the values they sent.
 */
public class WanXcHandler extends AbstractBatchHandler {

	/**
	 * Operation names passed to batch.invoke: unprotect and protect are invoked on the cross
	 * connect, create on the fabric, and deleteBasicXC is handed to defaultBatchDelete.
	 */
	private static final String UNPROTECTBASICXC = "unprotectBasicXC";
	private static final String PROTECTBASICXC = "protectBasicXC";
	private static final String CREATEBASICXC = "createBasicXC";
	private static final String DELETEBASICXC = "deleteBasicXC";
	/**
	 * Fixed attribute set that is read for every cross connect, both in getAttributes and when
	 * results are read back after a batch.
	 */
	private static final String[] XC_ATTS = { "Id", "Description", "Direction", "PEnd", "AEnd", "BEnd",
			"ProtectedTP" };

	/**
	 * Registers the three WAN VC channel classes this handler accepts and takes its select
	 * information from the WANCrossConnect MBean in the given context.
	 */
	public WanXcHandler(MBeanContext context, XCLoader loader) {
		super(loader);
		addSupportedClass("no.dravivio.im.vines.eos.WANVC12Channel");
		addSupportedClass("no.dravivio.im.vines.eos.WANVC3Channel");
		addSupportedClass("no.dravivio.im.vines.eos.WANVC4Channel");

		setSelectInfoFromMBean("no.dravivio.im.vines.xc.WANCrossConnect", context);
	}

	/**
	 * Reads the XC_ATTS set whatever names are asked for. It adds the derived Dir attribute before
	 * the WAN transformer runs, so the transformer sees it, and the SNCP status closure runs last
	 * on the transformed list.
	 */
	@Override
	public AttributeList getAttributes(MOID xcMoid, String[] attributes) throws OperationException {
		AttributeList list = super.getAttributes(xcMoid, XC_ATTS);

		// The WAN lookup costs several resource reads: one or two logical TP lookups, then the
		// channel, its VC group and its LCAS object.
		WanInfo wanInfo = getWanChannelInfo(getResource(), xcMoid);
		
		
		list.add(wanInfo.getDirAttribute());
		
		Transformer trans = null;
			trans = new WanXcLoader.WANAttributeTransformer(getContext());
			list = (AttributeList) trans.transform(list);

		Closure c = new AbstractXcLoader.SncpStatusClosure(getContext());
		c.execute(list);

		return list;
	}
	
	/**
	 * Static form of the getAttributes steps for callers that have only a context. After the
	 * transform it drops the ends named in checkList: "A" removes AEnd, "B" removes BEnd and
	 * "Protection" removes PEnd. The removal runs after the transform, so it acts on the names the
	 * transform leaves.
	 */
	protected static AttributeList transformXcAtts(MBeanContext context, MOID xcMoid, List checkList, AttributeList list) {
		WanInfo wanInfo = getWanChannelInfo(context.getResource(), xcMoid);
		
		list.add(wanInfo.getDirAttribute());
		
		Transformer trans = new WanXcLoader.WANAttributeTransformer(context);
		list = (AttributeList) trans.transform(list);

		if (checkList.contains("A")) {
			list.removeAttribute("AEnd");
		}
		if (checkList.contains("B")) {
			list.removeAttribute("BEnd");
		}
		if (checkList.contains("Protection")) {
			list.removeAttribute("PEnd");
		}

		Closure c = new AbstractXcLoader.SncpStatusClosure(context);
		c.execute(list);

		return list;
	}

	/**
	 * Adds ProtectedTP to the SNCP attributes only when a protection end exists. Value 2 marks the
	 * A end as protected and 3 the B end; any other value, including 1, adds nothing.
	 */
	private void setProtectedTp(MoAttributeList sncpAtts, AxxEnum protTp, MOID aEnd, MOID bEnd, MOID pEnd) {
		if (pEnd != null) {
			switch (protTp.value()) {
			case 2:
				sncpAtts.add("ProtectedTP", aEnd);
				break;
			case 3:
				sncpAtts.add("ProtectedTP", bEnd);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Picks the SDH class of a physical TP from its index. A nonzero M gives TU12, otherwise a
	 * nonzero K gives TU3, otherwise port 63 gives VC4, and anything else gives AU4. For example
	 * M=0 with K=2 yields TU3 whatever the port.
	 */
	private static String getPhysicalChannelClass(MOID channel) {
		SPDCBKLM test = new SPDCBKLM(channel);
		if (test.getValueM() > 0) {
			return "no.dravivio.im.vines.sdh.TU12";
		} else if (test.getValueK()> 0) {
			return "no.dravivio.im.vines.sdh.TU3";
		}else if(test.getPort().intValue() == 63)
		{
			return "no.dravivio.im.vines.sdh.VC4";
		} else
			return "no.dravivio.im.vines.sdh.AU4";
	}
	
	/**
	 * Gives the object id prefix for each class returned by getPhysicalChannelClass. Any unmatched name
	 * falls through to the AU4 prefix.
	 */
	private static String getPhysicalClassId(String className) {
		if (className.equalsIgnoreCase("no.dravivio.im.vines.sdh.TU12")) {
			return "195";
		} else if (className.equalsIgnoreCase("no.dravivio.im.vines.sdh.TU3")) {
			return "196";
		} else if (className.equalsIgnoreCase("no.dravivio.im.vines.sdh.VC4")) {
			return "16";
		} else
			return "202";
	}
	/**
	 * Makes the same M test and then the same K test as getPhysicalChannelClass, but has no port
	 * check: anything with neither M nor K falls back to the WAN VC4 channel class.
	 */
	private String getChannelClass(MOID channel) {
		SPDCBKLM test = new SPDCBKLM(channel);
		if (test.getValueM() > 0) {
			return "no.dravivio.im.vines.sdh.TU12";
		} else if (test.getValueK()> 0) {
			return "no.dravivio.im.vines.sdh.TU3";
		} else
			return "no.dravivio.im.vines.eos.WANVC4Channel";
	}
	
	/**
	 * Prefix for the classes getChannelClass returns; any name other than TU12 or TU3 gets the WAN
	 * VC4 channel prefix.
	 */
	private String getClassId(String className) {
		if (className.equalsIgnoreCase("no.dravivio.im.vines.sdh.TU12")) {
			return "195";
		} else if (className.equalsIgnoreCase("no.dravivio.im.vines.sdh.TU3")) {
			return "196";
		} else
			return "209";
	}
	

	/**
	 * Works out which end of a cross connect is the WAN channel. The object id is split after its
	 * first ':' into a prefix and an index, and the index is cut at its third '.' into two TP
	 * indexes. For example "X:1.2.3.4.5.6" gives cid "X:", oid1 "1.2.3" and oid2 "4.5.6". The
	 * index needs at least three dots; with fewer, pointIndex becomes -1 and substring throws.
	 */
	private static WanInfo getWanChannelInfo(ManagedResource resource, MOID xcMoid) {
		MOID ch = null;
		MOID helper = xcMoid;
		
        String oid = helper.getObjectId().getId();
        String cid = oid.substring(0, oid.indexOf(":")+1);
        oid = oid.substring(oid.indexOf(":")+1);
 		// Three searches in a row land on the third dot, so oid1 holds the first three index parts
 		// and oid2 holds everything after them.
 		int pointIndex = oid.indexOf(".");
        pointIndex = oid.indexOf(".",pointIndex + 1);
		pointIndex = oid.indexOf(".",pointIndex + 1);
        String oid1 = oid.substring(0,pointIndex);
        String oid2 = oid.substring(pointIndex + 1);

		// This first MOID exists only so that getPhysicalChannelClass can read slot, port and KLM from
		// the index. It is then rebuilt with the SDH class and that class's prefix.
		MOID physTpA= new MOID(helper.getClassname(), cid + oid1, helper.getResourceId());
		physTpA= new MOID(getPhysicalChannelClass(physTpA), getPhysicalClassId(getPhysicalChannelClass(physTpA)) + ":" + oid1, physTpA.getResourceId());
		
		// BIDIR is only a starting value: each branch below replaces it, and the VC group check
		// can set it back.
		int dir = WanInfo.BIDIR;
		
		SPDCBKLM logTp = XCStructureManager.getLogical(resource, new SPDCBKLM(physTpA));
		// If the logical TP of the A end is a WAN channel, the direction is UPSTREAM. Otherwise
		// the B index is rebuilt the same way and taken as the channel with DOWNSTREAM, with no
		// WAN channel check on it.
		if(XcUtil.isWANChannel(logTp.getMOID())){ 
			dir = WanInfo.UPSTREAM;
		}else {
			MOID physTpB= new MOID(helper.getClassname(), cid + oid2, helper.getResourceId());
			physTpB= new MOID(getPhysicalChannelClass(physTpB), getPhysicalClassId(getPhysicalChannelClass(physTpB)) + ":" + oid2, physTpB.getResourceId());
			
			logTp = XCStructureManager.getLogical(resource, new SPDCBKLM(physTpB));
			dir = WanInfo.DOWNSTREAM;
		}
	
		ch = logTp.getMOID();
		AttributeList chAtts = resource.getAttributes(ch, new String[] { "ChannelNo",
				"MappingMode" });
		
		// ChannelNo and MappingMode must both be present as Integers; if either is missing,
		// intValue fails on null.
		int chNo = ((Integer) chAtts.getValue("ChannelNo")).intValue();
		int mappingMode = ((Integer) chAtts.getValue("MappingMode")).intValue();
		// Index parts 1 and 2 of the channel id name its VC group; the LCAS object below uses the
		// same index.
		String vcgIdx = MOIDUtil.getIndexPart(ch, 1, 2);
		MOID vcg = new MOID("no.dravivio.im.vines.eos.VCGroup", "190:" + vcgIdx, resource.getRID());
		// A VC group set to use bidirectional cross connects overrides the direction found from
		// the ends, whichever side was the channel.
		Boolean isSymmetric = (Boolean) resource.getAttribute(vcg, "UseBidirectionalXc");
		if (isSymmetric.equals(Boolean.TRUE)) {
			dir = WanInfo.BIDIR;
		}
		
		

		MOID lcas = new MOID("no.dravivio.im.vines.eos.LCAS", "89:" + vcgIdx, resource.getRID());
		// Mode 1 is what hasLCAS, resolveAdminCapacity and batchDelete test for as LCAS enabled;
		// toString prints "No LCAS" for mode 2.
		Integer lcasOperationMode = (Integer) resource.getAttribute(lcas, "LcasOperationalMode");
		return new WanInfo(ch, chNo, mappingMode, dir, lcasOperationMode.intValue());
		
	}

	/**
	 * Returns only the channel MOID from a full getWanChannelInfo lookup, so it costs the same
	 * resource reads.
	 */
	private MOID getWanChannelMOID(ManagedResource resource, MOID xcMoid, HashMap spToSDH) {
		WanInfo wanChannelInfo = getWanChannelInfo(resource, xcMoid);
		return wanChannelInfo.getWanChannelMoid();
	}

	/**
	 * Takes each entry's protection, protected side, LCAS status and admin capacity out of its
	 * list before the rest is set on the cross connect. The LCAS status and admin capacity go to
	 * the WAN channel, and protection changes go through invoked operations. All queued work runs
	 * in one batch, and ports freed by unprotection are unstructured afterwards in a second batch.
	 */
	@Override
	public AxxIterator batchSet(MoAttributeList[] moAtts, IStatusFeedback fb) throws MBeanException,
			IllegalArgumentException {

		Batch batch = new Batch();
		ManagedResource resource = getContext().getResource();
		try {
			List unstructedPortList = new ArrayList();
			HashMap logicalTpCache = new HashMap();
			for (int i = 0; i < moAtts.length; i++) {
				MoAttributeList moList = moAtts[i];

				MOID xcMoid = moList.getMOID();
				AttributeList atts = moList.getAttributeList();

				// These keys must be removed before batch.setAttributes below; otherwise they
				// would be sent to the cross connect as plain attributes.
				Attribute protectedTpAtt = atts.removeAttribute("ProtectedTp");
				Attribute protectionAtt = atts.removeAttribute("Protection");
				Attribute lcasChannelStatus = atts.removeAttribute("LcasChannelStatus");
				Attribute adminCapacity = atts.removeAttribute("AdminCapacity");

				if (lcasChannelStatus != null) {
					resolveLcas(resource, batch, logicalTpCache, xcMoid, lcasChannelStatus);
				}

				if (adminCapacity != null) {
					resolveAdminCapacity(resource, batch, xcMoid, adminCapacity);
				}
				batch.setAttributes(xcMoid, atts);
				// Read before the batch runs, so currentAtts shows the state that the protection
				// changes start from.
				AttributeList currentAtts = getAttributes(xcMoid, XC_ATTS);
				if (protectionAtt != null || protectedTpAtt != null) {
					resolveSetOperations(fb, batch, resource, unstructedPortList, xcMoid, protectedTpAtt, protectionAtt,
							currentAtts);
				}
				// One save point per cross connect lets the result loop report each entry on its
				// own.
				batch.addSavePoint(xcMoid);
			}
			resource.executeBatch(batch);
			// Runs only after the main batch, which holds the unprotect operations for these
			// ports.
			if (!unstructedPortList.isEmpty()) {
				SPHolder[] sps = (SPHolder[]) unstructedPortList.toArray(new SPHolder[unstructedPortList.size()]);
				Batch unStructBatch = XCStructureManager.getUnStructuringOperations(resource, 0L, sps, fb);
				resource.executeBatch(unStructBatch);
			}

		} catch (Exception e) {
			// Any failure while building or running the batches is wrapped and returned as an
			// error iterator instead of being thrown.
			String msg = "Unexpected error while preparing or executing cross connect operations";
			ApplicationException e2 = new ApplicationException(msg + ":" + e.getMessage(), e);
			return getErrorIterator(e2, msg);
		}

		List result = new ArrayList();
		Iterator batchIt = batch.savePointIterator();
		while (batchIt.hasNext()) {
			Batch.SavePoint sp = (Batch.SavePoint) batchIt.next();
			MOID moid = (MOID) sp.getContext();
			// The first save point with an error ends the loop. The exception of its first failing
			// operation becomes the result, and the successes collected so far are dropped.
			if (sp.hasErrors()) {
				BatchOp op = sp.getFirstBatchOpWithError();
				result.add(op.getException());
				String msg = "Could not set attributes on cross connect : " + moid.getObjectId().toString();
				return getErrorIterator(op.getException(), msg);
			} else {
				AttributeList attList = getAttributes(moid, XC_ATTS);
				MoAttributeList moResList = new MoAttributeList(moid, attList);
				result.add(moResList);
			}
		}
		return new BatchResultIterator(result.iterator(), getPreferredBatchSize());
	}

	/**
	 * Queues the protection changes for one cross connect and keeps currentAtts in step with them.
	 * A protected side of 1 means removing protection: unprotect is queued and any protection port
	 * is kept for unstructuring later. Otherwise any existing protection is removed first, a new
	 * protection TP is structured at once outside the batch, and protectBasicXC is queued with the
	 * SNCP settings and the physical protection TP.
	 */
	private void resolveSetOperations(IStatusFeedback fb, Batch batch, ManagedResource resource,
			List unstructedPortList, MOID xcMoid, Attribute protectedTpAtt, Attribute protectionAtt,
			AttributeList currentAtts) throws MBeanException, ReflectionException {
		// Value 1 means unprotected, as in getBasicXCAttributesForSetup.
		if (protectedTpAtt != null && ((AxxEnum) protectedTpAtt.getValue()).value() == 1) {

			AxxEnum protTp = (AxxEnum) protectedTpAtt.getValue();
			batch.invoke(xcMoid, UNPROTECTBASICXC, new AttributeList().toArray(), null);
			SPDCBKLM pSpDcbklm = (SPDCBKLM) currentAtts.getValue("Protection");
			if (!pSpDcbklm.isEmpty()) {
				unstructedPortList.add(pSpDcbklm.getSPHolder());
			}
			currentAtts.set("ProtectedTp", protTp);
			currentAtts.set("Protection", new SPDCBKLM());

		} else {
			// Queued ahead of protectBasicXC, so a protected cross connect is unprotected before
			// it is protected again.
			if (!((SPDCBKLM) currentAtts.getValue("Protection")).isEmpty()) {
				batch.invoke(xcMoid, UNPROTECTBASICXC, new AttributeList().toArray(), null);
			}
			// The SNCP id appends ".1" to the cross connect's object id, under the SNCP prefix.
			MOID sncp = new MOID("no.dravivio.im.vines.sdh.SNCP", "164:" + xcMoid.getObjectId() + ".1",
					xcMoid.getResourceId());
			SPDCBKLM aEnd = (SPDCBKLM) currentAtts.getValue("A");
			SPDCBKLM bEnd = (SPDCBKLM) currentAtts.getValue("B");
			SPDCBKLM pEnd = null;
			if (protectionAtt == null) {
				pEnd = (SPDCBKLM) currentAtts.getValue("Protection");
			} else {
				pEnd = (SPDCBKLM) protectionAtt.getValue();
				SPDCBKLM[] pTerm = { (SPDCBKLM) protectionAtt.getValue() };
				// Structuring runs in its own batch right away, so the protection TP exists before
				// the main batch protects with it. On failure the TP is rolled back and the whole
				// set is given up through the exception.
				Batch structBatch = XCStructureManager.getStructuringOperations(resource, pTerm, fb);
				resource.executeBatch(structBatch);
				if (structBatch.hasErrors()) {
					rollBack(pTerm, null);
					throw new ApplicationException("Could not structure protection TP",
							structBatch.getFirstBatchOpWithError().getException());
				}
				currentAtts.set("Protection", ((SPDCBKLM) protectionAtt.getValue()));
			}

			AttributeList protParams = new AttributeList();
			MoAttributeList sncpAtts = new MoAttributeList(sncp);
			XcUtil.fillDefaultAtts(sncpAtts);
			AxxEnum protTp = null;
			if (protectedTpAtt == null) {
				protTp = (AxxEnum) currentAtts.getValue("ProtectedTp");
			} else {
				protTp = (AxxEnum) protectedTpAtt.getValue();
				currentAtts.set("ProtectedTp", protTp);
			}

			// All three ends are converted to physical TPs before use, and setProtectedTp picks
			// the protected one from these.
			aEnd = XCStructureManager.getPhysical(resource, aEnd);
			bEnd = XCStructureManager.getPhysical(resource, bEnd);
			pEnd = XCStructureManager.getPhysical(resource, pEnd);
			setProtectedTp(sncpAtts, protTp, aEnd.getMOID(), bEnd.getMOID(), pEnd.getMOID());

			protParams.add("SNCP", sncpAtts);
			protParams.add("TP", pEnd.getMOID());
			batch.invoke(xcMoid, PROTECTBASICXC, protParams.toArray(), null);
		}
	}

	/**
	 * Sends admin capacity to the upstream or downstream attribute of the WAN channel, by the
	 * cross connect's direction; BIDIR counts as upstream. When capacity is switched off on a
	 * channel with LCAS mode 1, LcasChannelStatus 2 is queued first, ahead of the capacity change.
	 */
	private void resolveAdminCapacity(ManagedResource resource, Batch batch, MOID xcMoid, Attribute adminCapacity)
			throws MBeanException {
		WanInfo wanChannelInfo = getWanChannelInfo(resource, xcMoid);
		MOID wanchannelMoid = wanChannelInfo.getWanChannelMoid();
		Boolean adminCapVal = (Boolean) adminCapacity.getValue();

		switch (wanChannelInfo.getDir()) {
		case WanInfo.UPSTREAM:
		case WanInfo.BIDIR:
			if (adminCapVal.equals(Boolean.FALSE)
					&& wanChannelInfo.getLcasOperationMode() == 1) {
				batch
						.setAttribute(wanchannelMoid, new Attribute("LcasChannelStatus",
								new Integer(2)));
			}
			batch
					.setAttribute(wanchannelMoid, new Attribute("AdminCapacityUpstream",
							adminCapVal));
			break;
		case WanInfo.DOWNSTREAM:
			batch.setAttribute(wanchannelMoid, new Attribute("AdminCapacityDownstream",
					adminCapVal));
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the Boolean request onto the channel's value: true gives 1 and false gives 2.
	 */
	private void resolveLcas(ManagedResource resource, Batch batch, HashMap logicalTpCache, MOID xcMoid,
			Attribute lcasChannelStatus) throws MBeanException {
		Boolean lcasChVal = (Boolean) lcasChannelStatus.getValue();
		MOID wanchannelMoid = getWanChannelMOID(resource, xcMoid, logicalTpCache);
		Integer lcasNeVal = lcasChVal.booleanValue() ? new Integer(1) : new Integer(
				2);
		batch.setAttribute(wanchannelMoid, new Attribute("LcasChannelStatus", lcasNeVal));
	}

	/**
	 * Builds the createBasicXC parameters: an "XC" list with the given ends and type, and an
	 * "SNCP" list whose MOID has a null object id. Direction is always 1 and XcRole defaults to 1.
	 * With a non-empty protection TP the SNCP is enabled (1) and ProtectedTp must be present,
	 * since its value is read; 2 or 3 then marks A or B. Without one the SNCP is disabled (2) and
	 * ProtectedTP is 1.
	 */
	private static AttributeList getBasicXCAttributesForSetup(ManagedResource resource, int basicXcType, SPDCBKLM a,
			SPDCBKLM b, SPDCBKLM p, AttributeList atts) throws Exception {
		MOID xcMoid = XcUtil.createXCMoid(resource, a, b);

		MoAttributeList xcAtts = new MoAttributeList(xcMoid);
		xcAtts.add("Description", atts.getValue("Description"));
		xcAtts.add("Snc", "");
		int layer = XcUtil.getLayer(a.getMOID().getClassname());
		xcAtts.add("Layer", new Integer(layer));
		xcAtts.add("Direction", new Integer(1));
		xcAtts.add("BasicXcType", new Integer(basicXcType));
		xcAtts.add("AEnd", a.getMOID());
		xcAtts.add("BEnd", b.getMOID());

		Integer role = (Integer) atts.getValue("XcRole");
		if (role != null) {
			xcAtts.add("XcRole", role);
		} else {
			xcAtts.add("XcRole", new Integer(1));
		}

		MOID sncpMoid = new MOID("no.dravivio.im.vines.sdh.SNCP", null, resource.getRID());
		MoAttributeList sncpAtts = new MoAttributeList(sncpMoid);
		XcUtil.fillDefaultAtts(sncpAtts);

		if (p != null && !p.isEmpty()) {
			sncpAtts.set("Enabled", new Integer(1));
			xcAtts.add("PEnd", p.getMOID());
			AxxEnum protTp = (AxxEnum) atts.getValue("ProtectedTp");
			switch (protTp.value()) {
			case 2:
				xcAtts.add("ProtectedTP", new Integer(2));
				sncpAtts.add("ProtectedTP", a.getMOID());
				break;
			case 3:
				xcAtts.add("ProtectedTP", new Integer(3));
				sncpAtts.add("ProtectedTP", b.getMOID());
				break;
			default:
				break;
			}

		} else {
			sncpAtts.set("Enabled", new Integer(2));
			xcAtts.add("ProtectedTP", new Integer(1));
		}
		AttributeList params = new AttributeList();
		params.add("XC", xcAtts);
		params.add("SNCP", sncpAtts);

		return params;
	}

	/**
	 * Every mapping needs both A and B; the first missing one stops validation with a message that
	 * names the other end's value. A missing Description is set to an empty string in the caller's
	 * list. InternalTp values are checked for duplicates only after all mappings pass.
	 */
	protected void validateCreateParams(AttributeList[] parameters) throws ValidationException {
		AxxIterator resIt = null;
		for (int i = 0; i < parameters.length && resIt == null; i++) {
			AttributeList xcAtts = parameters[i];
			SPDCBKLM a = (SPDCBKLM) xcAtts.getValue("A");
			SPDCBKLM b = (SPDCBKLM) xcAtts.getValue("B");

			if (xcAtts.getValue("Description") == null) {
				xcAtts.set("Description", "");
			}

			if (a.isEmpty() && b.isEmpty()) {
				throw new ValidationException("Neither TP A nor TP B is set");
			} else if (a.isEmpty()) {
				String msg = "Tp A is not set. Tp B has value " + b.toString();
				throw new ValidationException(msg);
			} else if (b.isEmpty()) {
				String msg = "Tp B is not set. Tp A has value " + a.toString();
				throw new ValidationException(msg);
			}

		}
		assertNoDuplicateTp(parameters, "InternalTp");
	}

	/**
	 * Only non-empty SPDCBKLM or DCBKLM values count; nulls and empty values are skipped.
	 * Duplicates are found with the values' equals and hashCode, and the message gives the 1-based
	 * position of the later one: a value from entry 0 repeated at index 2 reports mapping number
	 * 3.
	 */
	private void assertNoDuplicateTp(AttributeList[] parameters, String attName) throws ValidationException {
		Set s = new HashSet();
		for (int i = 0; i < parameters.length; i++) {
			AttributeList xcAtts = parameters[i];
			Object aValue = xcAtts.getValue(attName);
			if ((aValue instanceof SPDCBKLM && !((SPDCBKLM) aValue).isEmpty())
				|| (aValue instanceof DCBKLM && !((DCBKLM) aValue).isEmpty())) {
				if (aValue != null && s.contains(aValue)) {
					String msg = attName + " TP (" + aValue.toString() + ") is already set in mapping number "
							+ (i + 1);
					throw new ValidationException(msg);
				} else {
					s.add(aValue);
				}
			}
		}
	}

	/**
	 * Decides whether the A TP's VC group runs LCAS, reading LcasOperationalMode 1 as yes. The
	 * group is addressed by ":slot.port" of A; for example slot 3, port 4 gives ":3.4". With a
	 * cache, each group is looked up once per cache. The group and its LCAS object are made sure
	 * to exist before the mode is read.
	 */
	private boolean hasLCAS(AttributeList list, ManagedResource resource, HashMap cache) {
		boolean lcas = false;
		SPDCBKLM vc = ((SPDCBKLM) list.getValue("A"));
		String index = ":" + vc.getSlot().intValue() + "." + vc.getPort().intValue();
		MOID vcGroup = new MOID("no.dravivio.im.vines.eos.VCGroup", "190" + index, resource.getRID());
		if (cache != null) {
			Boolean b = (Boolean) cache.get(vcGroup);
			if (b != null) {
				return b.booleanValue();
			}
		}
		ensureCreated(vcGroup);
		MOID lcasMOID = new MOID("no.dravivio.im.vines.eos.LCAS", "89" + index, resource.getRID());
		ensureCreated(lcasMOID);
		Integer lcasMode = (Integer) resource.getAttribute(lcasMOID, "LcasOperationalMode");
		lcas = lcasMode.intValue() == 1;
		if (cache != null) {
			cache.put(vcGroup, Boolean.valueOf(lcas));
		}
		return lcas;
	}

	/**
	 * Validates the mappings, fills in missing B MOIDs, structures every A, B and Protection TP,
	 * then runs the setup batch. Any exception from the setup, or the first failing save point,
	 * rolls the structured TPs back. On a save point error the result ends with the failing
	 * BatchOp after any earlier results. On success each cross connect is read back, and the VC
	 * groups of their A ends are queried through updateMgtTree.
	 */
	@Override
	public AxxIterator batchCreate(AttributeList[] parameters, IStatusFeedback fb) throws MBeanException,
			IllegalArgumentException {

		ManagedResource resource = getContext().getResource();
		validateCreateParams(parameters);
		Batch batch = new Batch();
		SPDCBKLM[] tps = new SPDCBKLM[0];

		prepareTps(parameters, resource);
		String[] tpFields = new String[] { "A", "B", "Protection" };
		tps = getTpList(parameters, tpFields);
		structure(resource, tps, fb);

		try {
			executeXCSetup(parameters, resource, batch, tpFields);
		} catch (Exception e) {
			SystemException se = null;
			if (e instanceof SystemException) {
				se = (SystemException) e;
			} else {
				se = new ApplicationException("General error:" + e.getMessage(), e);
			}
			rollBack(tps, fb);
			throw se;
		}

		List result = new ArrayList();
		int xcNum = 0;
		Iterator batchIt = batch.savePointIterator();
		while (batchIt.hasNext()) {
			Batch.SavePoint sp = (Batch.SavePoint) batchIt.next();
			MOID xcMoid = (MOID) sp.getContext();
			if (sp.hasErrors()) {
				String msg = "Could not create cross connection ( " + xcMoid.getObjectId().toString() + " )";
				fb.setStatusText(msg);
				rollBack(tps, fb);
				result.add(sp.getFirstBatchOpWithError());
				return new BatchResultIterator(result.iterator(), getPreferredBatchSize());
			} else {
				// The context of each successful save point is the cross connect MOID that
				// executeXCSetup queued with it.
				ensureCreated(xcMoid);
				AttributeList createdAttList = getAttributes(xcMoid, XC_ATTS);
				MoAttributeList moList = new MoAttributeList(xcMoid, createdAttList);
				result.add(moList);
				xcNum++;
			}
		}
		MOIDList chList = new MOIDList();
		Iterator iter = result.iterator();
		while (iter.hasNext()) {
			AttributeList atts = (AttributeList) iter.next();
			SPDCBKLM aTp = (SPDCBKLM) atts.getValue("A");
			chList.add(aTp.getMOID());
		}
		updateMgtTree(chList);
		return new BatchResultIterator(result.iterator(), getPreferredBatchSize());

	}

	/**
	 * Queues one createBasicXC per mapping on the fabric, plus LCAS status and admin capacity on
	 * the WAN channel, with a save point per cross connect, and runs everything in one batch.
	 * Direction sets the end order: downstream and bidirectional mappings pass B as the XC's A end
	 * and A as its B end.
	 */
	private void executeXCSetup(AttributeList[] parameters, ManagedResource resource, Batch batch, String[] tpFields)
			throws Exception, MBeanException {
		boolean is_Downstream = false;
		boolean is_Bidir = false;
		HashMap lcasCache = new HashMap();
		for (int i = 0; i < parameters.length; i++) {
			AttributeList list = parameters[i];
			is_Bidir = false;
			
			// Each mapping is given XcRole 4 before its XC parameters are built.
			list.add(new Attribute("XcRole", new Integer(4)));
			is_Downstream = list.getAttribute("LcasChannelStatus") == null;
			// A "bidirectional" label, or no Direction at all, gives a bidirectional mapping
			// stored as Direction 2. Any other label stores Direction 1, and an enum value of 2
			// marks it as downstream.
			if (list.getAttribute("Direction") != null) {
				AxxEnum dirEnum = (AxxEnum) list.getAttribute("Direction").getValue();
				String label = dirEnum.getLabel();
				
				if (label.equals("bidirectional")) {
					is_Bidir = true;
					list.add("Direction", new AxxEnum(2, "DIRECTION"));
				}else {
					is_Downstream = dirEnum.value() == 2;
					list.set("Direction", new AxxEnum(1, "DIRECTION"));
				} 
			} else {
				is_Bidir = true;
				list.add("Direction", new AxxEnum(2, "DIRECTION"));
			}
			
			SPDCBKLM[] physTps = getPhysicalTps(resource, list, tpFields);
			AttributeList params = null;
			MOID xcMoid = null;
			if (is_Downstream || is_Bidir) {
				// A and B are swapped, so the protected side is swapped as well
				if (list.getAttribute("ProtectedTp") != null) {
					AxxEnum protTp = (AxxEnum) list.getAttribute("ProtectedTp").getValue();
					// The enum object is changed in place, so the caller's list also sees the
					// swapped side.
					if (protTp.value() != 1) {
						protTp.setValue(((Integer)protTp.getValue()).intValue() == 2 ? 3 : 2);
					}
					list.set("ProtectedTp", protTp);
					
				} 
				params = getBasicXCAttributesForSetup(resource, getXCType(), physTps[1], physTps[0], physTps[2], list);

				// Built from the same swapped ends as the XC parameters, so it names the cross
				// connect just queued.
				xcMoid = XcUtil.createXCMoid(resource, physTps[1], physTps[0]);
			} else {
				params = getBasicXCAttributesForSetup(resource, getXCType(), physTps[0], physTps[1], physTps[2], list);
				xcMoid = ((MoAttributeList) params.getValue("XC")).getMOID();
			}

			batch.invoke(XCFabric.XCFABRIC, CREATEBASICXC, params.toArray(), null);
			// The WAN channel is the A TP from the request; the swap above only affects the
			// physical TPs.
			SPDCBKLM tp = ((SPDCBKLM) list.getValue("A"));
			MOID wanCh = tp.getMOID();
			Attribute lcasChannelStatus = list.removeAttribute("LcasChannelStatus");
			// The status is always removed from the list, but it is sent only when the channel's
			// VC group has LCAS enabled.
			if (lcasChannelStatus != null && hasLCAS(list, resource, lcasCache)) {
				Boolean lcasChVal = (Boolean) lcasChannelStatus.getValue();
				Integer lcasNeVal = lcasChVal.booleanValue() ? new Integer(1) : new Integer(2);
				batch.setAttribute(wanCh, new Attribute("LcasChannelStatus", lcasNeVal));
			}
			Attribute adminCap = list.getAttribute("AdminCapacity");
			if (adminCap != null) {
				// Only a one-way downstream mapping sets the downstream capacity; bidirectional
				// and upstream mappings set the upstream capacity.
				if (!is_Bidir && is_Downstream) {
					batch.setAttribute(wanCh, new Attribute("AdminCapacityDownstream",
							adminCap.getValue()));
				} else {
					batch.setAttribute(wanCh, new Attribute("AdminCapacityUpstream",
							adminCap.getValue()));
				}
			}
			batch.addSavePoint(xcMoid);
		}
		resource.executeBatch(batch);
	}

	/**
	 * For each mapping, first wraps A with its internal TP context, then builds a MOID for B when
	 * B has only slot, port and KLM data. The new id reuses A's class and A's prefix up to ':'.
	 * For example A "P:1.2.x" with B at slot 3, port 4 gives "P:3.4." followed by B's hex KLM
	 * string, and B is removed and added again under the same key.
	 */
	private void prepareTps(AttributeList[] parameters, ManagedResource resource) {
		for (int i = 0; i < parameters.length; i++) {
			assignStructureContextToTp(parameters[i]);
			SPDCBKLM tpa = (SPDCBKLM) parameters[i].getAttribute("A").getValue();
			SPDCBKLM tpb = (SPDCBKLM) parameters[i].getAttribute("B").getValue();

			if (tpb.getMOID() == null) {
				parameters[i].removeAttribute("B");
				String className = tpa.getMOID().getClassname();
				String oid = tpa.getMOID().getObjectId().getId();
				oid = oid.substring(0, oid.indexOf(":") + 1);
				oid = oid + tpb.getSlot().intValue() + "." + tpb.getPort().intValue() + "."
						+ tpb.getDcbklm().toHexString();
				tpb = new SPDCBKLM(new MOID(className, oid, resource.getRID()));
				parameters[i].add(new Attribute("B", tpb));
			}

		}
	}

	/**
	 * Collects the distinct slot.port index parts of the given channels and issues one MBean query
	 * per VC group, covering the group and any element below it, so a group shared by several
	 * channels is queried once.
	 */
	private void updateMgtTree(MOIDList result) {
		ManagedResource resource = getContext().getResource();
		Set portSet = new HashSet();
		Iterator iter = result.iterator();
		while (iter.hasNext()) {
			MOID ch = (MOID) iter.next();
			portSet.add(MOIDUtil.getIndexPart(ch, 1, 2));
		}
		Iterator iter1 = portSet.iterator();
		while (iter1.hasNext()) {
			String sp = (String) iter1.next();
			MOID vcg = new MOID("no.dravivio.im.vines.eos.VCGroup", "190:" + sp, resource.getRID());
			QueryPathElement[] paths = new QueryPathElement[] { new QueryPathElement(null, null, null, vcg, null),
					new AnyElement() };
			getContext().getResource().queryMBeans(new QueryPath(paths));
		}
	}

	/**
	 * When a non-empty InternalTp is given, replaces A with a structure-contexted TP that pairs A
	 * with an InternalTp on A's slot and resource, so later structuring sees the internal TP.
	 */
	private void assignStructureContextToTp(AttributeList atts) {
		DCBKLM internalTp = (DCBKLM) atts.getValue("InternalTp");
		if (internalTp != null && !internalTp.isEmpty()) {
			SPDCBKLM a = (SPDCBKLM) atts.getValue("A");
			StructureContextedTp iTp = new StructureContextedTp(a, new InternalTp(a.getSlot().intValue(), internalTp, a
					.getMOID().getResourceId()));
			atts.set("A", iTp);
		}
	}

	/**
	 * Basic XC type sent with createBasicXC; it is protected so a subclass can return another
	 * type.
	 */
	protected int getXCType() {
		return 1;
	}

	protected int getWANXCType() {
		return 1;
	}

	/**
	 * Before any deletion, channels with LCAS mode 1 behind the victims get LcasChannelStatus 2 in
	 * a separate batch, and if any of those operations failed its exception is thrown before the
	 * delete runs. Deletion then goes through defaultBatchDelete with the AEnd, BEnd and PEnd
	 * fields and Boolean.TRUE as its final argument, and the affected VC groups are queried
	 * afterwards.
	 */
	@Override
	public AxxIterator batchDelete(MOIDList victims, Boolean cascade, IStatusFeedback fb) throws MBeanException,
			IllegalArgumentException {
		ManagedResource resource = getResource();
	//	get the Wan mooids, check the modes
		Batch lcasBatch = new Batch();
		MOIDList chList = new MOIDList();
		Iterator iter = victims.iterator();
		while (iter.hasNext()) {
			MOID victim = (MOID) iter.next();
			WanInfo wanInfo = getWanChannelInfo(resource, victim);
			MOID wanchannelMoid = wanInfo.getWanChannelMoid();
			chList.add(wanchannelMoid);
			if (wanInfo.getLcasOperationMode() == 1) {
				lcasBatch.setAttribute(wanchannelMoid, new Attribute("LcasChannelStatus",
						new Integer(2)));
			}
		}
		if (!lcasBatch.isEmpty()) {
			resource.executeBatch(lcasBatch);
			Iterator batchIt = lcasBatch.iterator();
			while (batchIt.hasNext()) {
				BatchOp op = (BatchOp) batchIt.next();
				if (op.hasErrors()) {
					throw op.getException();
				}
			}
		}
		String[] tpFields = new String[] { "AEnd", "BEnd", "PEnd" };

		AxxIterator it = defaultBatchDelete(victims, tpFields, DELETEBASICXC, fb, Boolean.TRUE);
		updateMgtTree(chList);
		return it;
	}

	/** 
	 * Direction, channel number and LCAS mode of the WAN channel behind a cross connect.
	 */
	private static class WanInfo implements Comparable {
		/**
		 * Direction codes; getDirAttribute and toString map exactly these three values to text.
		 */
		public static final int UPSTREAM = 1;
		public static final int DOWNSTREAM = 2;
		public static final int BIDIR = 3;
		private final MOID wanChannelMoid;
		private final int chNo;
		private int mappingMode;
		private final int dir;
		private final int lcasOperationMode;

		public WanInfo(MOID wanChannelMoid, int chNo, int mappingMode, int dir, int lcasOperationMode) {
			this.wanChannelMoid = wanChannelMoid;
			this.chNo = chNo;
			this.mappingMode = mappingMode;
			this.dir = dir;
			this.lcasOperationMode = lcasOperationMode;
		}

		public int getChNo() {
			return chNo;
		}

		public int getMappingMode() {
			return mappingMode;
		}

		public int getLcasOperationMode() {
			return lcasOperationMode;
		}

		public int getDir() {
			return dir;
		}

		/**
		 * Returns null for a direction outside 1 to 3; getWanChannelInfo produces only these
		 * three.
		 */
		public Attribute getDirAttribute() {
			Attribute dirAtt = null;
			switch (dir) {
			case 1:
				dirAtt = new Attribute("Dir", "Upstream");
				break;
			case 2:
				dirAtt = new Attribute("Dir", "Downstream");
				break;
			case 3:
				dirAtt = new Attribute("Dir", "Bidir");
				break;
			default:
				break;
			}

			return dirAtt;
		}

		public MOID getWanChannelMoid() {
			return wanChannelMoid;
		}

		@Override
		public String toString() {
			String s = "";

			switch (dir) {
			case 1:
				s = "UpStream";
				break;
			case 2:
				s = "DownStream";
				break;
			case 3:
				s = "Bidir";
				break;
			default:
				break;
			}

			// Mode 2 prints "No LCAS" and any other mode "LCAS", added straight after the MOID
			// with no space.
			return "Dir: " + s + " ChNo:" + chNo + " " + wanChannelMoid.toString() + "" + (lcasOperationMode == 2 ? "No LCAS" : "LCAS");
		}

		/**
		 * Orders by channel number only, in line with equals and hashCode, so two infos for
		 * different channels with the same number compare and test as equal.
		 */
		public int compareTo(Object o) {
			int res = 0;
			WanInfo ao = (WanInfo) o;
			if (this.getChNo() > ao.getChNo()) {
				res = 1;
			} else if (this.getChNo() < ao.getChNo()) {
				res = -1;
			} else {
				res = 0;
			}

			return res;
		}

		@Override
		public int hashCode() {
			return this.chNo;
		}

		@Override
		public boolean equals(Object obj) {
			boolean res = false;
			if (obj instanceof WanInfo) {
				WanInfo a = (WanInfo) obj;
				res = a.getChNo() == this.getChNo();

			}
			return res;
		}
	}
	
	
	

	/**
	 * Passes the query to the handler's loader unchanged.
	 */
	public AxxIterator query(String[] select, IWhere where) {
		return getLoader().query(select, where);
	}

	}
