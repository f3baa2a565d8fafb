package no.dravivio.mgt.util;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;

import org.apache.commons.collections.Closure;

/**
 * This Closure removes or copies an Attribute named attSource in an AttributeList and inserts
 * a new attribute based on the value of the source attribute, renamed attDest.
 */
public class AttributeModifyClosure implements Closure 
{
    private String 	attSource;
    private String 	attDest;
    private boolean copy = false;
    
    public AttributeModifyClosure(String attSource, String attDest) 
    {
	this(attSource, attDest, false);
    }
    
    public AttributeModifyClosure(String attSource, String attDest, boolean copy) 
    {
	this.attSource = attSource;
	this.attDest   = attDest;
	this.copy      = copy;
    }

	public void execute(Object arg) 
	{
		if (attSource != null) 
		{
			AttributeList lst = (AttributeList)arg;
			// Move mode removes the source before adding the destination, so a null attDest simply
			// deletes the source. Copy mode leaves the source in place. A non-AttributeList
			// argument fails on the cast.
			Attribute att = copy ? lst.getAttribute(attSource) : lst.removeAttribute(attSource);
			// A missing source adds nothing, so the destination is never created with a null
			// value.
			if (att != null && attDest != null) 
			{
				lst.add(attDest, att.getValue());
			}
		}
	}
}
