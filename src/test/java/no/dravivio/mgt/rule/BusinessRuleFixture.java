/*
 * Collects the property change events a business rule fires, sorts them by event class into five
 * lists and counts them, so a test can check what one evaluation did. The constructor registers
 * the listener on the rule, the setters store the four inputs, and executeRule passes them to the
 * rule's evaluate method and keeps the returned list. Inputs that were never set are passed as
 * null, and since neither the counter nor the lists are ever cleared, calling executeRule twice
 * adds the second run's events to the first's.
 */
package no.dravivio.mgt.rule;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.event.AccessibilityStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeEditedStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeValueChangeEvent;
import no.dravivio.mgt.rule.event.AttributeVisibilityChangeEvent;
import no.dravivio.mgt.rule.inf.IBusinessRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

import org.junit.Assert;

/**
 * This class collects PropertyChangeEvents from a BusinessRule and makes it simple to test the actual state after
 * executing an evaluation of that business rule.
 */
public class BusinessRuleFixture {

    private IBusinessRule rule = null;

    private Object sourceContext;
    private AttributeList inputAttributeList;
    private IContextProvider contextProvider;
    private Object userData;

    private AttributeList outputAttributeList;

    /**
     * Counts every event received, including unknown ones that fail the test, so it can exceed the
     * sum of the five list sizes only after such a failure.
     */
    private int eventCounter = 0;

    private List<AccessibilityStateChangeEvent> accessEvents = new ArrayList<>();
    private List<AttributeEditedStateChangeEvent> editedEvents = new ArrayList<>();
    private List<AttributeStateChangeEvent> stateEvents = new ArrayList<>();
    private List<AttributeValueChangeEvent> valueEvents = new ArrayList<>();
    private List<AttributeVisibilityChangeEvent> visibilityEvents = new ArrayList<>();

    public BusinessRuleFixture(IBusinessRule rule) {
        if (rule == null) {
            // Rejected up front because the listener is registered on the rule in the next
            // statements.
            throw new NullPointerException("Rule cannot be null.");
        }

        this.rule = rule;
        this.rule.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                eventCounter++;

                // The checks run in this order and the first match wins, so an event that is an
                // instance of more than one of these classes lands only in the earliest list.
                if (evt instanceof AccessibilityStateChangeEvent) {
                    accessEvents.add((AccessibilityStateChangeEvent) evt);
                } else if (evt instanceof AttributeEditedStateChangeEvent) {
                    editedEvents.add((AttributeEditedStateChangeEvent) evt);
                } else if (evt instanceof AttributeStateChangeEvent) {
                    stateEvents.add((AttributeStateChangeEvent) evt);
                } else if (evt instanceof AttributeValueChangeEvent) {
                    valueEvents.add((AttributeValueChangeEvent) evt);
                } else if (evt instanceof AttributeVisibilityChangeEvent) {
                    visibilityEvents.add((AttributeVisibilityChangeEvent) evt);
                } else {
                    // Fail test
                    String info = evt == null ? "null" : evt.getClass().getName();
                    // Assert.fail throws an AssertionError from inside the listener, during
                    // whatever rule call fired the event.
                    Assert.fail("Unknown PropertyChangeEvent type received:'" + info + "'");
                }
            }
        });
    }

    public void setSourceContext(Object sourceContext) {
        this.sourceContext = sourceContext;
    }

    public void setInputAttributeList(AttributeList attributeList) {
        this.inputAttributeList = attributeList;
    }

    public void setContextProvider(IContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * NOTE: You should configure the BusinessRuleFixture before calling this method!
     * - This method will fail when AttributeList returned from the BusinessRuleEvaluation is null.
     */
    public void executeRule() {
        this.outputAttributeList = this.rule.evaluate(
                this.getSourceContext(),
                this.getInputAttributeList(),
                this.getContextProvider(),
                this.getUserData());

        // A null result fails here, before the test gets to check any of the event lists.
        Assert.assertNotNull("The returned AttributeList was null", this.outputAttributeList);
    }

    public AttributeList getOutputAttributeList() {
        return this.outputAttributeList;
    }

    public int getTotalNumberOfPropertyChangeEvents() {
        return this.eventCounter;
    }

    public List<AccessibilityStateChangeEvent> getAccessibilityStateChangeEvents() {
        // Each getter returns a read-only view of the live list, so a view taken before
        // executeRule also shows the events added by it.
        return Collections.unmodifiableList(this.accessEvents);
    }

    public List<AttributeEditedStateChangeEvent> getAttributeEditedStateChangeEvents() {
        return Collections.unmodifiableList(this.editedEvents);
    }

    public List<AttributeStateChangeEvent> getAttributeStateChangeEvents() {
        return Collections.unmodifiableList(this.stateEvents);
    }

    public List<AttributeValueChangeEvent> getAttributeValueChangeEvents() {
        return Collections.unmodifiableList(this.valueEvents);
    }

    public List<AttributeVisibilityChangeEvent> getAttributeVisibilityChangeEvents() {
        return Collections.unmodifiableList(this.visibilityEvents);
    }

    /**
     * The private getters only return the stored fields; unset ones give null to evaluate.
     */
    private Object getSourceContext() {
        return sourceContext;
    }

    private AttributeList getInputAttributeList() {
        return inputAttributeList;
    }

    private IContextProvider getContextProvider() {
        return contextProvider;
    }

    private Object getUserData() {
        return userData;
    }
}
