package no.dravivio.mgt;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.val.AxxInteger;

/**
 * Class representing the unit of an attribute in the MO. Units are immutable. Each unit has a string that represents its unit text. If
 * the unit string contains the { character the unit is interpreated as a MessageFormat, and unit values are formatted
 * accordingly.
 * <p/>
 * Unit instances are cached (each unit string will give a unique instance)
 */

public final class AxxUnit implements Serializable {
    static final long serialVersionUID = 3712851112386266608L;

    /**
     * HashMap guarded by the class lock held in createUnit, so each string gives one instance.
     */
    private static final Map<String, AxxUnit> cache = new HashMap<String, AxxUnit>();

    private String unitStr = "";
    private MessageFormat formatter = null;

    private AxxUnit(final String unitStr) {
        this.unitStr = unitStr;
        // Only strings containing '{' get a MessageFormat. A malformed pattern makes the
        // constructor throw IllegalArgumentException.
        if (unitStr.indexOf('{') != -1) {
            formatter = new MessageFormat(unitStr);
        }
    }

    /**
     * A null unitStr passes the cache lookup but throws NullPointerException in the constructor at
     * indexOf.
     */
    public static synchronized AxxUnit createUnit(final String unitStr) {
        AxxUnit unit = cache.get(unitStr);
        if (unit == null) {
            unit = new AxxUnit(unitStr);
            cache.put(unitStr, unit);
        }

        return unit;
    }

    /**
     * Units are equal when their unit strings are equal. Deserialization
     * produces a separate instance that is still equal to the cached one.
     */
    public boolean equals(Object obj) {
        return (this == obj) || (obj instanceof AxxUnit && unitStr.equals(((AxxUnit) obj).unitStr));
    }

    public int hashCode() {
        return unitStr.hashCode();
    }

    /**
     * Return the Unit as a String i.e. 'KPM'
     */
    public String getUnitString() {
        return unitStr;
    }

    /**
     * Return the Unit formatted with value as a String i.e. '{0} Ampers' returns '10 Ampers' with value = 10
     */
    public String getLabel(Object value) {
        String label = null;
        if (value != null) {
            if (formatter != null) {
                // AxxInteger is unwrapped so MessageFormat formats the plain value. For example,
                // "{0} A" with 10 gives "10 A".
                if (value instanceof AxxInteger) {
                    value = ((AxxInteger) value).getValue();
                }
                Object[] args = new Object[] { value };
                label = formatter.format(args);
            } else {
                // Without a pattern the label is the value, a space and the unit. For example, 10
                // with "V" gives "10 V".
                label = value.toString() + " " + unitStr;
            }
        } else {
            label = "<null>";
        }
        return label;

    }

    public String toString() {
        return "AxxUnit[unitString=" + unitStr + "]";
    }

}
