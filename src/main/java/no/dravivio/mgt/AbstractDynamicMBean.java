/*
 * Provides a base for managed-object beans whose attributes and operations are described by an
 * MBeanInfo and served by one of three routes: a reflected getter, setter or operation declared on
 * a concrete subclass, a custom getter, setter or operation registered in the MBeanInfo, or the
 * managed resource through the abstract resource* methods and the inherited resource field. A
 * registered custom implementation takes precedence over a subclass method of the same name, and a
 * warning is logged when both exist. Attribute reads go through the business rules of the current
 * MBeanInfo, and writes can raise attribute value change notifications when enabled. setMBeanInfo
 * must have run before any attribute is resolved, since method lookup reads the stored info
 * directly. Once onDelete has run, every read, write and invoke throws InstanceNotFoundException.
 */
package no.dravivio.mgt;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.dravivio.common.Logger;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.common.msg.SystemException;
import no.dravivio.common.val.AxxBitInteger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxStringEnum;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ByteArray;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;
import no.dravivio.mgt.customatt.CustomOperation;
import no.dravivio.mgt.impl.CachedResource;
import no.dravivio.mgt.impl.MBeanContextImpl;
import no.dravivio.mgt.notification.AVCNotification;
import no.dravivio.mgt.notification.Notification;
import no.dravivio.mgt.notification.NotificationHandler;
import no.dravivio.mgt.notification.SequenceNumberGenerator;
import no.dravivio.mgt.rule.BusinessRuleDefinition;
import no.dravivio.mgt.rule.DefaultCompositeRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

import org.apache.commons.collections.CollectionUtils;

public abstract class AbstractDynamicMBean extends DefaultMo implements DynamicMBean {
   private static final Logger cat = Logger.getLogger("mgt.DefaultDynamicMBean");
   /**
    * Info set by setMBeanInfo or swapped by the update methods; getMBeanInfo may hand out a copy
    * without business rules, but method lookup always reads this field directly.
    */
   private transient MBeanInfo beanInfo = null;
   /**
    * True only while the info passed to setMBeanInfo(info, true) is still in place; either update
    * method clears it.
    */
   private transient boolean hasOrigInfo;
   /**
    * Created lazily on the first matched operation, so it stays null when no operation in the info
    * has a method on the subclass chain.
    */
   private transient Map<String, Method> operations = null;   // key -> OperationName(param1.type,param2.type), value -> Method
   /**
    * Set only by onDelete; nothing in this class sets it back.
    */
   private transient boolean deleteInProgress = false;

   /**
    * Not transient, unlike the fields above, and false until enableAVC is called; only successful
    * writes check it.
    */
   private boolean isAVCEnabled;

   /**
    * Class.forName cannot resolve primitive names such as "int", so these are looked up here first
    * by getClass.
    */
   private static final Map<String, Class<?>> primTypes;

   static {
      primTypes = new HashMap<>();
      primTypes.put(Boolean.TYPE.getName(), Boolean.TYPE);
      primTypes.put(Character.TYPE.getName(), Character.TYPE);
      primTypes.put(Byte.TYPE.getName(), Byte.TYPE);
      primTypes.put(Short.TYPE.getName(), Short.TYPE);
      primTypes.put(Integer.TYPE.getName(), Integer.TYPE);
      primTypes.put(Long.TYPE.getName(), Long.TYPE);
      primTypes.put(Float.TYPE.getName(), Float.TYPE);
      primTypes.put(Double.TYPE.getName(), Double.TYPE);
      primTypes.put(Void.TYPE.getName(), Void.TYPE);
   }

   /**
    * A null info leaves the bean without info until setMBeanInfo is called; info passed here is
    * marked as original.
    */
   public AbstractDynamicMBean(MBeanInfo info) {
      if (info != null)
         setMBeanInfo(info, true);
   }

   /**
    * Set MBeanInfo
    *
    * @param info MBeanInfo
    */
   public void setMBeanInfo(MBeanInfo info) {
      // Marks the info as not original, so hasUnchangedInfo returns false afterwards.
      setMBeanInfo(info, false);
   }

   public MBeanContext getContext() {
      return context;
   }

   /**
    * Set MBeanInfo
    *
    * @param info     MBeanInfo
    * @param origInfo true if info was generated from model.
    */
   public void setMBeanInfo(MBeanInfo info, boolean origInfo) {
      beanInfo = info;
      // Collects the runtime class and its superclasses below this one, most derived first, so a
      // subclass override is found before the method it overrides.
      Class<?>[] toInspect = findSubclasses();

      // Only adds or replaces entries keyed by name and signature; entries found for an earlier
      // info are not removed.
      initImplementedOperations(info, toInspect);

      hasOrigInfo = origInfo;
   }

   /**
    * True if the MBeanInfo given in setMBeanInfo has not been changed since
    *
    * @return boolean
    */
   public boolean hasUnchangedInfo() {
      return hasOrigInfo;
   }

   protected void updateOperationInfo(MBeanOperationInfo[] opInfos) {
      // Works on a clone of the current info, freezes it and swaps the reference; the operations
      // map is not rebuilt, so local methods matched earlier remain callable by invoke.
      MBeanInfo old = (MBeanInfo) beanInfo.clone();
      old.setOperations(opInfos);
      old.makeImmutable();
      beanInfo = old;

      hasOrigInfo = false;
   }

   protected void updateAttributeInfo(MBeanAttributeInfo[] attInfos) {
      // Same clone, change and freeze sequence as for operations, applied to the attribute
      // descriptions.
      MBeanInfo old = (MBeanInfo) beanInfo.clone();
      old.setAttributes(attInfos);
      old.makeImmutable();
      beanInfo = old;

      hasOrigInfo = false;
   }

   /**
    * Return requested attribute
    */
   public Object getAttribute(String attribute) throws AttributeOperationException {
      // Checked before anything else, so a bean being deleted never reaches its resource or custom
      // code.
      if (isDeleteInProgress())
         throw new InstanceNotFoundException(getId().toString());

      if (attribute == null) {
         throw new NullPointerException("Attribute name cannot be null");
      }

      // Resolved before the id check and from the stored info, so the business-rule feature has no
      // effect on which local getter is found.
      Method m = getGetMethod(attribute);
      Object result = null;
      // The id is answered from getId() without needing an attribute description, but it still
      // passes through the business rules below.
      if ("id".equalsIgnoreCase(attribute)) // (case insensitive)
         result = getId();
      else {
         MBeanInfo myBeanInfo = getMBeanInfo();
         MBeanAttributeInfo attInfo = myBeanInfo.getAttribute(attribute);

         if (attInfo == null)
            throw new AttributeNotFoundException(attribute, myBeanInfo.getClassName() + ":" + attribute + " (" + getId() + ")");
         List<CustomAttributeGetter> customGetters = attInfo.getCustomGetters();
         if (m != null && !customGetters.isEmpty()) { // mbeaninfo setGetterclass overrides customimplementation of default or overridden getter methods.
            cat.warn("Custom mbean code for " + attribute + " ignored, using registered custom attribute implementation");
            m = null;
         }
         if (m != null) { // if override method not find look for default implementation implemented in managed resource
            result = customGetAttribute(m, attribute);    // Fetch Value from custom getter
         } else if (!customGetters.isEmpty()) {
            // Starts with a null current result, so the custom getters see no seeded value for
            // this attribute and must fetch what they need themselves.
            result = executeCustomGetters(attribute, result, customGetters);
         } else {  // find default get method if required
            result = defaultGetObject(attribute);    // Fetch value from RO
         }
      }

      // Run result through business rules
      AttributeList list = new AttributeList();
      // The value is wrapped in a one-entry list so the rules can replace it; the rules may change
      // the entry, and it is read back by name.
      list.add(attribute, result);
      evaluateBusinessRules(list);
      result = list.getValue(attribute);

      return result;
   }


