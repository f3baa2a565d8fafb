/*
 * Creates, modifies and deletes basic cross connects with optional SNCP protection, working in
 * batches against an XML-RPC resource. Reads go through the superclass, then through a transformer
 * picked by the layer of the A end, then through an SNCP status closure. batchSet and batchCreate
 * first structure termination points, queue all operations in one Batch, execute it, and then
 * re-read each cross connect to build the result iterator. On failure an error iterator is
 * returned, and batchCreate unstructures what it structured. Protection ports dropped by batchSet
 * are unstructured in a second batch after the main one.
 */
package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.ValidationException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.SPHolder;
import no.dravivio.im.common.fabric.BatchResultIterator;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.OperationException;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.TransformerUtils;

public class PpXcHandler extends AbstractBatchHandler
{
	private static final String UNPROTECTBASICXC = "unprotectBasicXC";
	private static final String PROTECTBASICXC = "protectBasicXC";
	public static final String CREATEBASICXC = "createBasicXC";
	public static final String DELETEBASICXC = "deleteBasicXC";
	
	/**
	 * Fixed attribute set used for every read; the names requested by callers are not passed on to
	 * the superclass.
	 */
	private static final String[] XC_ATTS = new String[] {
			"Id",
			"Description",
			"Direction",
			"PEnd",
			"AEnd",
			"BEnd",
			"ProtectedTP",
			"Layer",
			"Snc"
		};
	
	public PpXcHandler(MBeanContext context, XCLoader loader)
	{
		super(loader);
		addSupportedClass("no.dravivio.im.vines.sdh.BasicXC");
		setSelectInfoFromMBean("no.dravivio.im.vines.xc.PPCrossConnect", context);
	}

	/**
	 * The attributes argument is ignored and XC_ATTS is read instead. Layer 1 or 2 (taken from the
	 * AEnd MOID) gets TP mapping chained before the PPXC transformer; any other layer gets only
	 * the PPXC transformer. New transformers are built on every call.
	 */
	@Override
	public AttributeList getAttributes(MOID moid, String[] attributes) throws OperationException
	{
		AttributeList list = super.getAttributes(moid, XC_ATTS);
		int layer = XcUtil.getLayer((MOID)list.getValue("AEnd"));
		Transformer trans = null;
		if(layer == 1 || layer == 2)
		{
			Transformer t1 = new PpXcLoader.TpMapperTransformer(getContext());
			Transformer t2 = new PpXcLoader.PPXCTransformer(getContext());
			trans = TransformerUtils.chainedTransformer(t1, t2);
		}
		else
		{
			trans = new PpXcLoader.PPXCTransformer(getContext());
		}
		list = (AttributeList) trans.transform(list);
		Closure c = new AbstractXcLoader.SncpStatusClosure(getContext());
		c.execute(list);
		return list;
	}
	
	/**
	 * Same flow as getAttributes, but the caller supplies the transformers: lo for layers 1 and 2,
	 * ho for the rest. The batch methods build these once and reuse them for every cross connect.
	 */
	public AttributeList getAttributesFaster(MOID moid, String[] attributes, Transformer lo, Transformer ho) throws OperationException
	{
		AttributeList list = super.getAttributes(moid, XC_ATTS);
		int layer = XcUtil.getLayer((MOID)list.getValue("AEnd"));
		if(layer == 1 || layer == 2)
		{
			list = (AttributeList) lo.transform(list);
		}
		else
		{
			list = (AttributeList) ho.transform(list);
		}
		Closure c = new AbstractXcLoader.SncpStatusClosure(getContext());
		c.execute(list);
		return list;
	}
	
	/**
	 * Adds ProtectedTP only when a protection end exists. Value 2 picks the A end and 3 picks the
	 * B end; any other value, such as 1, adds nothing.
	 */
	private void setProtectedTp(MoAttributeList sncpAtts, AxxEnum protTp, MOID aEnd, MOID bEnd, MOID pEnd)
	{
		if(pEnd != null)
		{
			switch(protTp.value())
			{
				case 2:
					sncpAtts.add("ProtectedTP", aEnd);
					break;
				case 3:
					sncpAtts.add("ProtectedTP", bEnd);
					break;
			}
		}
	}
	
