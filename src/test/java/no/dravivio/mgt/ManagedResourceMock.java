package no.dravivio.mgt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.val.AxxValue;
import no.dravivio.im.common.IPAddress;
import no.dravivio.mgt.impl.AbstractManagedResource;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.PredicateUtils;

/**
 * Mock implementation of {@link no.dravivio.mgt.ManagedResource}. This class provides two possible
 * ways to describe mock data. You could use the simple API and just insert data directly
 * using the {@link no.dravivio.mgt.ManagedResourceMock#insertMockBean(MOID, AttributeList)}
 * method.
 * <p>
 * You could of course also add the data in bulks using the
 * {@link no.dravivio.mgt.ManagedResourceMockPopulator} class:
 * <p>
 *
 * <pre><code>
 *      ManagedResourceMock mrMock = new ManagedResourceMock(&quot;test&quot;);
 *      new ManagedResourceMockPopulator() {
 *          public void populate(ManagedResourceMock resource) {
 *              // Populate the database here
 *              resource.insertMockBean(....);
 *          }
 *      }.populate(mrMock);
 * </code></pre>
 *
 * @see no.dravivio.mgt.ManagedResourceMockPopulator
 */
public final class ManagedResourceMock extends AbstractManagedResource {
    public static final String MOCK_EQTYPE = "MockNE";

    /**
     * The 'database'. Key is MOID, value is a AttributeList
     */
    private Map<MOID, AttributeList> database = new HashMap<MOID, AttributeList>();

    /**
     * The invoke parameter storage used to make tests possible on the result from the
     * {@link #invoke(MOID, String, AttributeList)}
     */
    private Map<String, AttributeList> invokeParameterStorage = new HashMap<String, AttributeList>();

    /**
     * The create rule base oid storage.
     */
    private Map<String, String> createRulesBaseOid = new HashMap<String, String>();

    /**
     * The create rule index attributes
     */
    private Map<String, List<String>> createRulesIndexAttributes = new HashMap<String, List<String>>();

    /**
     * Index converter storage based on classname.
     */
    private Map<String, ManagedResourceMockIndexConverter> indexConverters = new HashMap<String, ManagedResourceMockIndexConverter>();

    /**
     * Flag telling if the resource is connected or not. The default value is <code>true</code>
     */
    private boolean isConnected = true;

    /**
     * Creates a new instance. The equipment type will be {@link #MOCK_EQTYPE}
     *
     * @param rid The resource id
     */
    public ManagedResourceMock(String rid) {
        this(rid, MOCK_EQTYPE);
    }

    /**
     * Creates a new instance.
     *
     * @param rid The resource id
     * @param eqType The Equipment type
     */
    public ManagedResourceMock(String rid, String eqType) {
        setRID(new RID(rid));
        setEquipmentType(eqType);
        // An IPAddress index value is turned into hex digits by default; setIndexConverter can
        // replace or add converters per class name.
        indexConverters.put(IPAddress.class.getName(), new IPAddressIndexConverter());
    }

    /**
     * Insert a MOCK bean into the database.
     * @param bean The bean to be inserted.
     * @param atts The AttributeList used as input
     */
    public void insertMockBean(MOID bean, AttributeList atts) {
        if( bean == null )
            throw new NullPointerException("The bean cannot be null");
        if( atts == null )
            throw new NullPointerException("The attribute list cannot be null");
        // Duplicates are rejected so that a test cannot silently overwrite data it inserted
        // earlier.
        if( database.get(bean) != null )
            throw new InstanceAlreadyExistsException("The bean '"+bean+"' already exist");
        // Only beans belonging to this resource may be stored, which keeps every MOID in the
        // database tied to this RID.
        if(! getRID().equals(bean.getResourceId()))
            throw new IllegalArgumentException("The bean does not have the correct resource id");
        database.put(bean, atts);
    }

    /**
     * Flushes all MOCK beans
     */
    public void flushAllMockBeans() {
        // Stored invoke parameters are cleared together with the beans; create rules, index
        // converters and the connected state are kept.
        database.clear();
        invokeParameterStorage.clear();
    }

    /**
     * Simple method to change the connected state of this resource for
     * testing purposes.
     * @param connected <code>true</code> if connected,
     * <code>false</code> othervise.
     */
    public void setConnectedState(boolean connected) {
        isConnected = connected;
    }

