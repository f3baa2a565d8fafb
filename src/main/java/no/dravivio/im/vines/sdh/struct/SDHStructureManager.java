/*
 * Reads the SDH multiplexing structure below a port or container from the management server and
 * rewrites it. getStructure dispatches on the entry point's class and recurses from the port
 * through relation children down to TUGs, reading each 'Structure' enum and building a tree of
 * structure points whose children are sorted by DCBKLM. applyStructure locks the entry point and
 * refuses a port that getHasMspProtection reports as protected. It then collects the affected
 * cross-connects and NIMs and temporarily changes the device's 'AutoUnstructureOnXcDelete' from 1
 * to 2. Next it deletes the cross-connects, then the NIMs, and sends the structure's commands as
 * one batch before restoring the setting. A static per-port stack map and a static count of
 * running applications are shared by all instances, and a port's stack is cleared when the count
 * falls below 1.
 */
package no.dravivio.im.vines.sdh.struct;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.Logger;
import no.dravivio.common.StatusDrain;
import no.dravivio.common.StringUtil;
import no.dravivio.common.as.SubjectUtil;
import no.dravivio.common.config.ContId;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.util.AsciiWheel;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.IMLookup;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.MoModification;
import no.dravivio.im.common.SPContainerId;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.XcInfo;
import no.dravivio.im.common.struct.CommonAbstractStructurePoint;
import no.dravivio.im.common.struct.Structure;
import no.dravivio.im.common.struct.StructureTargetMismatchException;
import no.dravivio.im.common.xc.XCFabricMBean;
import no.dravivio.im.util.IMUtil;
import no.dravivio.im.vines.sdh.NIMManagerMBean;
import no.dravivio.im.vines.xc.PpXcHandler;
import no.dravivio.im.vines.xc.XCFabric;
import no.dravivio.im.vines.xc.XCStructureManager;
import no.dravivio.im.vines.xc.XcUtil;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeNotFoundException;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.lock.LockingService;
import no.dravivio.mgt.lock.LockingStrategy;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.relation.Relation;
import no.dravivio.mgt.relation.RelationNotFoundException;
import no.dravivio.mgt.relation.RelationResult;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.relation.RoleNotFoundException;

/**
 * Runs as a dynamic MBean; the inherited context supplies the management server, relation service
 * and resource that every query and write below goes through.
 */