   /**
    * Executes the getters with the currentResult as the result for each subsequent custom getter
    *
    * @param attributeName
    * @param currentResult
    * @param customGetters
    */
   private Object executeCustomGetters(String attributeName,
                                       Object currentResult,
                                       List<CustomAttributeGetter> customGetters) {
      // A null value gives an empty list, which the next overload treats as nothing to put in the
      // cache.
      AttributeList currentList = new AttributeList();
      if (currentResult != null) {
         currentList.add(attributeName, currentResult);
      }
      return executeCustomGetters(attributeName, currentList, customGetters);
   }

   /**
    * @param attributeName
    * @param currentResult
    * @param customGetters
    */
   private Object executeCustomGetters(String attributeName,
                                       AttributeList currentResult,
                                       List<CustomAttributeGetter> customGetters) {
      // Starts from the bean's own context; each step below wraps it again so getters reading
      // through the context's resource see the values gathered so far.
      MBeanContext ctx = getContext();
      Object finalResult = null;

      // Seeds a cache with values already known, so custom getters reading those attributes
      // through the context get them without going to the resource.
      if (currentResult != null && !currentResult.isEmpty()) {
         ctx = createCachedContext(currentResult, ctx);
      }

      // Gathers, without duplicates, the required attributes of all getters that are not already
      // in the current list. Example: getters requiring {a, b} and {b, c}, with a already present,
      // lead to one fetch of [b, c].
      List<String> required_atts_holder = new ArrayList<>();
      Iterator<CustomAttributeGetter> iter = customGetters.iterator();
      while (iter.hasNext()) {
         CustomAttributeGetter getter = iter.next();

         String[] reqAtts = getter.getRequiredAttributes();
         if (reqAtts != null) {
            for (int i = 0; i < reqAtts.length; i++) {
               if (currentResult.getAttribute(reqAtts[i]) == null && !required_atts_holder.contains(reqAtts[i])) {
                  required_atts_holder.add(reqAtts[i]);
               }
            }
         }
      }
      if (required_atts_holder.size() > 0) {
         String[] req_atts = new String[required_atts_holder.size()];
         req_atts = required_atts_holder.toArray(req_atts);

         // Fetched with business rules and custom getters switched off, so the inputs are raw
         // resource or local-method values and no nested custom chain runs here.
         AttributeList result = getAttributes(req_atts, false, false);
         if (currentResult == null) {
            currentResult = new AttributeList();
         }
         currentResult.setAll(result);
         // Rebuilt after the merge so the cache holds both the seeded and the fetched values.
         ctx = createCachedContext(currentResult, ctx);
      }

      // Getters run in list order and the last one's value is returned; an empty list returns
      // null. A later getter receives the same list argument, and sees the previous getter's value
      // for this attribute only through the rebuilt cached context.
      Iterator<CustomAttributeGetter> iter1 = customGetters.iterator();
      while (iter1.hasNext()) {
         CustomAttributeGetter getter = iter1.next();
         finalResult = getter.getAttribute(getId(), attributeName, currentResult, ctx);
         if (iter1.hasNext()) {
            AttributeList newCurrentResult = new AttributeList(currentResult);
            newCurrentResult.set(attributeName, finalResult);
            ctx = createCachedContext(newCurrentResult, ctx);
         }
      }
      return finalResult;
   }


   /**
    * Executes setter
    * @param attributeName
    * @param value
    * @param setter
    */
   private void executeCustomSetter(String attributeName,
                                    Object value,
                                    CustomAttributeSetter setter) {
         // The setter receives the moid field and the bean's plain context, not a cached one.
         setter.setAttribute(moid, attributeName, value, getContext());
   }

   /**
    * Wraps the given context's resource in a cache holding the list under this bean's id, and
    * keeps its notification handler, management server and relation service. Each call wraps the
    * previous context's resource, so caches nest.
    */
   private MBeanContext createCachedContext(AttributeList currentResult, MBeanContext currentCtx) {
      CachedResource cachedRes = new CachedResource(currentCtx.getResource());
      cachedRes.putInCache(getId(), currentResult);

      return new MBeanContextImpl(cachedRes, currentCtx.getNotificationHandler(),
            currentCtx.getManagementServer(), currentCtx.getRelationService());
   }

   /**
    * Sets requested attribute and send attribute value changes on the attributes.
    */
   public void setAttribute(Attribute attribute) throws MBeanException, OperationException {
      // Same delete check as for reads; a null attribute then fails with a NullPointerException
      // rather than a lookup error.
      if (isDeleteInProgress())
         throw new InstanceNotFoundException(getId().toString());

      if (attribute == null) {
         throw new NullPointerException("Value of attribute cannot be null");
      }

      String name = attribute.getName();
      MBeanInfo myBeanInfo = getMBeanInfo();
      MBeanAttributeInfo attInfo = myBeanInfo.getAttribute(name);

      // Unlike setAttributes, an attribute without a description is rejected here before any
      // setter is looked up.
      if (attInfo == null)
         throw new AttributeNotFoundException(name, myBeanInfo.getClassName() + ":" + name + " (" + getId() + ")");

      List<CustomAttributeSetter> customSetters = attInfo.getCustomSetters();
      Method m = getSetMethod(name);

      // When both exist, the registered custom setter wins and the local setter is skipped.
      if (m != null && !customSetters.isEmpty()) { // mbeaninfo setter overrides customimplementation of default or overridden setter methods.
         cat.warn("Custom mbean code for " + name + " ignored, using registered custom attribute implementation");
         m = null;
      }

      if (m != null) {   // if override method not find look for default implementation implemented in managed resource
         customSetAttribute(attribute, m);                   // Set value using custom method
      } else if (!customSetters.isEmpty()) {
         // Only the first registered setter runs; further ones are reported but never called.
         CustomAttributeSetter setter = customSetters.get(0);
         if (customSetters.size() > 1) {
            cat.warn("Multiple custom setters registred : " + name + " for " + moid);
         }
         executeCustomSetter(name, attribute.getValue(), setter);


      } else {                  // find default set method if required
         Object value = attribute.getValue();
         // The default route unwraps reference, enum and bit-integer values before handing them to
         // the resource.
         defaultSetObject(name, value);           // Set value using resource
      }

      // Reached only when the write returned normally; the notification carries the attribute as
      // given by the caller, not the unwrapped value.
      if (isAVCEnabled) {
         AttributeList attList = new AttributeList(1);
         attList.add(attribute);
         sendAVC(attList);
      }
   }

   public void enableAVC() {
      isAVCEnabled = true;
   }

   public void disableAVC() {
      isAVCEnabled = false;
   }

   /**
    * Convenience for a single name and value, sent as a one-entry list for this bean.
    */
   public void sendAVC(String name, Object value) {
      AttributeList al = new AttributeList();
      al.add(name, value);
      sendAVC(al);
   }

