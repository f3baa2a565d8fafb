/*
 * Business rule that marks an attribute read-only or read-write depending on the MO instance it
 * evaluates. setRuleDefinition must run first: it finds the rule parameter named "destination"
 * and, when its value is a String, uses that name as both the destination and the only source
 * attribute. evaluate reads index 1 of the context MOID and reports ACCESS_READ for "1" and
 * ACCESS_READ_WRITE for anything else. It returns the attribute list unchanged.
 */
package no.dravivio.im.vines.cos.rule;

import java.util.Iterator;

import no.dravivio.common.Logger;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.BusinessRuleDefinition;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class CosDefaultIndexRule extends AbstractDefaultRule {

    private static final Logger log = Logger.getLogger();

    public void setRuleDefinition(BusinessRuleDefinition ruleDefinition) {
        super.setRuleDefinition(ruleDefinition);
        AttributeList paramList = ruleDefinition.getRuleParams();

        Attribute destAtt = null;
        Attribute tempAtt = null;

        // Names are matched case-insensitively, and when several parameters match, the last one in
        // list order wins because destAtt is overwritten on each hit.
        for (Iterator it = paramList.iterator(); it.hasNext(); ) {
            tempAtt = (Attribute)it.next();

            if (tempAtt.getName().compareToIgnoreCase("destination") == 0) {
                destAtt = tempAtt;
            }
        }


        // With no destination parameter, or a value that is not a String, the destination and
        // source names are left untouched.
        if (destAtt != null) {
            Object aVal = destAtt.getValue();
            if (aVal instanceof String) {
                String destParam = (String)aVal;
                setDestAttName((String)aVal);
                setSourceAttNames(new String[]{destParam});
            }
        }
    }

    public AttributeList evaluate(Object sourceContext, AttributeList list, IContextProvider context, Object userData) {
        MOID thisMOID = context.getMOID(sourceContext);

        String thisMOIDIndex = MOIDUtil.getIndexAt(thisMOID, 1);

        String accessStr;

        // index 1 is read-only, all others are writable
        if (thisMOIDIndex.equals("1")) {
            accessStr = "ACCESS_READ";
        }
        else {
            accessStr = "ACCESS_READ_WRITE";
        }

        getDestinationAttributeName();

        Object destContextId = sourceContext;
        setAccess(destContextId, userData, accessStr);

        return list;
    }


    /**
     * Converts the access name with MBeanAttributeInfo.toAccess. An unrecognised name is logged
     * and replaced by access 1, so an accessibility change is still sent.
     */
    private void setAccess(Object context,  Object userData, String value) {
        int access;
        try {
            access = MBeanAttributeInfo.toAccess(value);
        } catch (IllegalArgumentException iae) {
            log.warn("Access parameter "+ value + "\" is not a valid. Please check business rule configuration.",
                     iae);
            access = 1;
        }

        propertyAccessibilityStateChange(context, new Integer(access), null, userData);
    }
}
