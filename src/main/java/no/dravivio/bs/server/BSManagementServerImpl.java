/*
 * Wraps a ManagementServer that is looked up at init, passing most calls straight to it. Along the
 * way it converts attribute values between plain Integer, Long and String values and AxxValue
 * wrappers. On reads (getAttribute, getAttributes, AxxMBTable row iterators) a value whose
 * attribute info carries a constraint id becomes an AxxValue tagged with a ContId built from the
 * MOID's resource id. On writes (setAttribute, setAttributes, editRows) such AxxValues are
 * unwrapped back to plain values. getMBeanInfo reports constrained Integer, int and String
 * attributes as AxxInteger or AxxString, and reorders attributes when the UI class info asks for
 * ordering. init must run first, since every call goes through the delegate it sets.
 */
package no.dravivio.bs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.Logger;
import no.dravivio.common.as.BaseService;
import no.dravivio.common.as.DefaultBaseService;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ContId;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.common.val.AxxStepDouble;
import no.dravivio.common.val.AxxStepInteger;
import no.dravivio.common.val.AxxString;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.common.val.AxxValue;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.InstanceNotFoundException;
import no.dravivio.mgt.IntrospectionException;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanNotificationInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementOperations;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.NotCompliantMBeanException;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.QueryExp;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.ReflectionException;
import no.dravivio.mgt.impl.InternalMBeanRepository;
import no.dravivio.mgt.notification.NotificationFilter;
import no.dravivio.mgt.notification.NotificationListener;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.ui.UIAttributeInfoSet;
import no.dravivio.mgt.ui.UIClassInfo;
import no.dravivio.mgt.ui.UIClassRepository;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.Transformer;

public class BSManagementServerImpl extends DefaultBaseService implements ManagementServer, BaseService {
    
    private static Logger log = Logger.getLogger();
    /**
     * Delegate that receives every forwarded call; it stays null until init runs, so any earlier
     * call fails with a NullPointerException.
     */
    private ManagementServer server = null;
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.common.as.DefaultBaseService#init(java.util.Properties)
     */
    public void init(Properties properties) {
        // Base service setup runs before the delegate lookup; the lookup result is cast, so a
        // registered service that is not a ManagementServer fails here with a ClassCastException.
        super.init(properties);
        ServiceLocator locator = ServiceLocator.getInstance();
        server = (ManagementServer) locator.lookup("ManagementServer", true);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#isAuthorized(no.dravivio.mgt.MOID,
     *      no.dravivio.mgt.ManagementOperations.OperationType, java.lang.String, java.lang.Object[])
     */
    public boolean isAuthorized(MOID moid, ManagementOperations.OperationType opType, String name, Object[] args) {
        return server.isAuthorized(moid, opType, name, args);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#invoke(no.dravivio.mgt.MOID,
     *      java.lang.String, java.lang.Object[], java.lang.String[])
     */
    
    public Object invoke(MOID moid, String method, Object[] args, String[] sigs) throws OperationException,
            MBeanException {
        // Only AxxMBTable objects get special handling, and only for the three row methods below;
        // every other class and method falls through to the plain forward at the end.
        if ("no.dravivio.mgt.AxxMBTable".equals(moid.getClassname())) {
            if ("getRowIterator".equals(method) || "addRows".equals(method)) {
                // wrap the returned rows so their values are converted to AxxValue objects
                final AxxIterator iter = (AxxIterator) server.invoke(moid, method, args, sigs);
                // The closure rewrites each row's attribute list in place, so every element the
                // delegate's iterator yields must be a MoAttributeList, or the closure's cast
                // fails.
                return new AxxIteratorWrapper(iter, new AxxValueClosure());
            } else if ("editRows".equals(method)) {
                // convert AxxValue arguments back to plain values, then fetch and convert the edited rows
                MoAttributeList[] argList = (MoAttributeList[]) args[0];
                // args[0] must be a MoAttributeList array; each entry is unwrapped from AxxValues
                // to plain values before the delegate sees it.
                final MoAttributeList[] newArgList = new MoAttributeList[argList.length];
                for (int i = 0; i < argList.length; i++) {
                    newArgList[i] = getMBeanAttributes(argList[i]);
                }
                // The converted array becomes the only argument passed on, while sigs is forwarded
                // unchanged.
                final Object[] newArgs = {newArgList};
                final AxxIterator iter = (AxxIterator) server.invoke(moid, method, newArgs, sigs);
                // The transformer runs before the closure, which matters: MOID elements first
                // become full MoAttributeLists, and only then can the closure convert their
                // values. Elements that are not MOIDs pass through the transformer untouched.
                final AxxIteratorWrapper transformed = new AxxIteratorWrapper(iter, new GetAllAttributesTransformer());
                return new AxxIteratorWrapper(transformed, new AxxValueClosure());
            } 
        }
        return server.invoke(moid, method, args, sigs);
    }
    
