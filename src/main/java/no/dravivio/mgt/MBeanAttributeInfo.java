package no.dravivio.mgt;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import no.dravivio.common.feature.FeatureList;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

import org.apache.log4j.Category;

/**
 * The class that represents the metadata of an MBean configurable attribute.
 * <p/>
 * Links to the MBeanInfo class.
 */
public class MBeanAttributeInfo extends MBeanFeatureInfo implements Serializable, Cloneable {

    /**
     * Changing this breaks deserialization of previously stored attribute metadata.
     */
    static final long serialVersionUID = -5976949587121230244L;

    static Category cat = Category.getInstance("MBeanAttributeInfo");

    /**
     * An access constant that represent an attribute with no access rights.
     */
    public static final int ACCESS_NONE = 0;
    /**
     * An access constant that represent an attribute with read access rights.
     */
    public static final int ACCESS_READ = 1;
    /**
     * An access constant that represent an attribute with write access rights.
     */
    public static final int ACCESS_WRITE = 2;
    /**
     * An access constant that represent an attribute that can be set on creation.
     */
    public static final int ACCESS_CREATE = 4;
    /**
     * An access constant that represent an attribute with both read and write access rights.
     */
    public static final int ACCESS_READ_WRITE = 3;
    /**
     * An access constant that represent an attribute with read access rights that can also be set on creation.
     */
    public static final int ACCESS_READ_CREATE = 5;
    /**
     * An access constant that represent an attribute that is both readable, writable and creatable.
     */
    public static final int ACCESS_READ_WRITE_CREATE = 7;

    /**
     * A table access constant stating that the attribute will not support table operations.
     */
    public static final int TABLE_NONE = 0;
    /**
     * A table access constant stating that the attribute will support table add operations.
     */
    public static final int TABLE_ADD = 1;
    /**
     * A table access constant stating that the attribute will support table remove operations.
     */
    public static final int TABLE_DELETE = 2;
    /**
     * A table access constant stating that the attribute will support table add and remove operations.
     */
    public static final int TABLE_ADD_DELETE = 3;
    /**
     * A maximum rows constant stating that there is no limit on the number of table rows.
     */
    public static final int TABLE_MAXROWS_NOLIMIT = -1;

    /**
     * The attribute kind.
     */
    public static final int KIND_SIMPLE = 0;
    /**
     * A TableRef or AttRef type overrides this stored kind in getKind.
     */
    public static final int KIND_STRUCT = 1;
    public static final int KIND_TABLE = 2;

    /**
     * The type of this attribute.
     */
    private String attributeType;
    private String constraintId;
    // A token without "=" is the constraintId itself.
    // A token containing "=" is a feature selector.
    /**
     * The feature dependent constraint ids, keyed by feature key.
     */
    private Map<String, String> constraintSelection;

    /**
     * Reflection handles are not serializable, so they are lost on deserialization and only set by
     * the introspecting constructor.
     */
    private transient Method readMethod = null;
    private transient Method writeMethod = null;

    private transient List<CustomAttributeGetter> customGetters;
    private transient List<CustomAttributeSetter> customSetters;

    /**
     * The rights assigned to access the attribute.
     */
    private int access = ACCESS_NONE;

    /**
     * Initialized to TABLE_NONE;
     */
    private int tableAccess = 0;

    /**
     * Initialized to TABLE_MAXROWS_NOLIMIT;
     */
    private int maxRows = TABLE_MAXROWS_NOLIMIT;

    /**
     * True when the attribute is read through an is-getter; only allowed for readable boolean
     * attributes.
     */
    private boolean isIs;

    private int kind = KIND_SIMPLE;

    private transient MBeanInfo containingClass = null;

    private AxxUnit unit = null;

    /**
     * Static and shared by every instance; each constructor adds the same "%" entry, so the set
     * never grows past it.
     */
    private static transient Set<String> defaultPatterns = new HashSet<String>();

    private Object defaultValue;
    private String defaultValuePattern;

    public MBeanAttributeInfo(String name, String type, String description, boolean read, boolean write, boolean is) {
        this(name, type, (String) null, description, read, write, is);
    }

