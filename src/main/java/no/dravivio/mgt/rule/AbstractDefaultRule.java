/*
 * Base for business rules that read named source attributes and write one destination attribute.
 * The names live in a BusinessRuleDefinition created in the constructor, and subclasses supply
 * evaluate. isValidAttribute and isMandatoryAttributesAvailable decide whether an attribute
 * concerns the rule and whether its inputs are complete. The property*Change methods build typed
 * change events for the destination attribute, attach caller data and hand them synchronously to
 * each registered PropertyChangeListener. Helper methods map context ids to MOIDs through an
 * IContextProvider by array position.
 */
package no.dravivio.mgt.rule;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.rule.event.AccessibilityStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeEditedStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeValueChangeEvent;
import no.dravivio.mgt.rule.event.AttributeVisibilityChangeEvent;
import no.dravivio.mgt.rule.inf.IBusinessRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public abstract class AbstractDefaultRule implements IBusinessRule {
	private static final Logger log = Logger.getLogger();
	/**
	 * Listeners are kept in registration order. A duplicate registration is kept too, and removal
	 * drops only the first matching entry.
	 */
	private List<PropertyChangeListener> eventListenerList = new ArrayList<PropertyChangeListener>();
	private boolean returnsSynchronousResult = true;
	private BusinessRuleDefinition ruleDefinition = null;


	public AbstractDefaultRule() {
		// The definition is created from the runtime class name of the concrete rule subclass.
		ruleDefinition = new BusinessRuleDefinition(getClass().getName());
	}
	
	public AbstractDefaultRule(String[] sourceAttNames, String destAttName) {
		// Delegating to the no-arg constructor first ensures ruleDefinition exists before the
		// setters below write into it.
		this();
		setSourceAttNames(sourceAttNames);
		setDestAttName(destAttName);
	}

	/* getters */

	public String getDestinationAttributeName() {
		return ruleDefinition.getDestination();
	}
	
	public String getDestinationContext() {
		return ruleDefinition.getDestinationContext();
	}
	
	public String[] getSourceAttributeNames() {
		return ruleDefinition.getSources();
	}

	/* view attributes callback */
	public boolean isValidAttribute(String attributeName) {

		// only if att name matches dest. AttributeList av if !visible
		if (attributeName.equals(getDestinationAttributeName()))
			return true;

		// This update call-back is called for each attribute change event,
		// not only from the configured sourceAttNames.
		// check to see which attributes this Business Rule will accept:
		for (int i=0;i<getSourceAttributeNames().length;i++) {
			// The destination is checked first, then each source in turn. For example, with
			// sources {"a","b"} and destination "c", "b" and "c" give true and "d" gives false.
			if (attributeName.equals(getSourceAttributeNames()[i]))
				return true;
		}
		return false;
	}   
	
	// Do the rruturned list of attributes from the source context
	// contains all mandatory attributes for the rule.
	public boolean isMandatoryAttributesAvailable(AttributeList list) {
		String[] attributes = getSourceAttributeNames();
		for (int i=0;i<attributes.length;i++) {
			// Every source name must have an attribute in the list, and a single missing one makes
			// the result false. With no source names the loop never runs and the result is true.
			if( list.getAttribute(attributes[i]) == null )
				return false;
		}
		return true;
	}

	/* ATTRIBUTE LISTENER INTEFRACE FUNCTIONS */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		eventListenerList.add(listener);
	}
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		eventListenerList.remove(listener);
	}

	public PropertyChangeListener[] getPropertyChangeListeners() {
		// Returns a snapshot array, so firePropertyChange iterates over a copy and listeners added
		// or removed during dispatch don't disturb the loop.
		return eventListenerList.toArray(new PropertyChangeListener[eventListenerList.size()]);
	}

	public void firePropertyChange(PropertyChangeEvent event) {
		// Listeners are called on the caller's thread in registration order. An exception thrown
		// by one listener stops delivery to the rest.
		PropertyChangeListener[] list = getPropertyChangeListeners();
		for (int i=0;i < list.length;i++) {
			// Need to check if dispatcher is enabled!
			list[i].propertyChange(event);
		}
	}

	/* FIRE EVENT METHODS */
	public void propertyValueChange(Object contextId, Object newValue, Object oldValue, Object userData) {
		if( log.isDebugEnabled() ) {
			logFiredEvent("propertyValueChange");
		}
		// The event constructor takes old before new, the reverse of this method's parameter
		// order.
		AttributeValueChangeEvent event = new AttributeValueChangeEvent(contextId,getDestinationAttributeName(),oldValue,newValue);
		event.setUserData(userData);
		firePropertyChange(event);
	}

	/**
	 * Visibility events carry null as the old value and the flag boxed as the new value.
	 * propertyStateChange does the same with the enabled flag.
	 */
	public void propertyVisibilityChange(Object contextId, boolean visible, Object userData) {
		if( log.isDebugEnabled() ) {
			logFiredEvent("propertyVisibilityChange");
		}
		// TBD:How to inform about changes to enabled state. 
		// Possibly send to a channel disp. to properties?
		AttributeVisibilityChangeEvent event = new AttributeVisibilityChangeEvent(contextId,getDestinationAttributeName(), null, new Boolean(visible));
		event.setUserData(userData);
		firePropertyChange(event);
	}

	public void propertyAccessibilityStateChange(Object contextId, Object newValue, Object oldValue, Object userData) {
		if( log.isDebugEnabled() ) {
			logFiredEvent("propertyAccessibilityStateChange");
		}
		AccessibilityStateChangeEvent event = new AccessibilityStateChangeEvent(contextId, getDestinationAttributeName(), oldValue, newValue);
		event.setUserData(userData);
		firePropertyChange(event);
	}

	public void propertyStateChange(Object contextId, boolean enabled, Object userData) {
		if( log.isDebugEnabled() ) {
			logFiredEvent("propertyStateChange");
		}
		AttributeStateChangeEvent event = new AttributeStateChangeEvent(contextId, getDestinationAttributeName(), null, new Boolean(enabled));
		event.setUserData(userData);
		firePropertyChange(event);
	}

	private void logFiredEvent(String event) {
		// Labels the rule as "mbean:destination" when the definition names an MBean, otherwise by
		// the rule class name. For example, MBean "X" with destination "total" logs "fire
		// propertyValueChange(X:total)". Callers invoke this only when debug is enabled.
		String rule = getRuleDefinition().getMBean();
		if( rule != null )
			rule += ":"+getRuleDefinition().getDestination();
		else
			rule = getRuleDefinition().getRuleClassName();
			
		log.debug("fire "+event+"("+rule+")");
	}

	public void propertyEditStateChange(Object contextId, Object newValue, Object oldValue, Object userData) {
		// Unlike the other fire methods, this one writes no debug line before dispatching.
		AttributeEditedStateChangeEvent event = new AttributeEditedStateChangeEvent(contextId,getDestinationAttributeName(),oldValue,newValue);
		event.setUserData(userData);
		firePropertyChange(event);
	}

	public abstract AttributeList evaluate(Object contextId, AttributeList inputdata, IContextProvider contextProvider, Object userData);

	public boolean returnsSynchronousResult() {
		return returnsSynchronousResult;
	}

	public void setReturnSynchronousResult(boolean synchronousResult) {
		this.returnsSynchronousResult = synchronousResult;
	}

	protected AxxEnum changeEnumId(AxxEnum existingValue, String newId) {
		AxxEnum result = null;
		// Returns null when newId equals the current constraint id, meaning no change. Otherwise
		// it builds an enum under the new constraint in the same container and carries the current
		// value over only if the new constraint contains it. For example, "B" is kept if the new
		// constraint allows "B"; otherwise the value is left as constructed.
		if( !newId.equals(existingValue.getConstraintId()) ) {
			result = new AxxEnum(newId, existingValue.getContainerId());
			AxxEnumConstraint enumConstr = (AxxEnumConstraint)result.getConstraint();
			if( enumConstr.containsValue(existingValue.value()) ) {
				result.setValue(existingValue.value());
			}
		}
		return result;
	}
	
	/**
	 * Default - does nothing. overide in concrete classes.
	 */
	public void handleAttributesHook(AttributeList list) {
		
	}
	
	public void setRuleDefinition(BusinessRuleDefinition ruleDefintion) {
		BusinessRuleDefinition existingDef = this.ruleDefinition;
		// do some msg or protect content - ok to overwrite async.
		if( ruleDefintion.getSources() == null && existingDef.getSources() != null) {
			ruleDefintion.setSources(existingDef.getSources());
		}
		if( ruleDefintion.getDestination() == null && existingDef.getDestination() != null) {
			ruleDefintion.setDestination(existingDef.getDestination());
		}
		if( ruleDefintion.getDestinationContext() == null && existingDef.getDestinationContext() != null) {
			ruleDefintion.setDestinationContext(existingDef.getDestinationContext());
		}
		this.ruleDefinition = ruleDefintion;
	}
	
	protected List<MOID> getContextMoids(IContextProvider inProxyHolder) {
		List<MOID> result = new ArrayList<MOID>();
		// The result lines up index-for-index with getContexts(), one MOID per context id. It is
		// empty when the provider returns no contexts.
		Object[] contexts = inProxyHolder.getContexts();
		if( contexts != null ) {
			for(int y=0;y<contexts.length;y++) {
				Object contextId = contexts[y];
				MOID contextMoid = inProxyHolder.getMOID(contextId);
				result.add(contextMoid);
			}
		}
		return result;
	}
	
	protected Object getContextIdForMoid(MOID contextMoid, IContextProvider inProxyHolder) {
		
		Object contextId = null;
		List<MOID> contextMoids = getContextMoids(inProxyHolder);
		// indexOf finds the first equal MOID. Its index then selects the context id at the same
		// position, which assumes getContexts returns the same order on both calls.
		int idx = contextMoids.indexOf(contextMoid);
		if( idx != -1 ) {
			contextId = inProxyHolder.getContexts()[idx];
		}
		else {
			// When the provider has contexts but none maps to this MOID, the result is null. Only
			// a provider with no contexts at all makes the MOID itself the context id.
			if( inProxyHolder.getContexts() == null )
				contextId = contextMoid; // we have no list of moids to relate contextId,use moid as context id.
		}
		return contextId;
	}
	
	protected void setSourceAttNames(String[] sourceAttNames) {
		// Writes into the current definition, so a later setRuleDefinition with null sources keeps
		// these names.
		ruleDefinition.setSources(sourceAttNames);
	}

	protected void setDestAttName(String destAttName) {
		ruleDefinition.setDestination(destAttName);
	}
	
	public BusinessRuleDefinition getRuleDefinition() {
		return ruleDefinition;
	}
	
}
