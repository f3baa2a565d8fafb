package no.dravivio.im.vines.eos;

import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchGet;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

/**
 * MBean implementation for WAN channels. Base class for vc-specific
 * objects. 
 *
 */
public class WANChannel extends DefaultDynamicMBean implements IMC{
	private static final long serialVersionUID = 500274923096003078L;
	protected static Logger log = Logger.getLogger();
	protected static final String ATTR_LCAS_OPER_MODE = "LcasOperationalMode";
	protected static final String ATTR_LCAS_CH_STATUS = "LcasChannelStatus";
	protected static final String ATTR_USE_BIDIRXC = "UseBidirectionalXc";
	protected static final String ATTR_ADM_CAP_UPSTREAM = "AdminCapacityUpstream";
	
	//Data cache
	private long info_last_read = 0;
	/**
	 * Starts as non-LCAS (2) and unidirectional until the first successful read.
	 */
	private Integer info_lcas = new Integer(2);
	private Boolean info_bidir = Boolean.FALSE;
	
	
	/**
	 * Contructor.
	 * @param info MBeanInfo
	 */
	public WANChannel(MBeanInfo info) {
		super(info);
	}
	
	/**
	 * Get the admin capacity.
	 * @return Boolean
	 */
	public Boolean getAdminCapacity() {
		return (Boolean)resource.getAttribute(moid, ATTR_ADM_CAP_UPSTREAM);
	}
	/**
	 * Set the admin capacity. MasterResource command.
	 * @param val Boolean
	 */
	public void setAdminCapacity(Boolean val) {
		// Throws on a null value. Status 2 is written before the capacity itself.
		if (val.equals(Boolean.FALSE) && isLcas()) {
			// In lcas mode, disabling the capacity also sets the lcas channel status
			resource.setAttribute(moid, ATTR_LCAS_CH_STATUS, new Integer(2));
		} 
		resource.setAttribute(moid, ATTR_ADM_CAP_UPSTREAM, val);
	}
	/**
	 * Set admin capacity upstream.
	 * @param val Boolean
	 */
	public void setAdminCapacityUpstream(Boolean val) {
		if (val.equals(Boolean.FALSE) && isLcas()) {
			// In lcas mode, disabling the capacity also sets the lcas channel status
			resource.setAttribute(moid, ATTR_LCAS_CH_STATUS, new Integer(2));
		} 
		resource.setAttribute(moid, ATTR_ADM_CAP_UPSTREAM, val);
	}
	
	/**
	 * Detects if resource is in lcas mode. 
	 * @return boolean
	 */
	private boolean isLcas() {
		// The LCAS object shares index parts 1 to 2 under prefix 89. A null mode makes intValue
		// throw.
		String idx = MOIDUtil.getIndexPart(moid,1,2);
		MOID lcasMoid = new MOID("no.dravivio.im.vines.eos.LCAS", "89:"+idx, moid.getResourceId());
		Integer lcasOpMode = (Integer) resource.getAttribute(lcasMoid, ATTR_LCAS_OPER_MODE);
		return (lcasOpMode.intValue() == 1);
	}
	
	/**
	 * Useful hook for controlling the appearance of advanced attributes and
	 * attributes containing enums. 
	 * <br>
	 * Typically accomplished by removing the attribute definitions that should
	 * not be visible.
	 * @return MBeanInfo
	 */
	@Override
	public MBeanInfo getMBeanInfo() {
		MBeanInfo info = (MBeanInfo)super.getMBeanInfo().clone();
		// Refreshes the cache when it is older than 1000 ms.
		if (info_last_read + 1000L < System.currentTimeMillis()) {
			try {
				String idx = MOIDUtil.getIndexPart(moid,1,2);
				MOID lcasMoid = new MOID("no.dravivio.im.vines.eos.LCAS", "89:"+ idx, moid.getResourceId());
				MOID vcgMoid = new MOID("no.dravivio.im.vines.eos.VCGroup", "190:"+idx, moid.getResourceId());
				
				Batch batch = new Batch();
				batch.getAttribute(lcasMoid, ATTR_LCAS_OPER_MODE);
				batch.getAttribute(vcgMoid, ATTR_USE_BIDIRXC);
				resource.executeBatch(batch);
				List resultList = batch.getBatchList();

				// Results come back in the order they were queued: LCAS first, then the VC group.
				BatchGet lcasGet = (BatchGet) resultList.get(0);
				BatchGet vcgGet = (BatchGet) resultList.get(1);
				
				Integer new_lcas = (Integer)((AttributeList)lcasGet.getResult()).getValue(ATTR_LCAS_OPER_MODE);
				Boolean new_bidir = (Boolean)((AttributeList)vcgGet.getResult()).getValue(ATTR_USE_BIDIRXC);
				
				// Null results keep the earlier cached values. On an exception, info_last_read is
				// not updated, so the next call retries.
				info_lcas = new_lcas != null ? new_lcas : info_lcas;
				info_bidir = new_bidir != null ? new_bidir : info_bidir;
				info_last_read = System.currentTimeMillis();
			} catch (Exception ex) {
				log.warn("getMBeanInfo: Unable to get correct status for" 
						+ moid + ".", ex);
			}
		}
		
		
		if (info_bidir.booleanValue()) {
			info.removeAttribute(ATTR_ADM_CAP_UPSTREAM);
			info.removeAttribute("AdminCapacityDownstream");
		} else {
			info.removeAttribute("AdminCapacity");
		}
		
		if (info_lcas.intValue() == 1) {
			// In lcas mode the rx sequence no is hidden and the tx sequence no
			// is made read only.
			info.removeAttribute("RxExpectedSequenceNo");
			MBeanAttributeInfo txSeqInfo = info.getAttribute("TxSequenceNo");
			// Made read-only here. This assumes TxSequenceNo exists in the info.
			txSeqInfo.setAccess(1);
		}
		
		return info;
	}

}
