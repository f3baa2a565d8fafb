/*
 * Holds interface counters, eleven inbound and outbound names, each split into a low half under
 * the plain name and a high half under the name + "H". The single-value paths read both halves as
 * Integer. They mask the low half to its unsigned 32-bit value before joining it with the shifted
 * high half into one long. The batched path does the same merge on values read as Long. Any other
 * name passes through.
 */
package no.dravivio.im.vines.ethernet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeOperationException;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

public class IfStatistics extends DefaultDynamicMBean {
  
	/**
	 * Eleven counter names; each needs a companion name + "H" on the resource.
	 */
	private String[] attriArray = {
			"IfInOctets",
			"IfInUcastPkts",
			"IfInNUcastPkts",
			"IfInDiscards",
			"IfInErrors",
			"IfInUnknownProtos",
			"IfOutOctets",
			"IfOutUcastPkts",
			"IfOutNUcastPkts",
			"IfOutDiscards",
			"IfOutErrors"
	};
	
	/**
	 * Filled from attriArray in the constructor and used only for membership tests.
	 */
	private Set<String> attriSet = new HashSet<String>();
  
  public IfStatistics(MBeanInfo info) {
    super(info);
    
    for (int i = 0; i < attriArray.length; i++) {
		attriSet.add(attriArray[i]);
	}        
  }

  @Override
  public Object getAttribute(String attribute) throws AttributeOperationException {

	Object result = super.getAttribute(attribute);
	
	if (attriSet.contains(attribute)) {
		// low word is unsigned 32 bit, avoid sign extension
		long lower = ((Integer)result).longValue() & 0xFFFFFFFFL;
		// The high half needs no mask: shifting left by 32 pushes its sign-extended bits out of
		// the long. For example, low -1 and high 3 give 17179869183.
		long higher = ((Integer)super.getAttribute(attribute + "H")).longValue();
		higher = higher << 32;
		return higher | lower;
	}
		  	
	return result;
  }
  
  /**
   * This path casts to Long and masks the low half, like the single-attribute paths, so a negative
   * low half does not corrupt the high bits.
   */
  @Override
  public AttributeList resourceGetAttributes(MOID moid, String[] atts) {
	  // A counter is merged only when both it and its "H" name are among the requested atts.
	  AttributeList source = resource.getAttributes(moid, atts);

	  Iterator iter = attriSet.iterator();
	  while (iter.hasNext()) {
		  String attributeLow = (String)iter.next();
		  // The merged value replaces the low entry under the same name; the "H" entry remains in
		  // the list.
		  Attribute lowAttribute = source.removeAttribute(attributeLow);

		  if (lowAttribute != null) {
			  // For example, a low half of -1 becomes 4294967295 after the mask, and with a high
			  // half of 0 that is also the result.
			  long lower = ((Long)lowAttribute.getLongValue()).longValue() & 0xFFFFFFFFL;
			  long higher = ((Long)source.getAttribute(lowAttribute.getName() + "H").getLongValue()).longValue();
			  higher = higher << 32;
			  long finalResult = higher | lower;
			  source.add(lowAttribute.getName(), new Long(finalResult));
		  }
	  }
	  return source;
  }

  @Override
  public Object resourceGetAttribute(MOID moid, String name) {
	  if (attriSet.contains(name)) {
		  // low word is unsigned 32 bit, avoid sign extension
		  long lower = ((Integer)resource.getAttribute(moid, name)).longValue() & 0xFFFFFFFFL;
		  // Read as Integer like the low half; the shift below keeps just its 32 bits in the upper
		  // half of the result.
		  long higher = ((Integer)resource.getAttribute(moid, name + "H")).longValue();
		  higher = higher << 32;
		  return higher | lower;
	  } else {
		  return resource.getAttribute(moid, name);
	  }

  }

  /* (non-Javadoc)
   * @see no.dravivio.mgt.DefaultDynamicMBean#getRequiredAttributes()
   */
  public String[] getRequiredAttributes() {
    // The field array itself is returned as the attributes to fetch.
    return attriArray;
  }
  
  /**
   * Intentionally empty: the attribute list needs no post-processing.
   */
  public void handleAttributesHook(AttributeList list) {

  }

}
