package no.dravivio.im.common.wfm.oldimpl;

import java.util.Map;

/**
 * Supplies an NE configuration as a property-to-attribute map.
 */
public interface NeConfigReporter {
	
	/**
	 * Key of the map entry that holds the header.
	 */
	public static final String HEADER = "header";
	
	/**
	 * Get the Ne configuration represented in a map structure.
	 * @return key - value pairs represented as key being properties and
	 * 	value being the attributes.		
	 */
	public Map getNeConfiguration();
	
}
