package no.dravivio.mgt;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import no.dravivio.mgt.rule.BusinessRuleDefinition;

/**
 * <p>Title: MBeanInfo.java</p>
 * <p>Description: This class represents the Jmx class <code>MBeanInfo</code>.
 * The MBeanInfo has been extended to hold information about <code>businessRule</code>.</p>
 */
public class MBeanInfo extends MBeanMetaEntity implements Serializable
{
    /**
     * Fixed so that serialized forms stay compatible across builds.
     */
    static final long serialVersionUID = 4166096683404200974L;

    private String classname = null;

    /**
     * Stays null until the first business rule is added or a set is given; the getter then returns
     * an empty array.
     */
    private Set<BusinessRuleDefinition> businessRuleDefs = null;

    /**
     * Feature maps are keyed by feature name and keep insertion order; null means none were given
     * or the array given was empty.
     */
    private Map<String, MBeanFeatureInfo> operations = null;

    private Map<String, MBeanFeatureInfo> notifications = null;

    private Map<String, MBeanFeatureInfo> constructors = null;

    private Map<String, MBeanFeatureInfo> new_attributes = null;

    /**
     * Shared empty set by default; it cannot be modified, so callers must replace it through
     * setParentClasses rather than add to it.
     */
    private Set<String> parentClasses = Collections.emptySet();

    /**
     * Attribute data is kept in new_attributes; this array is not filled by any code here.
     */
    protected MBeanAttributeInfo[] attributes;

    /**
     * Constructs a {@code MBeanInfo} with a class name, a description and
     * {@code null} for all other information.
     *
     * @param classname   the name of the model object class.
     * @param description a human readable description of the model object.
     */
    public MBeanInfo(String classname, String description)
    {
        this.classname = classname;
        setDescription(description);
    }

    /**
     * Constructs an {@code MBeanInfo} object and makes it immutable.
     * This constructor does not check the business rules.
     *
     * @param classname     The name of the Java class of the MBean described by
     *                      this MBeanInfo. The returned value is intended to be used by
     *                      tools to differentiate between MBeans.
     * @param description   A human readable description of the MBean.
     * @param attributes    The list of attributes for this MBean. May be null with the
     *                      meaning of no attributes. Elements of the {@code attributes} array
     *                      must not be {@code null}.
     * @param constructors  The list of constructors for this MBean. May be null
     *                      with the meaning of no constructors. Elements of the
     *                      {@code constructors} array must not be {@code null}.
     * @param operations    The list of operations for this MBean. May be null
     *                      with the meaning of no operations. Elements of the
     *                      {@code operations} array must not be {@code null}.
     * @param notifications The list of notifications emitted by this
     *                      MBean. May be null with the meaning of no notifications. Elements of
     *                      the {@code notifications} array must not be {@code null}.
     * @see #getClassName
     */
    public MBeanInfo(String classname,
                     String description,
                     MBeanAttributeInfo[] attributes,
                     MBeanConstructorInfo[] constructors,
                     MBeanOperationInfo[] operations,
                     MBeanNotificationInfo[] notifications)
    {
        this.classname = classname;
        setDescription(description);

        // A later element with the same name as an earlier one replaces it, so overloaded
        // operations or constructors keep only the last one.
        this.constructors = asOrderedMap(constructors);
        this.operations = asOrderedMap(operations);
        this.notifications = asOrderedMap(notifications);
        this.new_attributes = asOrderedMap(attributes);

        // Every setter that calls ensureMutable will throw IllegalStateException on this instance
        // from here on.
        makeImmutable();
    }

    /**
     * The copy is mutable and gets its own feature maps holding cloned elements, so changes to the
     * copy do not reach this instance.
     */
    public Object clone()
    {
        MBeanInfo copy = (MBeanInfo)super.clone();

        // getAttributes already returns clones, so cloneElements here clones each element a second
        // time.
        if (new_attributes != null)
            copy.new_attributes = asOrderedMap(cloneElements(getAttributes()));

        if (constructors != null)
            copy.constructors = asOrderedMap(cloneElements(getConstructors()));

        if (operations != null)
            copy.operations = asOrderedMap(cloneElements(getOperations()));

        if (notifications != null)
            copy.notifications = asOrderedMap(cloneElements(getNotifications()));

        if (businessRuleDefs != null)
            copy.businessRuleDefs = new LinkedHashSet<BusinessRuleDefinition>(businessRuleDefs);

        return copy;
    }

