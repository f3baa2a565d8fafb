package no.dravivio.client.gui.forms;

import java.util.EventObject;

import no.dravivio.client.gui.ApplicationContext;

/**
 * <code>AxxFormModelEvent</code> change events.
 * @see AxxFormModelListener
 * @see AxxFormModelAdapter
 */
public class AxxFormModelEvent extends EventObject {

    private AxxFormNode node;
    private ApplicationContext appContext;

	/**
	 * Constructs a new <code>AxxFormModelEvent</code>.
	 * @param model the model that produced the event
	 */
    protected AxxFormModelEvent(AxxFormModel model) {
        // The node is null here, so getNode() returns null for model-wide events.
        this(model, null);
    }

	/**
	 * Constructs a new <code>AxxFormModelEvent</code>.
	 * @param model the model that produced the event
	 * @param node the node that has changed
	 */
	protected AxxFormModelEvent(AxxFormModel model, AxxFormNode node) {
		super(model);
        // The application context is never set by the constructors; it stays null until
        // setApplicationContext is called.
        this.node = node;
	}

	/**
	 * Returns the node that has changed.
	 * @return the node that has changed
	 */
	public AxxFormNode getNode() {
		return node;
	}
	
	/**
	 * Returns the <code>ApplicationContext</code> of the form model when the 
	 * event occurred. 
	 * @return the form placement in the page
	 */
	public ApplicationContext getApplicationContext() {
	    // Null unless a caller has set it after construction.
	    return appContext;
	}
	
	/**
	 * Adds an <code>ApplicationContext</code>.
	 * @param appContext the form placement in the page
	 */
	public void setApplicationContext(ApplicationContext appContext) {
	    this.appContext = appContext;
	}
}
