/*
 * Decides visibility and enabled state of the protect property for one slot. It combines the
 * slot's own ProtectionOperation and ExpectedMode with the competing slot's ExpectedMode, which is
 * read through the context provider.
 */
package no.dravivio.im.vines.shelf.rule;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.vines.shelf.ShelfUtil;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * Enables the protect operation on slots 3 and 4 when the protection operation
 * value is not 3, the slot's expected mode supports equipment protection and
 * the competing slot's expected mode is 1.
 */

public class ProtectRule extends AbstractDefaultRule {

    private final static String ATTR_PROTECT_OPERATION = "ProtectionOperation";
    private final static String ATTR_PROTECT_SUCCESS = "protect";
    private final static String ATTR_EXPECTED_MODE = "ExpectedMode";

    public ProtectRule() {
        super( new String[] {ATTR_PROTECT_OPERATION, ATTR_EXPECTED_MODE}, ATTR_PROTECT_SUCCESS);
        setReturnSynchronousResult(false);
    }

    public AttributeList evaluate(Object sourceContext, AttributeList inAtts, IContextProvider context, Object userData) {
        AxxEnum po = (AxxEnum)inAtts.getValue(ATTR_PROTECT_OPERATION);
        MOID slotMoid = context.getMOID(sourceContext);
        // The slot number is the MOID index at position 1 and selects the switch branch below.
        int slotNumber = MOIDUtil.parseIntIndexAt(slotMoid, 1);

        // A missing ProtectionOperation does not block; with a block, enable stays false and
        // ExpectedMode is never read.
        boolean block = (po != null && po.value() == 3);
        boolean enable = false;
        if (!block) {
            AxxEnum exp = (AxxEnum)inAtts.getValue(ATTR_EXPECTED_MODE);
			if (exp != null) {
				enable = ShelfUtil.supportsEquipmentProtection( exp.value());
            }
        }

        // Only slots 3 and 4 get a visibility and state change, which then fall through to the
        // break; every other slot leaves both properties untouched.
        switch(slotNumber) 
	{
	    case 3 :
	    case 4 : propertyVisibilityChange( sourceContext, true, userData);
		if (enable)
		{
		    // The competing slot is addressed on the same resource id. If its ExpectedMode is
		    // null, enable keeps the value from this slot's own mode. Example: slot 3 with its own
		    // mode supported gives enable true when the competing mode is 1 and false when it is
		    // 2.
		    int competing = ShelfUtil.getCompetingSMSlot( slotNumber);
		    MOID cmMoid = ShelfUtil.createSlotMoid( competing, slotMoid.getResourceId());

		    Object cmId = super.getContextIdForMoid( cmMoid, context);
		    AxxEnum cm_expmode = (AxxEnum)context.getValue( cmId, ATTR_EXPECTED_MODE);

		    if (cm_expmode != null)
		    {
		      enable = (cm_expmode.value() == 1);
		    }
		}
		propertyStateChange( sourceContext, enable, null);
	    case 1 :
	    case 2 :
	    case 7 :
	    default: break;
        }
        return null;
    }
}