    /**
     * Looks up one attribute's info, reusing mInfo when the caller already has it so the delegate
     * is not asked again; returns null when no MBeanInfo is available.
     */
    private MBeanAttributeInfo getAttrInfo(MOID moid, String attribute, MBeanInfo mInfo) {
        // TODO: instead of getting the MBeanInfo every time we get the result of getAttrInfo() or getAxxValue()
        // we should consider other solutions later
        if (mInfo == null) {
            mInfo = getServerMBeanInfo(moid, false);
        }
        if (mInfo != null) {
            return mInfo.getAttribute(attribute);
        }
        return null;
    }
    
    /**
     * Picks the AxxValue class from the Java type of value and the attribute's declared type. For
     * example, Long 5 with declared type AxxStepInteger gives AxxStepInteger(5, constraint), and
     * Integer 5 with declared type java.lang.Integer gives AxxInteger(5, constraint). A Double or
     * a null value gives null, and the caller then keeps the raw value.
     */
    private AxxValue getAxxValue(Object value, MBeanAttributeInfo mInfo, RID rid) {
        Object result = null;
        String constraint = mInfo.getConstraintId();
        if (value instanceof Integer || value instanceof Long) {
            
            if (mInfo.getType().equals(AxxStepInteger.class.getName())) {
                result = new AxxStepInteger(((Number) value).longValue(), constraint);
            } else if (mInfo.getType().equals(AxxStepDouble.class.getName())) {
                // The step-double wrapper is built from the long value of the number, because only
                // Integer and Long inputs reach this branch.
                result = new AxxStepDouble(((Number) value).longValue(), constraint);
            } else {
                result = new AxxInteger(((Number) value).longValue(), constraint);
            }
        } else if (value instanceof String) {
            if (mInfo.getType().equals(AxxStringEnum.class.getName())) {
                result = new AxxStringEnum((String) value, constraint);
            } else {
                result = new AxxString((String) value, constraint);
            }
        }
        
        if (result != null) {
            // create an internal ContId backed by the RID
            ContId contId = new ContId(rid.getId());
            ((AxxValue) result).setContainerId(contId);
        }
        // Null whenever value was not an Integer, Long or String, so the container id is set only
        // on values that were actually created.
        return (AxxValue) result;
    }
    
    /**
     * Wraps a value only when the attribute is known and has a non-null constraint id; in every
     * other case the original value is returned unchanged. For example, a String attribute with no
     * constraint id stays a plain String.
     */
    private Object getAxxValue(MOID moid, String attribute, Object value, MBeanInfo mbInfo) {
        MBeanAttributeInfo mInfo = getAttrInfo(moid, attribute, mbInfo);
        Object axxValue = null;
        if (mInfo != null) {
            String constraint = mInfo.getConstraintId();
            // TODO: also check for enumerated values
            if (constraint != null) {
                axxValue = getAxxValue(value, mInfo, moid.getResourceId());
            }
        }
        return axxValue == null ? value : axxValue; 
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#getAttribute(no.dravivio.mgt.MOID,
     *      java.lang.String)
     */
    
