/*
 * Builds MBeanInfo descriptions of a bean's management interface by reflection. getMBeanInterface
 * finds the interface named after the class plus "MBean", searching up the superclass chain.
 * introspect passes that interface to introspectInterface, which sorts its public methods into
 * getters, setters and operations, merges getters and setters into attributes by name, and adds
 * the bean class's public constructors. testCompliance is a separate check that a class is not
 * abstract, has a public constructor and, unless it is a DynamicMBean, has such an interface. The
 * instances hold no state of their own.
 */
package no.dravivio.mgt.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.DynamicMBean;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanConstructorInfo;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MBeanNotificationInfo;
import no.dravivio.mgt.MBeanOperationInfo;
import no.dravivio.mgt.NotCompliantMBeanException;
import no.dravivio.mgt.TableRef;

/**
 * <p>
 * Generates MBeanInfo objects using the design patterns for get- and set-type
 * methods in a Java interface.
 */
public class Introspector {
	/**
	 * Fixed descriptions, shared by every generated operation, attribute, constructor and
	 * MBeanInfo.
	 */
	private static String operDesc = "Operation exposed for management";

	private static String attrDesc = "Attribute exposed for management";

	private static String constDesc = "Constructor exposed for management";

	private static String mbeanDesc = "Information on the management interface of the MBean";

	/**
	 * The checks run in order and the first failure throws. Interfaces count as abstract, so they
	 * fail the first test.
	 */
	public void testCompliance(Class c) throws NotCompliantMBeanException {
		if (!isConcreteClass(c)) {
			throw new NotCompliantMBeanException("Not a concrete class: " + c.getName());
		}
		if (!hasPublicConstructor(c)) {
			throw new NotCompliantMBeanException("No default public constructor: " + c.getName());
		}
		// DynamicMBeans do not need an interface
		if (!DynamicMBean.class.isAssignableFrom(c)) {
			Class mBeanInterface = getMBeanInterface(c);
			if (mBeanInterface == null) throw new NotCompliantMBeanException("No MBean interface found: " + c.getName());
		}
	}

	public MBeanInfo introspect(Class beanClass) {
		Class intfClass = getMBeanInterface(beanClass);
		return introspectInterface(intfClass, beanClass.getName());
	}

	public MBeanInfo introspectInterface(Class beanIntf, String beanClassname) {
		Method[] methods = beanIntf.getMethods();
		Map getters = new HashMap();
		Map setters = new HashMap();
		Collection ops = new ArrayList();
		MBeanOperationInfo[] opArray;

		String name;
		Class[] argTypes;
		Class resultType;
		Method method;

		for (int i = 0; i < methods.length; i++) {
			method = methods[i];
			name = method.getName();
			argTypes = method.getParameterTypes();
			resultType = method.getReturnType();
			// A getter must have no arguments and a non-void result. For example, getName()
			// returning String gives attribute "Name". A bare "get", or a get with arguments,
			// falls through to the operations.
			if (name.startsWith("get") && (name.length() > 3) && argTypes.length == 0 && !resultType.equals(void.class)) {
				String attname = name.substring(3);
				getters.put(attname, method);
			} else if (name.startsWith("set") && (name.length() > 3) && argTypes.length == 1 && resultType.equals(void.class)) {
				String attname = name.substring(3);
				setters.put(attname, method);
			} else if (name.startsWith("is") && (name.length() > 2) && argTypes.length == 0
					&& (resultType.equals(Boolean.class) || resultType.equals(boolean.class))) {
				// Only a boolean or Boolean result makes an is-method a getter. Because getters is
				// keyed by attribute name, an isX and a getX for the same X leave only the one met
				// last in getMethods order.
				String attname = name.substring(2);
				getters.put(attname, method);
			} else {
				// Every method that fits none of the accessor patterns becomes an operation,
				// overloads included.
				ops.add(createOperation(method));
			}
		}

		MBeanAttributeInfo[] attArray = createAttributes(getters, setters);
		opArray = (MBeanOperationInfo[]) ops.toArray(new MBeanOperationInfo[ops.size()]);
		MBeanConstructorInfo[] conArray;
		try {
			// If the bean class cannot be loaded by name, the MBeanInfo is still built, just with
			// no constructors.
			Class beanClass = Class.forName(beanClassname);
			conArray = createConstructors(beanClass);
		} catch (ClassNotFoundException cnfe) {
			conArray = new MBeanConstructorInfo[0];
		}

		return new MBeanInfo(beanClassname, mbeanDesc, attArray, conArray, opArray,
				new MBeanNotificationInfo[0]);
	}

	/**
	 * A class "Foo" looks up "FooMBean". If that interface exists but Foo neither implements it
	 * nor is a DynamicMBean, null is returned without searching further. Only a missing interface
	 * moves the search to the superclass, and the recursion ends at a class with no superclass.
	 */
	public Class getMBeanInterface(Class c) {
		String classname = c.getName();
		String intfName = classname + "MBean";
		Class intfClass = null;
		try {
			intfClass = Class.forName(intfName);
			// DynamicMBeans do not need an interface
			if (!DynamicMBean.class.isAssignableFrom(c) && !intfClass.isAssignableFrom(c)) {
				intfClass = null;
			}
		} catch (ClassNotFoundException cnfe) {
			Class superclass = c.getSuperclass();
			if (superclass != null) {
				intfClass = getMBeanInterface(superclass);
			}
		}
		return intfClass;
	}

