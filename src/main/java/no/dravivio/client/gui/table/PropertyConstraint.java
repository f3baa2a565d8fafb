package no.dravivio.client.gui.table;

import java.util.Date;
import java.util.Map;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxValue;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.mgt.AxxUnit;

/**
 * The constraints of a property (attribute) shown in a table or form: its value constraint and
 * type, whether it may be edited or set on create, whether it is a complex or table attribute,
 * and how it is labelled and shown.
 */
public class PropertyConstraint implements Cloneable {

    /** Value constraint (AxxValueConstraint), prototype value or value class */
    private Object constraint;
    /** Class name of the property values */
    private String type;
    /**
     * New constraints are enabled and visible; all other flags start false.
     */
    private boolean editable;
    private boolean complex;
    private boolean table;
    private boolean creatable;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean tableHasAdd;
    private boolean tableHasDelete;
    private Object defaultValue;
    private String description;
    private String userLabel;
    private String shortUserLabel;
    private String icon;
    private AxxUnit unit;
    /** Constraints of the columns when the property is a table */
    private Map tableConstraints;

    /**
     * A constraint with no value constraint or type, for a property that is not editable.
     */
    public PropertyConstraint() {
    }

    /**
     * @param constraint the value constraint, a prototype value or the value class
     * @param type class name of the values
     * @param editable whether the property may be changed
     * @param complex whether the property is a complex attribute
     * @param table whether the property is a table
     * @param creatable whether the property may be set when a row is added
     */
    public PropertyConstraint(Object constraint, String type, boolean editable, boolean complex, boolean table, boolean creatable) {
        this.constraint = constraint;
        this.type = type;
        this.editable = editable;
        this.complex = complex;
        this.table = table;
        this.creatable = creatable;
    }

    /**
     * Returns a new value for the property: the default value if one is set, otherwise the
     * default of the value constraint, the prototype value, or a new instance of the value class.
     * Mutable values are new objects, so callers may change them.
     *
     * @return the value, or null if none can be made
     */
    public static Object getConstraintValue(PropertyConstraint pc) {
        Object c = pc.getConstraint();
        Object value = pc.defaultValue;
        // A value constraint makes the value from the default, which may be null; the prototype
        // and class steps below are not used then.
        if (c instanceof AxxValueConstraint) {
            return ((AxxValueConstraint) c).createValue(value);
        }
        // Without a default the constraint itself serves as the prototype or the class to
        // instantiate.
        if (value == null) {
            value = c;
        }
        // AxxValue and Date are mutable, so a copy is returned and the stored default or prototype
        // is never handed out.
        if (value instanceof AxxValue) {
            return ((AxxValue) value).clone();
        }
        if (value instanceof Date) {
            return ((Date) value).clone();
        }
        // Needs an accessible no-argument constructor; any failure, errors included, is logged at
        // debug level and gives null.
        if (value instanceof Class) {
            try {
                return ((Class) value).newInstance();
            } catch (Throwable t) {
                Logger.getLogger().debug("No value for " + pc.getType(), t);
                return null;
            }
        }
        // Other values, such as strings and numbers, are returned as they are, shared with this
        // constraint.
        return value;
    }

    public Object getConstraint() {
        return constraint;
    }

    public String getType() {
        return type;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isComplex() {
        return complex;
    }

    public boolean isTable() {
        return table;
    }

    public boolean isCreatable() {
        return creatable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getTableHasAdd() {
        return tableHasAdd;
    }

    public void setTableHasAdd(boolean tableHasAdd) {
        this.tableHasAdd = tableHasAdd;
    }

    public boolean getTableHasDelete() {
        return tableHasDelete;
    }

    public void setTableHasDelete(boolean tableHasDelete) {
        this.tableHasDelete = tableHasDelete;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserLabel() {
        return userLabel;
    }

    public void setUserLabel(String userLabel) {
        this.userLabel = userLabel;
    }

    public String getShortUserLabel() {
        return shortUserLabel;
    }

    public void setShortUserLabel(String shortUserLabel) {
        this.shortUserLabel = shortUserLabel;
    }

    /**
     * @param icon name of the image of the property
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public AxxUnit getUnit() {
        return unit;
    }

    public void setUnit(AxxUnit unit) {
        this.unit = unit;
    }

    public Map getTableConstraints() {
        return tableConstraints;
    }

    public void setTableConstraints(Map tableConstraints) {
        this.tableConstraints = tableConstraints;
    }

    /**
     * A shallow copy: the default value, the unit, the value constraint and the map of table
     * constraints are shared with the original.
     */
    public PropertyConstraint clone() {
        try {
            return (PropertyConstraint) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