    /******************************* Getters **********************************/
    public String getClassName()
    {
        return classname;
    }

    /**
     * Returns a new array each call, in insertion order, or an empty array when no rules were set.
     */
    public BusinessRuleDefinition[] getBusinessRuleDefinitions()
    {
        return businessRuleDefs != null ?
                businessRuleDefs.toArray(new BusinessRuleDefinition[businessRuleDefs.size()]) :
                new BusinessRuleDefinition[0];
    }

    /******************************* Setters **********************************/
    public void setClassName(String classname)
    {
        ensureMutable();
        this.classname = classname;
    }

    /**
     * Returns the stored element itself, not a copy, or null when there are no attributes or no
     * such name.
     */
    public MBeanAttributeInfo getAttribute(String attributeName)
    {
        MBeanAttributeInfo result = null;
        if (new_attributes != null)
            result = (MBeanAttributeInfo)new_attributes.get(attributeName);
        return result;
    }

    public boolean removeAttribute(String name)
    {
        ensureMutable();
        return removeFrom(new_attributes, name);
    }

    public void add(MBeanAttributeInfo att)
    {
        ensureMutable();
        // addTo creates the map on first use, so the result has to be assigned back.
        new_attributes = addTo(new_attributes, att);
    }

    /**
     * Add a <code>BusinessRuleDefinition</code> to the MBeanInfo.
     *
     * @param brd The business rule definition to add to the MBean.
     */
    public void addBusinessRule(BusinessRuleDefinition brd)
    {
        // This method and the array overload do not call ensureMutable, so rules can still be
        // added after makeImmutable.
        if (this.businessRuleDefs == null)
            this.businessRuleDefs = new LinkedHashSet<BusinessRuleDefinition>();

        // The set already ignores duplicates; the check keeps the first instance when an equal one
        // is added.
        if (!this.businessRuleDefs.contains(brd))
            this.businessRuleDefs.add(brd);
    }

    /**
     * Add an array of <code>BusinessRuleDefinition</code>s to the MBeanInfo.
     *
     * @param brd An array of business rule definitions to add to the MBean.
     */
    public void addBusinessRule(BusinessRuleDefinition[] brd)
    {
        // A null array throws NullPointerException, and a null element is added to the set as a
        // null rule.
        for (int i = 0; i < brd.length; i++)
            addBusinessRule(brd[i]);
    }

    /**
     * Set the list of <code>BusinessRuleDefinition</code>s to be applied for
     * this MBeanInfo.
     *
     * @param ruleClassNames The list of business rules.
     */
    public void setBusinessRules(Set<BusinessRuleDefinition> ruleClassNames)
    {
        ensureMutable();
        // Copies the set, so later changes to the caller's set have no effect; a null argument
        // throws NullPointerException.
        this.businessRuleDefs = new LinkedHashSet<BusinessRuleDefinition>(ruleClassNames);
    }

    /**
     * Sets the construcor information for this MBeanInfo.
     *
     * @param array - The construcor information for this object.
     */
    public void setConstructors(MBeanConstructorInfo[] array)
    {
        ensureMutable();
        this.constructors = asOrderedMap(array);
    }

    /**
     * Sets the operation information for this MBeanInfo.
     *
     * @param array - The operation information for this object.
     */
    public void setOperations(MBeanOperationInfo[] array)
    {
        ensureMutable();
        this.operations = asOrderedMap(array);
    }

    /**
     * Sets the attribute information for this MBeanInfo.
     *
     * @param array - The attribute information for this object.
     */
    public void setAttributes(MBeanAttributeInfo[] array)
    {
        ensureMutable();
        this.new_attributes = asOrderedMap(array);
    }

    /**
     * Sets the notification information for this MBeanInfo.
     *
     * @param array - The notification information for this object.
     */
    public void setNotifications(MBeanNotificationInfo[] array)
    {
        ensureMutable();
        this.notifications = asOrderedMap(array);
    }

