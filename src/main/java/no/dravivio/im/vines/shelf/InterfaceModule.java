/*
 * Presents an interface module by reading the expected interface, installed interface and install
 * state from the PortInterfaceSettings MO with the same index and resource, and turning the stored
 * integers into labelled AxxEnum values. Each getter rebuilds that target MOID from moid.
 */
package no.dravivio.im.vines.shelf;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

/**
 * Interface module; its values are read from the matching PortInterfaceSettings MO.
 */
public class InterfaceModule extends DefaultDynamicMBean {

  private static final String ATTR_PIS_EXPMODE = "ExpectedPortInterface";
  private static final String ATTR_PIS_INSMODE = "InstalledInterfaceModule";
  private static final String ATTR_PIS_STATE = "InterfaceModuleInstallState";
  /**
   * These are the attributes getStatus reads in one bulk call.
   */
  private static final String[] PIS_ATTS = new String[] { ATTR_PIS_EXPMODE, ATTR_PIS_INSMODE, ATTR_PIS_STATE };


  public InterfaceModule(MBeanInfo mBeanInfo) {
    super(mBeanInfo);
  }

  public String getStatus() {
    String idx = ":" + MOIDUtil.getIndexPart(moid);
    // The target instance is "303" followed by a colon and this MO's index part; an index part "1"
    // gives "303:1".
    MOID pisMoid = new MOID("no.dravivio.im.vines.shelf.PortInterfaceSettings", "303" + idx, moid.getResourceId());
    AttributeList pisAtts = resourceGetAttributes(pisMoid, PIS_ATTS);
    try {
      Integer exp = (Integer) pisAtts.getValue(ATTR_PIS_EXPMODE);
      Integer ins = (Integer) pisAtts.getValue(ATTR_PIS_INSMODE);
      Integer sta = (Integer) pisAtts.getValue(ATTR_PIS_STATE);
      String expStr = new AxxEnum(exp.intValue(), "PORT_INTERFACE", getContainerId()).getLabel();
      String insStr = new AxxEnum(ins.intValue(), "PORT_INTERFACE", getContainerId()).getLabel();
      String staStr = new AxxEnum(sta.intValue(), "INSTALL_STATE", getContainerId()).getLabel();
      // The result reads "expected / installed [state]", each part being an enum label.
      return expStr + " / " + insStr + " [" + staStr + "]";
    } catch (Exception ex) {
      // Any failure, including a null attribute unboxed by intValue or a value that is not an
      // Integer, returns "unknown" instead of throwing.
      return "unknown";
    }
  }

  public AxxEnum getExpectedPortInterface() {
    String idx = ":" + MOIDUtil.getIndexPart(moid);
    MOID pisMoid = new MOID("no.dravivio.im.vines.shelf.PortInterfaceSettings", "303" + idx, moid.getResourceId());
    // Unlike getStatus there is no catch, so a missing attribute throws a NullPointerException at
    // intValue.
    Integer exp = (Integer) resourceGetAttribute(pisMoid, ATTR_PIS_EXPMODE);
    return new AxxEnum(exp.intValue(), "PORT_INTERFACE", getContainerId());
  }

  public AxxEnum getInstalledInterfaceModule() {
    String idx = ":" + MOIDUtil.getIndexPart(moid);
    MOID pisMoid = new MOID("no.dravivio.im.vines.shelf.PortInterfaceSettings", "303" + idx, moid.getResourceId());
    Integer ins = (Integer) resourceGetAttribute(pisMoid, ATTR_PIS_INSMODE);
    return new AxxEnum(ins.intValue(), "PORT_INTERFACE", getContainerId());
  }


}
