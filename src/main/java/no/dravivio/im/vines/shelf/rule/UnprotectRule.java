/*
 * Makes the unprotect property visible on slots 3 and 4 and enables it from the slot's
 * ProtectionOperation; other slots are left unchanged.
 */
package no.dravivio.im.vines.shelf.rule;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * Enables the unprotect operation on slots 3 and 4 when the protection
 * operation value is 3.
 */

public class UnprotectRule extends AbstractDefaultRule {

      private final static String ATTR_PROTECT_OPERATION = "ProtectionOperation";
    private final static String ATTR_PROTECT_SUCCESS = "unprotect";

    public UnprotectRule() {
        super( new String[] {ATTR_PROTECT_OPERATION}, ATTR_PROTECT_SUCCESS);
        setReturnSynchronousResult(false);
    }

    public AttributeList evaluate(Object sourceContext, AttributeList inAtts, IContextProvider context, Object userData) {
        AxxEnum po = (AxxEnum)inAtts.getValue(ATTR_PROTECT_OPERATION);
        MOID slotMoid = context.getMOID(sourceContext);
        int slotNumber = MOIDUtil.parseIntIndexAt(slotMoid, 1);

        // A null ProtectionOperation disables; value 3, the value that blocks the protect rule,
        // enables.
        boolean enable = (po != null && po.value() == 3);
        // Cases 3 and 4 fall through to the break, so slots 1, 2, 7 and any others get no change.
        switch(slotNumber) 
	{
	    case 3 :
	    case 4 : propertyVisibilityChange( sourceContext, true, userData);
		propertyStateChange( sourceContext, enable, null);
	    case 1 :
	    case 2 :
	    case 7 :
	    default: break;
        }
        return null;
    }
}