	/**
	 * The start time is kept as the lock time limit passed to the unstructuring step at the end.
	 */
	@Override
	public AxxIterator batchSet(MoAttributeList[] moAtts, IStatusFeedback fb) throws MBeanException, IllegalArgumentException
	{
		long lockTimeLimit = System.currentTimeMillis();
	
		Batch batch = new Batch();
		
		XmlRpcResource resource = (XmlRpcResource) getContext().getResource();
		Transformer t1 = new PpXcLoader.TpMapperTransformer(this.getContext());
		Transformer t2 = new PpXcLoader.PPXCTransformer(this.getContext());
		Transformer lo_trans = TransformerUtils.chainedTransformer(t1, t2);
		Transformer ho_trans = new PpXcLoader.PPXCTransformer(this.getContext());
		
		try
		{
			// Protection TPs are structured up front, before any per-cross-connect reads or
			// getPhysical lookups below.
			structureProtectingTPs(resource, moAtts, fb);
			
			List unstructedPortList = new ArrayList();
			for(int i = 0; i < moAtts.length; i++)
			{
				// Prepare cross connect 
				MoAttributeList moList = moAtts[i];
				// PNE is dropped from the caller's list so it is not part of the attribute set
				// sent to the cross connect.
				moList.removeAttribute("PNE");
						
				MOID xcMoid = moList.getMOID();
				AttributeList atts = moList.getAttributeList();
				
				// ProtectedTp and Protection are taken out before setAttributes, so they become
				// protect or unprotect invocations rather than plain attribute sets.
				Attribute protectedTpAtt = atts.removeAttribute("ProtectedTp");
				Attribute protectionAtt = atts.removeAttribute("Protection");
				
				batch.setAttributes(xcMoid, atts);
				
				// Current state is read before the batch runs, so these values describe the cross
				// connect as it was before this change.
				AttributeList currentAtts = getAttributesFaster(xcMoid, XC_ATTS, lo_trans, ho_trans);
				if(protectionAtt != null ||
					 protectedTpAtt != null)
				{
					// ProtectedTp value 1 only unprotects. Any non-empty existing protection port
					// is remembered so it can be unstructured after the main batch.
					if(protectedTpAtt != null &&
						 ((AxxEnum)protectedTpAtt.getValue()).value() == 1) // regular
					{
						AxxEnum protTp = (AxxEnum) protectedTpAtt.getValue();
						batch.invoke(xcMoid, UNPROTECTBASICXC, new AttributeList().toArray(), null);
						SPDCBKLM pSpDcbklm = (SPDCBKLM) currentAtts.getValue("Protection");
						if(!pSpDcbklm.isEmpty())
						{
							unstructedPortList.add(pSpDcbklm.getSPHolder());						
						}
						currentAtts.set("ProtectedTp", protTp);
						currentAtts.set("Protection", new SPDCBKLM());
					}
					else
					{
						// Any existing protection is removed first, so in the batch the unprotect
						// comes before the new protect.
						if(!((SPDCBKLM)currentAtts.getValue("Protection")).isEmpty())
						{
							batch.invoke(xcMoid, UNPROTECTBASICXC, new AttributeList().toArray(), null);
						}
						
						// The SNCP object id is composed from the cross connect's object id, and
						// the MOID uses the same resource id.
						MOID sncp = new MOID("no.dravivio.im.vines.sdh.SNCP", "164:" + xcMoid.getObjectId() + ".1", xcMoid.getResourceId());
						
						SPDCBKLM aEnd = (SPDCBKLM) currentAtts.getValue("A");
						SPDCBKLM bEnd = (SPDCBKLM) currentAtts.getValue("B");
						SPDCBKLM pEnd = null;
						
						// executeProtection is false only when an explicit Protection value is
						// empty; that case just unprotects. Without a Protection attribute, the
						// current protection end is reused.
						boolean executeProtection = true;
						if(protectionAtt == null)
						{
							pEnd = (SPDCBKLM) currentAtts.getValue("Protection");
						}
						else
						{
							pEnd = (SPDCBKLM) protectionAtt.getValue();
							executeProtection = !pEnd.isEmpty();
							currentAtts.set("Protection", (SPDCBKLM) protectionAtt.getValue());
						}
						
						if(executeProtection)
						{
							AttributeList protParams = new AttributeList();
							MoAttributeList sncpAtts = new MoAttributeList(sncp);
								
							XcUtil.fillDefaultAtts(sncpAtts);
								
							AxxEnum protTp = null;
							if(protectedTpAtt == null)
							{
								protTp = (AxxEnum) currentAtts.getValue("ProtectedTp");
							}
							else
							{
								protTp = (AxxEnum) protectedTpAtt.getValue();
								currentAtts.set("ProtectedTp", protTp);
							}
							
							// Make sure all terminations are structured
							aEnd = XCStructureManager.getPhysical(resource, aEnd);
							bEnd = XCStructureManager.getPhysical(resource, bEnd);
							pEnd = XCStructureManager.getPhysical(resource, pEnd);
							
							setProtectedTp(sncpAtts, protTp, aEnd.getMOID(), bEnd.getMOID(), pEnd.getMOID());
							protParams.add("SNCP", sncpAtts);
							protParams.add("TP", pEnd.getMOID());
				
							batch.invoke(xcMoid, PROTECTBASICXC, protParams.toArray(), null);
						}
					}
				}
				
				// One save point per cross connect, with its MOID as context, lets results and
				// errors be matched back to each cross connect after execution.
				batch.addSavePoint(xcMoid);
			}			
		
			resource.executeBatch(batch);
			
			// Only ports whose protection was removed are listed here. They are unstructured in a
			// separate batch that runs after the main batch has executed.
			if(!unstructedPortList.isEmpty())
			{
				SPHolder[] sps = (SPHolder[]) unstructedPortList.toArray(new SPHolder[unstructedPortList.size()]);
				Batch unStructBatch = XCStructureManager.getUnStructuringOperations(resource, lockTimeLimit, sps, fb);
				resource.executeBatch(unStructBatch);
			}			
		}
		catch (Exception e)
		{
			// Any failure while preparing or executing the batch ends the call with an error
			// iterator; nothing is undone here.
			String msg = "Unexpected error while preparing or executing cross connect operations";
			ApplicationException e2 = new ApplicationException(msg + ":" + e.getMessage());
			return getErrorIterator(e2,msg);
		}
	
		List result = new ArrayList();
		Iterator batchIt = batch.savePointIterator();
		// The first save point with an error ends the loop, and the error iterator carries that
		// operation's exception.
		while(batchIt.hasNext())
		{
			Batch.SavePoint sp = (Batch.SavePoint)batchIt.next();			
			 MOID moid = (MOID) sp.getContext();
			 if(sp.hasErrors())
			 {
				 BatchOp op = sp.getFirstBatchOpWithError();
				 result.add(op.getException());
			 
				 String msg = "Could not set attributes on cross connect : " + moid.getObjectId().toString();
				 return getErrorIterator(op.getException(),msg);
			 }
		   
			 // Re-reading after execution returns the state as it stands after the batch.
			 AttributeList attList = getAttributesFaster(moid, XC_ATTS, lo_trans, ho_trans);
			
			 MoAttributeList moResList = new MoAttributeList(moid, attList);
			 result.add(moResList);
		}
	
		return new BatchResultIterator(result.iterator(), getPreferredBatchSize());	
	}
	
