package no.dravivio.mgt.customatt;

import no.dravivio.mgt.AttributeList;

/**
 * Use this interface for customized get/set implementation behaviour.
 */
public interface CustomImplementation {
	
	/**
	 * Plug-in implementation, probably called in constructor
	 * @param list parameters
	 */
	public void handleAttributesHook(AttributeList list);
}