    /**
     * Returns the AttributeList passed as the second parameter in the
     * {@link no.dravivio.mgt.ManagedResourceMock#invoke(MOID,String,AttributeList)}
     * method.
     *
     * @param bean
     *            The parameter passed to the
     *            {@link no.dravivio.mgt.ManagedResourceMock#invoke(MOID,String,AttributeList)}
     *            method.
     * @param operName
     *            The parameter passed to the
     *            {@link no.dravivio.mgt.ManagedResourceMock#invoke(MOID,String,AttributeList)}
     *            method.
     * @return An attribute list
     */
    public AttributeList readInvokeParameterValues(MOID bean, String operName) {
        // The key is the MOID string followed directly by the operation name, the same form invoke
        // stores under.
        AttributeList parameters = invokeParameterStorage.get(bean.toString() + operName);
        // Throws when invoke was never called for this bean and operation, or when
        // flushAllMockBeans has cleared the stored parameters since.
        if (parameters == null)
            throw new InstanceNotFoundException("No such instance");
        return parameters;
    }

    /**
     * @throws UnsupportedOperationException
     */
    public MOID addRow(MOID tableMoid, AttributeList attrList, String rowClassname)
            throws AttributeNotFoundException, InvalidAttributeValueException {
        throw new UnsupportedOperationException("addRow not supported for mock. Use insertMockBean method.");
    }

    public void deleteRow(MOID moid, String rowClassname) throws InstanceNotFoundException {
        AttributeList deleted = database.remove(moid);
        if (deleted == null)
            throw new InstanceNotFoundException("The instance '" + moid + "' was not found");
    }

    /**
     * Builds the new MOID from a create rule registered with setMockResourceCreateRule: the index
     * is the values of the rule's index attributes, in list order and joined with dots, after the
     * rule's base oid and a colon. The given AttributeList is stored as the bean's data.
     */
    public MOID create(String beanClassName, String context, AttributeList atts) {
        if (beanClassName == null)
            throw new NullPointerException("The bean classname cannot be null");
        if (atts == null)
            throw new NullPointerException("The AttributeList cannot be null");
        // Now create the MOID
        List<String> indexAttributes = createRulesIndexAttributes.get(beanClassName);
        // A class without a create rule cannot be created, so the rule must be registered before
        // create is called.
        if (indexAttributes == null) {
            throw new NullPointerException("Not able to create new instance: "
                    + "No create-rule found. (Mock issue. Add create rule)");
        }

        StringBuilder idx = new StringBuilder();
        for (Iterator<String> iterator = indexAttributes.iterator(); iterator.hasNext();) {
            String nextIndexAttribute = iterator.next();
            Object value = atts.getValue(nextIndexAttribute);
            // Every index attribute must be present with a non-null value, or the index cannot be
            // built.
            if (value == null) {
                throw new IllegalArgumentException("Attribute " + nextIndexAttribute + " required!");
            }
            if (idx.length() > 0)
                idx.append(".");

            // Converters are looked up by the value's exact runtime class name, so a subclass of a
            // registered class falls back to toString().
            ManagedResourceMockIndexConverter converter = indexConverters.get(value.getClass().getName());
            if (converter != null) {
                idx.append(converter.convertToIndex(value));
            } else {
                idx.append(value.toString());
            }
        }
        // The base oid comes from the same rule as the index attributes, so both are always set
        // together.
        String oid = createRulesBaseOid.get(beanClassName);
        MOID newInstance = new MOID(beanClassName, oid + ":" + idx.toString(), getRID());
        // Unlike insertMockBean, an existing bean with the same MOID is replaced rather than
        // rejected.
        database.put(newInstance, atts);
        return newInstance;
    }

    public void delete(MOID moid) {
        if (moid == null)
            throw new NullPointerException("Argument cannot be null");
        AttributeList deleted = database.remove(moid);
        if (deleted == null)
            throw new InstanceNotFoundException("The instance " + moid + " was not found.");
    }

    /**
     * @throws UnsupportedOperationException as this method is not supported for the mock resource.
     */
    public void executeBatch(Batch batch) {
        throw new UnsupportedOperationException("executeBatch not supported for this resource");
    }

    public Object getAttribute(MOID moid, String attributeName, boolean supressError) throws SystemException {
        AttributeList attList = database.get(moid);
        if (attList == null)
            throw new InstanceNotFoundException("The bean " + moid + " was not found");

        Object value = attList.getValue(attributeName);
        // A null value counts as a missing attribute, so an attribute stored with a null value
        // cannot be read back.
        if (value == null)
            throw new AttributeNotFoundException(attributeName, "The attribute '" + attributeName + "' was not found");

        return value;
    }

