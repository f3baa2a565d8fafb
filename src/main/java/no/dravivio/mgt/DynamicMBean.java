/*
 * Declares the generic contract for a managed resource: reading and writing attributes one at a
 * time or as lists, invoking named operations with parameters and signature, and describing itself
 * through MBeanInfo.
 */
package no.dravivio.mgt;

/**
 * Core generic model resource definition interface.
 * 
 */
public interface DynamicMBean {

	Object getAttribute(String name) throws OperationException, MBeanException;

	void setAttribute(Attribute attribute) throws OperationException, MBeanException;

	AttributeList getAttributes(String[] names) throws OperationException, MBeanException;

	AttributeList setAttributes(AttributeList attributes) throws OperationException, MBeanException;

	Object invoke(String actionName, Object[] params, String[] signature)
			throws OperationException, MBeanException;

	MBeanInfo getMBeanInfo();
}
