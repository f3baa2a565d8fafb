package no.dravivio.client.gui.forms;

import java.beans.PropertyChangeEvent;
import java.util.EventListener;

/**
 * Listener interface for changes in a <code>AxxFormModel</code>.
 * @see AxxFormModel#addFormModelListener(AxxFormModelListener l)
 * @see AxxFormModel#removeFormModelListener(AxxFormModelListener l)
 */
public interface AxxFormModelListener extends EventListener {

    /**
     * Gets called when something about the model has changed.
     * @param e the event that caused the change
     */
	public void modelChanged(AxxFormModelEvent e);

	/**
	 * Gets called when a node is deleted.
	 * @param e the event that caused the change
	 */
	public void nodeDeleted(AxxFormModelEvent e);

	/**
	 * Gets called when a new node is added to the model. 
	 * @param e the event that caused the change
	 */
	public void nodeAdded(AxxFormModelEvent e);
	
    /**
     * Gets called when a property of a node is changed.
     * @param e the event that caused the change
     */
	public void nodePropertyChanged(PropertyChangeEvent e);
	
	/**
	 * Gets called when a new user notification is produced.
	 * @param message the notification
	 */
	public void notificationReceived(String message);

	/**
	 * Gets called when the model has been commited.
     * @param e the event that caused the change
	 */
	public void modelCommited(AxxFormModelEvent e);
	
	/**
	 * Gets called when the model has been fetched.
     * @param e the event that caused the change
	 */
	public void modelFetched(AxxFormModelEvent e);
}