	/**
	 * setters is emptied of each name that has a getter, so the second loop sees only write-only
	 * attributes. Attribute order follows HashMap iteration and so is not fixed.
	 */
	private static final MBeanAttributeInfo[] createAttributes(Map getters, Map setters) {
		Collection atts = new ArrayList();
		Iterator getKeys = getters.keySet().iterator();
		MBeanAttributeInfo[] result;

		while (getKeys.hasNext()) {
			String attname = (String) getKeys.next();
			Method getter = (Method) getters.get(attname);
			Method setter = (Method) setters.remove(attname);
			atts.add(createAttribute(getter, setter, attname));
		}
		Iterator setKeys = setters.keySet().iterator();
		while (setKeys.hasNext()) {
			String attname = (String) setKeys.next();
			Method setter = (Method) setters.get(attname);
			atts.add(createAttribute(null, setter, attname));
		}
		result = (MBeanAttributeInfo[]) atts.toArray(new MBeanAttributeInfo[atts.size()]);
		return result;
	}

	private void testConsistency(Class intf) throws NotCompliantMBeanException {
		Method[] methods = intf.getMethods();
		Map map = new HashMap();
		Set checked = new HashSet();

		for (int i = 0; i < methods.length; i++) {
			map.put(methods[i].getName(), methods[i]);
		}

		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			String name = m.getName();
			if (!checked.contains(m)) {
				Method getter = null;
				Method setter = null;
				String attname = null;
				
				if (name.startsWith("get")) {
					getter = m;
					attname = name.substring(3);
					setter = (Method) map.get("set" + attname);		
				} else if (name.startsWith("set")) {
					setter = m;
					attname = name.substring(3);
					getter = (Method) map.get("get" + attname);				
				}
				if (getter != null || setter != null) {
					testConsistency(getter,setter);
				}
				if (getter != null) {
					if (checked.contains(getter.getName())) {
						throwNotCompliant("Cannot overload getter op ", getter);
					}
					checked.add(getter.getName());	
				}
				if (setter != null) {
					if (checked.contains(setter.getName())) {
						throwNotCompliant("Cannot overload setter op ", setter);
					}
					checked.add(setter.getName());										
				}
			}
		}
	}

	private void testConsistency(Method getter, Method setter) throws NotCompliantMBeanException {
		Class getRetType = null;
		Class setArgType = null;
		Class[] params;
		boolean isAtt = true;

		if (getter != null) {
			getRetType = getter.getReturnType();
			if (getRetType == void.class) {
			}
			params = getter.getParameterTypes();
			if (params.length != 0) {
			}
		}
		if (setter != null) {
			params = setter.getParameterTypes();
			if (params.length != 1) {
			}
			if (setter.getReturnType() != void.class) {
			}
			setArgType = params[0];
		}

		if (isAtt && getter != null && setter != null) {
			// Types are compared by identity. For example, getCount() returning int with
			// setCount(long) throws.
			if (getRetType != setArgType) {
				throw new NotCompliantMBeanException("Getter and setter types " + "must match: " + getter.getName() + "/"
						+ setter.getName());
			}
		}
	}

	private MBeanOperationInfo createOperation(Method m) {
		MBeanOperationInfo oper;
		oper = new MBeanOperationInfo(m, operDesc);
		return oper;
	}

	private static final MBeanAttributeInfo createAttribute(Method getter, Method setter, String attname) {
		// The type comes from the getter's result when there is a getter, else from the setter's
		// one parameter. It is a Class name, such as "int" or "java.lang.String".
		String type = (getter != null) ? getter.getReturnType().getName() : setter.getParameterTypes()[0].getName();
		MBeanAttributeInfo attr;
		// kind stays 0 for ordinary types, becomes 1 for AttRef and 2 for TableRef.
		int kind = 0;
		// Set kind
		if (type.equals(TableRef.class.getName())) {
			kind = 2;
		} else if (type.equals(AttRef.class.getName())) {
			kind = 1;
		}
		// The final flag is true only when the attribute is read through an is-method.
		attr = new MBeanAttributeInfo(attname, type, kind, attname, attrDesc, getter != null, setter != null,
				getter != null && getter.getName().startsWith("is"));
		return attr;
	}

	private MBeanConstructorInfo[] createConstructors(Class beanClass) {
		Constructor[] consList = beanClass.getConstructors();
		// There is one entry per public constructor, in the order getConstructors returns them.
		MBeanConstructorInfo[] result = new MBeanConstructorInfo[consList.length];
		for (int i = 0; i < consList.length; i++) {
			Constructor constructor = consList[i];
			MBeanConstructorInfo mc = new MBeanConstructorInfo(constDesc, constructor);
			result[i] = mc;
		}
		return result;
	}

	/**
	 * Any public constructor counts, whatever its parameters.
	 */
	private boolean hasPublicConstructor(Class c) {
		Constructor[] consList = c.getConstructors();
		return consList.length > 0;
	}

	private final boolean isConcreteClass(Class c) {
		return !Modifier.isAbstract(c.getModifiers());
	}

	/**
	 * The message is the prefix plus the declaring class and method name, e.g. "Cannot overload
	 * getter op a.B.getX".
	 */
	private final void throwNotCompliant(String msg, Method m) throws NotCompliantMBeanException {
		throw new NotCompliantMBeanException(msg + m.getDeclaringClass().getName() + "." + m.getName());
	}

}
