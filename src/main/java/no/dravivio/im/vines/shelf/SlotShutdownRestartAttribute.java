/*
 * Computes the ShutdownRestart attribute from four input attributes. An uninstalled module gives
 * an NAEnum value. Otherwise the original value is returned with choice 1 removed when the service
 * state is not 1, or, for system controller slots 1 and 2 whose service state is 1 or missing,
 * when the protection status is 1 or 2. getRequiredAttributes names every attribute getAttribute
 * reads from inputAtts.
 */
package no.dravivio.im.vines.shelf;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class SlotShutdownRestartAttribute extends AbstractCustomImplementation implements CustomAttributeGetter {
    
    private static final String ATTR_INST_MODULE = "InstalledModule";
    private static final String ATTR_SERV_STATE  = "ServiceState";
    private static final String ATTR_PROTSTATUS  = "ProtectionStatus";
    private static final String ATTR_SHUTDOWN    = "ShutdownRestart";
    private static final int PROTSTAT_SC_UNPROT  = 1;
    private static final int PROTSTAT_SC_ACTIVE  = 2;
    
    
    private final static String[] REQ_ATTS = {ATTR_INST_MODULE, ATTR_SERV_STATE, ATTR_PROTSTATUS, ATTR_SHUTDOWN};
    
    
    public Object getAttribute(MOID moid, String attname, AttributeList inputAtts, MBeanContext ctx) {
        
        //Module not installed (=not available)
        AxxEnum instmod = (AxxEnum)inputAtts.getValue(ATTR_INST_MODULE);
        if (instmod == null || instmod.value() == 1) {
            return new AxxEnum("NAEnum");
        }
        
        //Keep the state values by default
        AxxEnum orig = (AxxEnum)inputAtts.getValue(ATTR_SHUTDOWN);
        // Copies the constraint into the dynamic constraint so removeValue, which reads
        // getDynamicConstraint, has a constraint to edit.
        orig.setDynamicConstraint(orig.getConstraint());

        AxxEnum inststate = (AxxEnum)inputAtts.getValue(ATTR_SERV_STATE);
        //If ServiceState is known and not active then remove the shutdown state
        if (inststate == null || inststate.value() == 1) {
            //If a System Controller then remove shutdown state if 
            //ProtectionStatus is active or non-protected 
            if (isSystemControllerPosition(moid)) {
                AxxEnum protstatus = (AxxEnum)inputAtts.getValue(ATTR_PROTSTATUS);
                // Only these two status values drop choice 1; a missing status keeps every choice.
                if (protstatus != null && (protstatus.value() == PROTSTAT_SC_UNPROT || protstatus.value() == PROTSTAT_SC_ACTIVE)) {
                    removeValue(orig, 1);
                }
            }
        } else {
            removeValue(orig, 1);
        }
        return orig;
    }


    public String[] getRequiredAttributes() {
        return REQ_ATTS;
    }

    /**
     * Same rule as ShelfUtil.isSystemController: slots 1 and 2.
     */
    private boolean isSystemControllerPosition(MOID m) {
        int slotpos = MOIDUtil.parseIntIndexAt(m, 1);
        return (slotpos == 1 || slotpos == 2);
    }
    

    private void removeValue(final AxxEnum enumVal, final int intVal) {
        final AxxEnumConstraint enumConstr = (AxxEnumConstraint)enumVal.getDynamicConstraint();
        // The check makes removing an absent value do nothing.
        if (enumConstr.containsValue(intVal)) {
            enumConstr.removeValue(intVal);
        }
    }

}
