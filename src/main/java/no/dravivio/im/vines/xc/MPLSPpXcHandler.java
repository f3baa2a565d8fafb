package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.SystemExceptionIterator;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.MPLSLabel;
import no.dravivio.im.common.SPLabel;
import no.dravivio.im.common.fabric.BatchResultIterator;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanOperationInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationParamMap;
import no.dravivio.mgt.RID;

public class MPLSPpXcHandler extends AbstractBatchHandler {

	public MPLSPpXcHandler(MBeanContext context, XCLoader loader) {
		super(loader);
		addSupportedClass("no.dravivio.im.vines.mpls.MplsXC");
		setSelectInfoFromMBean("no.dravivio.im.vines.xc.PPCrossConnect", context);
	}
	
	public AxxIterator query(String[] select, IWhere where) {
		return getLoader().query(select, where);
	}

	@Override
	public AxxIterator batchCreate(AttributeList[] parameters, IStatusFeedback fb) throws MBeanException, IllegalArgumentException {
		validateCreateParams(parameters);
		ManagedResource resource = getContext().getResource();
		Batch batch = new Batch();
		for (int i = 0; i < parameters.length; i++) {
			AttributeList param = parameters[i];
			// One createMplsXC call per request is queued on the resource's single LSR; nothing
			// reaches the device until executeBatch.
			MOID mplsLsr = new MOID("no.dravivio.im.vines.mpls.MplsLsr", "", resource.getRID());
			Object[] args = getCreateMPLSXCParameters(resource, param);
			batch.invoke(mplsLsr, "createMplsXC", args, null);
		}
		fb.setStatusText("Creating XCs");
		resource.executeBatch(batch);
		return generateResult(batch, resource);
	}
	
	/** 
	 * Create a MoAttributeList with the useful cross connect attributes extracted 
	 * from the in and out segments.
	 * 
	 * @param resource the managed resource used to retrieve the in and out segments
	 * @param xc the moid identifying the cross connect
	 * 
	 * @return a MoAttributeList object with the following attributes
	 * <ul>
	 * 		<li>Id: MOID identifying this cross connect</li>
	 * 		<li>Owner: The owner of this cross connect</li>
	 *      <li>A: A TP as a SPLabel object</li>
	 *      <li>B: B TP, same as A</li>
	 *      <li>Description: The description of this cross connect</li>
	 *      <li>OperStatus: The operational status of this cross connect</li>
	 * </ul> 
	 */
	private MoAttributeList getXCAttributes(ManagedResource resource, MOID xc) {
		MoAttributeList xcAtts = new MoAttributeList(xc);
		String xcIdx = MOIDUtil.getIndexPart(xc);
		ManagedResourceWhere where = new ManagedResourceWhere();
		// Filter by the index from the MOID of the cross connect
		where.setIndexFilter("*.*." + xcIdx);
		AxxIterator it = resource.getIterator("no.dravivio.im.vines.mpls.MplsInSegment", null, where, null);
		try {
			// Only the first matching segment is used; if none matches, A (or B) and Owner are
			// left out of the result.
			if (it.hasNext()) {
				MoAttributeList inSegAtts = (MoAttributeList)it.next_n(1)[0];
				MOID inSeg = inSegAtts.getMOID();
				Integer aSlot = new Integer(MOIDUtil.parseIntIndexAt(inSeg, 1));
				Integer aPort = new Integer(MOIDUtil.parseIntIndexAt(inSeg, 2));
				Long label = (Long)inSegAtts.getValue("Label");
				SPLabel tpA = new SPLabel(aSlot, aPort, new MPLSLabel(label));
				// Owner falls back to 11 and OperStatus to 14 when the device returns no value.
				Integer ownerVal = inSegAtts.getIntegerValue("Owner", new Integer(11));
				xcAtts.set("Id", xc);
				xcAtts.add("A", tpA);
				AxxEnum owner = new AxxEnum(ownerVal.intValue(), "MPLS_OWNER", getContraintContainerId());
				xcAtts.add("Owner", owner);
			}
		} finally {
			it.close();
		}

		try {
			it = resource.getIterator("no.dravivio.im.vines.mpls.MplsOutSegment", null, where, null);
			if (it.hasNext()) {
				MoAttributeList outSegAtts = (MoAttributeList)it.next_n(1)[0];
				MOID outSeg = outSegAtts.getMOID();
				Integer aSlot = new Integer(MOIDUtil.parseIntIndexAt(outSeg, 1));
				Integer aPort = new Integer(MOIDUtil.parseIntIndexAt(outSeg, 2));
				Long label = (Long)outSegAtts.getValue("TopLabel");
				SPLabel tpB = new SPLabel(aSlot, aPort, new MPLSLabel(label));
				xcAtts.add("B", tpB);
			}
		} finally {
			it.close();
		}
		AttributeList resXcAtts = resource.getAttributes(xc, new String[] {"Descr", "OperStatus"});
		xcAtts.add("Description", resXcAtts.getValue("Descr"));
		Integer operVal = resXcAtts.getIntegerValue("OperStatus", new Integer(14));
		AxxEnum operStat = new AxxEnum(operVal.intValue(), "MPLS_OPER_STATUS", getContraintContainerId());
		xcAtts.add("OperStatus", operStat);
		return xcAtts;
	}

