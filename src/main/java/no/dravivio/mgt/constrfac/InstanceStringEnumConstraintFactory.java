/*
 * Builds a string-enum constraint that lists every instance of one configured class, keyed by the
 * index part of each instance's MOID and labelled by one attribute of that instance.
 * createConstraint gets the class and attribute names from getInstanceClass and getAttributeName,
 * asks the resource for an iterator that selects only that attribute, and drains the iterator in
 * batches.
 */
package no.dravivio.mgt.constrfac;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.val.AxxStringEnumConstraint;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;

public class InstanceStringEnumConstraintFactory extends ResourceConstraintFactory{

	private String PARAM_ATTNAME="AttributeName";
	private String PARAM_INSTANCE_CLASS="InstanceClass";
	
	@Override
	@SuppressWarnings("rawtypes")
	public AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository) {
		AxxStringEnumConstraint items=new AxxStringEnumConstraint(getConstraintId());
		
		
		
		// The select array holds just the attribute returned by getAttributeName, which is "Id"
		// when no AttributeName parameter is set.
		AxxIterator instance_iter = resource.getIterator(getInstanceClass(), null, null, new String[]{getAttributeName()});
		while (instance_iter.hasNext() ) {
	        // Elements are pulled 25 at a time, and each one is cast to MoAttributeList.
	        Object[] next_n = instance_iter.next_n(25);
	        for(int i=0;i<next_n.length;i++){
	        	MoAttributeList next=(MoAttributeList) next_n[i];	        
	        	MOID next_moid=next.getMOID();
	        	String next_idx=MOIDUtil.getIndexPart(next_moid);
	        	Object name_value_obj=next.getValue(getAttributeName());
	        	// A null attribute value becomes the literal "<null>", which is then used as both
	        	// the label and the description.
	        	String name_value = name_value_obj == null ? "<null>" : name_value_obj.toString();
	        	items.addValue(next_idx, name_value, name_value );
	        }
		}
		return items;
	}
	
	private String getInstanceClass() {
		String value = getParameterValue(PARAM_INSTANCE_CLASS);
		// With no InstanceClass parameter, the placeholder "NOT INITED" is passed to the resource
		// as the class name.
		return value != null ? value : "NOT INITED";
	}

	private String getAttributeName() {
		String value = getParameterValue(PARAM_ATTNAME );
		return value != null ? value : "Id"; 
	}

}
