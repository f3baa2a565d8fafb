/*
 * Port MBean that derives its availability, protection status and protection role from resource
 * attributes, and finds, creates or deletes its MS protection group. The group's MOID uses the
 * class MSProtectionGroup, the id "100:" followed by the port's index part, and the port's
 * resource id. fetchMsp returns the existing group or creates one. deleteMsp reads the group's
 * working and protection ports before deleting it, so it can afterwards reload their relations and
 * send attribute-change notifications carrying their new ProtectionRole.
 */
package no.dravivio.im.vines.sdh;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.im.vines.IMC;
import no.dravivio.im.vines.shelf.AbstractPort;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchGet;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.Mo;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.query.AnyElement;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;

public class SDHPort extends AbstractPort implements IMC {
	private static final long serialVersionUID = -6614588661548937959L;

	private static final String ATTR_POSSIBLE_RATES = "PossibleSdhRates";
	private static final String ATTR_MSP_GROUP = "MsProtectionGroup";

	private static Logger log = Logger.getLogger();

	/**
	 * Codes of the AVAILABILITY_VALUES enumeration returned by getAvailabilityStatus.
	 */
	private static final int EV_AVAILABILITY_VALUES__ENABLED = 1;
	private static final int EV_AVAILABILITY_VALUES__DISABLED = 2;

	public SDHPort(MBeanInfo beanInfo) {
		super(beanInfo);
	}

	/**
	 * A nonzero PossibleSdhRates value gives enabled (1); a null value or 0 gives disabled (2).
	 */
	public AxxEnum getAvailabilityStatus() {
		AxxEnum availStatus = null;
		
		Number ival = (Number) resourceGetAttribute(moid, ATTR_POSSIBLE_RATES);

		if (ival != null && ival.intValue() != 0) {
			availStatus = new AxxEnum(EV_AVAILABILITY_VALUES__ENABLED, "no.dravivio.im.TMN:AVAILABILITY_VALUES");
		}
		else {
			availStatus = new AxxEnum(EV_AVAILABILITY_VALUES__DISABLED, "no.dravivio.im.TMN:AVAILABILITY_VALUES");
		}
		return availStatus;
	}

	/**
	 * Uses PROTECTION_VALUES codes: 1 when no group is set, 2 when the group's ActiveSDHPort is
	 * this port, and 3 when another port is active.
	 */
	public AxxEnum getProtectionStatus() {
		AxxEnum protStatus;
		
		MOID protection = (MOID) resourceGetAttribute(moid, ATTR_MSP_GROUP);
		if (!protection.toString().equals("MOID[NULL]")) {
			MOID activeSDHPort = (MOID) resourceGetAttribute(protection, "ActiveSDHPort");
			if (activeSDHPort.equals(moid)) {
				// If this is the active port it is considered a "working port"
				protStatus = new AxxEnum(2, "no.dravivio.im.TMN:PROTECTION_VALUES");
			}
			else
				protStatus = new AxxEnum(3, "no.dravivio.im.TMN:PROTECTION_VALUES");
		}
		else
			protStatus = new AxxEnum(1, "no.dravivio.im.TMN:PROTECTION_VALUES");
		
		return protStatus;
	}

	/**
	 * Works like getProtectionStatus but compares WorkingSDHPort and uses PROTECTION_ROLES codes;
	 * a null group attribute is treated like an unset one and gives 1.
	 */
	public AxxEnum getProtectionRole() {
		AxxEnum protStatus;
		
		MOID protection = (MOID) resourceGetAttribute(moid, ATTR_MSP_GROUP);
		if (protection != null && !protection.toString().equals("MOID[NULL]")) {
			MOID workingSDHPort = (MOID) resourceGetAttribute(protection, "WorkingSDHPort");
			if (workingSDHPort.equals(moid)) {
				// If this is the working port it is considered a "working port"
				protStatus = new AxxEnum(2, "no.dravivio.im.TMN:PROTECTION_ROLES");
			}
			else
				protStatus = new AxxEnum(3, "no.dravivio.im.TMN:PROTECTION_ROLES");
		}
		else
			protStatus = new AxxEnum(1, "no.dravivio.im.TMN:PROTECTION_ROLES");
		
		return protStatus;
	}


	/**
	 * Returns the group found by attribute or relation query. Otherwise it creates the group under
	 * the derived MOID and reads it back from the container database, returning null if it is not
	 * there.
	 */
	public MOID fetchMsp() {
		MOID res = findMsProtectionGroup();
		if (res != null)
			return res;		
		
		MOID mspMoid = createMSPMoid();
		createMsp(mspMoid);
		Mo mspMoidFromDB = resource.getContainerDB().getMBean(mspMoid);
		if (mspMoidFromDB != null)
			return mspMoidFromDB.getId();
		
		return null;
	}

