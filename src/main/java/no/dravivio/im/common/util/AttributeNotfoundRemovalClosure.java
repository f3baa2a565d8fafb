/*
 * Sets to null, by name, each attribute of an AttributeList whose value is an
 * AttributeNotFoundException; any other object passed in is left alone. Matching attributes are
 * collected first and changed only after iteration ends.
 */
package no.dravivio.im.common.util;

import java.util.Iterator;
import java.util.Stack;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AttributeNotFoundException;

import org.apache.commons.collections.Closure;

/** Sets to null all attributes that contain an AttributeNotFoundException
 * 
 */
public class AttributeNotfoundRemovalClosure implements Closure{
	public void execute(Object obj) {
		if (obj instanceof AttributeList){
			AttributeList atts = (AttributeList)obj;
			Stack replace = new Stack();
			// Lists that report no exception skip the scan entirely.
			if (atts.containsException()){
				for (final Iterator it =atts.iterator(); it.hasNext();){
					Attribute att = (Attribute)it.next();
					if (att.getValue() instanceof AttributeNotFoundException ){
						replace.push(att);	
					}
				}
				//null out the collected attributes
				while (!replace.isEmpty()){
					Attribute att = (Attribute)replace.pop();
					atts.set(att.getName(),null);				
				}
			}
		}
	}
}