	/**
	 * A cross connect adds a TP here only when ProtectedTp is present with a value other than 1
	 * and Protection is present. For example, ProtectedTp 3 with no Protection adds nothing.
	 * structure is called even when the list is empty.
	 */
	private void structureProtectingTPs(XmlRpcResource resource, MoAttributeList[] moAtts, IStatusFeedback fb)
	{
		List tpList = new ArrayList();
		
		// Structure protection tps
		for(int i = 0; i < moAtts.length; i++)
		{
			// Prepare cross connect 
			MoAttributeList moList = moAtts[i];
			AttributeList atts = moList.getAttributeList();
			
			Attribute protectedTpAtt = atts.getAttribute("ProtectedTp");
			Attribute protectionAtt = atts.getAttribute("Protection");
			
			if(protectionAtt == null &&
				 protectedTpAtt == null)
			{
				// no protection
				continue;
			}
			
			// only protection tps of xcs with a non-regular protected tp are structured
			if(protectedTpAtt == null ||
				 ((AxxEnum)protectedTpAtt.getValue()).value() == 1) // regular
			{
				continue;
			}
			
			SPDCBKLM pEnd = null;
			if(protectionAtt != null)
			{
				pEnd = (SPDCBKLM) protectionAtt.getValue();
				tpList.add(pEnd);
			}
		}
		SPDCBKLM[] tps = (SPDCBKLM[]) tpList.toArray(new SPDCBKLM[tpList.size()]);
		structure(resource, tps, fb);		
	}
	