	/**
	 * For an index part idx, this gives the object id "100:" followed by idx, the same id that
	 * findMsProtectionGroup looks for.
	 */
	private MOID createMSPMoid() {
		MOID sdhMoid = super.getId();
		String idx = ":" + MOIDUtil.getIndexPart(sdhMoid);
		
		return new MOID("no.dravivio.im.vines.sdh.MSProtectionGroup", "100"+ idx, sdhMoid.getResourceId());
	}

	/**
	 * If the instance already exists, it is deleted and creation is retried with the same MOID, so
	 * an old group is replaced by a fresh one; any other exception is logged and swallowed.
	 */
	public void createMsp(MOID mspMoid) {
		try {
			mspMoid = resource.getContainerDB().create(mspMoid, null, null).getId();
		}
		catch (InstanceAlreadyExistsException iaeex) {
			resource.getContainerDB().delete(mspMoid);
			createMsp(mspMoid);
		}
		catch (Exception ex) {
			log.error(ex.getClass().getName() + " caught when creating MSP!");
		}		
	}

	/**
	 * The member ports are read first because they can no longer be read once the group is gone.
	 * The group is then removed from the container database and from the resource, and its ports
	 * are refreshed. Failures are logged, not thrown.
	 */
	public void deleteMsp() {
		MOID protectionGroup = findMsProtectionGroup();
		AttributeList sdhPorts = null;
		try {
			sdhPorts = context.getManagementServer().getAttributes(protectionGroup, new String[]{"WorkingSDHPort","ProtectionSDHPort"});
		} catch (OperationException oE) {
			log.error("Error occurred while deleting MSP", oE); 
		} catch (MBeanException mBe) {
			log.error("Error occurred while deleting MSP", mBe);
		}
		if (protectionGroup != null) {
			try {
				resource.getContainerDB().delete(protectionGroup);
				resource.delete(protectionGroup);
				updateSDHChildren(sdhPorts);
			} catch (Exception e) {
				log.error(e.getClass().getName() + " caught when deleting MSP!");
			}
		}
	}	

	/**
	 * The working port is a plain MOID, while the protection port is an AxxMOIDEnum whose label
	 * holds the MOID. Each port's parent-child relations to any child are queried again, and the
	 * results are discarded.
	 */
	private void updateSDHChildren (AttributeList sdhPorts){
		
		MOID workingSDHPort = (MOID)sdhPorts.getAttribute("WorkingSDHPort").getValue();
		MOID protectionSDHPort = (MOID)((AxxMOIDEnum)sdhPorts.getAttribute("ProtectionSDHPort").getValue()).getLabel();
		
		QueryPathElement workingPath[] = new QueryPathElement[2]; 
		workingPath[0] = new QueryPathElement("AXXRelation","parent","child",workingSDHPort,null);
		workingPath[1] = new AnyElement();
		QueryPathElement protectionPath[] = new QueryPathElement[2]; 
		protectionPath[0] = new QueryPathElement("AXXRelation","parent","child",protectionSDHPort,null);
		protectionPath[1] = new AnyElement();
		context.getManagementServer().queryMBeans(new QueryPath(workingPath));
		context.getManagementServer().queryMBeans(new QueryPath(protectionPath));
		
		try {
			Batch b = new Batch();
			b.getAttributes(workingSDHPort, new String[]{"ProtectionRole"});
			b.getAttributes(protectionSDHPort, new String[]{"ProtectionRole"});
			// The results are read back by position, 0 for the working port and 1 for the
			// protection port, so the two getAttributes calls must stay in this order.
			getContext().getManagementServer().executeBatch(b);
			
			AttributeList workingAtts = (AttributeList)((BatchGet)b.getBatchList().get(0)).getResult();
			AttributeList protAtts = (AttributeList)((BatchGet)b.getBatchList().get(1)).getResult();
				
			sendAVCForBean(workingSDHPort, null, workingAtts);
			sendAVCForBean(protectionSDHPort, null, protAtts);
			
		} catch (MBeanException me) {
			Logger.getLogger().warn("Failed sending AVC after protection change", me);
		}	

    }

	/**
	 * The MsProtectionGroup attribute is checked first. If it is unset, a path from this port to
	 * the expected group MOID is queried, and the result is accepted only when exactly one MOID
	 * comes back; zero or several give null.
	 */
	private MOID findMsProtectionGroup() {
		MOID protection = (MOID) resourceGetAttribute(moid, ATTR_MSP_GROUP);
		if (!protection.toString().equals("MOID[NULL]")) {
			return protection;
		}

		String idx = ":" +  MOIDUtil.getIndexPart(moid);
		MOID to = new MOID("no.dravivio.im.vines.sdh.MSProtectionGroup", "100" + idx, moid.getResourceId());
		QueryPath queryPath = new QueryPath(moid, to);
		MOIDList result = resource.queryMBeans(queryPath);
		if (result.size() == 1) {
			return result.get(0);
		}
		
		// No protection found
		return null;
	}
	
}
