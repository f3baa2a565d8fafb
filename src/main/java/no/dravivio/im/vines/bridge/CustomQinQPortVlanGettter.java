/*
 * Maps a QinQ port's provider VLAN between the value stored on the resource and a VLAN selection
 * list. The getter reads the enable flag and the provider tag VID named by getRequiredAttributes
 * and builds an ES_VLAN_MOIDENUM selection. The setter pulls the VID back out of the selected
 * dotted index and writes it.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

public class CustomQinQPortVlanGettter 
implements CustomAttributeGetter,
CustomAttributeSetter{

  private static final String QInQ_Enable="QInQEnable";  
  private static final String PROVIDER_TAG_VID="ProviderTagVid";  

  public Object getAttribute(MOID moid, String attributeName, 
      AttributeList requiredAttributes, MBeanContext context) {
    
    AxxEnum axxEnumQinQEnabled= 
      (AxxEnum)requiredAttributes.getValue(QInQ_Enable);
    
    AxxMOIDEnum retval =
      new AxxMOIDEnum("ES_VLAN_MOIDENUM",
          axxEnumQinQEnabled.getContainerId());

    // An enable value of 2 returns the list with nothing selected, so the stored VID is not read.
    switch (axxEnumQinQEnabled.value()){

    case 2: 
      return retval;
    }

    Integer axxEnumProviderTagVid = 
      (Integer)requiredAttributes.getValue(PROVIDER_TAG_VID);
    
    String idx = "0.0."+ axxEnumProviderTagVid+".0";
    
    if (axxEnumProviderTagVid != null){
      retval.setValue(idx);
      return retval;
    }
    
    return new AxxMOIDEnum("ES_VLAN_MOIDENUM",
        axxEnumQinQEnabled.getContainerId());
  }

  public String[] getRequiredAttributes() {
    return new String[] { QInQ_Enable,
            PROVIDER_TAG_VID };
  }

  public void handleAttributesHook(AttributeList list) {
    
    
  }

  public void setAttribute(MOID moid, String attributeName, Object attributeValue, MBeanContext context) {

    AxxMOIDEnum axxEnum = (AxxMOIDEnum) attributeValue;

    String value = (String)axxEnum.getValue();

    String[] tokens = value.split( "\\."); 
    
    Integer retval = Integer.valueOf(tokens[2]);
    
    if (retval!=0){
    context.getResource().setAttribute(moid, attributeName, 
        retval);
    }

  }
}
