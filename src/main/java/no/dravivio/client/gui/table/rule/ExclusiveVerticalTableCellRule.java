/*
 * Makes a boolean column act like a radio button across rows. When the evaluated row's destination
 * attribute is true, each other row where that attribute is also true is set back to false through
 * propertyValueChange. The rows come from the callback's contexts. No attributes are returned to
 * the caller.
 */
package no.dravivio.client.gui.table.rule;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class ExclusiveVerticalTableCellRule extends AbstractDefaultRule{
    
    public ExclusiveVerticalTableCellRule(String destinationAttributeName) {
        super(new String[] {destinationAttributeName}, destinationAttributeName);
    }
    
    @Override
    public AttributeList evaluate(Object sourceContext, AttributeList attributes, IContextProvider callback, Object userData){
        Attribute att = attributes.getAttribute(getDestinationAttributeName());
        
        // When this cell is set, clear the same column in all other rows
        if (att.getValue().equals(true)){       
            Object[] contexts =  callback.getContexts();
            
            for (Object object : contexts) {
                MOID id = callback.getMOID(object);
                // Rows without a MOID and the source row itself are skipped. sourceContext is cast
                // to MOID here, so it must be one.
                if (id != null && id.compareTo((MOID)sourceContext) != 0) {
                    Object value = callback.getValue(object, getDestinationAttributeName());
                    if (value.equals(true))
                        propertyValueChange(id, false, true, userData);
                }
            }
        }
        return null;
    }    
}
