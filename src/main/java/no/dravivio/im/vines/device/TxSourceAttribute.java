package no.dravivio.im.vines.device;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * Presents the row index of the configured source reference as the
 * SyncSource enum value.
 * Additionally, if a clear status is received, the no source value (which is not an actual managed
 * SyncSourceTable_x row object) will be inserted
 */
public class TxSourceAttribute extends AbstractCustomImplementation implements CustomAttributeGetter {
    /**
     * These are null until handleAttributesHook has run, and getRequiredAttributes returns them as
     * they are.
     */
    private String SOURCE_ATT = null;
    private String STATUS_ATT = null;
    boolean insertNoSrc = false;

    /**
     * This method returns the custom attribute.
     *
     * @param moid           managed object
     * @param attributeName  the Attribute to calculate
     * @param requiredAtts   required attributes
     * @param managedSession mbean context
     * @return the value, Integer (as an AxxEnum value)
     */
    public Object getAttribute(MOID moid,
                               String attributeName,
                               AttributeList requiredAtts,
                               MBeanContext managedSession) {

        int value = 0;

        MOID sourceMoid = (MOID) requiredAtts.getValue(SOURCE_ATT);
        // The second index component of the source reference is the row index, which is used as
        // the enum value; for example a reference indexed 3.7 gives 7.
        value = MOIDUtil.parseIntIndexAt(sourceMoid, 1);

        // if status is clear, we want to return the "no source" value
        if (insertNoSrc) {
            // We need to clear the syncSource value. We do that by checking the status
            AxxEnum status = (AxxEnum) requiredAtts.getValue(STATUS_ATT);

            // A missing status leaves the row index in place.
            if (status != null) {
                // Status 1 is treated as cleared and replaced by the "no source" value 100, which
                // matches no actual row.
                if (status.value() == 1) {
                    // cleared status
                    value = TxSourceConstraintFactory.EV_NO_SOURCE;
                }
            }
        }
        return new AxxEnum(value, attributeName);
    }

    public String[] getRequiredAttributes() {
        return new String[]{SOURCE_ATT, STATUS_ATT};
    }

    /**
     * Gets the attributes used in the calculation
     *
     * @param list the attribute
     */
    @Override
    public void handleAttributesHook(AttributeList list) {
        super.handleAttributesHook(list);
        SOURCE_ATT = (String) list.getValue("SourceAtt");
        STATUS_ATT = (String) list.getValue("StatusAtt");
        // Boolean.valueOf gives false for a null or unrecognised string, so omitting NoneOnClear
        // turns the check off.
        insertNoSrc = Boolean.valueOf((String) list.getValue("NoneOnClear"));
    }
}