    public AttributeList getAttributes(MOID moid, String[] attributeNames, boolean supressError) throws SystemException
    {
        AttributeList attList = database.get(moid);
        if (attList == null)
            throw new InstanceNotFoundException("The bean " + moid + " was not found");
        AttributeList returnList = new AttributeList();
        // Loop through the attribute list and find the correct attribute
        for (int i = 0; i < attributeNames.length; i++) {
            Object value = attList.getValue(attributeNames[i]);
            if (value == null)
                throw new AttributeNotFoundException(attributeNames[i], "The attribute '" + attributeNames[i]
                        + "' was not found");
            returnList.add(attributeNames[i], value);
        }
        return returnList;
    }

    /**
     * Selects beans by exact classname and by index filter, then hands the include predicate to
     * the wrapper so attribute filtering happens while iterating.
     */
    public AxxIterator<MoAttributeList> getIterator(String beanClassName, String context,
                                              IWhere where, String[] attNames) {
        List<MoAttributeList> returnedList = new ArrayList<MoAttributeList>();
        String indexFilter = createIndexFilter(where);
        Predicate includePredicate = createIncludePredicate(where);
        for (Iterator<Map.Entry<MOID, AttributeList>> iterator = database.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<MOID, AttributeList> next = iterator.next();
            if (next.getKey().getClassname().equals(beanClassName)) {
                // Check if index matches
                if (indexFilterMatches(MOIDUtil.getIndexPart(next.getKey()), indexFilter)) {
                    // ok, we should add it to the bulk
                    returnedList.add(new MoAttributeList(next.getKey(), next.getValue()));
                }
            }
        }
        // The list is built at call time, so beans inserted or removed later do not show in this
        // iterator.
        return (AxxIterator<MoAttributeList>) new AxxIteratorWrapper(returnedList.iterator(), includePredicate);
    }

    private boolean indexFilterMatches(String objectIndex, String indexFilter) {
        if (objectIndex == null)
            return false;
        if (indexFilter == null || indexFilter.length() == 0)
            return true;
        String[] objectParts = objectIndex.split("\\.");
        String[] filterParts = indexFilter.split("\\.");
        if (filterParts.length > objectParts.length)
            return false;  // Not matching

        boolean pass = true;
        for( int i = 0; i < filterParts.length && pass; i++ ) {
            String next_filter = filterParts[i];
            if("*".equals(next_filter)) {
                pass = true;
            } else if(!next_filter.equals(objectParts[i])) {
                pass = false;
            }
        }
        return pass;
    }

    /**
     * A ManagedResourceWhere supplies its own filter; an AttributeList becomes a filter of its
     * values joined by dots.
     */
    private String createIndexFilter(IWhere where) {
        if( where == null )
            return "";
        if( where instanceof ManagedResourceWhere )
            return ((ManagedResourceWhere)where).getIndexFilter();
        if( where instanceof AttributeList ) {
            AttributeList attList = (AttributeList) where;
            StringBuilder filterBuilder = new StringBuilder();
            for( int i = 0; i < attList.size(); i++)     {
                filterBuilder.append(i == 0 ? "" : ".").
                        append(attList.get(i).getValue());
            }
            return filterBuilder.toString();
        }
        return "";
    }

    /**
     * Any where clause other than ManagedResourceWhere includes every row that passed the class
     * and index checks.
     */
    private Predicate createIncludePredicate(IWhere where) {
        if( where instanceof ManagedResourceWhere ) {
            return ((ManagedResourceWhere)where).createAVFLPredicate();
        }
        return PredicateUtils.truePredicate();
    }

    /**
     * Records the parameters instead of running anything, so a test can read them back with
     * readInvokeParameterValues. A later call for the same bean and method replaces the earlier
     * record.
     */
    public Object invoke(MOID moid, String methodName, AttributeList params) {
        // A null parameter list is stored as an empty list, so readInvokeParameterValues never
        // returns null after an invoke.
        if (params == null)
            params = new AttributeList();
        // Now store the data:
        invokeParameterStorage.put(moid.toString() + methodName, params);
        return Boolean.TRUE;
    }