    /******************************* Accessors **********************************/
    /**
     * <p/>
     * Returns an array containing copies of all MBeanAttributeInfo for this
     * MBeanInfo.
     * </p>
     *
     * @return - The attribute list or an empty array if no attributes.
     */
    public MBeanAttributeInfo[] getAttributes()
    {
        MBeanAttributeInfo[] res;
        if (new_attributes != null)
        {
            // Uses the map's insertion order, so attributes come back in the order they were
            // added.
            res = new_attributes.values().toArray
                    (new MBeanAttributeInfo[new_attributes.size()]);
            // Clones in place so callers get copies and cannot change the stored features.
            cloneElements(res);
        }
        else
            res = new MBeanAttributeInfo[0];

        return res;
    }

    /**
     * <p/>
     * Returns an array containing copies of all MBeanConstructorInfo for this MBeanInfo.
     * </p>
     *
     * @return - The constructor information or an empty array if no constructors.
     */
    public MBeanConstructorInfo[] getConstructors()
    {
        MBeanConstructorInfo[] res;
        if (constructors != null)
        {
            res = constructors.values().toArray
                    (new MBeanConstructorInfo[constructors.size()]);
            cloneElements(res);
        }
        else
            res = new MBeanConstructorInfo[0];

        return res;
    }

    /**
     * <p/>
     * Returns an array containing copies of all MBeanOperationInfo for this MBeanInfo.
     * </p>
     *
     * @return - The operation information or an empty array if no operations.
     */
    public MBeanOperationInfo[] getOperations()
    {
        MBeanOperationInfo[] res;
        if (operations != null)
        {
            res = operations.values().toArray
                    (new MBeanOperationInfo[operations.size()]);
            cloneElements(res);
        }
        else
            res = new MBeanOperationInfo[0];

        return res;
    }

    /**
     * Returns the stored element itself, not a copy, so changes made by the caller show up in this
     * MBeanInfo.
     */
    public MBeanOperationInfo getOperation(String operName)
    {
        MBeanOperationInfo result = null;
        if (operations != null)
        {
            result = (MBeanOperationInfo)operations.get(operName);
        }
        return result;
    }

    /**
     * <p/>
     * Returns an array containing copies of all MBeanNotificationInfo for this MBeanInfo.
     * </p>
     *
     * @return - The notification information or an empty array if no notifications.
     */
    public MBeanNotificationInfo[] getNotifications()
    {
        MBeanNotificationInfo[] res;
        if (notifications != null)
        {
            res = notifications.values().toArray
                    (new MBeanNotificationInfo[notifications.size()]);
            cloneElements(res);
        }
        else
            res = new MBeanNotificationInfo[0];

        return res;
    }

    public void setParentClasses(Set<String> parentClasses)
    {
        ensureMutable();
        // Stores the caller's set as given, so later changes to it show up here; null replaces the
        // empty default.
        this.parentClasses = parentClasses;
    }

    public Set<String> getParentClasses()
    {
        return this.parentClasses;
    }

    /**
     * Replaces each element with its clone in the same array and returns that array; a null
     * element throws NullPointerException.
     */
    private static final MBeanFeatureInfo[] cloneElements(MBeanFeatureInfo[] array)
    {
        if (array != null)
        {
            for (int i = 0; i < array.length; i++)
            {
                array[i] = (MBeanFeatureInfo)array[i].clone();
            }
            return array;
        }
        return null;
    }

    private static final Map<String, MBeanFeatureInfo> asOrderedMap(MBeanFeatureInfo[] array)
    {
        LinkedHashMap<String, MBeanFeatureInfo> res = null;
        // An empty array gives null, the same as no array, so the getters return an empty array
        // for both.
        if (array != null && array.length > 0)
        {
            res = new LinkedHashMap<String, MBeanFeatureInfo>();
            for (int i = 0; i < array.length; i++)
                res.put(array[i].getName(), array[i]);
        }

        return res;
    }

    private Map<String, MBeanFeatureInfo> addTo(Map< String,MBeanFeatureInfo> map, MBeanFeatureInfo info)
    {
        if (map == null)
            map = new LinkedHashMap<String, MBeanFeatureInfo>();

        // An existing feature with the same name is replaced and keeps its original position in
        // the order.
        map.put(info.getName(), info);
        return map;
    }

    private boolean removeFrom(Map<String, MBeanFeatureInfo> map, String name)
    {
        if (map != null)
            return map.remove(name) != null;

        return false;
    }
}
