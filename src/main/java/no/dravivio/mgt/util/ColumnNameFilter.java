package no.dravivio.mgt.util;

import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;

import org.apache.commons.collections.Transformer;

/**
 * This Transformer selects a list of Attributes, and does not
 * return attributes that are not included in the select list.
 * 
 * If an attribute does not exist, a empty Attribute along with the name
 * will be appended.
 * 
 * Non-AttributeLists are returned unchanged.
 */
public class ColumnNameFilter implements Transformer 
{
    private String[]  select;
    private Attribute empty[];
    
    public ColumnNameFilter(String[] select) 
    {
	this.select = select;
	// One placeholder is built per selected name, in the same order as select, so index i in
	// transform finds the matching placeholder.
	empty = new Attribute[select.length];
	for (int i=0; i < select.length; i++) 
	{
	    empty[i] = new Attribute(select[i], null); 
	}
    }

	public Object transform(Object input) 
	{
	    Object result = input;
	    // Output keeps exactly the select order and length. For example, select {"A","B"} on a
	    // list holding only B gives [empty A, B].
	    if (input instanceof AttributeList && select != null) 
	    {
			AttributeList list     = (AttributeList)input;
			AttributeList output   = new AttributeList();
			for (int i=0; i < select.length; i++) 
			{
				String    colName = select[i];
				Attribute att     = list.getAttribute(colName);
				if (att != null ) 
				{
				    output.add(att);
				} 
				else 
				{
				    // The same placeholder instance is added to every output that lacks this
				    // column.
				    output.add(empty[i]);
				}    
			}
			
			// Transfer exception info
			output.setContainsException(list.containsException());
			result = output;
	    }
	    return result;
	}

}
