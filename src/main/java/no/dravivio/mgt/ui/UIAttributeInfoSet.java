package no.dravivio.mgt.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *	Creates a set of attributes.
 */

public class UIAttributeInfoSet extends LinkedHashMap<String, UIAttributeInfo> implements Map<String, UIAttributeInfo> {

	/** 
	 *	Adds an attribute to be represented.
	 */
	public boolean add(UIAttributeInfo attribute)
	{
		// Replaces any entry with the same name, keeping its original position; returns false when
		// the name was already present.
		return super.put(attribute.getName(), attribute)==null;
	}
	
	/**
	 * 
	 * @param name - attribute name
	 * @return null if none found
	 */
	public UIAttributeInfo getAttributeInfo(String name)
	{
		return get(name);
	}
}