	/**
	 * Returns parameters with an "XC" list and an "SNCP" list. Description and Snc default to
	 * empty strings, Layer comes from the class name of A, and XcRole defaults to 1. A non-empty p
	 * sets SNCP Enabled to 1, adds PEnd, and uses ProtectedTp 2 or 3 to pick A or B; otherwise
	 * Enabled is 2.
	 */
	public static AttributeList getBasicXCAttributes(ManagedResource resource, int basicXcType, SPDCBKLM a, SPDCBKLM b, SPDCBKLM p, AttributeList atts)
		throws Exception
	{
		MOID xcMoid = XcUtil.createXCMoid(resource, a, b);
		MoAttributeList xcAtts = new MoAttributeList(xcMoid);
		String descr = (String) atts.getValue("Description");
		xcAtts.add("Description", (descr==null) ? "" : descr);
		String snc = (String) atts.getValue("Snc");
		xcAtts.add("Snc", (snc==null) ? "" : snc);
		int layer = XcUtil.getLayer(a.getMOID().getClassname());
		xcAtts.add("Layer", new Integer(layer));
		xcAtts.add("Direction", atts.getIntegerValue("Direction", null));

		xcAtts.add("BasicXcType", new Integer(basicXcType));
		xcAtts.add("AEnd", a.getMOID());
		xcAtts.add("BEnd", b.getMOID());

		Integer role = (Integer) atts.getValue("XcRole");
		if(role != null)
		{
			xcAtts.add("XcRole", role);
		}
		else
		{
			// Default role when none is given
			xcAtts.add("XcRole", new Integer(1));
		}

		MOID sncpMoid = new MOID("no.dravivio.im.vines.sdh.SNCP", null, resource.getRID());
		MoAttributeList sncpAtts = new MoAttributeList(sncpMoid);

		XcUtil.fillDefaultAtts(sncpAtts);

		if(p != null &&
			 !p.isEmpty())
		{
			// PROTECTED
			sncpAtts.set("Enabled", new Integer(1));
			xcAtts.add("PEnd", p.getMOID());
			AxxEnum protTp = (AxxEnum) atts.getValue("ProtectedTp");
			switch(protTp.value())
			{
				case 2:
					sncpAtts.add("ProtectedTP", a.getMOID());
					break;
				case 3:
					sncpAtts.add("ProtectedTP", b.getMOID());
					break;
			}
		}
		else
		{
			// regular
			sncpAtts.set("Enabled", new Integer(2));
		}

		AttributeList params = new AttributeList();
		params.add("XC", xcAtts);
		params.add("SNCP", sncpAtts);
		
		return params;
	}
	
	/**
	 * Every parameter list must have non-empty A and B. The first list that fails throws a
	 * ValidationException whose message says which end is missing.
	 */
	protected void validateCreateParams(AttributeList[] parameters)
	{
		AxxIterator resIt = null;

		for(int i = 0; i < parameters.length && resIt == null; i++)
		{
			AttributeList xcAtts = parameters[i];
		
			SPDCBKLM a = (SPDCBKLM) xcAtts.getValue("A");
			SPDCBKLM b = (SPDCBKLM) xcAtts.getValue("B");
			
			if(a.isEmpty() &&
				 b.isEmpty())
			{
				throw new ValidationException("Neither TP A nor TP B is set in cross connect");
			}
				
			if(a.isEmpty())
			{
				String msg = "TP A is not set. TP B has value " + b.toString() + " in cross connect";
				
				throw new ValidationException(msg);
			}

			if(b.isEmpty())
			{
				String msg = "TP B is not set. TP A has value " + a.toString() + " in cross connect";
				
				throw new ValidationException(msg);
			}
		}
	}
	