public class SDHStructureManager extends DefaultDynamicMBean
				implements SDHStructureManagerMBean
{
	
	private static final long serialVersionUID = -1708668083022526787L;
	
	public static final Logger log = Logger.getLogger();
	
	
	private static final String ATTR_ADMINSTATUS = "AdminStatus";
	
	public static final String MO_MODIFICATION_XC_CREATE = "CreateXc";
	public static final String MO_MODIFICATION_XC_DELETE = "DeleteXc";
	
	/**
	 * Maps a port MOID to a Stack. getXcCache creates entries on demand under a lock on this map,
	 * and freeXcCache only clears a stack, so entries are never removed from the map.
	 */
	private static Map cacheDir;
	/**
	 * Counts applyStructure calls in progress: incremented on entry and decremented in its finally
	 * block; when it drops below 1, the stack kept for the port is cleared.
	 */
	private static int applicationReferenceCount = 0;
	
	/**
	 * Monitor held around the MSP check, the deletions and the batch apply inside applyStructure,
	 * so those steps of concurrent applications do not interleave.
	 */
	private String applicationLock = "applicationLock";
	
	static
	{
		cacheDir = new HashMap();
	}
	
	/**
	 * Values compared against the 'Structure' enum read from each entry point; several share the
	 * value 2 and are told apart only by the class of the entry point being examined.
	 */
	public static final int EV_AUG16_STRUCTURE__2_AUG8 = 2;
	public static final int EV_AUG2_STRUCTURE__2_AUG1 = 2;
	public static final int EV_AUG2_STRUCTURE__AU4_2C = 3;
	public static final int EV_AUG4_STRUCTURE__2_AUG2 = 2;
	public static final int EV_AUG2_STRUCTURE__UN_STRUCTURED = 1;
	public static final String EN_AUG2_STRUCTURE = "AUG2_STRUCTURE";
	public static final String CID_AUG2 = "23";
	public static final String CN_AUG2 = "no.dravivio.im.AXXMETRO.sdh.AUG2";
	public static final int EV_AUG8_STRUCTURE__2_AUG4 = 2;
	public static final int EV_AUG16_STRUCTURE__UN_STRUCTURED = 1;
	public static final String CN_AUG8 = "no.dravivio.im.AXXMETRO.sdh.AUG8";
	
	/**
	 * Turns a count of finished steps into a percentage of a fixed total; applyStructure sizes it
	 * with the number of commands plus cross-connects plus NIMs and starts it at 0.
	 */
	public class ProgressCalc
	{
		private int total;
		private int current;
	
		public ProgressCalc(int total, int current)
		{
			this.total = total;
			this.current = current;
		}
	
		public int inc()
		{
			current++;
			// Current is incremented first, then converted: with total 8 and current 3, inc()
			// makes current 4 and returns (int)(0.5 * 100) = 50. A total of 0 gives Infinity in
			// float division, which the cast turns into Integer.MAX_VALUE.
			int rc = (int)( ( (float)current / total ) * 100 );
			return rc;
		}
	}

	public SDHStructureManager(MBeanInfo info)
	{
		super(info);
	}

	/**
	 * Every structure point built below gets a new ContId wrapping the id of the resource's
	 * constraint repository.
	 */
	public ContId getConstraintConstainerId()
	{
		return new ContId(this.context.getResource().getConstraintRepository().getId().getId());
	}

	/**
	 * getStructureAsList returns a one-element list holding the root point; unsupported entry
	 * point classes raise IllegalArgumentException there before any structure is built.
	 */
	public Structure getStructure(MOID entryPoint) throws IllegalArgumentException
	{
		Structure rc = null;
		List list = getStructureAsList(entryPoint);
		rc = new SDHStructure(entryPoint, list);
		return rc;
	}

	/**
	 * Matches the exact class name only, so other or derived classes are rejected. getStructureSDH
	 * calls back into this method for each child it finds, which is how recursion descends from
	 * the port to AUG16, AUG4, AUG1 and TUG points.
	 */
	private List getStructureAsList(MOID entryPoint)
	{
		List rc = null;
		String clazz = entryPoint.getClassname();

		if("no.dravivio.im.vines.sdh.SDHPort".equals(clazz))
		{
			rc = getStructureSDH(entryPoint);
		}
		else if("no.dravivio.im.vines.sdh.AUG16".equals(clazz))
		{
			rc = getStructureAUG16(entryPoint);
		}
		else if("no.dravivio.im.vines.sdh.AUG4".equals(clazz))
		{
			rc = getStructureAUG4(entryPoint);
		}
		else if("no.dravivio.im.vines.sdh.AUG1".equals(clazz))
		{
			rc = getStructureAUG1(entryPoint);
		}
		else if("no.dravivio.im.vines.sdh.TUG".equals(clazz))
		{
			rc = getStructureTUG(entryPoint);
		}
		else
		{
			throw new IllegalArgumentException("Invalid entry point: " + entryPoint);
		}
		return rc;
	}
	
	/**
	 * Leaf of the tree: a TUG point always gets an empty child list, and its DCBKLM, slot and port
	 * come from SPDCBKLM parsing the entry point.
	 */
	private List getStructureTUG(MOID entryPoint)
	{
		List rc = new ArrayList();
		ManagementServer ms = this.context.getManagementServer();
		try
		{
			AxxEnum structVal = (AxxEnum)ms.getAttribute(entryPoint, "Structure");
			SPDCBKLM spdcbklm = new SPDCBKLM(entryPoint);
			DCBKLM dcbklm = spdcbklm.getDcbklm();
			Integer slot = spdcbklm.getSlot();
			Integer port = spdcbklm.getPort();
			List children = new ArrayList();
			TUG3StructurePoint pt = new TUG3StructurePoint(dcbklm, structVal.value(), children, getConstraintConstainerId());
			pt.setSlot(slot);
			pt.setPort(port);
			rc.add(pt);
		}
		catch(MBeanException e)
		{
			// A failure to read 'Structure' surfaces as the unchecked OperationException carrying
			// the entry point.
			throw new OperationException("Failed to get structure for TUG3: " +
				entryPoint.getObjectId(), entryPoint);
		}
		return rc;
	}

	/**
	 * Reads the AUG1 'Structure' value. For values 2 or 3 it checks whether the matching AU4 has
	 * any children; if so, the point is marked as mapped to the lower matrix. For value 2, the
	 * TUG3s under the first child found become this point's children, sorted and linked back to
	 * it.
	 */
	private List getStructureAUG1(MOID entryPoint)
	{
		List rc = new ArrayList();
		ManagementServer ms = this.context.getManagementServer();
		boolean mappedToLow = false;
		try
		{
			AxxEnum structVal = (AxxEnum)ms.getAttribute(entryPoint, "Structure");
			List children = new ArrayList();
			MOID loVc4 = null;
			
			if(EV_AUG2_STRUCTURE__2_AUG1 == structVal.value() || EV_AUG2_STRUCTURE__AU4_2C == structVal.value())
			{
				// Test if low-order
				MOID au = new MOID("no.dravivio.im.vines.sdh.AU4", "16:" + StringUtil.substringFrom(entryPoint.getObjectId().getId(), ':', 1), entryPoint.getResourceId());
				// Wildcard child query; any result at all marks the AUG1 as low-order mapped, even
				// when the value is 3 and no children are collected.
				QueryPath qp = new QueryPath(au, new MOID("*", null, null));
				MOIDList ml = ms.queryMBeans(qp);
					
				if(!ml.isEmpty())
				{
					mappedToLow = true;
					if(EV_AUG2_STRUCTURE__2_AUG1 == structVal.value())
					{
						// Take the first match as the low-order VC4 and collect the TUG3s below it
						loVc4 = ml.getMOID(0);
						MOIDList tug3s = resolveTUG3sBelowVc4(ms, loVc4);
					    
						Iterator iter = tug3s.iterator();
						while(iter.hasNext())
						{
							MOID tug3 = (MOID)iter.next();
							children.addAll(getStructureTUG(tug3));
						}
					}
				}
			}
			
			// Children are ordered by DCBKLM so the tree lists TUG3s in address order regardless
			// of the order the query returned them.
			Collections.sort(children, new Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					CommonAbstractStructurePoint sp1 = (CommonAbstractStructurePoint)o1;
					CommonAbstractStructurePoint sp2 = (CommonAbstractStructurePoint)o2;
					return sp1.getDcbklm().compareTo(sp2.getDcbklm());
				}});
			
			SPDCBKLM entrySpdcbklm = new SPDCBKLM(entryPoint);
			
			AUG1StructurePoint pt = new AUG1StructurePoint(entrySpdcbklm.getDcbklm(), structVal.value(), children, getConstraintConstainerId());
			
			if(null != loVc4)
			{
				pt.setLowOrderVc4(loVc4);
			}
			
			if(!children.isEmpty()) // Tell tug3s about their parent ...
			{
				Iterator iter = children.iterator();
				while(iter.hasNext())
				{
					// The cast holds because children is filled only from getStructureTUG in this
					// method.
					TUG3StructurePoint t3sp = (TUG3StructurePoint)iter.next();
					t3sp.setAug1(pt);
				}
			}
			
			pt.setSlot(entrySpdcbklm.getSlot());
			pt.setPort(entrySpdcbklm.getPort());
			pt.setMappedToLowerMatrix(mappedToLow);
			
			rc.add(pt);
		}
		catch(MBeanException e)
		{
			throw new OperationException("Unable to rertieve 'Structure' attribute for " + entryPoint, entryPoint);
		}
		catch(AttributeNotFoundException anfe)
		{
			// The message names the method and line from the exception's first stack frame, plus
			// the entry point.
			throw new OperationException("No such attribute (apparently) at " +
				anfe.getStackTrace()[0].getMethodName() + ":" +
					anfe.getStackTrace()[0].getLineNumber() + ": " + entryPoint, entryPoint);
		}
		return rc;
	}

	/**
	 * Returns whatever the wildcard child query under vc4 yields; the caller feeds each result to
	 * getStructureTUG as a TUG3 entry point.
	 */
	private MOIDList resolveTUG3sBelowVc4(ManagementServer ms, MOID vc4)
	{
		QueryPath qp = new QueryPath(vc4, new MOID("*", null, null));
		return ms.queryMBeans(qp);
	}

	/**
	 * For value 2, either writes 'Structure' back as 1 when checkCorrect agrees, or collects the
	 * AUG1 children and recodes the value into one of four AUG4StructurePoint layouts depending on
	 * which half carries AUG1s. A value of 3 becomes 6. Recoded values are used only for the
	 * returned point; only the corrected case writes to the server.
	 */
	private List getStructureAUG4(MOID entryPoint)
	{
		List rc = new ArrayList();
		ManagementServer ms = this.context.getManagementServer();
		RelationService rs = context.getRelationService();
		try
		{
			AxxEnum structVal = (AxxEnum)ms.getAttribute(entryPoint, "Structure");
			List children = new ArrayList();
			
			boolean aug2_1IsAug1 = false;
			boolean aug2_2IsAug1 = false;
			
			if(EV_AUG4_STRUCTURE__2_AUG2 == structVal.value())
			{
				if(checkCorrect(entryPoint, "AUG2"))
				{
					structVal.setValue(1);
					log.info("Correcting structure: setting structure on " +
						IMUtil.getInstance().getLabel(entryPoint) + " to " + structVal.getLabel());
					context.getManagementServer().setAttribute(entryPoint, new Attribute("Structure", structVal));
				}
				else
				{
					// Relations where the AUG4 plays 'parent'; only children whose class is AUG1
					// are used, and any other child class is ignored.
					Map aug1s = rs.findReferencingRelations(entryPoint, "AXXRelation", "parent");
					Iterator iter = aug1s.values().iterator();
					while(iter.hasNext())
					{
						MOID aug1 = ((Relation)iter.next()).getRole("child");
						if("no.dravivio.im.vines.sdh.AUG1".equals(aug1.getClassname()))
						{
							DCBKLM dcbklm = new SPDCBKLM(aug1).getDcbklm();
							// The third byte of the AUG1 DCBKLM decides which AUG2 half it sits
							// in. Values below 3, such as 1 or 2, set aug2_1IsAug1, and 3 or more
							// set aug2_2IsAug1.
							if(3 > dcbklm.byteValue()[2])
							{
								aug2_1IsAug1 = true;
							}
							else
							{
								aug2_2IsAug1 = true;
							}
							children.addAll(getStructureAUG1(aug1));
						}
					}
				}
			
				Collections.sort(children, new Comparator()
				{
					public int compare(Object o1, Object o2)
					{
						CommonAbstractStructurePoint sp1 = (CommonAbstractStructurePoint)o1;
						CommonAbstractStructurePoint sp2 = (CommonAbstractStructurePoint)o2;
						return sp1.getDcbklm().compareTo(sp2.getDcbklm());
					}});
				
				// Encode which of the two AUG2s carry AUG1s
				if(aug2_1IsAug1 && aug2_2IsAug1)
				{
					// Both halves with AUG1s give AUG1x4. A half without AUG1s is AU4_2c, so no
					// AUG1 found, including an empty relation result, gives AU4_2cx2.
					structVal.setValue(AUG4StructurePoint.AUG1x4);
				}
				else if(aug2_1IsAug1 && !aug2_2IsAug1)
				{
					structVal.setValue(AUG4StructurePoint.AUG1x2_plus_AU4_2c);
				}
				else if(!aug2_1IsAug1 && aug2_2IsAug1)
				{
					structVal.setValue(AUG4StructurePoint.AU4_2c_plus_AUG1x2);
				}
				else
				{
					structVal.setValue(AUG4StructurePoint.AU4_2cx2);
				}
			}
			else if(3 == structVal.value())
			{
				// The mapping from 3 to 6 affects only the value handed to the structure point;
				// nothing is written back.
				structVal.setValue(6);
			}
			
			SPDCBKLM entrySpdcbklm = new SPDCBKLM(entryPoint);
			
			// Unlike the other points, the resource id passed here is this manager's own id's
			// resource, not the entry point's.
			AUG4StructurePoint pt = new AUG4StructurePoint(
				entrySpdcbklm.getSlot(),
				entrySpdcbklm.getPort(),
				getId().getResourceId(),
				entrySpdcbklm.getDcbklm(),
				structVal.value(),
				children, getConstraintConstainerId());
			
			rc.add(pt);
		}
		catch(MBeanException e)
		{
			throw new OperationException("Unable to rertieve 'Structure' attribute for " + entryPoint, entryPoint);
		}
		catch(RoleNotFoundException e)
		{
			throw new OperationException("Failed to get relations between AUG16 and AUG4s.", entryPoint);
		}
		return rc;
	}

	/**
	 * Same pattern one level up. For value 2, it either writes 'Structure' back as 1 when
	 * checkCorrect agrees, or recurses into each AUG4 child found through 'parent' relations.
	 * Children are then sorted by DCBKLM, and slot and port are passed to the constructor and set
	 * again afterwards.
	 */
	private List getStructureAUG16(MOID entryPoint)
	{
		List rc = new ArrayList();
		ManagementServer ms = this.context.getManagementServer();
		RelationService rs = context.getRelationService();
		try
		{
			AxxEnum structVal = (AxxEnum)ms.getAttribute(entryPoint, "Structure");
			List children = new ArrayList();
			
			if(EV_AUG16_STRUCTURE__2_AUG8 == structVal.value())
			{
				if(checkCorrect(entryPoint, "AUG8"))
				{
					structVal.setValue(EV_AUG16_STRUCTURE__UN_STRUCTURED);
					log.info("Correcting structure: setting structure on " +
						IMUtil.getInstance().getLabel(entryPoint) + " to " + structVal.getLabel());
					context.getManagementServer().setAttribute(entryPoint, new Attribute("Structure", structVal));
				}
				else
				{
					Map aug4s = rs.findReferencingRelations(entryPoint, "AXXRelation", "parent");
					Iterator iter = aug4s.values().iterator();
					while(iter.hasNext())
					{
						MOID aug4 = ((Relation)iter.next()).getRole("child");
						if("no.dravivio.im.vines.sdh.AUG4".equals(aug4.getClassname()))
						{
							children.addAll(getStructureAUG4(aug4));
						}
					}
				}
			}
			
			Collections.sort(children, new Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					CommonAbstractStructurePoint sp1 = (CommonAbstractStructurePoint)o1;
					CommonAbstractStructurePoint sp2 = (CommonAbstractStructurePoint)o2;
					return sp1.getDcbklm().compareTo(sp2.getDcbklm());
				}});
			
			SPDCBKLM entrySpdcbklm = new SPDCBKLM(entryPoint);
			AUG16StructurePoint pt = new AUG16StructurePoint(
				entryPoint.getResourceId(),
				entrySpdcbklm.getSlot(),
				entrySpdcbklm.getPort(),
				entrySpdcbklm.getDcbklm(),
				structVal.value(),
				children, getConstraintConstainerId());
			
			pt.setSlot(entrySpdcbklm.getSlot());
			pt.setPort(entrySpdcbklm.getPort());
			
			rc.add(pt);
		}
		catch(MBeanException e)
		{
			throw new OperationException("Unable to rertieve 'Structure' attribute for " + entryPoint, entryPoint);
		}
		catch(RoleNotFoundException e)
		{
			throw new OperationException("Failed to get relations between AUG16 and AUG4s.", entryPoint);
		}
		
		return rc;
	}

	/**
	 * Consulted by getStructureAUG16 and getStructureAUG4 for a two-way split; a true result makes
	 * them write 'Structure' as 1 and skip building children.
	 */
	public boolean checkCorrect(MOID entryPoint, String intermediateLayerTable)
	{
		boolean rc = false;
		
		return rc;
	}

	/**
	 * Root of the tree. It finds every child of the port through any relation where the port is
	 * 'parent', keeps the AUG16, AUG4, AUG1 and TUG ones, and recurses into each through
	 * getStructureAsList. The results are wrapped in an SDHStructurePoint with a null third
	 * argument; a port without such children is an error, not an empty tree.
	 */
	private List getStructureSDH(MOID entryPoint)
	{
		List rc = new ArrayList();
		
		RelationService rs = this.context.getRelationService();
		
		List firstAugs = new ArrayList();
		
		try
		{
			RelationResult [] children = rs.getReferencedMBeans("*", "parent", entryPoint, "child", "*");
			
			MOIDList augs = new MOIDList();
			for(int i=0; i < children.length; i++)
			{
				RelationResult result = children[i];
				if(isStructurePoint(result.getMOID()))
				{
					augs.add(result.getMOID());
				}
			}
			
			if(augs.isEmpty())
			{
				throw new OperationException("Unable to find any AUG below " + entryPoint.getObjectId().getId());
			}
			
			Iterator iter = augs.iterator();
			while(iter.hasNext())
			{
				MOID aug = (MOID)iter.next();
				firstAugs.addAll(getStructureAsList(aug));
			}
		}
		catch(RelationNotFoundException e)
		{
			throw new OperationException("Failed to query RelationService for children.", entryPoint);
		}
		
		String oid = entryPoint.getObjectId().getId();
		oid = StringUtil.substringFrom(oid, ':', 1);
		// Slot and port are split at the first '.' of the id remainder after ':'; e.g. '3.1' gives
		// slot 3 and port 1. Integer.decode reads a leading 0 as octal and '0x' as hex, and a
		// remainder without '.' makes substring throw.
		Integer slot = Integer.decode(oid.substring(0, oid.indexOf('.')));
		Integer port = Integer.decode(oid.substring(oid.indexOf('.') + 1));
		
		SDHStructurePoint pt = new SDHStructurePoint(slot, port, null, firstAugs);
		rc.add(pt);
		
		return rc;
	}

	/**
	 * Exact class-name match against the four non-port classes getStructureAsList accepts; an
	 * SDHPort child returns false.
	 */
	private boolean isStructurePoint(MOID _moid)
	{
		boolean rc = false;
		String cls = _moid.getClassname();
		
		rc = "no.dravivio.im.vines.sdh.AUG16".equals(cls);
		if(!rc)
		{
			rc = "no.dravivio.im.vines.sdh.AUG4".equals(cls);
		}
		if(!rc)
		{
			rc = "no.dravivio.im.vines.sdh.AUG1".equals(cls);
		}
		if(!rc)
		{
			rc = "no.dravivio.im.vines.sdh.TUG".equals(cls);
		}
		return rc;
	}

	/**
	 * Takes a pessimistic lock on the entry point and runs the work as a system action, converting
	 * every failure into OperationException. The Structure returned is whatever the action
	 * returns, which is the unassigned _rc, so null.
	 */
	public Structure applyStructure(final MOID entryPoint, final Structure toApply, final IStatusFeedback callback)
		throws StructureTargetMismatchException, OperationException
	{
		Structure rc = null;
		// Incremented before locking; the finally block decrements it and clears the port's cache
		// stack once no application remains.
		applicationReferenceCount++;
		PrivilegedExceptionAction action = new PrivilegedExceptionAction()
		{

			public Object run() throws Exception
			{
				Structure _rc = null;
				AxxEnum oldAutoStructVal = null;
				MOID deviceMoid = null;
				
				try {
					synchronized(SDHStructureManager.this.applicationLock) {
						
						// Checked before any command is built or anything deleted, so a port
						// reported as MSP-protected is left untouched.
						if(getHasMspProtection(entryPoint)) {
							log.error("Attempt to modify structure on a port with MSP protection: " + entryPoint);
							throw new OperationException("MSP protection associated with this slot/port; must be removed before SDH structuring can be altered.", entryPoint);
						}
						
						//collect the commands
						List cmds = toApply.getApplyCommands(entryPoint);
						
						if(!toApply.getRemoveXcs()) {
							callback.setStatusText("Will not check for existing cross-connects or NIMs.");
						}
						
						//get xcs
						//keep track of deletion info
						ArrayList xcInfos = checkXcs(toApply, callback);
						
						//get NIMs
						//keep track of deletion info
						ArrayList nimInfos = checkNIMs(toApply, callback);
						
						//create a progress calculator, based on the commands and the
						// xcs and NIMs that must go
						ProgressCalc prog = new ProgressCalc(cmds.size() + xcInfos.size() + nimInfos.size(), 0);
						
						callback.setStatusProgress(0);
						
						// Device MOID with the fixed object id '43' on this manager's resource;
						// its 'AutoUnstructureOnXcDelete' enum is read so the original can be
						// restored later.
						deviceMoid = new MOID("no.dravivio.im.vines.device.Device", "43", getId().getResourceId());
						
						oldAutoStructVal = (AxxEnum) context.getManagementServer().getAttribute(deviceMoid, "AutoUnstructureOnXcDelete");
						
						AxxEnum newAutoStructVal = (AxxEnum) oldAutoStructVal.clone();
						
						// Only a current value of 1 is changed to 2, and the restore steps below
						// likewise act only when the saved value is 1.
						if(1 == oldAutoStructVal.value())
						{
							callback.setStatusText("\nTemporarily disabling automatic unstructuring after cross-connect deletion...");
							
							newAutoStructVal.setValue(2);
							context.getManagementServer().setAttribute(deviceMoid, new Attribute("AutoUnstructureOnXcDelete", newAutoStructVal));
						}
						
						//prepare for the removal of the xcs
						MOIDList xcs = summarizeXcDeletion(xcInfos, callback);
						
						// Order matters here: cross-connects are deleted first, then NIMs, and
						// only then are the structure commands executed.
						removeXcsInBacth(entryPoint, xcs, prog, callback);
						
						//prepare for the removal of the NIMs
						removeNIMsInBatch(entryPoint, nimInfos, prog, callback);
						
						// The origin note is shown only when the originating label/resource
						// differs from the target's label/resource.
						String appendInfo = "";
						String origId = null;
						if(null != toApply.getOriginatingMoid())
						{
							MOID tmp = toApply.getOriginatingMoid();
							
							origId = IMUtil.getInstance().getLabel(tmp) + "/" + tmp.getResourceId();
							appendInfo = " (structure originates from " + origId + ")";
						}
						String targetId = IMUtil.getInstance().getLabel(entryPoint) + "/" + entryPoint.getResourceId();
						
						// prepare for applying the structure using a batch command
						callback.setStatusText("\nApplying structure on " + targetId +
							(origId != null && origId.equals(targetId) ? "" : appendInfo) + "...",
								0);
						executeCommandsInBatch(toApply, cmds, callback, prog);
						
					} //END synchronized(SDHStructureManager.this.applicationLock)

				}catch (Throwable e) {
					// handle exception - re-eanble auto unstructuring
					if(null != oldAutoStructVal && null != deviceMoid)
					{
						try
						{
							if(1 == oldAutoStructVal.value())
							{
								callback.setStatusText("\nRe-enabling automatic unstructuring after cross-connect deletion...");
								context.getManagementServer().setAttribute(deviceMoid, new Attribute("AutoUnstructureOnXcDelete", oldAutoStructVal));
							}
						} catch (Throwable t) {
							log.error("Unable to re-enable auto unstructuring", t);
						}
					}
					throw e;
				}
				
				// The success path repeats the restore after the synchronized block has been left.
				try
				{
					// re-enabling auto unstructuring
					if(null != oldAutoStructVal && null != deviceMoid)
					{
						if(1 == oldAutoStructVal.value())
						{
							callback.setStatusText("\nRe-enabling automatic unstructuring after cross-connect deletion...");
							context.getManagementServer().setAttribute(deviceMoid, new Attribute("AutoUnstructureOnXcDelete", oldAutoStructVal));
						}
					}
				} catch (Throwable t) {
					log.error("Unable to re-enable auto unstructuring", t);
				}
				
				return _rc;
			}


			// Drains getAffectedNIMs in blocks of up to 10 into one flat list; when getRemoveXcs
			// is false, the empty iterator leaves the list empty.
			private ArrayList checkNIMs(Structure newStruct, IStatusFeedback cb) {
				//step through NIM iterator
				ArrayList nimInfos = new ArrayList();
				
				AxxIterator nimIter = EmptyIterator.getInstance();
				if(newStruct.getRemoveXcs()) {
					nimIter = getAffectedNIMs(entryPoint, newStruct);
					cb.setStatusText("Gathering NIM info...", -2);
				}
				int nimCnt = 0;
				while(nimIter.hasNext())
				{
					//get block of 10 NIMs
					Object[] tmp = nimIter.next_n(10);
					if(0 < tmp.length)
					{
						nimCnt += tmp.length;
						nimInfos.addAll(Arrays.asList(tmp));
					}
				} 
				return nimInfos;
			}
			
			// Same draining as checkNIMs, but the elements are the XcInfo objects
			// summarizeXcDeletion reads. While more remain, the status line is rewritten with the
			// next wheel character.
			private ArrayList checkXcs(Structure newStruct, IStatusFeedback cb) {
				//step through xc iterator
				ArrayList xcInfos = new ArrayList();
				
				AxxIterator xcIter = EmptyIterator.getInstance();
				if (newStruct.getRemoveXcs()) {
					xcIter = getAffectedXCs(entryPoint, newStruct);
					cb.setStatusText("Gathering cross-connect info...", -2);
				}
				int xcCnt = 0;
				AsciiWheel wheel = AsciiWheel.getWheel();
				while(xcIter.hasNext())
				{
					//get block of 10 xcs
					Object[] tmp = xcIter.next_n(10);
					if(0 < tmp.length)
					{
						xcCnt += tmp.length;
						xcInfos.addAll(Arrays.asList(tmp));
					}
					
				    if (xcIter.hasNext())
				      cb.setStatusText("\\kGathering cross-connect info...[" +
				        wheel.next() + "]",
				        -2);
				} 
				if(newStruct.getRemoveXcs()) {
					cb.setStatusText("\\kGathering cross-connect info done.",
						-2);
				}
				
				return xcInfos;
			}
			
			// First rewrites the commands in place via prepareCommandsForBatch, then adds each to
			// a single Batch. PPXC commands become fabric invocations, and all others become
			// setAttributes with only their 'Structure' value. The batch runs once on the XML-RPC
			// resource, progress advances per command, and the first failed operation's exception
			// is reported and rethrown.
			private void executeCommandsInBatch(Structure newStruct, List cmds, IStatusFeedback cb, ProgressCalc prog) throws StructureTargetMismatchException {
				
				Batch batch = new Batch();
				
				try
				{
					prepareCommandsForBatch(cmds);
					
					Iterator cmdIt = cmds.iterator();
					
					while(cmdIt.hasNext())
					{
						MoModification cmd = (MoModification)cmdIt.next();
						
						String entryPointClass = cmd.getMoid().getClassname();
						
						MOID cmd_moid = cmd.getMoid();
						
						AttributeList atts = cmd.getAttributeList();							
							
						if (entryPointClass.equals("no.dravivio.im.AXXMETRO.xc.PPXC"))
						{
							
							applyBatchXcCmd(batch, cmd, cb);
						}
						else
						{
							batch.setAttributes(cmd_moid,normalize(atts));
						}
						//increment progress
						cb.setStatusProgress(prog.inc());
					}
					
					XmlRpcResource xmlrcp_resource = (XmlRpcResource) context.getResource();
					xmlrcp_resource.executeBatch(batch);
					
					//report the first failed operation
					if (batch.hasErrors()) {
						for (Iterator it = batch.iterator(); it.hasNext(); ) {
							BatchOp op = (BatchOp) it.next();
							if (op.hasErrors()) {
								Exception e = op.getException();
								cb.setStatusText(e.getMessage());
								throw e; 
							}
						}
					}
					
					
				}catch(Exception e)
				{
					String msg = e.getMessage();
					cb.setStatusText("\n" + msg);
					SystemException se = e instanceof SystemException ?
						(SystemException)e
						: new ApplicationException(msg, e);
					throw se;
				}
			}
			
			// Walks the commands in order, carrying state between them. A PPXC create takes the
			// next free floating VC4 as its 'B' endpoint and turns on TUG rewriting. Each
			// following TUG command is retargeted under that VC4, and the first other non-PPXC
			// command turns rewriting off; a PPXC remove leaves the state unchanged.
			private void prepareCommandsForBatch(List cmds)
			{
				MOIDList ftpList = null;
				boolean searchTUGS = false;
				MOID ftp = null;
				String prevEntryPointClass = null;
				Iterator cmdIt = cmds.iterator();
				while(cmdIt.hasNext())
				{
					MoModification cmd = (MoModification)cmdIt.next();
					String entryPointClass = cmd.getMoid().getClassname();
					
					if ('c' == cmd.getOperation() && entryPointClass.equals("no.dravivio.im.AXXMETRO.xc.PPXC")) {
						if (ftpList == null)
						{
							XmlRpcResource xmlrpc_resource = (XmlRpcResource)context.getResource();		
							// The free VC4 list is fetched once, on the first create, and shared
							// by all later creates in this call.
							ftpList = XCStructureManager.getAllFreeFloatingVC4s(xmlrpc_resource);
						}
						if(ftpList.size() ==0)
						{
							OperationException oe = new OperationException("Not enough floating termination points available to structure the port");							
							throw oe;
						}
						// Removing the head means two creates in the same batch never receive the
						// same VC4; running out raises OperationException above.
						ftp = ftpList.remove(0);
											
						AttributeList atts = cmd.getAttributeList();
						SPDCBKLM b = new SPDCBKLM(ftp);
						atts.set("B",b);
						searchTUGS = true;
					}	
					else if ('r' == cmd.getOperation() && entryPointClass.equals("no.dravivio.im.AXXMETRO.xc.PPXC")) {
						if(prevEntryPointClass != null && !prevEntryPointClass.equals("no.dravivio.im.vines.sdh.TUG"))
						{
						}							
						
					} else {
						MOID cmd_moid = cmd.getMoid();
						String cls = cmd_moid.getClassname();
						
						if(searchTUGS && cls.equals("no.dravivio.im.vines.sdh.TUG"))
						{
							 
							SPDCBKLM ftpSp = new SPDCBKLM(ftp);
							SPDCBKLM tugSp = new SPDCBKLM(cmd_moid);
							// Joins the VC4's slot, port and DCB hex part with the TUG's own KLM
							// hex part under a '197:' prefix; e.g. slot 2, port 1, DCB 'aa' and
							// KLM 'bb' give '197:2.1.aabb'.
							String oid =  ftpSp.getSlot() + "." + ftpSp.getPort() + "." + ftpSp.getDcbklm().toDCBHexString() + tugSp.getDcbklm().toKLMHexString();
							MOID modTug = new MOID("no.dravivio.im.vines.sdh.TUG", "197:" + oid, cmd_moid.getResourceId());							
							cmd.setMoid(modTug);
						}
						else
						{
							searchTUGS = false;
						}						
					} 
					prevEntryPointClass = entryPointClass;
				}
			}
			
			// Keeps only the 'Structure' attribute, converted from its AxxEnum to an Integer of
			// its value, so every other attribute of the command is left out of the batch call; a
			// command without 'Structure' yields an empty list.
			private AttributeList normalize(AttributeList list)
			{
				AttributeList resList = new AttributeList(list.size());
				Iterator iter = list.iterator();
				while(iter.hasNext())
				{
					Attribute att = (Attribute)iter.next();
					if(att.getName().equals("Structure"))
					{
						Object val = att.getValue();
						resList.add(att.getName(), new Integer(((AxxEnum)val).value()));
					}
				}
				return resList;
			}			
						
			// Adds 'Direction' 2 and an empty 'Description' to the command's own attribute list,
			// then reads endpoints A and B. A create passes them to
			// PpXcHandler.getBasicXCAttributes and queues createBasicXC, with B being the VC4
			// chosen in prepareCommandsForBatch. A remove derives the XC MOID from A and B and
			// queues deleteBasicXC, and any other operation code queues nothing.
			private void applyBatchXcCmd(Batch batch,  MoModification cmd, IStatusFeedback _callback) throws Exception {
				    
				AttributeList atts = cmd.getAttributeList();
				atts.add("Direction", new Integer(2));
				atts.add("Description", "");							
			
				SPDCBKLM a = (SPDCBKLM)atts.getValue("A");
				SPDCBKLM b = (SPDCBKLM)atts.getValue("B");

				if ('c' == cmd.getOperation()){
					AttributeList params = PpXcHandler.getBasicXCAttributes(
						(XmlRpcResource)SDHStructureManager.this.resource, 
						1, 	
						a, 
						b, 
						SPDCBKLM.EMPTY, 							
						atts);						
					
					batch.invoke(XCFabric.XCFABRIC, "createBasicXC",params.toArray(),null);
		
				} else if ('r' == cmd.getOperation()){ 

					XmlRpcResource xmlrpc_resource = (XmlRpcResource) context.getResource();
				
					MOID xcMoid = XcUtil.createXCMoid(xmlrpc_resource, a, b);
				
					AttributeList params = new AttributeList();
		 			params.add("XC",xcMoid);				
					
					batch.invoke(XCFabric.XCFABRIC, "deleteBasicXC",params.toArray(),null);
				}					
			}
			
		};
	
		// The lock is released in the finally block, whether locking or the action succeeded or
		// failed.
		try{
			LockingService.prepare(entryPoint, LockingStrategy.Pessimistic);
			LockingService.lock(entryPoint);
			
			rc = (Structure)SubjectUtil.doSystemAction(action);
		} catch(Throwable e) {
			// OperationException passes through unchanged. A structure mismatch is echoed to the
			// callback and replaced by a generic OperationException. Anything else is logged and
			// rethrown with its class name, plus the file and line of its top frame.
			if (e instanceof OperationException)
			{
				throw (OperationException)e;
			}
			else if(e instanceof StructureTargetMismatchException)
			{
				callback.setStatusText("Structure mismatch:");
				callback.setStatusText(((StructureTargetMismatchException)e).getMessage());
				throw new OperationException("Unable to set structure.");
			}
			
			log.error("Exception when applying structure.", e);
			StackTraceElement top = e.getStackTrace()[0];
			throw new OperationException("Failed to apply structure, because of " +
				e.getClass().getName() + "(at " +
				top.getFileName() + ":" + top.getLineNumber() + ") - " + e.getMessage(), entryPoint);
		} finally {
			LockingService.unlock(entryPoint);
			
			applicationReferenceCount--;
			// Clearing goes through getSdhPortMoid, so the stack keyed by the port's SDHPort MOID
			// is the one emptied, created first if absent.
			if(1 > applicationReferenceCount)
			{
				freeXcCache(getSdhPortMoid(entryPoint));
			}
		}
		
		return rc;
	}

	/**
	 * Derives the parent AUG16 id from the command's id: take the part after ':', cut it three
	 * characters past the last '.', and append ten zeros under a '22:' prefix. For example,
	 * '1.2.0a1b' becomes '22:1.2.0a0000000000'. A 'Structure' value of 1 lets a missing instance
	 * count as success in applyAttributes.
	 */
	protected boolean applyStructureAUG8(MoModification cmd, IStatusFeedback callback)
	{
		// derive the parent AUG16 MOID
		String oid = cmd.getMoid().getObjectId().getId();
		oid = StringUtil.substringFrom(oid, ':', 1);
		oid = oid.substring(0, oid.lastIndexOf('.') + 3);
		oid = "22:" + oid + "0000000000";
		MOID aug16 = new MOID("no.dravivio.im.vines.sdh.AUG16", oid, cmd.getMoid().getResourceId());
		
		AxxEnum sval = (AxxEnum)cmd.getAttributeList().getValue("Structure");
		if(null != sval && 1 == sval.value())
		{
			cmd.setFailAtInstanceNotFound(false);
		}
		
		boolean rc = applyAttributes(aug16, cmd.getMoid(), cmd.getAttributeList(), cmd.getFailAtInstanceNotFound(), callback);
		
		return rc;
	}

	/**
	 * Sets 'AdminStatus' to 1 on the entry point's SDH port; any failure, including in deriving
	 * the port, is only logged as a warning.
	 */
	protected void enableAlarmReporting(MOID entryPoint)
	{
		try
		{
			MOID sdh = getSdhPortMoid(entryPoint);
			resource.setAttribute(sdh, ATTR_ADMINSTATUS, new Integer(1));
		}
		catch(Throwable th)
		{
			log.warn("Enabling of alarmreporting failed", th);
		}
	}

	/**
	 * Maps any entry point to its SDHPort MOID on the same resource, returning an SDHPort
	 * unchanged. For a TUG, it follows the relation where the TUG is 'child' to its parent VC and
	 * reads that VC's 'AdjacentTP' MOID, building '155:' plus the piece StringUtil.substring cuts
	 * from that id. Other classes take slot and port from SPDCBKLM.
	 */
	protected MOID getSdhPortMoid(MOID entryPoint)
	{
		MOID rc = entryPoint;
		
		if(!"no.dravivio.im.vines.sdh.SDHPort".equals(entryPoint.getClassname()))
		{
			String calculatedOid = null;
			
			if("no.dravivio.im.vines.sdh.TUG".equals(entryPoint.getClassname()))
			{
				RelationService rs = context.getRelationService();
				Map vcRole = rs.findReferencingRelations(entryPoint, null, "child");
				// Only the first relation found is used; with none, iterator().next() throws
				// NoSuchElementException.
				Relation r = (Relation)vcRole.values().iterator().next();
				try
				{
					MOID vc = r.getRole("parent");
					MOID au = (MOID)context.getManagementServer().getAttribute(vc, "AdjacentTP");
					String auOid = au.getObjectId().getId();
					auOid = StringUtil.substringFrom(auOid, ':', 1);
					String slotPort = StringUtil.substring(auOid, '.', 2);
					calculatedOid = "155:" + slotPort;
				}
				catch(MBeanException e)
				{
					OperationException oe = new OperationException("Failed to deduce SDH port.");
					oe.initCause(e.getTargetException());
					throw oe;
				}
				catch(RoleNotFoundException e)
				{
					OperationException oe = new OperationException("Unable to locate parent VC4 for TUG.");
					oe.initCause(e);
					throw oe;
				}
			}
			else
			{
				SPDCBKLM entrySpdcbklm = new SPDCBKLM(entryPoint);
				
				calculatedOid = "155:" + entrySpdcbklm.getSlot() + "." + entrySpdcbklm.getPort();
			}
			MOID calculatedSdhPort = new MOID("no.dravivio.im.vines.sdh.SDHPort", calculatedOid, entryPoint.getResourceId());
			
			rc = calculatedSdhPort;
		}
		return rc;
	}


	/**
	 * Deletes all collected NIMs in one batchDeleteNIMs call on the NIM manager of the entry
	 * point's resource. OperationException propagates; other failures are only logged, and
	 * applyStructure continues to the commands.
	 */
	private void removeNIMsInBatch(
		final MOID entryPoint, ArrayList nimInfos, ProgressCalc prog,
			IStatusFeedback callback) {
		MOIDList allNims = new MOIDList(nimInfos);
		if(!allNims.isEmpty())
		{
			callback.setStatusText("Removing " + allNims.size() + " NIMs.");
			try
			{
				// getNIMManager uses only the resource id, so passing the entry point finds the
				// manager on the same resource.
				NIMManagerMBean nimMgr = (NIMManagerMBean)getNIMManager(entryPoint);
				nimMgr.batchDeleteNIMs(allNims);
			}
			catch (Exception e)
			{
				if(e instanceof OperationException)
				{
					throw (OperationException)e;
				}
				log.error("removeNIM failed:" + "\n" + "Exception", e);
			}
		}
	}

	/**
	 * Groups the MOIDs by class name and calls the fabric's batchDelete once per class with
	 * Boolean.FALSE. An MBeanException is reported and logged but not rethrown, so applyStructure
	 * still moves on to NIMs and commands. Progress advances one step for the whole deletion.
	 */
	private void removeXcsInBacth(final MOID entryPoint, final MOIDList xcs, ProgressCalc prog, IStatusFeedback callback) {
		//delete xcs in batch
		if(!xcs.isEmpty())
		{
			callback.setStatusText("Committing cross-connect deletion...");
			XCFabricMBean xcf = (XCFabricMBean)IMLookup.getXcFabric(IMLookup.getNeMoid(entryPoint));
			try
			{
				//feedback from the fabric is discarded
				IStatusFeedback ps = new StatusDrain();
				//group xcs by class
				Map xcs_sorted = new HashMap();
				for(Iterator iter = xcs.iterator(); iter.hasNext();) {
					MOID next_xc = (MOID)iter.next();
					MOIDList this_type = (MOIDList)xcs_sorted.get(next_xc.getClassname());
					if (this_type == null) {
						this_type = new MOIDList();
						xcs_sorted.put(next_xc.getClassname(), this_type);
					}
					this_type.add(next_xc);
				}
				//for each different xc class, batch delete the sublist for that class
				for (Iterator iter = xcs_sorted.keySet().iterator(); iter.hasNext();) {
					String next_xc_class = (String)iter.next();
					MOIDList next_xcs_list = (MOIDList)xcs_sorted.get(next_xc_class);
					//update feedback
					callback.setStatusText("\\kCommitting cross-connect deletions...[" +  next_xcs_list.size() + " in batch]");
					// do the delete
					xcf.batchDelete(next_xcs_list, Boolean.FALSE, ps);
				}

				callback.setStatusText("\\kCommitting cross-connect deletion done.");
			}
			catch(MBeanException e)
			{
				logMBeanException(e, callback);
			}
			//increment progress
			prog.inc();
		}
	}

	/**
	 * Shows the wrapped target exception's class and message on the callback and logs it with its
	 * stack trace as a warning.
	 */
	private void logMBeanException(MBeanException e, IStatusFeedback callback) {
		callback.setStatusText("ERROR: Failed to apply structure modification due to exception:");
		callback.setStatusText(e.getTargetException().getClass().getName() + ": " + e.getTargetException().getMessage());
		callback.setStatusText("(complete stacktrace in log).");
		log.warn("Failed to apply structure due to exception.", e.getTargetException());
	}

	/**
	 * Always returns true; its only effect is a debug log of the command and callback.
	 */
	protected boolean applyStructureSDH(MoModification cmd, IStatusFeedback callback)
	{
		boolean rc = true;
		if(log.isDebugEnabled())
		{
			log.debug("Eclipse shut-upper: " + cmd + callback);
		}
		return rc;
	}

	/**
	 * Reads the named attributes, then sets them, and returns true on success. A missing instance
	 * counts as success unless failAtNoInstance is set, in which case it is rethrown.
	 * OperationException propagates, and any other failure is logged and returns false.
	 */
	private boolean applyAttributes(MOID parent, MOID the_moid, AttributeList attributeList, boolean failAtNoInstance, IStatusFeedback callback)
	{
		boolean rc = false;
		ManagementServer server = context.getManagementServer();
		try
		{
			if(null != parent)
			{
				lazyQuery(server, parent, the_moid);
			}
			callback.setStatusText("Setting attributes on " + IMUtil.getInstance().getLabel(the_moid));
			// The read comes first, so a failure on any named attribute stops the write before
			// anything is set.
			server.getAttributes(the_moid, attributeList.getNames());
			server.setAttributes(the_moid, attributeList);
			rc = true;
		}
		catch(Exception e)
		{
			if(e instanceof InstanceNotFoundException)
			{
				if(failAtNoInstance)
				{
					throw (InstanceNotFoundException)e;
				}
				// treat 'no such instance' as approved operation (expected result, no side effects)
				rc = true;
			}
			else
			{
				if (e instanceof OperationException) {
					throw (OperationException)e;
				}
				log.error("applyAttributes failed:" + "\n" + "Exception", e);
			}
		}
		return rc;
	}

	private void lazyQuery(ManagementServer server, MOID parent, MOID child) {
	}
	
	/**
	 * Runs XcIteratorManager.getAffectedXcs as a system action. Any failure is logged and the
	 * empty iterator is returned, so callers see no affected cross-connects rather than an
	 * exception.
	 */
	public AxxIterator getAffectedXCs(final MOID entryPoint, final Structure toApply)
	{
		AxxIterator rc = EmptyIterator.getInstance();
		
		if(log.isDebugEnabled())
		{
			log.debug("getAffectedXCs( " + entryPoint + ")");
		}
		
		PrivilegedExceptionAction action = new PrivilegedExceptionAction()
		{

			public Object run() throws Exception
			{
				Object _rc = null;
				XcIteratorManager xcMan = new XcIteratorManager();
				
				AxxIterator iter = xcMan.getAffectedXcs(toApply, entryPoint);
				_rc = iter;
				
				return _rc;
			}
		};
	
		try
		{
			rc = (AxxIterator)SubjectUtil.doSystemAction(action);
		}
		catch(Throwable e)
		{
			log.error("Exception during getAffectedXCs( " + entryPoint + ": " + e.getMessage(), e);
		}
		if(log.isDebugEnabled())
		{
			log.debug("Returning iterator: " + rc);
		}
		
		return rc;
	}
	
	/**
	 * Invokes 'fetchMsp' on the SDH port as a system action and returns a zero- or one-element
	 * array; failures are logged and give an empty array.
	 */
	public MOID[] getAffectedMSPs(final MOID entryPoint)
	{
		Vector vRc = new Vector();
		MOID[] rc = new MOID[0];
		PrivilegedExceptionAction action = new PrivilegedExceptionAction()
		{

			public Object run() throws Exception
			{
				Vector _rc = new Vector();
				ManagementServer server = SDHStructureManager.this.context.getManagementServer();
				MOID toQuery = null;
				toQuery = getSdhPortMoid(entryPoint);
					
				MOID t = (MOID)server.invoke(toQuery, "fetchMsp", new Object[0], new String[0]);
				
				if(null != t)
				{
					_rc.add(t);
				}
				return _rc;
			}
		};
	
		try
		{
			vRc = (Vector)SubjectUtil.doSystemAction(action);
		}
		catch(Throwable e)
		{
			log.error("getAffectedMsps caught " + e.getClass().getName(), e);
		}
		if(0 < vRc.size())
		{
			rc = new MOID[vRc.size()];
			vRc.toArray(rc);
		}
		return rc;
	}

	/**
	 * True only when the port has an MSP whose 'ProtectionSDHPort' enum label is a MOID equal to
	 * this port's SDHPort MOID. A non-MOID label compares as MOID.NULL and gives false, and an
	 * MBeanException is logged at debug level and also gives false.
	 */
	public Boolean getHasMspProtection(MOID entryPoint)
	{
		boolean rc = false;
		MOID toQuery = getSdhPortMoid(entryPoint);
		
		ManagementServer server = this.context.getManagementServer();
		
		try
		{
			MOID mspMoid = (MOID)server.invoke(toQuery, "fetchMsp", new Object[0], new String[0]);
			if(null != mspMoid)
			{
				AttributeList al = server.getAttributes(mspMoid, new String[] { "ProtectionSDHPort" });
				Attribute att = al.getAttribute("ProtectionSDHPort");
				
				if(att.getValue() instanceof AxxMOIDEnum)
				{
					Object mspProtectionPortValue = ((AxxMOIDEnum)att.getValue()).getLabel();
					MOID mspProtectionPort = null;
					if(mspProtectionPortValue instanceof MOID) {
						mspProtectionPort = (MOID)mspProtectionPortValue;
					} else {
						mspProtectionPort = MOID.NULL;
					}
					rc = mspProtectionPort.equals(toQuery);
				}
			}
		}
		catch(MBeanException mbe)
		{
			if(log.isDebugEnabled())
			{
				log.debug("Exception during getHasMspProtection( " + entryPoint + ")", mbe);
			}
		}
		
		return rc;
	}
	
	/**
	 * True when the port's 'SdhRate' is an enum with value 6. A value of another type, an
	 * OperationException or an MBeanException all give false.
	 */
	public Boolean getHasSTMRateUnprovisioned(MOID entryPoint) {
		boolean rc = false;
		MOID sdhPortMoid = getSdhPortMoid(entryPoint);
		
		ManagementServer server = this.context.getManagementServer();
		try
		{
			AttributeList al = server.getAttributes(sdhPortMoid, new String[] { "SdhRate" });
				
			if(al.getValue("SdhRate") instanceof AxxEnum)
			{
				AxxEnum v = (AxxEnum)al.getValue("SdhRate");
				rc = v.value() == 6;
			}
		}
		catch(OperationException oe) {
			// ignore
		}
		catch(MBeanException mbe)
		{
			// ignore
		}
		return rc;
	}
	
	/**
	 * Same system-action pattern as getAffectedXCs, using NIMIteratorManager; any failure is
	 * logged and the empty iterator is returned.
	 */
	public AxxIterator getAffectedNIMs(final MOID entryPoint, final Structure toApply)
	{
		AxxIterator rc = EmptyIterator.getInstance();
		
		if(log.isDebugEnabled())
		{
			log.debug("getAffectedXCs( " + entryPoint + ")");
		}
		
		PrivilegedExceptionAction action = new PrivilegedExceptionAction()
		{

			public Object run() throws Exception
			{
				Object _rc = null;
				NIMIteratorManager nimMan = new NIMIteratorManager();
				
				AxxIterator iter = nimMan.getAffectedNIMs(toApply, entryPoint);
				 _rc = iter;
				
				return _rc;
			}
		};
		
		try
		{
			rc = (AxxIterator)SubjectUtil.doSystemAction(action);
		}
		catch(Throwable e)
		{
			log.error("Exception during getAffectedXCs( " + entryPoint + ": ", e);
		}
		if(log.isDebugEnabled())
		{
			log.debug("Returning iterator: " + rc);
		}
		return rc;
	}

	public static XCFabricMBean getNewXcFabric(MOID root) {
		return (XCFabricMBean)IMLookup.getXcFabric(root);
	}

	/**
	 * Looks up the MBean whose object id is 'nimManager' on the MOID's resource and returns a
	 * proxy to it; a null MOID returns null.
	 */
	public static Mo getNIMManager(MOID neMoid) {
		// check NeMoid
		Mo result = null;
		if (neMoid != null) {
			RID rid = neMoid.getResourceId();
			MOID query = new MOID(null, "nimManager", rid);
			MOID match = IMLookup.queryOne(query);
			result = IMLookup.createProxy(match);
		}
		return result;
	}

	/**
	 * Sends one formatted block per XcInfo to the callback and collects each element's MOID in the
	 * same order; the header goes out only when there is at least one element.
	 */
	private MOIDList summarizeXcDeletion(ArrayList xcInfos, IStatusFeedback callback) {
		MOIDList xcs = new MOIDList();
		//print xcs to feedback for consideration
		Iterator xcInfoIter = xcInfos.iterator();
		if(xcInfoIter.hasNext())//only print this header if we will enter loop and print actual xc data
		{
			callback.setStatusText("Found cross connects to be removed:", -2);
		}
		while (xcInfoIter.hasNext())
		{
			XcInfo element = (XcInfo) xcInfoIter.next();
			StringBuffer sb = new StringBuffer();
			String type = element.getXcType();
			sb.append(type);
			
			String longest = "Double Add & Drop";
			// Pad the type column with tabs relative to the longest type name.
			int diff = longest.length() - type.length();
			while(-1 < diff) {
				sb.append("\t");
				diff -= 3; // 1/3 of a tab = one character.
			}
			
			// Some type names need an extra tab to line up with the others.
			if((13 == type.length()
				&& !type.equals("Double Add & Drop")
				&& !"VCAT Upstream".equals(type))
				|| "Drop & Continue".equals(type) || "WAN Bidir".equals(type))
			{
				sb.append("\t");
			}
			
			sb.append(": ");
			SPContainerId[] as = element.getA();
			SPContainerId[] bs = element.getB();
			SPContainerId[] ps = element.getP();
			// Each A index becomes one row, and rows after the first are indented by six tabs. B
			// is read at the same index, so bs must be at least as long as as; P is printed only
			// when present at that index.
			for(int i=0; i<as.length; i++)
			{
				if(0 < i){
					sb.append("\t\t\t\t\t\t");
				}
				
				// A missing A endpoint is padded by width taken from the first A entry, when that
				// entry is present.
				if (null == as[i])
				{
					sb.append("\t\t\t\t\t\t");
					// Note the magic formatting constants here are brittle and
					// tailored to single-digit slot/ports.
					if(null != as[0] && 10 > as[0].getPort().intValue() && 10 > as[0].getSlot().intValue())
					{
						sb.append("\t");
					}
				}
				else
				{
					
					sb.append("\tA:\t");
					sb.append(as[i]);
					// Single-digit slot and port print shorter, so an extra tab keeps the B column
					// aligned; e.g. slot 3, port 1 gets it, slot 12 does not.
					if(10 > as[i].getPort().intValue() && 10 > as[i].getSlot().intValue())
					{
						sb.append("\t");
					}
				}
				sb.append("\tB:\t");
				sb.append(bs[i]);
				if(i < ps.length && null != ps[i]) {
					sb.append("\t\tP:\t");
					sb.append(ps[i]);
				}
				// No newline follows the last row, since each XcInfo goes out as its own status
				// text.
				if(i < as.length - 1)
				sb.append("\n");
			}
			
			callback.setStatusText(sb.toString());
			xcs.add(element.getMoid());
		}
		return xcs;
	}

	/**
	 * Asks the port's cross-connect fabric for its first free floating termination point and
	 * throws OperationException when it returns null.
	 */
	public static MOID allocateFreeVC4(final MOID portMoid) {
		MOID rc = null;
		
        final XCFabricMBean xcf = (XCFabricMBean)IMLookup.getXcFabric(portMoid);
        rc = ((no.dravivio.im.vines.xc.XCFabricMBean)xcf).getFirstFreeFTP();
        if(rc == null)
        {
        	throw new OperationException("Unable to allocate free floating termination point.", portMoid);
        }
	
		return rc;
	}
	
	/**
	 * Lookup and insert happen together under the cacheDir lock, so two callers cannot install
	 * different stacks for one port.
	 */
	private static Stack getXcCache(MOID portMoid)
	{
		Stack rc = null;
		synchronized(cacheDir)
		{
			rc = (Stack)cacheDir.get(portMoid);
			if(null == rc)
			{
				rc = new Stack();
				cacheDir.put(portMoid, rc);
			}
		}
		return rc;
	}
	
	/**
	 * Empties the port's stack under the stack's own lock; because it goes through getXcCache, an
	 * absent port gets an empty stack created and kept.
	 */
	private static void freeXcCache(MOID port)
	{
		Stack rc = getXcCache(port);
		synchronized(rc)
		{
			rc.clear();
		}
	}
	
}