	/** 
	 * @param param A list of attributes describing the MPLS XC. A typical list will look
	 * like this:
	 * <pre>
		XcType="CONN_XC"
		A=SPLabel ["slot=5, port=0, label=[MPLSLabel ["value=1100, type=1 (Ftn)"]]"]
		B=SPLabel ["slot=6, port=1, label=[MPLSLabel ["value=1200, type=2 (SpcNode)"]]"]
		Owner="V450 Crossconnect"
		HigherLevel=MOID [ "class=no.dravivio.im.vines.mpls.CrossConn;key=6-0-1" ] 
	</pre>
	 */
	private Object[] getCreateMPLSXCParameters(ManagedResource resource, AttributeList param) {
		Object[] res = null;
		try {
			RID rid = resource.getRID();
			MOID mplsLsr = new MOID("no.dravivio.im.vines.mpls.MplsLsr", null, rid);
			MBeanInfo info = getContext().getManagementServer().getMBeanInfo(mplsLsr);
			MBeanOperationInfo operation = info.getOperation("createMplsXC");
			
			OperationParamMap paramMap = operation.getParameterMap();
			
			MoAttributeList xc = paramMap.getMBeanParameterAttributes("mplsXC");
			String descr = (String)param.getValue("Description");
			// A missing description is sent as an empty string so the Descr attribute is always
			// present.
			xc.add("Descr", (descr == null) ? "" : descr);
			
			MoAttributeList inSeg = paramMap.getMBeanParameterAttributes("mplsInSegment");
			SPLabel aTp = (SPLabel)param.getValue("A");
			MPLSLabel aLabel = aTp.getMPLSLabel();
			inSeg.add("Label", aLabel.getValue());
			// The interface key has the form "347:<slot>.<port>"; for slot 5, port 0 this gives
			// "347:5.0".
			MOID aInterface = new MOID("no.dravivio.im.vines.mpls.MplsInterface", "347:" + aTp.getSlot() + "."+ aTp.getPort(), rid);
			inSeg.add("MplsInterface", aInterface);

			MoAttributeList outSeg = paramMap.getMBeanParameterAttributes("mplsOutSegment");
			SPLabel bTp = (SPLabel)param.getValue("B");
			MPLSLabel bLabel = bTp.getMPLSLabel();
			outSeg.add("TopLabel", bLabel.getValue());

			MOID bInterface = new MOID("no.dravivio.im.vines.mpls.MplsInterface", "347:" + bTp.getSlot() + "."+ bTp.getPort(), rid);
			outSeg.add("MplsInterface", bInterface);
			
			// Argument order comes from the operation's parameter map, so the values must be set
			// under exactly the parameter names createMplsXC declares.
			res = paramMap.toArray();
		} catch (Exception e) {
			throw new ApplicationException("Could not create MPLS XC parameters", e);
		}
		return res;
	}

	private void validateCreateParams(AttributeList[] parameters) {
	}

	// Only description is editable
	@Override
	public AxxIterator batchSet(MoAttributeList[] moAtts, IStatusFeedback fb) throws MBeanException, IllegalArgumentException {
		validateSetParams(moAtts);
		
		Batch batch = new Batch();
		for (int i = 0; i < moAtts.length; i++) {
			MoAttributeList xcAtts = moAtts[i];
			MOID xc = xcAtts.getMOID();
			AttributeList mappedAtts = new AttributeList();
			// Only Description is copied, mapped to the device attribute Descr; any other changed
			// attribute is ignored.
			mappedAtts.add("Descr", xcAtts.getValue("Description"));
			batch.setAttributes(xc, mappedAtts);
		}
		ManagedResource resource = getResource();
		resource.executeBatch(batch);
		return generateResult(batch, resource);
	}
	
	private void validateSetParams(MoAttributeList[] moAtts) {
	}

	private AxxIterator generateResult(Batch batch, ManagedResource resource) {
		List<MoAttributeList> result = new ArrayList<MoAttributeList>();
		Iterator batchIt = batch.iterator();
		while (batchIt.hasNext()) {
			BatchOp op = (BatchOp)batchIt.next();
			// Stops at the first failed op; results gathered for earlier ops are handed over with
			// the exception, and later ops are not reported.
			if (op.hasErrors()) {
				return new SystemExceptionIterator(result, op.getException());
			}
			
			MOID xc = null;
			switch (op.getType()) {
			case 4:
				xc = (MOID)op.getResult();
				// Type 4 ops carry the new cross connect MOID as their result; every other op type
				// is reported by the MOID it acted on.
				ensureCreated(xc);
				break;
			default:
				xc = op.getMoid();
			}
			// Re-reads each cross connect from the device, so the result shows its stored state
			// rather than the request values; a deleted one is reported by its MOID alone.
			result.add(op.getType() == BatchOp.DELETE ? new MoAttributeList(xc) : getXCAttributes(resource, xc));
		}
		return new BatchResultIterator(result.iterator(), getPreferredBatchSize());
	}
	
	@Override
	public AxxIterator batchDelete(MOIDList victims, Boolean cascade, IStatusFeedback fb) throws MBeanException, IllegalArgumentException {
		Batch batch = new Batch();
		// Cascade is ignored; each MOID becomes one delete op in the batch.
		for(Iterator iterator = victims.iterator(); iterator.hasNext();) {
			MOID xc = (MOID)iterator.next();
			batch.delete(xc);
		}
		ManagedResource resource = getContext().getResource();
		resource.executeBatch(batch);
		return generateResult(batch, resource);
	}
}
