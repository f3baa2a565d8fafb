/*
 * Represents the port level of an SDH structure. Its apply commands are built by reading the
 * port's SdhRate attribute through the ManagementServer service. The rate selects a class prefix
 * from childClasses, which forms the object id of the first child. Command generation is then
 * delegated to that child, while applyValue forwards a target value to every current child. Goal
 * values pass through interpretGoal and getValueInStructure unchanged.
 */
package no.dravivio.im.vines.sdh.struct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.struct.CommonAbstractStructurePoint;
import no.dravivio.im.common.struct.PortPoint;
import no.dravivio.im.vines.sdh.SDHPort;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.RID;

public class SDHStructurePoint extends AbstractStructurePoint implements PortPoint {

	/**
	 * Unique identifier.
	 */
	static final long serialVersionUID = -8356239898465234031L;
 
	/**
	 * Class prefix of the child object id, indexed by the SDH rate of the port.
	 */
	public static final String[] childClasses =
		{
			null, //Unstructured
			"21", //AUG21
			"24", //AUG24
			"24"
		};

	private static final String ATT_SDHRATE = "SdhRate";
	
    public SDHStructurePoint(Integer slot, Integer port, DCBKLM dcbklm, List firstAugs) {
        super(dcbklm, 0, null, firstAugs, 0);
    	
    	setSlot(slot);
        setPort(port);
    }


    protected String getHintPrefix() {
    	return "sdh";
    }


    protected int interpretGoal(AxxEnum targetStruct) {
    	return targetStruct.value();
    }


    protected AxxEnum getValueInStructure(int goal) {
    	return new AxxEnum(goal);
	}
	
	/**
	 * Requires at least one child, because only child 0 is used; its object id has the form
	 * "<class prefix>:<slot>.<port>.<child DCBKLM hex>".
	 */
	public List getApplyCommands(MOID entryPoint) {
		List allCmds = new ArrayList();
		// The rate indexes childClasses directly, so only rates 0 to 3 are accepted, and a higher
		// rate throws ArrayIndexOutOfBoundsException.
		int rate = getSdhRate(entryPoint.getResourceId());
		CommonAbstractStructurePoint sp = getChildAt(0);
		String oid = childClasses[rate] + ":" + slot + "." + port + "." + sp.getDcbklm().toHexString();
		MOID childMoid = new MOID(sp.getMoidClass(), oid, entryPoint.getResourceId());
		allCmds.addAll(sp.getApplyCommands(childMoid));
		return allCmds;
	}
	
	/**
	 * Find out which SDHRate the port runs. 
	 * @param rid The node in which this point shall be fetched.
	 * @return the SDRate (enum).
	 */
	private int getSdhRate(RID rid) {
		// Addresses the port MBean in the given node by the object id "155:<slot>.<port>".
		MOID me = new MOID(SDHPort.class.getName(),
				"155:" + slot + "." + port, rid);
		ManagementServer ms =
			(ManagementServer) ServiceLocator.getInstance().lookup("ManagementServer", false);
		AxxEnum en;
		try {
			en = (AxxEnum)ms.getAttribute(me, SDHStructurePoint.ATT_SDHRATE);
		} catch (MBeanException e) {
			// A failed attribute read is turned into an OperationException naming the slot and
			// port.
			throw new OperationException("Failed to read SDHRate from port " + slot + "/" + port);
		}
		return en.value();
	}

	public String getMoidClass() {
		return SDHPort.class.getName();
	}


	/**
	 * Iterates currentChildren and passes the same target value to each child, leaving the port
	 * itself unchanged.
	 */
	public void applyValue(AxxEnum targetStruct) {
		CommonAbstractStructurePoint pt;
		Iterator iter = currentChildren.iterator();
		while(iter.hasNext()){
			pt = (CommonAbstractStructurePoint) iter.next();
			pt.applyValue(targetStruct);
		}
	}
	
	public AxxEnum getStructureValue() {
		return null;
	}
	
	

}