    public Object getAttribute(MOID moid, String attribute) throws OperationException, MBeanException {
        Object value = server.getAttribute(moid, attribute);
        // The MBeanInfo is fetched after the value, without access control, and is used only to
        // decide how to wrap the value.
        MBeanInfo mbInfo = getServerMBeanInfo(moid, false);
        return getAxxValue(moid, attribute, value, mbInfo);
    }
    
    /**
     * Unwraps only when the value is an AxxValue and the declared type is java.lang.Integer,
     * java.lang.Long, java.lang.String or "int" (the string form of int.class). For any other
     * declared type, including the Axx step and enum types, it returns null and the caller keeps
     * the attribute as it was.
     */
    private Attribute getMBeanAttribute(Attribute attribute, MBeanAttributeInfo mInfo) {
        Attribute newAttribute = null; 
        if (attribute.getValue() instanceof AxxValue) { 
            final String type = mInfo.getType();
            if (type.equals(Integer.class.getName()) 
                || type.equals(Long.class.getName())
                || type.equals(String.class.getName())
                || type.equals(int.class.toString())) {
                final AxxValue axxValue = (AxxValue) attribute.getValue();
                newAttribute = new Attribute(attribute.getName(), axxValue.getValue());
            }
        }
        return newAttribute;
    }
    
    /**
     * Write-side counterpart of getAxxValue: it uses the same constraint-id test, so only
     * attributes that could have been wrapped on read are unwrapped.
     */
    private Attribute getMBeanAttribute(MOID moid, Attribute attribute) {
        MBeanInfo mbInfo = getServerMBeanInfo(moid, false);
        MBeanAttributeInfo mInfo = getAttrInfo(moid, attribute.getName(), mbInfo);
        Attribute newAttribute = null;
        if (mInfo != null) {
            String constraint = mInfo.getConstraintId();
            if (constraint != null) {
                newAttribute = getMBeanAttribute(attribute, mInfo);
            }
        }
        return newAttribute == null ? attribute : newAttribute;
    }
    