	/**
	 * Order is: validate, structure all A, B and Protection TPs, queue one createBasicXC per
	 * parameter list on the fabric, execute, then read each created cross connect back.
	 */
	@Override
	public AxxIterator batchCreate(AttributeList[] parameters, IStatusFeedback fb)
		throws MBeanException, IllegalArgumentException
	{
		// A new helper per call means its TU12 cache lives only for this batch.
		PhysicalTpHelper physTpHelper = new PhysicalTpHelper();
		
		validateCreateParams(parameters);
		
		XmlRpcResource resource = (XmlRpcResource) getContext().getResource();

		Batch batch = new Batch();

		// for structure operation
		SPDCBKLM[] tps = new SPDCBKLM[0];
		MOIDList xcMoidList = new MOIDList();
		boolean structured = false;
		try
		{
			// Structure>Create XC
			String[] tpFields = new String[] {
					"A",
					"B",
					"Protection"
				};
			// tps is kept for rollBack, so the same TPs that were structured are the ones
			// unstructured.
			tps = getTpList(parameters, tpFields);
			structure(resource, tps, fb);
			structured = true;
			fb.setStatusText("Structuring operations completed");
			
			// Prepare create cross connect for the structured TPs
			for(int i = 0; i < parameters.length; i++)
			{
				AttributeList list = parameters[i];
				// A field that is missing from the list comes back as null. For example, no
				// Protection gives a null third entry, and getBasicXCAttributes then treats the
				// cross connect as unprotected.
				SPDCBKLM[] physTps = physTpHelper.getPhysicalTps(resource, list, tpFields);
				AttributeList params = getBasicXCAttributes(resource, getXCType(), physTps[0], physTps[1], physTps[2], list);
				
				batch.invoke(XCFabric.XCFABRIC, CREATEBASICXC, params.toArray(), null);
				
				// xcMoidList is filled in the same order as the batch invocations, so index xcNum
				// pairs each BatchOp with its MOID; the third op uses index 2.
				MOID xcMoid = XcUtil.createXCMoid(resource, physTps[0], physTps[1]);
				xcMoidList.add(xcMoid);
			}
			
			fb.setStatusText("Creating XCs");
			// create xcs
			resource.executeBatch(batch);
		}
		catch (Exception e)
		{
			String msg = "Unexpected error while preparing or executing cross connect operations";
			ApplicationException e2 = new ApplicationException(msg + ":" + e.getMessage(), e);
			// unstructure; a failed structure has rolled back already
			if(structured)
			{
				try
				{
					rollBack(tps, fb);
				}
				catch(Exception re)
				{
					XCFabric.logger.error("Could not unstructure termination points after creation of cross connects", re);
				}
			}
			return getErrorIterator(e2,msg);
		}
		
		Transformer t1 = new PpXcLoader.TpMapperTransformer(this.getContext());
		Transformer t2 = new PpXcLoader.PPXCTransformer(this.getContext());
		Transformer lo_trans = TransformerUtils.chainedTransformer(t1, t2);
		Transformer ho_trans = new PpXcLoader.PPXCTransformer(this.getContext());
		List result = new ArrayList();

		int xcNum = 0;
		Iterator batchIt = batch.iterator();
		while(batchIt.hasNext())
		{
			BatchOp op = (BatchOp) batchIt.next();

			MOID xcMoid = xcMoidList.getMOID(xcNum);
			// The first failed operation rolls back all structuring and returns the results
			// gathered so far, followed by that exception.
			if(op.hasErrors())
			{
				String msg = "Could not create cross connection ( " + xcMoid.getObjectId().toString() + " )";		
				fb.setStatusText(msg);
				// unstructure
				try
				{
					rollBack(tps, fb);
				}
				catch(Exception e)
				{
					XCFabric.logger.error("Could not unstructure termination points after creation of cross connects", e);
				}
				result.add(op.getException());
				return new BatchResultIterator(result.iterator(), getPreferredBatchSize());
			}
			
			// ensureCreated runs before the created cross connect is read back.
			ensureCreated(xcMoid);

			MBeanAttributeInfo[] attInfos = getSelectInfo();
			String[] attNames = getAttributeNames(attInfos);

			AttributeList createdAttList = null;
			createdAttList = getAttributesFaster(xcMoid, attNames, lo_trans, ho_trans);
			
			MoAttributeList moList = new MoAttributeList(xcMoid, createdAttList);
			result.add(moList);
			
			xcNum++;
		}
		
		return new BatchResultIterator(result.iterator(), getPreferredBatchSize());
	}
	