    /**
     * Keeps only the requested names that exist on the bean, in request order; an unknown bean
     * throws rather than returning an empty array.
     */
    public String[] getMappedAttributes(MOID moid, String[] attributes) {
        AttributeList list = database.get(moid);
        if(list != null) {
            List<String> matches = new ArrayList<String>();
            for( int i = 0; i < attributes.length; i++) {
                if(list.getAttribute(attributes[i]) != null)
                    matches.add(attributes[i]);
            }
            String[] mapped = new String[matches.size()];
            mapped = matches.toArray(mapped);
            return mapped;
        }
        throw new InstanceNotFoundException("getMappedAttributes: The instance "+
                moid + " was not found.");
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setAttribute(MOID moid, String attributeName, Object value) {
        AttributeList attList = database.get(moid);
        if (attList == null)
            throw new InstanceNotFoundException("The bean " + moid + " was not found");

        // Only attributes that already hold a value can be set; a new attribute cannot be added
        // this way.
        Object currentValue = attList.getValue(attributeName);
        if( currentValue != null ) {
            attList.set(attributeName, convertToResourceValue(value));
        } else {
            throw new AttributeNotFoundException(attributeName, "The attribute '" + attributeName + "' was not found");
        }
    }

    public void setAttributes(MOID moid, AttributeList attributeList) {
        AttributeList currentList = database.get(moid);
        if( currentList == null)
            throw new InstanceNotFoundException("The bean " + moid + " was not found");

        // First check if all attributes exist in the list:
        for (Attribute attribute : attributeList) {
            if(currentList.getValue(attribute.getName()) == null ) {
                throw new AttributeNotFoundException( attribute.getName(),
                        "The attribute '" + attribute.getName() + "' was not found");
            }
        }

        // AxxValue wrappers are unwrapped first, so the stored list holds plain values, matching
        // what setAttribute stores.
        currentList.setAll(convertToResourceValue(attributeList));
    }

    /**
     * Registers how create builds MOIDs for a bean class; calling it again for the same class
     * replaces the rule.
     */
    public void setMockResourceCreateRule(String beanClass, String baseOid, List<String> indexAttributes) {
        createRulesBaseOid.put(beanClass, baseOid);
        createRulesIndexAttributes.put(beanClass, indexAttributes);
    }
    
    public void setIndexConverter(String classname, ManagedResourceMockIndexConverter value) {
        indexConverters.put(classname, value);
    }

    //----------------------------------------------------------------
    // Private methods
    //----------------------------------------------------------------
    private AttributeList convertToResourceValue(AttributeList in) {
        AttributeList converted = new AttributeList();
        for (Iterator<Attribute> iterator = in.iterator(); iterator.hasNext();) {
            Attribute attribute = iterator.next();
            Object newValue = convertToResourceValue(attribute.getValue());
            converted.add(attribute.getName(), newValue);
        }
        return converted;
    }

    /**
     * Any value other than an AxxValue is stored as given.
     */
    private Object convertToResourceValue(Object in) {
        if(in instanceof AxxValue) {
            return ((AxxValue)in).getValue();
        }
        return in;
    }


    //----------------------------------------------------------------
    // Inner class IPAddressIndexConverter
    //----------------------------------------------------------------
    private static class IPAddressIndexConverter implements ManagedResourceMockIndexConverter {
        public String convertToIndex(Object input) {
            int shift[] = new int[]{24,16,8,0};
            String ipStr = input.toString();
            String[] tokens = ipStr.split("\\.");
            // Exactly four dot-separated parts are accepted; any other count is rejected before
            // parsing.
            if(shift.length != tokens.length)
                throw new IllegalArgumentException();
            int ipVal = 0;
            for( int i = 0; i < tokens.length; i++) {
                int next_token = Integer.parseInt(tokens[i]);
                // Each part must fit in one byte, so no shifted part can spill into its neighbour.
                if(next_token < 0 || next_token > 255)
                    throw new IllegalArgumentException();
                ipVal += (next_token << shift[i]);
            }
            String hexStr = Integer.toHexString(ipVal);
            if( hexStr.length() % 2 != 0 ) {
                hexStr = "0"+hexStr;
            }
            // Left-pads to a fixed width of eight so every address yields a same-length index,
            // e.g. "102" becomes "00000102".
            if(hexStr.length() != 8) {
                while(hexStr.length() != 8) {
                    hexStr = "0"+hexStr;
                }
            }
            return hexStr;
        }
    }
}
