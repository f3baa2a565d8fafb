/*
 * Holds one instance loader definition: the bean class name used as its key, the loader class, its
 * attributes, and an auto init flag that defaults to false.
 */
package no.dravivio.mgt.deploy;

import no.dravivio.mgt.AttributeList;

public class InstanceDef {

	private String className;
	private String instanceClass;
	private AttributeList attributeList;

	private boolean autoinit = false;

	public InstanceDef(String className, String instanceClass, AttributeList attributeList) {
		this.className = className;
		this.instanceClass = instanceClass;
		this.attributeList = attributeList;
	}

	public String getClassName() {return className;}
	public String getInstanceClass() {return instanceClass;}
	public AttributeList getAttributeList() {return attributeList;}

	/**
	 * Used in error messages; leaves out the attributes and the auto init flag.
	 */
	public String getXMLRepresentation() {
		return " <instanceLoader className=\"" + className + "\" instanceClass=\"" + instanceClass + "\"/>";
	}

	public void setAutoInit(boolean ai) {
		autoinit = ai;
	}
	public boolean getAutoInit() {
		return autoinit;
	}
}
