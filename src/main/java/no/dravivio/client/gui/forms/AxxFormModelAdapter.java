package no.dravivio.client.gui.forms;

import java.beans.PropertyChangeEvent;

/**
 * Listener for changes in an <code>AxxFormModel</code>.
 * This adapter provides default implementation for the interface methods.
 * @see AxxFormModelListener
 * @see AxxFormModel#addFormModelListener(AxxFormModelListener l)
 * @see AxxFormModel#removeFormModelListener(AxxFormModelListener l)
 */
public class AxxFormModelAdapter implements AxxFormModelListener {

	/**
	 * Constructs a new <code>AxxFormModelAdapter</code>.
	 */
	public AxxFormModelAdapter() {}

	/**
	 * {@inheritDoc}
	 */
	public void modelChanged(AxxFormModelEvent e) {}

    /**
     * {@inheritDoc}
     */
    public void nodeDeleted(AxxFormModelEvent e) {}

    /**
     * {@inheritDoc}
     */
    public void nodeAdded(AxxFormModelEvent e) {}

    /**
     * {@inheritDoc}
     */
    public void nodePropertyChanged(PropertyChangeEvent e) {}

    /**
     * {@inheritDoc}
     */
    public void notificationReceived(String msg) {}

    /**
     * {@inheritDoc}
     */
	public void modelCommited(AxxFormModelEvent e) {}

    /**
     * {@inheritDoc}
     */
	public void modelFetched(AxxFormModelEvent e) {}
}
