/*
 * Translates between a stored string-enum attribute that holds an instance id and a string enum of
 * just its index part. Writes a choice back by invoking a configured method with a profile MOID.
 * Five parameters drive it: the source attribute, the constraint id, the class name and id prefix
 * for built MOIDs, and the method to invoke.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.config.ContId;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

public class FCPMoidToStringEnumAttribute extends AbstractCustomImplementation
    implements CustomAttributeGetter, CustomAttributeSetter {

  private static final String PARAM_ATTNAME = "AttributeName";
  private static final String PARAM_CONSTRAINT = "ConstraintId";
  private static final String PARAM_ENTRYCLASS = "EntryClassName";
  private static final String PARAM_ENTRYCID = "EntryClassId";
  private static final String PARAM_METHOD = "InvokeMethod";
  
  public String[] getRequiredAttributes() {
    return new String[] {getParemeterValue(PARAM_ATTNAME)};
  }

  public Object getAttribute(MOID moid, String attName, AttributeList reqAtts, MBeanContext context) {
    AxxStringEnum en = (AxxStringEnum)reqAtts.getValue(getParemeterValue(PARAM_ATTNAME));
    String raw_value = (String)en.getValue();
    // A null or "none" value reads back as "0", which is the same value the setter treats as the
    // "no" choice.
    if (raw_value == null || raw_value.equals("none")) {
      en = new AxxStringEnum("0", getParemeterValue(PARAM_CONSTRAINT), getContainerId(context));
    } else {
      // A throwaway MOID is built only so that MOIDUtil can extract the index part of the raw id.
      String idx = MOIDUtil.getIndexPart(new MOID("dummy", raw_value, context.getResource().getRID()));
      en = new AxxStringEnum(idx, getParemeterValue(PARAM_CONSTRAINT), getContainerId(context));
    }   
    return en;
  }

  public void setAttribute(MOID moid, String attributeName, Object attributeValue, MBeanContext context) {
    String idx = ((AxxStringEnum)attributeValue).value(); 
    MOID profile = null;
    if (idx.equals("0")) { // the "no" choice
      profile = MOID.NULL;
    } else {
      // Otherwise the id is the EntryClassId parameter, a colon, and the index, so a prefix P and
      // index 3 give P:3.
      profile = new MOID(getParemeterValue(PARAM_ENTRYCLASS), getParemeterValue(PARAM_ENTRYCID) + ":" + idx, 
          moid.getResourceId());
    }
    AttributeList atts = new AttributeList(1);
    // The profile is passed as the single invoke argument, under the name "1".
    atts.add("1", profile);
    context.getResource().invoke(moid, getParemeterValue(PARAM_METHOD), atts);
  }

  private ContId getContainerId(MBeanContext context) {
    // The container id is taken from the id of the resource's constraint repository.
    return new ContId(context.getResource().getConstraintRepository().getId().getId());
  }
}
