/*
 * Builds a derived attribute by reading the attribute named by the LinkedValue parameter and
 * turning its string into a profile reference.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * Turns the linked string value into a reference to a <code>BandwidthProfile</code> or a
 * <code>PrivateBandwidthProfile</code>, or an empty reference for <code>"none"</code>.
 */
public final class FCPBandwidthLinkAttribute extends AbstractCustomImplementation
    implements CustomAttributeGetter {

  private static final String PARAM_LINK = "LinkedValue";
  
  public String[] getRequiredAttributes() {
    // The same parameter names the attribute that is read in getAttribute.
    return new String[] {getParemeterValue(PARAM_LINK)};
  }
  
  public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes,
      MBeanContext context) {
    AxxStringEnum linkedValue = (AxxStringEnum)requiredAttributes.getValue(getParemeterValue(PARAM_LINK));
    String linkedString = (String)linkedValue.getValue();
    // A null string is treated the same as "none".
    if (linkedString == null || "none".equals(linkedString)) {
      return new AttRef();
    }
    // The whole linked string is used as the instance id on the owning MOID's resource. A string
    // starting with 304 becomes a BandwidthProfile with that same id.
    String classname = linkedString.startsWith("304") ? "no.dravivio.im.vines.es.BandwidthProfile"
        : "no.dravivio.im.vines.es.PrivateBandwidthProfile";
    MOID profile = new MOID(classname, linkedString, moid.getResourceId());
    return new AttRef(profile);    
  }
}
