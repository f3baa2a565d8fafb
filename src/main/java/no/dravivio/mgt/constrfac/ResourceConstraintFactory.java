/*
 * Base for factories that build value constraints from a managed resource, configured through
 * string parameters, a constraint id and a time to live. The context-taking createConstraint casts
 * the context to ResourceConstraintFactoryContext. When ttl is positive it returns that context's
 * cached constraint for this id, building one through the subclass createConstraint and storing it
 * only on a miss. With a ttl of zero or less, every call builds a new constraint.
 */
package no.dravivio.mgt.constrfac;

import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ConstraintFactory;
import no.dravivio.common.val.ConstraintFactoryContext;
import no.dravivio.common.val.ConstraintRepository;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.ManagedResource;

/**
 * Abstract class that implements the actual caching.
 */
public abstract class ResourceConstraintFactory implements ConstraintFactory {
	private String constraintId;
	private AttributeList params=new AttributeList();//contains schema parameters
	private int ttl=0;
	
	/**
	 * Synchronized on the factory, so concurrent calls on one factory build one at a time; a
	 * context of any other type fails the cast.
	 */
	public final synchronized AxxValueConstraint createConstraint(ConstraintFactoryContext context) {
		ResourceConstraintFactoryContext resContext = (ResourceConstraintFactoryContext)context;
		ManagedResource resource = resContext.getResource();
		
		AxxValueConstraint result;
		
		if (ttl > 0) {
			result = resContext.getCachedConstraint(getConstraintId(), ttl);
			if (result == null) {
				result = createConstraint(resource, context.getRepository());
				// Stored under getConstraintId(), so a null id would be used as the key.
				resContext.putCachedConstraint(result, getConstraintId());
			}
		} else {
			result = createConstraint(resource, context.getRepository());
		}
		
		return result;
	}

	public void setConstraintId(String constraintId) {
		this.constraintId = constraintId;
	}
	public String getConstraintId() {
		return this.constraintId;
	}
	public void addParameterValue(String attName,String attValue){
    	params.set(attName, attValue);
    }
    public String getParameterValue(String attName){
    	return (String)params.getValue(attName);
    }
    
    /**
     * The value is in milliseconds; the default of zero turns caching off.
     */
    public void setTimeToLive(int millis) {
    	this.ttl = millis;
    }

	public abstract AxxValueConstraint createConstraint(ManagedResource resource, ConstraintRepository repository);
}