   public void sendAVC(AttributeList attributes) {
      // A null equipment root leaves the notification's root unset.
      sendAVC((MOID) null, attributes);
   }

   /**
    * @param eqroot equalmoid
    * @param attributes Attributes changed
    */
   public void sendAVC(MOID eqroot, AttributeList attributes) {
      sendAVCForBean(getId(), eqroot, attributes);
   }

   /**
    * A null bean falls back to this bean's id, so other beans can have changes reported in their
    * name through this one.
    */
   public void sendAVCForBean(MOID bean, MOID eqroot, AttributeList attributes) {
      if (bean == null) {
         bean = getId();
      }
      // A fresh sequence number is drawn for every notification, including ones with no
      // attributes.
      long seq = SequenceNumberGenerator.getInstance().getSequnceNumber();

      // Create notif
      AVCNotification avc = new AVCNotification(bean, seq, attributes);
      if (eqroot != null) {
         avc.setMeMoid(eqroot);
      }

      // The additional text is the string form of the first attribute's value; without a first
      // value the placeholder text is used.
      String addTxt = null;
      if (attributes != null && attributes.getAttribute(0) != null) {
         Object value = attributes.getAttribute(0).getValue();
         if (value != null) {
            addTxt = value.toString();
         }
      }
      avc.setAdditionalText(addTxt != null ? addTxt : "No attribute information");

      NotificationHandler nh = context.getNotificationHandler();
      // Delivered through the context's notification handler with a null handback.
      nh.handleNotification(avc, null);
   }

   /**
    * @param names Names of attributes
    */
   public AttributeList getAttributes(String[] names) {
      // The public path runs both the custom getters and the business rules; the private overload
      // turns them off for nested fetches.
      return getAttributes(names, true, true);
   }

   /**
    * Reads in two passes: local getters and references are served first, plain attributes are
    * fetched from the resource in one batch, custom getters then run over those results, and
    * finally the business rules run over everything.
    */
   private AttributeList getAttributes(String[] attributes, boolean evaluateBusinessRules, boolean runCustomGetters) {
      if (isDeleteInProgress())
         throw new InstanceNotFoundException(getId().toString());

      // Check attributes is not null to avoid NullPointerException later on
      if (attributes == null) {
         throw new NullPointerException("List of attributes cannot be null");
      }

      if (cat.isDebugEnabled())
         cat.debug("DefaultDynamicMBean:GetAttributes [" + attributes.length + "]");

      // Build the result attribute list and the list of attributes
      // to be fetched using resource getAttributes method
      AttributeList retval = new AttributeList();
      List<String> multGet = new ArrayList<>();
      MBeanInfo info = getMBeanInfo();

      // Collected up front so the second pass can tell which attributes a custom getter will later
      // replace.
      Map<String, List<CustomAttributeGetter>> customGetterImpls = new HashMap<>();

      for (int i = 0; i < attributes.length; i++) {
         String attName = attributes[i];
         MBeanAttributeInfo attInfo = info.getAttribute(attName);
         if (attInfo != null) {
            List<CustomAttributeGetter> customGetters = attInfo.getCustomGetters();
            if (!customGetters.isEmpty()) {
               customGetterImpls.put(attName, customGetters);
            }
         }
      }

      for (int i = 0; i < attributes.length; i++) {
         // Answered from getId() and never sent to the resource or custom getters.
         if (attributes[i].equalsIgnoreCase("id")) { // (case insensitive)
            retval.add(new Attribute(attributes[i], getId()));
            continue;
         }

         Method m = getGetMethod(attributes[i]);

         if (m != null && customGetterImpls.containsKey(attributes[i])) {
            cat.warn("Custom mbean code for " + attributes[i] + " ignored, using registered custom attribute implementation");
            m = null; // Only use custom implementation
         }

         if (m != null) {   // if override method not find look for default implementation implemented in managed resource
            Object result = customGetAttribute(m, attributes[i]);                            // Fetch Value
            retval.add(new Attribute(attributes[i], result));
         } else {                  // find default get method if required
            // An attribute with neither a local getter nor a description stops the whole call.
            MBeanAttributeInfo attInfo = info == null ? null : info.getAttribute(attributes[i]);
            if (attInfo == null) {
               throw new AttributeNotFoundException(attributes[i], info.getClassName() + ":" + attributes[i] + " (" + getId() + ")");
            }
            Object result = null;
            int kind = attInfo.getKind();
            switch(kind) {
               case MBeanAttributeInfo.KIND_STRUCT: {
                  // When a custom getter will supply the value, nothing is added now; the custom
                  // step below adds it.
                  if (!runCustomGetters || !customGetterImpls.containsKey(attributes[i])) {
                     result = getSequence(attributes[i], (AttRef) result);
                     retval.add(new Attribute(attributes[i], result));
                  }
                  break;
               }
               case MBeanAttributeInfo.KIND_TABLE: {
                  if (!runCustomGetters || !customGetterImpls.containsKey(attributes[i])) {
                     result = getTable(attributes[i]);
                     retval.add(new Attribute(attributes[i], result));
                  }
                  break;
               }
               default:
                  // Plain attributes are queued even when a custom getter exists, so the resource
                  // value becomes input to that getter.
                  multGet.add(attributes[i]);

                  break;
            }
         }
      }

      // Do multiple getAttributes if required
      if (multGet.size() > 0) {
         // The feature list is fetched once and reused for converting every batch result.
         FeatureList flist = resource.getFeatures(true);

         String[] beanMultGetAttribs = new String[multGet.size()];
         multGet.toArray(beanMultGetAttribs);
         // The resource returns only the names it can map. Example: asking for [a, b, c] and
         // getting [a, c] leaves b unmapped, which is an error unless b has a custom getter.
         String[] multGetAttribs = resource.getMappedAttributes(moid, beanMultGetAttribs);
         if(beanMultGetAttribs.length != multGetAttribs.length) {
            List<String> asked_for = new ArrayList<>(Arrays.asList(beanMultGetAttribs));
            for(int i = 0; i < multGetAttribs.length; i++) {
               asked_for.remove(multGetAttribs[i]);
            }

            StringBuffer error = new StringBuffer();
            for(int i = 0; i < asked_for.size(); i++) {
               String unmapped = asked_for.get(i);
               if(!customGetterImpls.containsKey(unmapped)) {
                  if(error.length() > 0) {
                     error.append(",");
                  }
                  error.append(unmapped);
               }
            }
            if (error.length() > 0) {
               // Every unmapped name without a custom getter is listed in one exception, joined by
               // commas.
               throw new EnvironmentException("No mapping nor custom impl found for "+error.toString()+"("+getId()+")");
            }
         }

         if (cat.isDebugEnabled()) {
            if(beanMultGetAttribs.length != multGetAttribs.length) {
               cat.debug("Removed "+(beanMultGetAttribs.length-multGetAttribs.length)+" from multGet!");
            }
            String attribString = "DefaultDynamicMBean - getting multipleAttributes:\n";
            for (int i = 0; i < multGetAttribs.length; i++) {
               attribString += "  '" + multGetAttribs[i] + "'\n";
            }
            cat.debug(attribString);
         }
         // A single resource call for all mapped plain attributes of this bean.
         AttributeList multGetResult = resourceGetAttributes(getId(), multGetAttribs);
         if (cat.isDebugEnabled()) cat.debug("Dynamic: Resource returned " + multGetResult.size() + " attributes for multget!");

         // Set exception information according to exception information from mult get
         retval.setContainsException(retval.containsException() || multGetResult.containsException());
         Iterator<Attribute> iter = multGetResult.iterator();
         while (iter.hasNext()) {
            Attribute att = iter.next();
            MBeanAttributeInfo attInfo = info.getAttribute(att.getName());

            Object res = att.getValue();

            // Null values are not returned (i.e. NotAvailable)
            if (res == null)
               throw new EnvironmentException("Value not available "+att.getName());
               
            // Turns raw resource values into the typed values described by the attribute info.
            Object convertedRes = convertToAxxValue(attInfo, flist, res);
            retval.add(new Attribute(att.getName(), convertedRes));
         }
      }

      if (runCustomGetters) {
         // Each custom attribute is computed on a copy of the results so far and then replaces its
         // entry. Map iteration order is not fixed, and a custom value set earlier in this loop is
         // visible to later ones.
         Iterator<Map.Entry<String, List<CustomAttributeGetter>>> iter = customGetterImpls.entrySet().iterator();
         while (iter.hasNext()) {
            Map.Entry<String, List<CustomAttributeGetter>> mapEntry = iter.next();
            String attName = mapEntry.getKey();
            List<CustomAttributeGetter> customGetters = mapEntry.getValue();
            AttributeList customInput = new AttributeList(retval);
            Object implResult = executeCustomGetters(attName, customInput, customGetters);
            retval.set(attName, implResult);
         }
      }
      // Run attribute values through business rules
      if (evaluateBusinessRules) {
         // Uses the info fetched at the start, so rules apply as configured when the call began.
         evaluateBusinessRules(retval, info.getBusinessRuleDefinitions());
      }

      // Return result
      if (cat.isDebugEnabled()) {
         String message = "Dynamic: Returning " + retval.size() + " attributes";
         for (int i = 0; i < retval.size(); i++)
            message += "  " + retval.getAttribute(i).getName() + "\n";
         cat.debug(message);
      }

      return retval;
   }

