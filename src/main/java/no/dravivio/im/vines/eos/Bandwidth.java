package no.dravivio.im.vines.eos;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

/**
 * MBean implementation for subbandwidths.
 *
 */
public class Bandwidth extends DefaultDynamicMBean {
	private static final long serialVersionUID = -1735215477944011531L;
	private static Logger log = Logger.getLogger();
	
	protected static final String ATTR_CAT_MODE = "Concatenation";
	protected static final String ATTR_ADMINCAP = "AdminCapacity";
	protected static final String ATTR_OPERCAP = "OperCapacity";
	protected static final String ATTR_USE_BIDIRXC = "UseBidirectionalXc";
	private static final String ENUM_VC3 = "WAN_CAPACITY_VC3";
	private static final String ENUM_VC4 = "WAN_CAPACITY_VC4";
	private static final String ENUM_VC12 = "WAN_CAPACITY_VC12";
	private static final String ENUM_SINGLE_VC3 = "WAN_CAPACITY_SINGLE_VC3";
	private static final String ENUM_SINGLE_VC4 = "WAN_CAPACITY_SINGLE_VC4";
	/**
	 * The enum ids below pick the capacity labels; the mapping from the VC group's concatenation
	 * mode is in resolveCapacityEnumConstraint.
	 */
	private static final String ENUM_SINGLE_VC12 = "WAN_CAPACITY_SINGLE_VC12";
	
	/**
	 * Contructor.
	 * @param info MBeanInfo
	 */
	public Bandwidth(MBeanInfo info) {
		super(info);
	}
	
	/**
	 * Override getMBeanInfo to put off the two sub-admin(upstream/downstream)
	 * or combined admin capability parameters. Depending on settings of the 
	 * vcgroup, bidir or unidir.
	 * @return MBeanInfo
	 */
	@Override
	public MBeanInfo getMBeanInfo() {
		// The inherited info is cloned so removing attributes here never alters the shared
		// definition.
		MBeanInfo info = (MBeanInfo)super.getMBeanInfo().clone();
		// Bidirectional groups show only the combined AdminCapacity, while unidirectional ones
		// show the upstream and downstream pair. OperCapacity is removed in both cases.
		if (isBirdirMode()) {
			info.removeAttribute("AdminCapacityUpstream");
			info.removeAttribute("AdminCapacityDownstream");
			info.removeAttribute("OperCapacity");
		} else {
			info.removeAttribute("OperCapacity");
			info.removeAttribute("AdminCapacity");
		}
		return info;
	}
	/**
	 * Return the upstream admin capacity of this bandwidth. Also sets the 
	 * constraint on the capacity datafield, so its value can be shown as an
	 * enum. 
	 * @return AxxEnum
	 */
	public AxxEnum getAdminCapacity() {
		// The combined capacity is read from the upstream value. A missing value makes intValue
		// throw.
		Integer val = (Integer)resource.getAttribute(moid, "AdminCapacityUpstream");
		
		AxxValueConstraint constraint = resolveCapacityEnumConstraint();
		AxxEnum axxEnum = new AxxEnum(val.intValue());
		axxEnum.setDynamicConstraint(constraint);
		
		return axxEnum;
	}
	
	/**
	 * Returns the upstream oper capacity as an enum constrained by the group's concatenation mode.
	 */
	public AxxEnum getOperCapacity() {
		Integer val = (Integer)resource.getAttribute(moid, "OperCapacityUpstream");
		
		AxxValueConstraint constraint = resolveCapacityEnumConstraint();
		AxxEnum axxEnum = new AxxEnum(val.intValue());
		axxEnum.setDynamicConstraint(constraint);
		
		return axxEnum;
	}
	
	/**
	 * Gets if the vcgroup the resource belongs to are in bidirectional mode.
	 * @return boolean
	 */
	private boolean isBirdirMode() {
		Boolean b = (Boolean)resource.getAttribute(getVCGMoid(),ATTR_USE_BIDIRXC);
		// Throws if the VC group returns no UseBidirectionalXc value.
		return b.booleanValue();
	}
	
	/**
	 * Override the default getAttributes, to put in the enum attributes. Has
	 * to be done, as the supplied AttributeList holds an AxxValue. Must replace 
	 * it with an AxxEnum before showing to the view.
	 * @param attributes String[]. Passed by viewer software.
	 */
	@Override
	public AttributeList getAttributes(String[] attributes) {
		AttributeList list = super.getAttributes(attributes);
		list = switchToEnums(list);
		return list;
	}
	
	/**
	 * Helper to attributelist.
	 * @param list AttributeList
	 * @return AttributeList
	 */
	private AttributeList switchToEnums(AttributeList list) {
		AttributeList newList = new AttributeList();
		// Resolved once per call and shared by every converted attribute.
		AxxValueConstraint enumConstr = resolveCapacityEnumConstraint();
		for (int i = 0;i < list.size(); i++) {
			Attribute next = list.getAttribute(i);
			// OperCapacityUpstream must match exactly, while the other three names match by
			// prefix.
			if (next.getName().equals("OperCapacityUpstream") ||
					next.getName().startsWith("OperCapacityDownstream") ||
					next.getName().startsWith("AdminCapacityUpstream") ||
					next.getName().startsWith("AdminCapacityDownstream")) {
					
				AxxEnum currentValue = (AxxEnum)next.getValue();
				AxxEnum newValue = new AxxEnum(currentValue.value());
				newValue.setDynamicConstraint(enumConstr);
				newList.add(next.getName(), newValue);
				
			} else {
				newList.add(next);
			}
		}
		return newList;
	}
	/**
	 * Resolve the capacity enum constraint from the concatenation mode of the
	 * vcgroup.
	 */
	private AxxValueConstraint resolveCapacityEnumConstraint() {
		// Defaults to VC12 when the mode is missing, unknown, or the read fails, so a constraint
		// is always returned.
		AxxEnum cap_enum = new AxxEnum(ENUM_VC12, getContainerId());
		try {
			Integer vcat = (Integer)resource.getAttribute(getVCGMoid(), ATTR_CAT_MODE);
			if (vcat != null) {
				switch(vcat.intValue()) {
				case 4: 
					cap_enum = new AxxEnum(ENUM_VC4, getContainerId());
					break;
				case 7: 
					cap_enum = new AxxEnum(ENUM_SINGLE_VC4, getContainerId());
					break;
				case 3: 
					cap_enum = new AxxEnum(ENUM_VC3, getContainerId());
					break;
				case 6:
					cap_enum = new AxxEnum(ENUM_SINGLE_VC3, getContainerId());
					break;
				case 2:
					cap_enum = new AxxEnum(ENUM_VC12, getContainerId());
					break;
				case 5:
					cap_enum = new AxxEnum(ENUM_SINGLE_VC12, getContainerId());
					break;
				}
			} else {
				log.error("resolveCapacityEnumConstraint: Unable to detect mapping scheme.");
			}
		} catch (Throwable t) {
			log.error("resolveCapacityEnumConstraint problem", t);
		}
		
		
		return cap_enum.getConstraint();
	}
	
	/**
	 * The VC group shares this object's index part under prefix 190. For example, index 3 gives
	 * "190:3".
	 */
	private MOID getVCGMoid() {
		String index = ":" + MOIDUtil.getIndexPart(moid);
		return new MOID("no.dravivio.im.vines.eos.VCGroup", "190" + index,
				moid.getResourceId());
	}
}
