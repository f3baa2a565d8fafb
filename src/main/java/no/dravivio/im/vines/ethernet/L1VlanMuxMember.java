/*
 * Presents one row of an L1 VLAN mux member table. It reads the row's Member reference and
 * Priority from the resource and turns them into enum values for display. Both getters rely on
 * getIndexPart, which drops a zero service id from the member's index. The priority is hidden when
 * the member keeps a service id.
 */
package no.dravivio.im.vines.ethernet;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

public class L1VlanMuxMember extends DefaultDynamicMBean implements IMC
{
	/**
	 * Escaped because String.split takes a regular expression, and a bare "." would match every
	 * character.
	 */
	private static final String DOT = "\\.";

	private static final int NOT_SERVICE = 0;
	/**
	 * Position of the service id in the dot-separated member index, counting from zero.
	 */
	private static final int SERVICE_ID_TOKEN = 2;

	private static final long serialVersionUID = 8295694043741540855L;

	public L1VlanMuxMember(MBeanInfo info)
	{
		super(info);
	}

    public Object getPriority()
    {
    	MOID memberMoid = (MOID)resource.getAttribute(moid, "Member");
    	
        Integer priority = (Integer)resource.getAttribute(moid, "Priority");
        AxxEnum priorityAxxEnum = new AxxEnum(priority.intValue(), "S_TAG_PRIORITY", getContainerId());
        
	    // members that keep a service id show no priority
	    AxxEnum naEnum = new AxxEnum("NAEnum", getContainerId());
	    String indexPart = getIndexPart(memberMoid);
	    // getIndexPart keeps the third token only when the service id is non-zero. For example
	    // "3.4.7" stays "3.4.7", which splits into 3 parts and returns naEnum, while "3.4.0"
	    // becomes "3.4" and shows the priority.
	    if (indexPart.split(DOT).length > 2)
	    	return naEnum;

	    return priorityAxxEnum;
    }
	
    public AxxMOIDEnum getMember()
    {
    	MOID memberMoid = (MOID)resource.getAttribute(moid, "Member");
    	
    	String idx = getIndexPart(memberMoid);
    	// Rebuilt with the same class and resource id but the trimmed index, so the single
    	// constraint entry added below matches the value set on the enum.
    	MOID memberNew = new MOID(memberMoid.getClassname(),idx,memberMoid.getResourceId());
        //axx enum constraint
        AxxMOIDEnumConstraint mc = new AxxMOIDEnumConstraint();
        mc.addValue(idx, memberNew, "");
        //enum
        AxxMOIDEnum axxMOIDEnum = new AxxMOIDEnum();
        axxMOIDEnum.setDynamicConstraint(mc);
        axxMOIDEnum.setValue(idx);

	    return axxMOIDEnum;
    }

	/**
	 * Splits the member's index on dots and parses token 2 as an integer. If it is zero, only the
	 * first two tokens are returned ("3.4.0" gives "3.4"); otherwise the whole index is returned.
	 * The index must have at least three numeric tokens, or the array access or Integer.valueOf
	 * throws.
	 */
	private String getIndexPart(MOID memberMoid)
	{
		String idxTestVal = MOIDUtil.getIndexPart(memberMoid);
    	String[] tokens = idxTestVal.split(DOT);
    	String serviceId = tokens[SERVICE_ID_TOKEN];
    	
    	String idx;
    	if (Integer.valueOf(serviceId).intValue() == NOT_SERVICE)
    		idx = tokens[0] + "." + tokens[1];
    	else
    		idx = idxTestVal;
    	
    	return idx;
	}
}