   /**
    * Picks the conversion from the declared type name; the constraint id may depend on the
    * features. A value of the wrong class is left unchanged and logged, unless it is an exception
    * object or the attribute has a custom getter. Types not listed here pass through as is.
    */
   protected Object convertToAxxValue(MBeanAttributeInfo attInfo, FeatureList flist, Object res) {
      // Set up results in the correct value types
      String constraintId = attInfo.getConstraintId(flist);
      if (AxxEnum.class.getName().equals(attInfo.getType())) {
         try {
            // Example: an Integer 3 becomes an enum value 3 bound to the constraint and this
            // bean's container.
            res = new AxxEnum(((Integer) res).intValue(), constraintId, getContainerId());
         } catch (ClassCastException ex) {
            if (!(res instanceof AttributesOperationException) && !hasCustomGetter(attInfo)) {
               cat.error("Enum for " + attInfo.getName() + " was not Integer, but " + res.getClass().getName());
            }
         }
      } else if (AxxBitInteger.class.getName().equals(attInfo.getType())) {
         try {
            // Any Number is accepted and widened to long.
            res = new AxxBitInteger(((Number) res).longValue(), constraintId, getContainerId());
         } catch (ClassCastException ex) {
            if (!(res instanceof AttributesOperationException) && !hasCustomGetter(attInfo)) {
               cat.error("Enum for " + attInfo.getName() + " was not Integer, but " + res.getClass().getName());
            }
         }
      } else if (AxxMOIDEnum.class.getName().equals(attInfo.getType())) {
         try {
            MOID moidVal = (MOID) res;
            String idx = null;
            // A null or null-valued MOID is encoded as the string form of MOID.NULL; otherwise
            // only the index part is kept.
            if (moidVal == null || moidVal.isNull()) {
               idx = MOID.NULL.toString();
            } else {
               idx = MOIDUtil.getIndexPart(moidVal);
            }
            res = new AxxMOIDEnum(idx, constraintId, getContainerId());
         } catch (ClassCastException ex) {
            if (!(res instanceof AttributesOperationException) && !hasCustomGetter(attInfo)) {
               cat.error("Enum for " + attInfo.getName() + " was not MOID, but " + res.getClass().getName());
            }
         }
      } else if (AxxStringEnum.class.getName().equals(attInfo.getType())) {
         // Strings are used as given; a null MOID becomes "none" and any other MOID its object id;
         // other values pass through unchanged.
         if (res instanceof String) {
            res = new AxxStringEnum((String) res, constraintId, getContainerId());
         } else if (res instanceof MOID) {
            if (((MOID) res).isNull()) {
               res = new AxxStringEnum("none", constraintId, getContainerId());
            } else {
               res = new AxxStringEnum(((MOID) res).getObjectId().getId(), constraintId, getContainerId());
            }

         }
      } else if (ByteArray.class.getName().equals(attInfo.getType())) {
         try {
            ByteArray ba = (ByteArray) res;
            // A constraint is attached only when the array has none, and the array object itself
            // is changed.
            if (ba.getConstraint() == null) {
               AxxValueConstraint con = resource.getConstraintRepository().getConstraint(constraintId);
               ba.setConstraint(con);
            }
         } catch (ClassCastException ex) {
            if (!(res instanceof AttributesOperationException) && !hasCustomGetter(attInfo)) {
               cat.error("Enum for " + attInfo.getName() + " was not Integer, but " + res.getClass().getName());
            }
         }
      }
      return res;
   }

   private boolean hasCustomGetter(MBeanAttributeInfo info) {
      return info.getCustomGetters().size() > 0;
   }


   /**
    * Uses the info from getMBeanInfo, so no rules run when the business-rule feature is disabled.
    */
   public AttributeList evaluateBusinessRules(AttributeList inAtts) {
      return evaluateBusinessRules(inAtts, getMBeanInfo().getBusinessRuleDefinitions());
   }

