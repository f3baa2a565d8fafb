package no.dravivio.mgt.customatt;

import no.dravivio.mgt.AttributeList;

/**
 * Provide a framework customized behaviour on attributes
 * by using an implementation of an interface that extends {@link CustomImplementation}.
 * 
 */
public abstract class AbstractCustomImplementation implements CustomImplementation {
	private AttributeList implementation_params;
	
	public void handleAttributesHook(AttributeList list) {
		// Keeps the list itself, so later changes by the caller are seen here.
		this.implementation_params=list;
	}

    /**
     * Convenience method.
     */
    protected String getParemeterValue(String key) {
    	// Returns null until handleAttributesHook has been called.
    	if(implementation_params != null){
    		return (String)implementation_params.getValue(key);
    	}else{
    		return null;
    	}
	}
    /**
     * Convenience method.
     */
	protected AttributeList getParameterValues() {
		return this.implementation_params;
	}

}