	/**
	 * The value is passed as BasicXcType to every create; subclasses can override it.
	 */
	protected int getXCType()
	{
		return 1;
	}

	@Override
	public AxxIterator batchDelete(MOIDList victims, Boolean cascade, IStatusFeedback fb)
		throws MBeanException, IllegalArgumentException
	{
		  // Termination fields are named as they appear on existing cross connects (AEnd, BEnd,
		  // PEnd), not with the A, B and Protection names used on create.
		  String[] tpFields = new String[]{"AEnd", "BEnd", "PEnd"};
		  
		  return defaultBatchDelete(victims, tpFields, DELETEBASICXC, fb, cascade);
	}
	
	public AxxIterator query(String[] select, IWhere where)
	{
		return getLoader().query(select, where);
	}
	
	/**
	 * Caches, per TU12 slot, port and DCB value, the index prefix of the resolved physical TP.
	 * Later TU12s with the same key are then composed without calling XCStructureManager.
	 */
	public class PhysicalTpHelper
	{
		private HashMap AU4_VC4 = new HashMap();
		
		protected SPDCBKLM[] getPhysicalTps(XmlRpcResource resource, AttributeList list, String[] tpFields)
			throws XCStructureException, Exception
		{
			SPDCBKLM[] terminations = new SPDCBKLM[tpFields.length];
			for(int i = 0; i < tpFields.length; i++)
			{
				String field = tpFields[i];
				SPDCBKLM tp = (SPDCBKLM)list.getValue(field);
				if(tp != null)
				{
					String tpCls = null;
					// Only non-empty TPs whose class is TU12 use the cache; all others are
					// resolved directly.
					boolean useCache = !tp.isEmpty();
					if(useCache)
					{
						tpCls = tp.getMOID().getClassname();
						useCache = tpCls.equals("no.dravivio.im.vines.sdh.TU12"); 
					}

					if(useCache)
					{
						// TU12s that share slot, port and DCB hex string share one cache entry,
						// and they differ only in their KLM part.
						String key = tp.getSlot()+"."+tp.getPort()+"."+tp.getDcbklm().toDCBHexString();
						String ftpIdx = (String)AU4_VC4.get(key);
						if(ftpIdx == null)
						{
							// On a cache miss the TP is resolved through the manager, and its
							// index minus the last 6 characters is stored; a 20-character index
							// leaves a 14-character prefix.
							terminations[i] = XCStructureManager.getPhysical(resource, tp);
							// take off some index parts for VC4
							String vc4Idx = MOIDUtil.getIndexPart(terminations[i].getMOID());
							vc4Idx = vc4Idx.substring(0, vc4Idx.length()-6);
							AU4_VC4.put(key, vc4Idx);
						}
						else
						{
						   // compose MOID for TU12 via VC4
							String ptpKLM = tp.getDcbklm().toKLMHexString();
							String tuIdx = ftpIdx+ptpKLM;
							String clName = tp.getMOID().getClassname();
							String ptpOid = MOIDUtil.getOidWithoutIndex(tp.getMOID());
							MOID ptpMoid = new MOID(clName, ptpOid+tuIdx, tp.getMOID().getResourceId());
							terminations[i] = new SPDCBKLM(ptpMoid);
						}
					}
					else
					{
						terminations[i] = XCStructureManager.getPhysical(resource, tp);
					}				
				}
			}
			return terminations;
		}
	}
}