   /**
    * Does nothing for an empty rule set or a rule without a synchronous result. Any exception is
    * logged with the rule class names and the input is returned unchanged, since results are
    * merged only as the last step.
    */
   private AttributeList evaluateBusinessRules(AttributeList inAtts, BusinessRuleDefinition[] brds) {
      try {
         if (brds.length > 0) {
            DefaultCompositeRule compRule = DefaultCompositeRule.createCompositeRule(Arrays.asList(inAtts.getNames()), brds);
            if (compRule.returnsSynchronousResult()) {
               Object id = getId();
               IContextProvider dataProvider = new ResourceContextProvider();
               Set<String> requiredAttNames = new LinkedHashSet<>(Arrays.asList(compRule.getSourceAttributeNames()));
               Set<String> existingAttNames = new LinkedHashSet<>(Arrays.asList(inAtts.getNames()));
               // Source attributes the rules need that the caller did not supply.
               Collection<String> missingAtts = CollectionUtils.subtract(requiredAttNames, existingAttNames);
               AttributeList argList = new AttributeList(inAtts);
               if (!missingAtts.isEmpty()) {
                  String[] missingAttnamesArray = missingAtts.toArray(new String[missingAtts.size()]);
                  try {
                     // Rules are off for this fetch so it cannot re-enter rule evaluation; custom
                     // getters stay on so custom attributes can be rule inputs.
                     AttributeList additionalAtts = getAttributes(missingAttnamesArray, false, true);
                     argList.setAll(additionalAtts);
                  } catch (InstanceNotFoundException infe) {
                     List<String> existingNames = Arrays.asList(inAtts.getNames());
                     existingNames.removeAll(missingAtts);
                     // When the bean disappears during the fetch, the rule is rebuilt over the
                     // names that were supplied.
                     compRule = DefaultCompositeRule.createCompositeRule(existingNames, brds);
                     cat.warn("Failed fetching some required atts for business rules", infe);
                  }
               }
               AttributeList changedAtts = compRule.evaluate(id, argList, dataProvider, null, true);
               // The caller's list is changed in place and also returned.
               inAtts.setAll(changedAtts);
            }
         }
      } catch (Exception e) {
         String msg = "Failed evaluating business rules for " + getId();
         for (int i = 0; i < brds.length; i++) {
            BusinessRuleDefinition definition = brds[i];
            msg += "\n" + "  " + definition.getRuleClassName();
         }
         cat.warn(msg, e);
      }
      return inAtts;
   }

   /**
    * Context provider where the context id is a MOID
    */
   class ResourceContextProvider implements IContextProvider {
      /**
       * Returns null; rule evaluation here goes through getValue and getMOID.
       */
      public Object[] getContexts() {
         //Not required for business rules
         return null;
      }

      public Object getValue(Object contextId, String attributeName) {
         MOID myMoid = (MOID) contextId;
         ManagedResource mr = getContext().getResource();
         Object value = mr.getAttribute(myMoid, attributeName);
         // The value is converted using the target bean's own info, so a MOID other than this
         // bean's gets its own types and constraints.
         MBeanInfo myBeanInfo = mr.getMBeanContainer().getMBeanInfo(myMoid);
         MBeanAttributeInfo attInfo = myBeanInfo.getAttribute(attributeName);
         if (attInfo != null) {
            FeatureList flist = mr.getFeatures(true);
            value = convertToAxxValue(attInfo, flist, value);
         }
         return value;
      }

      public MOID getMOID(Object contextId) {
         return (MOID) contextId;
      }
   }

   /**
    * Sets requested attribute and send attribute value changes on the attributes.
    */
   public AttributeList setAttributes(AttributeList attributes) throws MBeanException, OperationException {
      // Writes through local setters and custom setters immediately, gathers the rest into one
      // resource call, and collects failures so one bad attribute does not stop the others.
      if (isDeleteInProgress())
         throw new InstanceNotFoundException(getId().toString());

      if (attributes == null) {
         throw new NullPointerException("Value of attributes cannot be null");
      }
      AttributeList result = new AttributeList();
      AttributeList defAtts = null;
      AttributeList defUppercaseAtts = null;
      AttributesOperationException asoe = null;
      MBeanInfo myBeanInfo = getMBeanInfo();

      for (Iterator<Attribute> iter = attributes.iterator(); iter.hasNext(); ) {
         Attribute att = iter.next();
         try {
            MBeanAttributeInfo attInfo = myBeanInfo.getAttribute(att.getName());
            List<CustomAttributeSetter> customSetters = null;
            if (attInfo == null) {
               // An undescribed attribute gets no custom setters and falls through to a local
               // setter or the resource batch, so no AttributeNotFoundException is raised here.
               customSetters = new ArrayList<>(); // Cant have custom implementation?
            } else {
               customSetters = attInfo.getCustomSetters();
            }
            Method m = getSetMethod(att.getName());
            if (m != null && !customSetters.isEmpty()) { // mbeaninfo setter overrides customimplementation of default or overridden setter methods.
               cat.warn("Custom mbean code for " + att.getName() + " ignored, using registered custom attribute implementation");
               m = null;
            }
            if (m != null) {
               customSetAttribute(att, m);            // Set value using custom method
               result.add(att);
            } else if (!customSetters.isEmpty()) {
               CustomAttributeSetter setter = customSetters.get(0);
               if (customSetters.size() > 1) {
                  cat.warn("Multiple custom setters registred : " + att.getName() + " for " + moid);
               }
               executeCustomSetter(att.getName(), att.getValue(), setter);
               result.add(att);
            } else {
               if (defAtts == null) {
                  defAtts = new AttributeList();
                  defUppercaseAtts = new AttributeList();
               }
               // The caller's attribute is kept unconverted for the returned list, while the
               // converted copy goes to the resource.
               defUppercaseAtts.add(att);
               // Convert types to proper values for set
               Object value = att.getValue();
               // Typed values are unwrapped for the resource; an enum whose label is not a MOID is
               // sent as MOID.NULL.
               if (value instanceof AxxEnum) {
                  value = ((AxxEnum) value).getValue();
               } else if (value instanceof AxxBitInteger) {
                  value = ((AxxBitInteger) value).getValue();
               } else if (value instanceof AxxMOIDEnum) {
                  Object selected = ((AxxMOIDEnum) value).getLabel();
                  if (selected instanceof MOID) {
                     value = selected;
                  } else {
                     value = MOID.NULL;
                  }
               }
               defAtts.add(new Attribute(att.getName(), value));
            }
         } catch (AttributeOperationException aoe) {
            // The first failure becomes the cause of the aggregate; every failure is added to it.
            if (asoe == null) {
               asoe = new AttributesOperationException();
               asoe.initCause(aoe);
            }
            asoe.add(aoe);
         }
      }

      if (defAtts != null) {
         try {
            // Runs after the loop, so attributes written by local or custom setters are already
            // set even if this batch fails.
            resourceSetAttributes(getId(), defAtts);
            result.addAll(defUppercaseAtts);
         } catch (AttributesOperationException asoe2) {
            if (asoe == null) {
               // With no earlier failure the aggregate takes the batch error's moid and message;
               // otherwise the batch errors join the existing one.
               asoe = new AttributesOperationException(asoe2.getMoid(), asoe2.getMessage());
               asoe.initCause(asoe2);
            }
            asoe.addAll(asoe2.getExceptions());
         }
      }
      if (asoe != null) {
         // Any failure throws after all writes were attempted; writes that succeeded are not
         // undone and no notification is sent.
         throw asoe;
      }
      if (isAVCEnabled) {
         // The notification lists every attribute passed in, in their original form.
         sendAVC(attributes);
      }
      return result;
   }

