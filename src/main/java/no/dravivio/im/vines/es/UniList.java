/*
 * An MBean for a UNI list entry that also deletes the matching flow control point when the entry
 * is deleted.
 */
package no.dravivio.im.vines.es;

import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

/**
 * UNI List
 */
public class UniList extends DefaultDynamicMBean {

  private static final long serialVersionUID = -3710912994383690015L;
  /**
   * Set only by onCreate, which must have run before onDelete builds the flow control point id.
   */
  private String uniSlotPort = null;

  public UniList(MBeanInfo info) {
    super(info);
  }

  public void onCreate() {
    super.onCreate();
    MOID uni = (MOID) getAttribute("Uni");
    uniSlotPort = MOIDUtil.getIndexPart(uni, 1, 2);
  }

  /**
   * Delete the flow control point as well when the UNI list entry is deleted
   */
  public void onDelete() {
    String serviceIdx = MOIDUtil.getIndexAt(moid, 1);
    // For example, uniSlotPort "3.1" and service index "7" give object id "322:3.1.7".
    MOID fcp = new MOID("no.dravivio.im.vines.es.FlowControlPoint", "322:" + uniSlotPort + "." + serviceIdx, moid.getResourceId());
    super.onDelete();
    // The flow control point is deleted after the entry itself.
    getContext().getManagementServer().delete(fcp);
  }
}
