/*
 * Presents a UNI object as a view row. Each attribute read finds the matching UNI on the same
 * resource from this view's index and fetches its port type, name and rate-limitation target. The
 * two integer codes are turned into named enums bound to the container, and an Id and a link to a
 * details object are added. getAttribute goes through getAttributes, so both use one path.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.TableUtil;

public class UNIView extends DefaultDynamicMBean {
  private static final long serialVersionUID = -4218826462854711843L;
  private static final String ATTR_PORTTYPE = "PortType";
  private static final String ATTR_UNINAME = "UniName";
  private static final String ATTR_TRL = "TargetRateLimitation";
  private static final String ATTR_DETAILS = "Details";

  public UNIView(MBeanInfo info) {
    super(info);
  }

  public Object getAttribute(String attribute) {
    // A single read still fetches all three UNI attributes and builds the details link.
    AttributeList al = getAttributes(new String[]{attribute});
    return al.getValue(attribute);
  }

  public AttributeList getAttributes(String[] attributes) {
    String idx = MOIDUtil.getIndexPart(moid);
    // The UNI is addressed by this view's index part under the "unilink:" prefix on the same
    // resource.
    MOID uni_moid = new MOID("no.dravivio.im.vines.es.UNI", "unilink:" + idx, resource.getRID());
    AttributeList uniAtts = new AttributeList();
    uniAtts.add("Id", moid);
    uniAtts.addAll(resourceGetAttributes(uni_moid, new String[]{ATTR_PORTTYPE, ATTR_UNINAME, ATTR_TRL}));
    uniAtts.add(ATTR_DETAILS, createDetailsLink());

    // If either value is absent or not an Integer, the casts or the intValue calls below fail.
    Integer portType = (Integer) uniAtts.getValue(ATTR_PORTTYPE);
    Integer targetRateLimit = (Integer) uniAtts.getValue(ATTR_TRL);

    uniAtts.set(ATTR_PORTTYPE, new AxxEnum(portType.intValue(), "ETHERNET_PORT_TYPE_WITH_LAG", getContainerId()));
    uniAtts.set(ATTR_TRL, new AxxEnum(targetRateLimit.intValue(), "RATE_LIMITATION_TARGETS_UNI_VALID", getContainerId()));

    // The result follows the order of the requested names, and a name asked for twice appears
    // twice.
    AttributeList rc = new AttributeList();
    for (int i = 0; i < attributes.length; i++) {
      rc.add(uniAtts.getAttribute(attributes[i]));
    }
    return rc;
  }

  public void onDelete() {
    super.onDelete();
    try {
      // The exception is caught so that a failing lookup never stops the deletion already done by
      // super.onDelete.
      context.getResource().queryMBeans(createDetailsLink().getMoid());
    } catch (Exception e) {
      // silent
    }
  }

  /**
   * Create details link
   *
   * @return AttRef to the details managed object
   */
  private AttRef createDetailsLink() {
    String idx = MOIDUtil.getIndexPart(moid);
    // Same index as the UNI but under the "319:" prefix, and TableUtil.create is called each time
    // the link is built.
    MOID uni_moid = new MOID("no.dravivio.im.vines.es.UNI", "319:" + idx, resource.getRID());
    TableUtil.create(context, uni_moid);
    return new AttRef(uni_moid);
  }
}