   /**
    * Invokes an operation on the MBean
    */
   public Object invoke(String actionName, Object[] params, String[] signature)
         throws MBeanException, ReflectionException {
      if (isDeleteInProgress())
         throw new InstanceNotFoundException(getId().toString());

      // Check methodName is not null to avoid NullPointerException later on
      if (actionName == null) {
         throw new NullPointerException("Method name cannot be null");
      }

      CustomOperation custOp = null;

      // The operation description is found by name only, while a local method is matched by name
      // and signature.
      MBeanOperationInfo operInfo = getMBeanInfo().getOperation(actionName);

      if (operInfo != null) {
         custOp = operInfo.getCustomImpl();
      } else {
         cat.warn("Invoke on unregistred operaion '" + actionName + "' on '" + moid.getClassname() + "'");
      }

      Object result = null;
      Method m = null;
      if (operations != null) {
         // A null or empty signature builds the bare name, which matches only no-argument methods.
         m = operations.get(getOperationKey(actionName, signature));
      }
      // A registered custom operation wins over a local method with the same key.
      if (m != null && custOp != null) {
         cat.warn("Custom mbean code for " + actionName + " ignored, using registered custom operation implementation");
         m = null;
      }
      try {
         if (m != null) {
            result = m.invoke(this, params);
         } else if (custOp != null){
            result = custOp.invoke(moid, actionName, params, context);
         } else if (operInfo != null) {
            // A registered operation without an implementation goes to the resource, with the
            // first parameter if it is an AttributeList and an empty list otherwise.
            AttributeList def_params = new AttributeList();
            if (params != null && params.length > 0 && params[0] instanceof AttributeList) {
               def_params = (AttributeList) params[0];
            }
            result = resource.invoke(moid, actionName, def_params);
         } else {
            // Neither registered nor implemented locally: the name is reported as a missing
            // method.
            throw new MBeanException(new NoSuchMethodException(actionName), "Operation " + actionName + " not registered in MBean " + getId());
         }
         return result;
      } catch (IllegalAccessException iae) {
         throw new MBeanException(iae, "Operation " + actionName + " failed in " + getId());
      } catch (InvocationTargetException ite) {
         // Only exceptions from the reflected local method are unwrapped here; runtime, MBean and
         // reflection exceptions keep their type and the rest are wrapped.
         Throwable t = ite.getTargetException();
         if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
         } else if (t instanceof MBeanException) {
            throw (MBeanException) t;
         } else if (t instanceof ReflectionException) {
            throw (ReflectionException) t;
         }
         MBeanException ex = new MBeanException(t, "Operation " + actionName + " failed in " + getId());
         throw ex;
      }
   }

   public MBeanInfo getMBeanInfo() {
      // The business-rule feature is read from the container's default resource on every call; an
      // absent feature leaves the rules in place.
      String key = "businessrules";
      ManagedResource managedResource = getContext().getResource();
      MBeanContainer beanContainer = managedResource.getMBeanContainer();
      ManagedResource defaultResource = beanContainer.getMResource(null);
      FeatureList defaultFeatures = defaultResource.getFeatures(false);
      Feature feature = defaultFeatures.getFeature(key);
      boolean stripBR = (feature != null) && !feature.isEnabled();

      MBeanInfo myBeanInfo = beanInfo;

      // Return a copy without business rules when the feature is disabled
      if (stripBR && myBeanInfo != null) {
         // A clone is emptied of rules so the stored info keeps its rule definitions.
         myBeanInfo = (MBeanInfo) myBeanInfo.clone();
         @SuppressWarnings("unchecked")
         Set<BusinessRuleDefinition> empty = (Set<BusinessRuleDefinition>) Collections.EMPTY_SET;
         myBeanInfo.setBusinessRules(empty);
      }
      return myBeanInfo;
   }

   @Override
   public void onDelete() {
      // Set before the parent's delete runs, so reads triggered during deletion already fail with
      // InstanceNotFoundException.
      deleteInProgress = true;
      super.onDelete();
   }

   @Override
   public void handleNotification(Notification notification, Object handback) {
      super.handleNotification(notification,handback);
      // Parent handling comes first; change notifications then may refresh custom attributes.
      if(notification instanceof AVCNotification) {
         handleAvcNotification((AVCNotification)notification, handback);
      }
   }

   @Override
   public void handleNotifications(List<Notification> notifications, Object handback) {
      super.handleNotifications(notifications,handback);
      // Each change notification in the batch is handled separately, so one attribute can be
      // re-sent once per notification.
      Iterator<Notification> iter = notifications.iterator();
      while (iter.hasNext()) {
         Notification notif = iter.next();
         if(notif instanceof AVCNotification) {
            handleAvcNotification((AVCNotification)notif, handback);
         }
      }
   }

   /**
    * Re-reads a custom attribute and sends a change for it when a required attribute of its
    * getters changed or the notification lists no attributes. Example: a custom getter requiring
    * "speed" triggers when the notification holds a non-null speed; getters with no required list
    * never trigger.
    */
   private void handleAvcNotification(AVCNotification notification, Object handback) {
      MBeanInfo myBeanInfo = getMBeanInfo();
      if(myBeanInfo !=null) {
         AttributeList changedAtts = notification.getAttributeList();

         MBeanAttributeInfo[] attInfos = myBeanInfo.getAttributes();
         for (int i = 0; i < attInfos.length; i++) {
            MBeanAttributeInfo attInfo = attInfos[i];
            List<CustomAttributeGetter> customGetters = attInfo.getCustomGetters();
            Iterator<CustomAttributeGetter> iter = customGetters.iterator();
            // At most one AVC per custom attribute
            getterLoop:
            while (iter.hasNext()) {
               CustomAttributeGetter customGetter = iter.next();
               String[] requiredAtts = customGetter.getRequiredAttributes();
               if (requiredAtts != null) {
                  for (int j = 0; j < requiredAtts.length; j++) {
                     String reqAttName = requiredAtts[j];
                     if(changedAtts.getValue(reqAttName)!=null
                        || changedAtts.isEmpty()) {

                        String customAttName = attInfo.getName();
                        try {
                           // The re-read runs the full getter path, including business rules.
                           sendAVC(customAttName, getAttribute(customAttName));
                        }
                        catch (SystemException se) {
                           // Only SystemException is caught; other failures propagate out of
                           // notification handling.
                           cat.warn("Failed sending avc on "+getId()+":"+customAttName, se);
                        }
                        // Leaves the getter loop, so at most one notification is sent per custom
                        // attribute.
                        break getterLoop;
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public boolean hasLocalGetter(String attrName) {
      if (attrName != null) {
         // Reports only a local subclass method; registered custom getters are not counted.
         return getGetMethod(attrName) != null;
      }
      return false;
   }

   @Override
   public boolean hasLocalSetter(String attrName) {
      if (attrName != null) {
         return getSetMethod(attrName) != null;
      }
      return false;
   }

   /* ********************************************
    *  Default implementation for managed objects
    * ********************************************/

   /**
    * This method will fetch value of a attribute.
    */
   protected Object defaultGetObject(String name) throws AttributeOperationException {
      // Reads one attribute directly from the resource, or builds a reference for struct and table
      // kinds, and wraps enum and bit-integer values in their typed form.
      MBeanInfo info = getMBeanInfo();
      MBeanAttributeInfo attInfo = info.getAttribute(name);
      if (attInfo == null)
      {
         AttributeNotFoundException t = new AttributeNotFoundException(name, info.getClassName() + ":" + name + " (" + getId() + ")");
         if (cat.isDebugEnabled()) {
            cat.debug("Attribute not Found", t);
         }
         throw t;
      }
      // Select constraint, feature dependent if required
      String constraintId;
      // Features are fetched only when the constraint depends on them.
      if (attInfo.hasFeatureDependentConstraints()) {
         FeatureList flist = context.getResource().getFeatures(true);
         constraintId = attInfo.getConstraintId(flist);
      } else {
         constraintId = attInfo.getConstraintId();
      }

      Object result = null;
      String type = attInfo.getType();
      int kind = attInfo.getKind();
      switch(kind) {
         case MBeanAttributeInfo.KIND_STRUCT: {
            result = getSequence(name, (AttRef) result);
            break;
         }
         case MBeanAttributeInfo.KIND_TABLE: {
            result = getTable(name);
            break;
         }
         default:
            result = resourceGetAttribute(getId(), name);
            // Transform result
            if (result != null) {
               if (AxxEnum.class.getName().equals(type)) {
                  // An enum value from the resource must be an Integer; a bit integer is wrapped
                  // only when it is a Number.
                  result = new AxxEnum(((Integer) result).intValue(), constraintId, getContainerId());
               } else if (AxxBitInteger.class.getName().equals(type) && result instanceof Number) {
                  result = new AxxBitInteger(((Number) result).longValue(), constraintId, getContainerId());
               }
            }
            if (result == null) {
               cat.debug("Failed to find value for attribute " + getId() + ":" + name);
            }
            break;
      }

      if(result == null && result == null) {
         // For kind 0 only, a missing value is replaced by an AttributesOperationException
         // returned as the value rather than thrown; its message shows whether the resource is
         // connected.
         if(kind == 0) {
            if(!resource.isConnected()) {
               result = new AttributesOperationException("Not connected");
            }
            else {
               result = new AttributesOperationException("Value NA");
            }
         }
      }
      return result;
   }

   /**
    * Executes invoke a custom setter
    */
   private final void customSetAttribute(Attribute attribute,
                                         Method m)
         throws MBeanException, OperationException {
      // Calls a local setter reflectively. A Long is narrowed for a setter taking
      // java.lang.Integer, so 5L becomes 5, and a value outside the int range keeps only its low
      // 32 bits.
      Object value = attribute.getValue();
      String name = attribute.getName();

      try {
         if (value instanceof Long) {
            Class<?>[] params = m.getParameterTypes();

            if (params[0].getName().equals("java.lang.Integer")) {
               value = new Integer(((Long) value).intValue());
            }
         }
         m.invoke(this, value);
      } catch (InvocationTargetException ite) {

         Throwable target = ite.getTargetException();
         if (cat.isDebugEnabled()) {
            cat.debug("Custom code for setter '" + name + "' failed", target);
         }
         // System exceptions pass through unchanged; any other failure becomes an attribute error
         // carrying the original as cause.
         if (target instanceof SystemException) {
            throw (SystemException) target;
         }

         AttributeOperationException aoe = new AttributeOperationException(name, target.getMessage());
         aoe.initCause(target);
         throw aoe;
      } catch (IllegalAccessException iae) {
         throw new ReflectionException(iae);
      }
   }

   private final TableRef getTable(String attName)
         throws AttributeOperationException {
      // An empty reference is returned when the resource has no value or the reference cannot be
      // built.
      TableRef result = new TableRef();
      MOID child = (MOID) resourceGetAttribute(getId(), attName);
      if (child != null) {
         try {
            result = new TableRef(child);
         } catch (Exception e) {
            cat.error("getTable(String) caught " + e.getClass().getName(), e);
         }
      }

      return result;
   }

   private final AttRef getSequence(String attName, AttRef cachedValue)
         throws AttributeOperationException {
      // With no cached value, a non-null child makes a reference and creates its table entry
      // unless the MOID is null, and a null child gives an empty reference. A cached value
      // matching the child is returned as is.
      AttRef result = new AttRef();
      MOID child = (MOID) resourceGetAttribute(getId(), attName);
      if (child == null) {
         if (cachedValue != null && cachedValue.getMoid() != null) {
            try {
               TableUtil.delete(context, cachedValue.getMoid());
            } catch (Exception e) {
               cat.warn(e);
            }
         }
      } else if (child != null) {
         if (cachedValue == null || cachedValue.getMoid() == null) {
            if (!child.isNull()) {
               TableUtil.create(context, child);
            }
            result = new AttRef(child);
         } else if (!child.equals(cachedValue.getMoid())) {
            try {
               TableUtil.delete(context, child);
               TableUtil.create(context, child);
               result = new AttRef(child);
            } catch (Exception e) {
               cat.error(e);
            }
         } else {
            result = cachedValue;
         }
      }
      return result;
   }

   protected void defaultSetObject(String name, Object value) throws AttributeOperationException {
      MBeanInfo info = getMBeanInfo();
      MBeanAttributeInfo attInfo = info.getAttribute(name);
      if (attInfo == null) {
         AttributeNotFoundException t = new AttributeNotFoundException(name, info.getClassName() + ":" + name + " (" + getId() + ")");
         if (cat.isDebugEnabled()) {
            cat.debug("Attribute Not Found", t);
         }

         throw t;
      }

      // References are sent as their MOID and typed enums as their raw values; anything else goes
      // to the resource as given.
      Object remoteVal = value;
      if (value instanceof AttRef) {
         remoteVal = ((AttRef) value).getMoid();
      } else if (value instanceof AxxEnum) {
         remoteVal = ((AxxEnum) value).getValue();
      } else if (value instanceof AxxBitInteger) {
         remoteVal = ((AxxBitInteger) value).getValue();
      }
      resourceSetAttribute(getId(), name, remoteVal);
   }

   /**
    * Executes a custom getter
    */
   private final Object customGetAttribute(Method m, String att)
         throws OperationException, SystemException {
      // Calls a local getter reflectively. Operation and system exceptions are rethrown, any other
      // failure is logged and gives null, and an access failure becomes an attribute error.
      Object result = null;
      try {
         result = m.invoke(this);
      } catch (InvocationTargetException ite) {
         Throwable t = ite.getTargetException();
         if (t instanceof OperationException) {
            cat.error("Custom Code shall not throw OperationException:" + att, t);
            throw (OperationException) t;
         } else if (t instanceof SystemException) {
            throw (SystemException) t;
         }
         cat.warn("Custom code for getter '" + att + "' failed", t);

      } catch (IllegalAccessException iae) {
         cat.fatal(iae);
         throw new AttributeOperationException(att, iae.getMessage());
      }
      return result;
   }

   /**
    * Returns the get method for a specified attribute
    */
   private final Method getGetMethod(String attName) {
      // Builds the name as "is" or "get" followed by the attribute name exactly as stored, with no
      // case change: attribute "Speed" gives getSpeed. Only readable attributes whose simple type
      // resolves to a class get a getter.
      Method m = null;

      Class<?>[] emptySig = new Class[0];

      MBeanAttributeInfo attInfo = beanInfo.getAttribute(attName);

      if (attInfo != null) {
         int kind = attInfo.getKind();
         Class<?> type = null;
         switch(kind) {
            case MBeanAttributeInfo.KIND_SIMPLE:
               try {
                  // The resolved type only decides whether to search; the getter's return type is
                  // never compared with it.
                  type = getClass(attInfo.getType());
               } catch (ClassNotFoundException cnfe) {
                  cat.warn("Failed to find class for attribute " + beanInfo.getClassName() + ":" + attName + " - type='" + attInfo.getType() + "'");
               }
               break;
            case MBeanAttributeInfo.KIND_STRUCT:
               type = AttRef.class;
               break;
            case MBeanAttributeInfo.KIND_TABLE:
               type = TableRef.class;
               break;
            default:
         }
         if (type != null) {
            String methName;
            Class<?>[] toInspect = findSubclasses();

            if (attInfo.isReadable()) {
               if (attInfo.isIs()) {
                  methName = "is" + attName;
               } else {
                  methName = "get" + attName;
               }

               // The first match is used; the name-only fallback in findDeclaredMethod may return
               // any method of that name.
               Method[] getter = findDeclaredMethod(methName, emptySig, toInspect);

               if (getter != null) {
                  m = getter[0];
               }
            }
         }
      }
      return m;
   }

   /**
    * Returns the set method for a specified attribute
    */
   private final Method getSetMethod(String attName) {
      // Looks for "set" plus the attribute name with one parameter of the attribute's class,
      // AttRef for structs or TableRef for tables, and only on writable attributes.
      Method m = null;

      MBeanAttributeInfo attInfo = beanInfo.getAttribute(attName);
      if (attInfo != null) {
         int kind = attInfo.getKind();
         Class<?> type = null;
         switch(kind) {
            case MBeanAttributeInfo.KIND_SIMPLE:
               try {
                  type = getClass(attInfo.getType());
               } catch (ClassNotFoundException cnfe) {
                  cat.warn("Failed to find class for attribute type '" + attInfo.getType() + "'");
               }
               break;
            case MBeanAttributeInfo.KIND_STRUCT:
               type = AttRef.class;
               break;
            case MBeanAttributeInfo.KIND_TABLE:
               type = TableRef.class;
               break;
            default:
         }

         if (type != null) {
            Class<?>[] toInspect = findSubclasses();

            if (attInfo.isWritable()) {
               String methName = "set" + attName;
               Class<?>[] sig = {type};

               // If no exact match exists, the first method of that name is used whatever its
               // parameters.
               Method[] setter = findDeclaredMethod(methName, sig, toInspect);

               if (setter != null) {
                  m = setter[0];
               }
            }
         }
      }
      return m;
   }

   /**
    * Returns the current class and its superclasses up to, but not including, AbstractDynamicMBean
    *
    * @return the array containing the subclasses
    */
   private final Class<?>[] findSubclasses() {
      // Walks up from the runtime class and stops at this class, so its own members and those
      // above it are never searched.
      Class<?> cl = getClass();
      Collection<Class<?>> c = new ArrayList<>();

      while (cl != AbstractDynamicMBean.class) {
         c.add(cl);
         cl = cl.getSuperclass();
      }

      return c.toArray(new Class[c.size()]);
   }

   /**
    * Registers the implemented operations by name and signature
    */
   private void initImplementedOperations(MBeanInfo mbeanInfo, Class<?>[] toInspect) {
      // Matches each described operation to methods on the subclass chain and stores them under a
      // key made from each method's own parameter types.
      MBeanOperationInfo[] opInfos = mbeanInfo.getOperations();

      for (int i = 0; i < opInfos.length; i++) {
         String name = opInfos[i].getName();

         Class<?>[] params;
         Method[] m;

         try {
            String retTypeClassname = opInfos[i].getReturnType();
            if (retTypeClassname != null) {
               try {
                  // An unresolvable return type is only logged; the operation is still matched.
                  getClass(retTypeClassname);
               } catch (ClassNotFoundException cnfe) {
                  cat.warn("Return type for op " + mbeanInfo.getClassName() + ":" + name + " not found: " + retTypeClassname);
               }
            }

            MBeanParameterInfo[] paramInfos = opInfos[i].getParameters();
            params = new Class[paramInfos.length];

            for (int j = 0; j < paramInfos.length; j++) {
               // An unresolvable parameter type skips this operation with an error and moves on to
               // the next.
               params[j] = getClass(paramInfos[j].getType());
            }
            m = findDeclaredMethod(name, params, toInspect);

            if (m != null) {
               for (int k = 0; k < m.length; k++) {
                  if (operations == null)
                     operations = new HashMap<>();

                  Class<?>[] ptmp = m[k].getParameterTypes();
                  String[] sig = new String[ptmp.length];
                  for (int j = 0; j < ptmp.length; j++) {
                     Class<?> cl = ptmp[j];
                     sig[j] = cl.getName();
                  }
                  // Using the found method's real types means a name-only match is stored under
                  // its actual signature, not the described one.
                  String opKey = getOperationKey(name, sig);
                  operations.put(opKey, m[k]);
               }
            } else {
               String beanClass = mbeanInfo.getClassName();
               if (!getClass().getName().equals(beanClass)) {
                  beanClass += "(" + getClass().getName() + ")";
               }
               cat.debug("Did not find operation " + name + " in class " + beanClass);
            }
         } catch (ClassNotFoundException cnfe) {
            cat.error("Could not init operation '" + mbeanInfo.getClassName() + ":" + name + "'", cnfe);
         }
      }
   }

   /**
    * For each class in order, tries the exact signature and then every declared method with that
    * name; the first class with any match wins. Returns null when no class matches.
    */
   private static final Method[] findDeclaredMethod(String name, Class<?>[] sig, Class<?>[] cls) {
      Method[] m = null;
      int i = 0;

      while (i < cls.length && null == m) {
         Class<?> cl = cls[i];
         try {
            m = new Method[]{cl.getDeclaredMethod(name, sig)};
            break;
         } catch (NoSuchMethodException nsme) {
            // fall back to matching by name only
         }
         Collection<Method> c = new ArrayList<>();
         Method[] methods = cl.getDeclaredMethods();
         for (int j = 0; j < methods.length; j++) {
            Method method = methods[j];
            if (method.getName().equals(name)) {
               c.add(method);
            }
         }
         if (!c.isEmpty()) {
            m = c.toArray(new Method[c.size()]);
         }
         i++;
      }
      return m;
   }


   /**
    * Example: "reset" with ["int", "java.lang.String"] gives "reset(int,java.lang.String)"; a null
    * or empty signature gives "reset".
    */
   private static final String getOperationKey(String opname, String[] sig) {
      String result;
      if (sig == null || sig.length <= 0) {
         result = opname;
      } else {
         StringBuffer sb = new StringBuffer(opname);
         sb.append("(");
         int i = 0;
         while (true) {
            sb.append(sig[i++]);

            if (i == sig.length) {
               sb.append(")");
               result = sb.toString();
               break;
            }

            sb.append(",");

         }
      }
      return result;
   }

   /**
    * Returns the Class object for a specified name
    *
    * @param name class name
    */
   private static final Class<?> getClass(String name) throws ClassNotFoundException {
      // Primitive names come from the table; anything else goes through Class.forName.
      Class<?> cl = primTypes.get(name);

      if (cl == null) {
         cl = Class.forName(name);
      }

      return cl;
   }

   /**
    * Batch read used for plain attributes; values are expected as an AttributeList named as the
    * resource maps them.
    */
   public abstract AttributeList resourceGetAttributes(MOID beanId, String[] attributeNames);

   public abstract void resourceSetAttributes(MOID beanId, AttributeList attributeList);

   /**
    * Single read used by the default getter and by struct and table references, which expect a
    * MOID.
    */
   public abstract Object resourceGetAttribute(MOID beanId, String attributeName);

   public abstract void resourceSetAttribute(MOID beanId, String attributeName, Object value);

   /**
    * Final so subclasses cannot mask the delete state that every entry point checks.
    */
   protected final boolean isDeleteInProgress() {
      return deleteInProgress;
   }
}