    public MBeanAttributeInfo(String name, String type, int kind, String constraintId, String description, boolean read, boolean write, boolean is) {
        this(name, type, kind, constraintId, description, read, write, false, is);
    }

    public MBeanAttributeInfo(String name, String type, int kind, String constraintId, String description, boolean read, boolean write, boolean create,
                              boolean is) {
        super(name, description);
        // Registered before validation, so a rejected construction still leaves the pattern
        // recorded.
        defaultPatterns.add("%");


        if (type == null) {
            throw new IllegalArgumentException("MBeanAttributeInfo type cannot be null");
        }
        attributeType = type;
        // A null constraint leaves constraintId null and no feature selection.
        setConstraintId(constraintId);

        // Access is built as a bitmask: read=1, write=2, create=4, so read, write and create
        // together give 7.
        int laccess = ACCESS_NONE;
        if (read) {
            laccess |= ACCESS_READ;
        }
        if (write) {
            laccess |= ACCESS_WRITE;
        }
        if (create) {
            laccess |= ACCESS_CREATE;
        }

        this.access = laccess;
        setKind(kind);

        // The is-getter checks run after the fields are set, so an invalid combination still fails
        // the construction.
        if (!read && is) {
            throw new IllegalArgumentException("MBeanAttributeInfo: Cannot have an \"is\" getter for a non-readable attribute");
        }
        if (is) {
            if (!type.equals("java.lang.Boolean") && !type.equals("boolean")) {
                throw new IllegalArgumentException("MBeanAttributeInfo: Cannot have an \"is\" getter for a non-boolean attribute");
            }
        }
        this.isIs = is;
    }

    public MBeanAttributeInfo(String name, String type, String constraintId, String description, boolean read, boolean write, boolean is) {
        this(name, type, KIND_SIMPLE, constraintId, description, read, write, is);
    }

    /**
     * Constructor used as part of introspection. It finds the attribute type and access rights from the getter and setter.
     *
     * @exception IntrospectionException Thrown if the methods have bad argument counts, the getter returns void or the types do not match.
     */
    public MBeanAttributeInfo(String name, String description, Method getter, Method setter) throws IntrospectionException {
        // The type and rights come from the methods instead of parameters; a missing getter and
        // setter leave the type null and access ACCESS_NONE.
        super(name, description);
        defaultPatterns.add("%");
        readMethod = getter;
        writeMethod = setter;

        findAttributeType();
        findAttributeRights();
    }

    /**
     * The Constraint id will contain a reference to a database reference for the attribute.
     *
     * @return Constraint id - null is default.
     */
    public String getConstraintId() {
        return constraintId;
    }

