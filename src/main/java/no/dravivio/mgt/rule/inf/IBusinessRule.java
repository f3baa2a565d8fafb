package no.dravivio.mgt.rule.inf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.BusinessRuleDefinition;

/**
 * Interface for implementing a business rule.
 */
public interface IBusinessRule {

    /**
     * Evaluates the value of the destination attribute based on the supplied
     * source attributes.
     * 
     * @param contextId
     * @param attributes
     * @param contextProvider
     * @param userData
     * @return The result of the evaluation
     */
    AttributeList evaluate(Object contextId, AttributeList attributes,
	    IContextProvider contextProvider, Object userData);

    /**
     * Adds a PropertyChangeListener
     * 
     * @param listener
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Removes a PropertyChangeListener
     * 
     * @param listener
     */
    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Retrives an array containing all of the PropertyChangeListener objects
     * registered with the object
     */
    PropertyChangeListener[] getPropertyChangeListeners();

    /**
     * Fires the given property change event to the registered listeners.
     * 
     * @param event
     */
    void firePropertyChange(PropertyChangeEvent event);

    /**
     * The name of the attribute that is the result destination of the rule
     * evaluation
     * 
     */
    String getDestinationAttributeName();

    /**
     * The attributes that is involved in this rule
     * 
     */
    String[] getSourceAttributeNames();

    /**
     * 
     * @param attributeName
     * @return true if the supplied attributes are known by the rule.
     */
    boolean isValidAttribute(String attributeName);

    /**
     * Check if the mandatory attributes are present
     * 
     * @param newAttributes
     * @return true if all mandatory attributes are present
     */
    boolean isMandatoryAttributesAvailable(AttributeList newAttributes);

    /**
     * Used for "manual" checking on attributes after rule evaluation
     * 
     * @param newAttributes
     */
    void handleAttributesHook(AttributeList newAttributes);

    /**
     * set the RuleDefinition for this rule
     * 
     * @param ruleDef
     */
    void setRuleDefinition(BusinessRuleDefinition ruleDef);

    /**
     * gets the RuleDefinition this rule
     * 
     */
    BusinessRuleDefinition getRuleDefinition();

}
