/*
 * Derives FraSettings from E1Mode: the mode picks the enum set that FraSettings is switched to and
 * whether the setting is enabled. evaluate returns the new value and fires a value-change only
 * when it differs from the old one, and it always reports the enabled state.
 */
package no.dravivio.im.vines.pdh.rule;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class E1FraSettingsRule extends AbstractDefaultRule
{
    private static final String ATTR_MODE = "E1Mode";
    private static final String ATTR_FRA_SETTINGS = "FraSettings";
    private static final String ENUM_NA = "NAEnum";
    private static final String ENUM_FRA_FIXED_SETTINGS_VALUES = "FRA_FIXED_SETTINGS_VALUES";
    private static final String ENUM_FRA_SETTINGS_VALUES = "FRA_SETTINGS_VALUES";

    /**
     * Constructor
     */
    public E1FraSettingsRule() {
        // E1Mode is the only source attribute, and FraSettings is the destination this rule
        // writes.
        super(new String[] {ATTR_MODE}, ATTR_FRA_SETTINGS);
    }


    public AttributeList evaluate(Object sourceContext, AttributeList attributes, IContextProvider callback, Object userData)
    {
        AttributeList result = new AttributeList();

        AxxEnum modeVal = (AxxEnum)attributes.getValue(ATTR_MODE);
        AxxEnum frasVal = (AxxEnum) attributes.getValue(getDestinationAttributeName());

        AxxEnum newFrasVal = null;
        boolean enabled = false;

        // Mode 4 selects FRA_SETTINGS_VALUES and mode 5 selects FRA_FIXED_SETTINGS_VALUES, and
        // both enable the setting; any other mode gives NAEnum and leaves it disabled.
        switch (modeVal.value())
        {
            case 4:
            {
                newFrasVal = changeEnumId(frasVal, ENUM_FRA_SETTINGS_VALUES);
                enabled = true;
                break;
            }
            case 5:
            {
                newFrasVal = changeEnumId(frasVal, ENUM_FRA_FIXED_SETTINGS_VALUES);
                enabled = true;
                break;
            }
            default:
            {
                newFrasVal = changeEnumId(frasVal, ENUM_NA);
                break;
            }
        }

        // An unchanged value returns an empty list and fires no value-change event, so only real
        // changes reach the caller.
        if (newFrasVal != null && ! frasVal.equals(newFrasVal))
        {
            result.set(getDestinationAttributeName(), newFrasVal);
            propertyValueChange(sourceContext, newFrasVal, frasVal, userData);
        }

        // This is fired on every evaluation, so moving to a mode other than 4 or 5 disables the
        // attribute even when its value stays the same.
        propertyStateChange(sourceContext, enabled, userData);

        return result;
    }
}