    /**
     * Returns the constraint id of the first enabled feature in the list, or the feature independent constraint id if none is enabled.
     *
     * @return Constraint id - null is default.
     */
    public String getConstraintId(FeatureList list) {
        String constrId = getConstraintId();

        // Without a feature list or any feature selectors the plain constraint id is returned
        // unchanged.
        if (list != null && constraintSelection != null) {
            // The choice of the constraintSelection will depend on the order
            // of appearance in the collection
            Iterator keys = constraintSelection.keySet().iterator();
            // LinkedHashMap keeps insertion order, so the first selector parsed wins when several
            // features are enabled.
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (list.isEnabled(key)) {
                    constrId = constraintSelection.get(key);
                    break;
                }
            }
        }
        return constrId;
    }

    /**
     * Returns the MBeanInfo implementation of the object that this attribute belongs to.
     *
     * @return Metadata for the containing MBeanObject.
     */
    public MBeanInfo getContainingClass() {
        return containingClass;
    }

    /**
     * Checks if the attribute can be set on creation.
     *
     * @return True if the attribute can be created.
     */
    public boolean isCreateable() {
        return (access & ACCESS_CREATE) == ACCESS_CREATE;
    }

    /**
     * Represents that the attribute is read through an is-getter according to the JavaBeans specifications.
     *
     * @return True if the method is an is-getter in JavaBeans specifications :
     */
    public boolean isIs() {
        return isIs;
    }

    /**
     * Returns the kind of the attribute.
     *
     * @return {@link #KIND_SIMPLE} if it is a simple attribute, {@link #KIND_STRUCT} if it is a structured value or {@link #KIND_TABLE} if it is
     * a table.
     */
    public int getKind() {
        int lkind = kind;
        // The declared type takes precedence over the stored kind for table and structure
        // references.
        if (TableRef.class.getName().equals(attributeType)) {
            lkind = KIND_TABLE;
        } else if (AttRef.class.getName().equals(attributeType)) {
            lkind = KIND_STRUCT;
        }

        return lkind;
    }

    /**
     * Checks if the value is readable through the MBeanServer.
     *
     * @return True if the attribute can be read.
     */
    public boolean isReadable() {
        return (access & ACCESS_READ) == ACCESS_READ;
    }

    /**
     * Querries the attribute for the table adding rights.
     *
     * @return True if table add is allowed.
     */
    public boolean hasTableAdd() {
        return (tableAccess & TABLE_ADD) == TABLE_ADD;
    }

    /**
     * Querries the attribute for the table deleting rights.
     *
     * @return True if table delete is allowed.
     */
    public boolean hasTableDelete() {
        return (tableAccess & TABLE_DELETE) == TABLE_DELETE;
    }

    /**
     * Querries the attribute for the table rights.
     *
     * @return The attribute rights on the table bitmask (TABLE_NONE, TABLE_ADD, TABLE_DELETE, TABLE_ADD_DELETE)
     */
    public int getTableAccess() {
        return tableAccess;
    }

    /**
     * Querries the attribute for the maximum rows of the table.
     *
     * @return The maximum table rows.
     */
    public int getTableMaximumRows() {
        return maxRows;
    }

    /**
     * Returns the type info on the attribute.
     *
     * @return The type.
     */
    public String getType() {
        return attributeType;
    }

    /**
     * Checks if the attribute can be written through the MBeanServer.
     *
     * @return True if the attribute can be written to.
     */
    public boolean isWritable() {
        return (access & ACCESS_WRITE) == ACCESS_WRITE;
    }

    /**
     * Sets the kind of the attribute.
     *
     * @param kind The kind (KIND_SIMPLE, KIND_STRUCT, KIND_TABLE).
     */
    public void setKind(int kind) {
        ensureMutable();

        this.kind = kind;
    }

    /**
     * Sets table rights.
     *
     * @param tableAccess The table adding rights on the attribute.
     */
    public void setTableAccess(int tableAccess) {
        ensureMutable();
        this.tableAccess = tableAccess;
    }

    /**
     * Sets the maximum number of rows that will be accepted into a table object.
     *
     * @param maxrows The maximum number of rows to be accepted into a table object.
     */
    public void setTableMaximumRows(int maxrows) {
        ensureMutable();
        this.maxRows = maxrows;
    }

    /**
     * Generates a copy of the object with its own copy of the feature dependent constraint ids.
     */
    public Object clone() {
        // The selector map is copied so edits to the clone do not reach the original; other fields
        // are shared as in a shallow copy.
        MBeanAttributeInfo att = (MBeanAttributeInfo) super.clone();
        if (constraintSelection != null) {
            att.constraintSelection = new LinkedHashMap<String, String>(constraintSelection);
        }
        return att;
    }

    /**
     * Sets the type of object.
     *
     * @param type New type.
     */
    public void setType(String type) {
        ensureMutable();
        this.attributeType = type;
    }

    /**
     * Sets the constraint id.
     *
     * @param constraint New constraint id as a list of tokens separated by commas or spaces. A token without "=" is the feature independent
     *                   constraint id; a token of the form Key=ConstraintId is used when the feature Key is enabled.
     */
    public void setConstraintId(String constraint) {
        ensureMutable();
        if (constraint == null) {
            return;
        }

        try {
            // Tokens are split on commas and spaces; for "C1, f1=C2" C1 becomes the plain id and
            // C2 is used when feature f1 is enabled.
            StringTokenizer st = new StringTokenizer(constraint, ", ");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                // When several plain tokens appear, the last one wins.
                if (token.indexOf('=') == -1) {
                    constraintId = token;
                } else {
                    StringTokenizer featuredToken = new StringTokenizer(token, "=");
                    String featureKey = featuredToken.nextToken();
                    // A token such as "f1=" has no second part and throws, which falls back to the
                    // whole string as the plain id.
                    String cid = featuredToken.nextToken();
                    addConstraintId(cid, featureKey);
                }
            }
        } catch (Exception e) {
            cat.warn("Failed parsing constraint id " + constraint, e);
            // Selectors added before the failure stay in place alongside this fallback.
            constraintId = constraint;
        }
    }

    /**
     * Check for features dependent constraint
     *
     * @return True if there are feature dependent constraints
     */
    public boolean hasFeatureDependentConstraints() {
        return constraintSelection != null && !constraintSelection.isEmpty();
    }

    /**
     * Sets the feature dependent constraint id
     */
    public void addConstraintId(String constrId, String featureKey) {
        // Unlike other setters this does not call ensureMutable, and a repeated feature key
        // replaces its earlier constraint id.
        if (constraintSelection == null) {
            constraintSelection = new LinkedHashMap<String, String>();
        }
        constraintSelection.put(featureKey, constrId);
    }

    /**
     * Selects the attribute constraint according to the features set in the feature list
     *
     * @param list The list of features
     */
    public void selectConstraintId(FeatureList list) {
        ensureMutable();
        // Collapses the selection into the plain id; the selectors remain and can be re-evaluated
        // later.
        constraintId = getConstraintId(list);
    }

    /**
     * Returns the access rights.
     *
     * @return A bitmask of ACCESS_READ, ACCESS_WRITE and ACCESS_CREATE
     * @see #setAccess
     */
    public int getAccess() {
        return access;
    }

    /**
     * Sets the access rights.
     *
     * @param access The new access bitmask
     * @see #getAccess
     */
    public void setAccess(int access) {
        ensureMutable();
        this.access = access;
    }

    public void setIsIs(boolean is) {
        ensureMutable();
        this.isIs = is;
    }

    void setContainingClass(MBeanInfo objectInfo) {
        containingClass = objectInfo;
    }

    private void findAttributeType() throws IntrospectionException {
        Class<?> type = null;

        try {
            // Cleared first so a failed introspection leaves no stale type behind.
            attributeType = null;

            if (readMethod != null) {
                Class[] params = readMethod.getParameterTypes();
                if (params.length != 0) {
                    throw new IntrospectionException("Bad read method arg count");
                }

                type = readMethod.getReturnType();
                if (type == Void.TYPE) {
                    throw new IntrospectionException("Read method returns void");
                }
            }

            if (writeMethod != null) {
                Class<?>[] params = writeMethod.getParameterTypes();
                if (params.length != 1) {
                    throw new IntrospectionException("Bad write method arg count");
                }

                if (type == null) {
                    type = params[0];
                } else {
                    // Compares the classes exactly, so a boolean getter with a Boolean setter is a
                    // mismatch.
                    if (type != params[0]) {
                        throw new IntrospectionException("Type mismatch between read and write");
                    }
                }
            }
        } catch (IntrospectionException ie) {
            throw ie;
        }

        if (type != null) {
            attributeType = type.getName();
        }
    }

    private void findAttributeRights() {
        if (readMethod != null) {
            this.access |= ACCESS_READ;
            // Any getter name starting with "is" marks the attribute as an is-getter, whatever its
            // return type.
            if (readMethod.getName().startsWith("is")) {
                this.isIs = true;
            }
        }
        if (writeMethod != null) {
            this.access |= ACCESS_WRITE;
        }
    }

    public void setUnit(AxxUnit unit) {
        this.unit = unit;
    }

    /**
     * Returns the unit of this attribute, or null if none is set.
     */
    public AxxUnit getUnit() {
        return unit;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public String getDefaultValuePattern() {
        return defaultValuePattern;
    }

    private Integer getInteger(Object value) {
        String defaultType = value.getClass().getName();
        Integer retValue = null;

        // A Long outside int range is truncated by intValue, and a non-numeric String throws
        // NumberFormatException out of setDefaultValue.
        if (defaultType.equals("java.lang.Integer")) {
            retValue = (Integer) value;
        } else if (defaultType.equals("java.lang.Long")) {
            retValue = new Integer(((Long) value).intValue());
        } else if (defaultType.equals("java.lang.String")) {
            retValue = new Integer((String) value);
        }

        return retValue;
    }

    private Long getLong(Object value) {
        String defaultType = value.getClass().getName();
        Long retValue = null;

        if (defaultType.equals("java.lang.Integer")) {
            retValue = new Long(((Integer) value).longValue());
        } else if (defaultType.equals("java.lang.Long")) {
            retValue = (Long) value;
        } else if (defaultType.equals("java.lang.String")) {
            retValue = new Long((String) value);
        }

        return retValue;
    }

    private Double getDouble(Object value) {
        String defaultType = value.getClass().getName();
        Double retValue = null;

        if (defaultType.equals("java.lang.Integer")) {
            retValue = new Double(((Integer) value).doubleValue());
        } else if (defaultType.equals("java.lang.Long")) {
            retValue = new Double(((Long) value).doubleValue());
        } else if (defaultType.equals("java.lang.String")) {
            retValue = new Double((String) value);
        }

        return retValue;
    }

    private Boolean getBoolean(Object value) {
        String defaultType = value.getClass().getName();
        Boolean retValue = null;

        if (defaultType.equals("java.lang.Boolean")) {
            retValue = (Boolean) value;
        } else if (defaultType.equals("java.lang.String")) {
            // Any String other than "true" ignoring case yields false rather than null.
            retValue = new Boolean((String) value);
        }

        return retValue;
    }

    private Object getByReflection(String classname, Object value) {
        String defaultType = value.getClass().getName();
        Object retValue = null;
        try {
            Class<?> clazz = Class.forName(classname);

            if (clazz != null) {
                // Needs a public constructor taking exactly the value's runtime class; any failure
                // is logged and yields null.
                Constructor<?> constr = clazz.getConstructor(value.getClass());
                if (constr != null) {
                    retValue = constr.newInstance(value);
                }
            }
        } catch (Throwable t) {
            cat.warn("getByReflection failed for " + classname + "(" + defaultType + ")");
        }
        return retValue;
    }

    public void setDefaultValue(Object defaultValue) {
        // Strings recognized as default patterns are stored separately and leave defaultValue
        // untouched.
        if (defaultValue instanceof String) {
            String d = (String) defaultValue;
            if (DefaultPatternResolver.isDefaultPattern(d)) {
                this.defaultValuePattern = (String) defaultValue;
                return;
            }
        }
        // A null default value throws NullPointerException here.
        String defaultType = defaultValue.getClass().getName();

        // A value already of the attribute's type is stored as is; otherwise it is converted per
        // type, and unsupported types keep the previous default.
        if (defaultType.equals(attributeType)) {
            this.defaultValue = defaultValue;
        } else if (attributeType.equals("no.dravivio.common.val.AxxEnum")) {
            this.defaultValue = getInteger(defaultValue);
            if (this.defaultValue == null) {
                cat.warn("AxxEnum cannot have default value of type:" + defaultType);
            }
        } else if (attributeType.equals("java.lang.Integer")) {
            this.defaultValue = getInteger(defaultValue);
            if (this.defaultValue == null) {
                cat.warn("Integer cannot have default value of type:" + defaultType);
            }
        } else if (attributeType.equals("java.lang.Long")) {
            this.defaultValue = getLong(defaultValue);
            if (this.defaultValue == null) {
                cat.warn("Long cannot have default value of type:" + defaultType);
            }
        } else if (attributeType.equals("no.dravivio.common.val.AxxInteger")
                || attributeType.equals("no.dravivio.common.val.AxxBitInteger")
                || attributeType.equals("no.dravivio.common.val.AxxStepInteger")) {
            this.defaultValue = getInteger(defaultValue);
            if (this.defaultValue == null) {
                cat.warn("Integer cannot have default value of type:" + defaultType);
            }
        } else if (attributeType.equals("no.dravivio.common.val.AxxStepDouble")) {
            this.defaultValue = getDouble(defaultValue);
            if (this.defaultValue == null) {
                cat.warn("Double cannot have default value of type:" + defaultType);
            }
        } else if (attributeType.equals("java.lang.Boolean")) {
            this.defaultValue = getBoolean(defaultValue);
            if (this.defaultValue == null) {
                cat.warn("Boolean cannot have default value of type:" + defaultType);
            }
        } else if (attributeType.equals("no.dravivio.im.common.ByteArray")
                || attributeType.equals("no.dravivio.im.common.MacAddress")
                || attributeType.equals("no.dravivio.im.common.IPAddress")) {
            this.defaultValue = getByReflection(attributeType, defaultValue);
            if (this.defaultValue == null) {
                cat.warn(attributeType + " cannot have default value of type:" + defaultType);
            }
        } else {
            cat.warn(attributeType + " does not support default value of type " + defaultType);
        }
    }

    public static int toAccess(String value) throws IllegalArgumentException {
        // Matching ignores case and accepts names with or without the ACCESS_ prefix; a null value
        // throws NullPointerException.
        int access = ACCESS_READ;

        if ((value.equalsIgnoreCase("ACCESS_CREATE")) || (value.equalsIgnoreCase("CREATE"))) {
            access = ACCESS_CREATE;
        } else if ((value.equalsIgnoreCase("ACCESS_NONE")) || (value.equalsIgnoreCase("NONE"))) {
            access = ACCESS_NONE;
        } else if ((value.equalsIgnoreCase("ACCESS_READ")) || (value.equalsIgnoreCase("READ")) || (value.equalsIgnoreCase("READ_ONLY"))) {
            access = ACCESS_READ;
        } else if ((value.equalsIgnoreCase("ACCESS_READ_CREATE")) || (value.equalsIgnoreCase("READ_CREATE"))) {
            access = ACCESS_READ_CREATE;
        } else if ((value.equalsIgnoreCase("ACCESS_READ_WRITE")) || (value.equalsIgnoreCase("READ_WRITE"))) {
            access = ACCESS_READ_WRITE;
        } else if ((value.equalsIgnoreCase("ACCESS_READ_WRITE_CREATE")) || (value.equalsIgnoreCase("READ_WRITE_CREATE"))) {
            access = ACCESS_READ_WRITE_CREATE;
        } else if ((value.equalsIgnoreCase("ACCESS_WRITE")) || (value.equalsIgnoreCase("WRITE"))) {
            access = ACCESS_WRITE;
        } else {
            throw new IllegalArgumentException("The input '" + value + "' was not recognized");
        }

        return access;
    }

    /**
     * Returns the live list once a getter has been added, so callers see later additions and can
     * modify it.
     */
    public List<CustomAttributeGetter> getCustomGetters() {
        List<CustomAttributeGetter> result;
        if (customGetters == null) {
            result = Collections.emptyList();
        } else {
            result = customGetters;
        }
        return result;
    }

    public List<CustomAttributeSetter> getCustomSetters() {
        List<CustomAttributeSetter> result;
        if (customSetters == null) {
            result = Collections.emptyList();
        } else {
            result = customSetters;
        }
        return result;
    }

    /**
     * One object implementing both interfaces is registered as a getter and as a setter.
     */
    public void addCustomImpl(Object customImpl) {
        if (customImpl instanceof CustomAttributeGetter) {
            if (customGetters == null) {
                customGetters = new ArrayList<CustomAttributeGetter>();
            }
            customGetters.add((CustomAttributeGetter) customImpl);
        }

        if (customImpl instanceof CustomAttributeSetter) {
            if (customSetters == null) {
                customSetters = new ArrayList<CustomAttributeSetter>();
            }
            customSetters.add((CustomAttributeSetter) customImpl);
        }
    }
}