    /**
     * Builds a new MoAttributeList with the input's MOID and attribute list, then replaces each
     * non-null attribute with its unwrapped form. Any exception is logged and the input is
     * returned unconverted, so editRows still proceeds.
     */
    private MoAttributeList getMBeanAttributes(MoAttributeList input) {
        final MoAttributeList copy = new MoAttributeList(input.getMOID(), input.getAttributeList());
        try {
            final AttributeList attributes = copy.getAttributeList();
            if (attributes != null) {
                for (int i = 0; i < attributes.size(); i++) {
                    final Attribute element = attributes.getAttribute(i);
                    if (element != null) {
                        final Attribute newElement = getMBeanAttribute(copy.getMOID(), element);
                        attributes.set(i, newElement);
                    }
                }
            }
            return copy;
        }
        catch (Exception ex) {
            log.error("getMBeanAttriubtes caught " + ex.getClass().getName(), ex);
            return input;
        }
        
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#setAttribute(no.dravivio.mgt.MOID,
     *      no.dravivio.mgt.Attribute)
     */
    public void setAttribute(MOID moid, Attribute attribute) throws OperationException, MBeanException {
        // The attribute is either unwrapped or, when no unwrapping applies, passed on as given.
        final Attribute newAttribute = getMBeanAttribute(moid, attribute);
        server.setAttribute(moid, newAttribute);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#getAttributes(no.dravivio.mgt.MOID,
     *      java.lang.String[])
     */
    public AttributeList getAttributes(MOID moid, String[] attributes) throws OperationException, MBeanException {
        // Wraps each returned value, keeps only attributes the MBeanInfo declares, puts them in
        // declaration order, and then applies any UI ordering.
        AttributeList list = server.getAttributes(moid, attributes);
        if (list != null) {
            MBeanInfo mbInfo = getServerMBeanInfo(moid, false);
            for (int i = 0; i < list.size(); i++) {
                final Attribute element = list.getAttribute(i);
                if (element != null) {
                    final String name = element.getName();
                    final Object value = element.getValue();
                    final Object axxValue = getAxxValue(moid, name, value, mbInfo);
                    final Attribute newElement = new Attribute(name, axxValue); 
                    list.set(i, newElement);
                }
            }
            // The declaration order comes from a direct delegate call rather than
            // getServerMBeanInfo. For example, with names requested as [b, a, x] and declared
            // attributes [a, b], the result is [a, b] and x is dropped.
            MBeanAttributeInfo[] info = server.getMBeanInfo(moid).getAttributes();
            AttributeList sortedList = new AttributeList();

            for (int i = 0; i < info.length; i++) {
            	Attribute attr = list.getAttribute(info[i].getName());
            	if(attr != null) {
                	sortedList.add(attr);
            	}
            }
            
            return applyOrdering(moid, sortedList);
        }   
        // A null list from the delegate yields an empty list, so callers never receive null.
        return new AttributeList();
    }
        
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#setAttributes(no.dravivio.mgt.MOID,
     *      no.dravivio.mgt.AttributeList)
     */
    public void setAttributes(MOID moid, AttributeList attributes) throws OperationException, MBeanException {
        // Each attribute is unwrapped and written back into the caller's own list before it is
        // forwarded; a null list is forwarded as null.
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); i++) {
                final Attribute element = attributes.getAttribute(i);
                if (element != null) {
                    final Attribute newElement = getMBeanAttribute(moid, element);
                    attributes.set(i, newElement);
                }
            }
        }
        server.setAttributes(moid, attributes);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#queryMBeans(no.dravivio.mgt.MOID)
     */
    public MOIDList queryMBeans(MOID moid) {
        // Queries, creation and deletion are forwarded without any value conversion.
        return server.queryMBeans(moid);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#queryMBeans(no.dravivio.mgt.QueryPath)
     */
    public MOIDList queryMBeans(QueryPath qp) {
        return server.queryMBeans(qp);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#queryMBeans(no.dravivio.mgt.MOID,
     *      no.dravivio.mgt.QueryExp)
     */
    @Deprecated
    public AxxIterator queryMBeans(MOID moid, QueryExp exp) {
        return server.queryMBeans(moid, exp);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#create(no.dravivio.mgt.MOID,
     *      java.lang.Object[], java.lang.String[])
     */
    public MOID create(MOID moid, Object[] params, String[] signature) throws OperationException, MBeanException {
        return server.create(moid, params, signature);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#delete(no.dravivio.mgt.MOID)
     */
    public void delete(MOID moid) throws OperationException {
        server.delete(moid);
    }
        
    public MBeanInfo getMBeanInfo(MOID moid) throws InstanceNotFoundException, IntrospectionException {
        
    	// Unlike the internal lookups, this fetch asks for access control.
    	MBeanInfo mInfo = getServerMBeanInfo(moid, true);
        boolean changed = false;
        if (mInfo != null) {
            MBeanAttributeInfo[] attrInfo = mInfo.getAttributes();
            UIClassRepository uiClassRepository = UIClassRepository.getInstance();
            if (uiClassRepository != null) {
            	// The equipment type of the resource, together with the class name, selects the UI
            	// class info that may define an attribute order.
            	String eqtype = getEquipmentType(moid.getResourceId());
                UIClassInfo uiInfo = uiClassRepository.get(moid.getClassname(), eqtype, true);
                if (uiInfo != null && uiInfo.hasUseOrdering()) {
                	// Indexing the delegate's attributes by name lets each UI attribute key claim
                	// its match once, and whatever is left in the map is appended afterwards.
                	Map<String,MBeanAttributeInfo> serverAtts = new HashMap<String,MBeanAttributeInfo>();
                	for (int i = 0; i < attrInfo.length; i++) {
                		serverAtts.put(attrInfo[i].getName(), attrInfo[i]);
                	}
                    List<MBeanAttributeInfo> newOrder = new ArrayList<MBeanAttributeInfo>();
                    UIAttributeInfoSet uiAtts = uiInfo.getAttributes();
                    Iterator<String> attIter =  uiAtts.keySet().iterator();
                    while (attIter.hasNext()) {
                    	String attName = attIter.next();
                    	MBeanAttributeInfo attInfo = serverAtts.remove(attName);
                    	if (attInfo != null) {
                    		newOrder.add(attInfo);
                    	}
                    }
                	// Leftover attributes come out of a HashMap, so their order is unspecified.
                	// For example, with server attributes [a, b, c, d] and UI keys [c, x, a], the
                	// result is c, a, then b and d in hash order; x is skipped because the server
                	// has no such attribute.
                	newOrder.addAll(serverAtts.values());
                    attrInfo = newOrder.toArray(new MBeanAttributeInfo[newOrder.size()]);
                    changed = true;
                } 
            }
            // Constrained attributes of type Integer or int are advertised as AxxInteger, and
            // constrained String attributes as AxxString, matching what getAttribute returns for
            // them. Long is not rewritten here.
            for (int i = 0; i < attrInfo.length; i++) {
                MBeanAttributeInfo attr = attrInfo[i];
                MBeanAttributeInfo newAttr = null;
                if (attr.getConstraintId() != null) {
                    final String type = attr.getType();
                    if (type.equals(Integer.class.getName()) || type.equals(int.class.toString())) {
                        // A clone is changed rather than the delegate's attribute info object
                        // itself.
                        newAttr = (MBeanAttributeInfo) attr.clone();
                        newAttr.setType(AxxInteger.class.getName());
                        newAttr.setConstraintId(attr.getConstraintId());

                    } else if (type.equals(String.class.getName())) {
                        newAttr = (MBeanAttributeInfo) attr.clone();
                        newAttr.setType(AxxString.class.getName());
                        newAttr.setConstraintId(attr.getConstraintId());
                    }
                }
                if (newAttr != null) {
                    attrInfo[i] = newAttr;
                    changed = true;
                }
            }
            // The MBeanInfo is cloned only when the order or a type changed; otherwise the
            // delegate's object is returned as it is.
            if (changed) {
                mInfo = (MBeanInfo) mInfo.clone();
                mInfo.setAttributes(attrInfo);
            }            
        }          
        return mInfo;        
    }

	/**
	 * Puts attributes named by the UI ordering keys first, in key order, then adds the rest in
	 * their incoming order. For example, [a, b, c] with keys [c, a] becomes [c, a, b]. Without a
	 * repository, UI info or ordering flag, the list is returned unchanged.
	 */
	private AttributeList applyOrdering(MOID moid, AttributeList sortedList) {
		UIClassRepository uiClassRepository = UIClassRepository.getInstance();
        if (uiClassRepository != null)
        {
        	String eqtype = getEquipmentType(moid.getResourceId());
            UIClassInfo uiInfo = uiClassRepository.get(moid.getClassname(), eqtype, true);
            UIClassInfo uiClassInfo = uiInfo != null ? uiInfo : null;
            if (uiClassInfo != null && uiClassInfo.hasUseOrdering()) {
            	AttributeList attInfoOrdered = new AttributeList();
            	
            	// Orderings
            	for (Iterator<String> orderAttributes = uiClassInfo.getAttributes().keySet().iterator(); orderAttributes.hasNext();) {
					String uiAttributeInfo = orderAttributes.next();
					// Every attribute whose name matches the key is added, so duplicate names all
					// keep their place under that key.
					for (int i = 0; i < sortedList.size(); i++) {
						Attribute mBeanAttribute = sortedList.get(i);
						if(mBeanAttribute.getName().equals(uiAttributeInfo)) {
							attInfoOrdered.add(mBeanAttribute);
						}
					}
					
				}
            	
            	// Attributes not covered by the UI ordering
            	for (int i = 0; i < sortedList.size(); i++) { 
					Attribute mBeanAttribute = sortedList.get(i);
					// Whether an attribute was already placed is decided by
					// AttributeList.contains, which relies on how Attribute defines equality.
					if(!attInfoOrdered.contains(mBeanAttribute)) {
						attInfoOrdered.add(mBeanAttribute);
					}
				}
            	
            	return attInfoOrdered;
            }
        }
		
		return sortedList;
	}
        
    /**
     * Used internally. Fetches the MBeanInfo, passing the access control flag on when the server
     * is an InternalMBeanRepository.
     */
    private MBeanInfo getServerMBeanInfo(MOID moid, boolean accessControl) {
        MBeanInfo mInfo = null;
        try {
            // Only an InternalMBeanRepository accepts the access-control flag; any other delegate
            // gets the plain call, and the flag is ignored.
            if (server instanceof InternalMBeanRepository) {
                mInfo = ((InternalMBeanRepository) server).getMBeanInfo(moid, accessControl);
            } else {
                mInfo = server.getMBeanInfo(moid);
            }
        }
        catch (ReflectionException re) {
            // A ReflectionException is logged and turned into a null result, which callers treat
            // as "no attribute info"; other runtime exceptions propagate.
            log.warn("Could not get MBeanInfo for " + moid, re);
        }
        return mInfo;
    }
    
    // continue delegation
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#registerMBean(java.lang.String)
     */
    public MBeanInfo registerMBean(String className) throws NotCompliantMBeanException, IntrospectionException {
        // Registration and unregistration are refused through this wrapper and throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Method registerMBean not supported.");
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#registerMBean(no.dravivio.mgt.MBeanInfo)
     */
    public MBeanInfo registerMBean(MBeanInfo info) throws NotCompliantMBeanException, IntrospectionException {
        throw new UnsupportedOperationException("Method registerMBean not supported.");
        
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#unRegisterMBean(java.lang.String)
     */
    public void unRegisterMBean(String className) {
        throw new UnsupportedOperationException("Method unRegisterMBean not supported.");
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#getNotificationInfo()
     */
    public MBeanNotificationInfo[] getNotificationInfo() {
        // Notification and feature calls are forwarded unchanged.
        return server.getNotificationInfo();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#addNotificationListener(no.dravivio.mgt.notification.NotificationListener,
     *      no.dravivio.mgt.notification.NotificationFilter, java.lang.Object)
     */
    public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
            throws IllegalArgumentException {
        server.addNotificationListener(listener, filter, handback);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#removeNotificationListener(no.dravivio.mgt.notification.NotificationListener)
     */
    public void removeNotificationListener(NotificationListener listener) {
        server.removeNotificationListener(listener);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#getFeatures(no.dravivio.mgt.MOID, boolean)
     */
    public FeatureList getFeatures(MOID moid, boolean onlyEnabled) {
        return server.getFeatures(moid, onlyEnabled);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#getFeature(no.dravivio.mgt.MOID, java.lang.String)
     */
    public Feature getFeature(MOID moid, String featureKey) {
        return server.getFeature(moid, featureKey);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#setFeatureEnabled(no.dravivio.mgt.MOID, java.lang.String, boolean)
     */
    public void setFeatureEnabled(MOID moid, String featureKey, boolean enableStatus) {
        server.setFeatureEnabled(moid, featureKey, enableStatus);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see no.dravivio.mgt.ManagementServer#isEnabled(no.dravivio.mgt.MOID, java.lang.String)
     */
    public boolean isEnabled(MOID moid, String featureKey) {
        return server.isEnabled(moid, featureKey);
    }
    
    /* (non-Javadoc)
     * @see no.dravivio.mgt.ManagementServer#getEquipmentType(no.dravivio.mgt.RID)
     */
    public String getEquipmentType(RID rid ) {
    	// Also used by getMBeanInfo and applyOrdering to choose the UI class info.
    	return server.getEquipmentType(rid);
    }
    
  
    
    /**
     * These overrides only call the superclass, so identity, hashing, cloning and finalization
     * behave exactly as in DefaultBaseService.
     */
    public int hashCode() {
        return super.hashCode();
    }
    
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
    
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    public String toString() {
        return super.toString();
    }
    
    protected void finalize() throws Throwable {
        super.finalize();
    }

    // converts the attribute values of each row to AxxValue objects
    class AxxValueClosure implements Closure {
        /**
         * Input must be a MoAttributeList, or the cast fails. Values are wrapped in place, with
         * the MBeanInfo fetched once per row; if one attribute fails to convert, the error is
         * logged and that attribute keeps its raw value while the rest of the row is still
         * converted.
         */
        public void execute(Object input) {
            final MoAttributeList moList = (MoAttributeList) input;
            final MOID moid = moList.getMOID();
            final AttributeList list = moList.getAttributeList();
            if (list != null) {
                MBeanInfo mbInfo = getServerMBeanInfo(moid, false);
                for (int i = 0; i < list.size(); i++) {
                    final Attribute element = list.getAttribute(i);
                    if (element != null) {
                        final String name = element.getName();
                        final Object value = element.getValue();
                        Object axxValue;
                        try {
                            axxValue = getAxxValue(moid, name, value, mbInfo);
                        }
                        catch (Exception ex) {
                            log.error("AxxValueClosure. Unable to convert to AxxValue [" + moid + ":" + name + "->" + value + "]", ex);
                            axxValue = value;
                        }
                        final Attribute newElement = new Attribute(name, axxValue); 
                        list.set(i, newElement);
                    }
                }
                
            }
        }
    }
    
    class GetAllAttributesTransformer implements Transformer {
        /**
         * Turns a MOID into a MoAttributeList of all its declared attributes and passes any other
         * element through unchanged. It expects getServerMBeanInfo to return non-null for the
         * MOID, since mbInfo is dereferenced directly.
         */
        public Object transform(Object input) {
            if (input instanceof MOID) {
                final MOID nextMoid = (MOID) input;
                MBeanInfo mbInfo = getServerMBeanInfo(nextMoid, false);
                ArrayList<String> attNameHolder = new ArrayList<String>();
                MBeanAttributeInfo[] attInfo = mbInfo.getAttributes();
                for (int i = 0; i < attInfo.length; i++) {
                    attNameHolder.add(attInfo[i].getName());
                }
                String[] attNames = new String[attNameHolder.size()];
                attNames = attNameHolder.toArray(attNames);
                AttributeList nextMoidAtts = null;
                try {
                    // Values come straight from the delegate, so they are still raw; the closure
                    // that runs afterwards wraps them.
                    nextMoidAtts = server.getAttributes(nextMoid, attNames);
                }
                catch (Exception ex) {
                    log.error("GetAllAttributesTransformer [" + nextMoid + "]", ex);
                    // When the fetch fails, the row is still returned with an empty attribute
                    // list, so iteration goes on.
                    nextMoidAtts = new AttributeList();
                }
                return new MoAttributeList(nextMoid, nextMoidAtts);
            }
            return input;
        }        
    }

    /* (non-Javadoc)
     * @see no.dravivio.mgt.ManagementServer#executeBatch(no.dravivio.mgt.Batch)
     */
    public Batch executeBatch(Batch batch) {         
        // Batches are forwarded as they are, with no AxxValue conversion of the values inside
        // them.
        return server.executeBatch(batch);
    }
    
    /**
     * Class-hierarchy queries are forwarded unchanged.
     */
    public Set<String> getDescendants(String classname) {
        return server.getDescendants(classname);
    }
    
    public Set<String> getDescendants(MOID m) {
        return server.getDescendants(m);
    }
    
    public Set<String> getAncestors(String classname) {
        return server.getAncestors(classname);
    }
    
    public Set<String> getAncestors(MOID child) {
        return server.getAncestors(child);
    }
    
    public boolean isInstanceOf(MOID name, String className) {
        return server.isInstanceOf(name, className);
    }
    
}
