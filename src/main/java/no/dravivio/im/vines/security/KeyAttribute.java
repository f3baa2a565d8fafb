package no.dravivio.im.vines.security;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * Custom getter that hides the stored key from readers.
 */
public class KeyAttribute implements CustomAttributeGetter
{
    private static final String KEY = "Key";
    
    /**
     * Returns the list of required attributes for the custom attribute getter
     * @return the list of attributes that this custom getter needs
     */    
    public String[] getRequiredAttributes()
    {
        return new String[]{KEY};
    }

    /**
     * Handles key attribute, returns only stars ('******')
     * @param moid the moid that this attribute returns for
     * @param attributeName the name of the attributes to get
     * @param requiredAttributes the map holding the required attributes
     * and their values (note this list may contain only a subset of the
     * required attributes.
     * @return the masked attribute value
     */    
    public Object getAttribute( MOID moid, 
                                String attributeName,
                                AttributeList requiredAttributes,
                                MBeanContext context)
    {
         // The same mask is returned whatever the stored value, so the key never leaves through
         // this getter.
         return "******";
    }

    /**
     * Method not used by this implementation
     * @param attList
     */
    public void handleAttributesHook(AttributeList attList)
    {
    } 
}
