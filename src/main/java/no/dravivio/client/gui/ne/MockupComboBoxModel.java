package no.dravivio.client.gui.ne;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * This class wraps the DefaultComboBoxModel and does some tricks
 * to make the getCellRendererComponent method of the AxxListCellRenderer 
 * work as designed.
 */
public class MockupComboBoxModel extends DefaultComboBoxModel {
	
	protected Vector objects = null;
    
    /**
     * Creates an instance of DefaultComboBoxModel that uses
     * <code>v</code> to store the list of data delegates.
     *
     * @param v a Vector containing the <code>Object</code>s
     *          in the list
     */
    public MockupComboBoxModel(Vector v) {
    	super(v);
    	// Keeps the same Vector passed to the superclass, so subclasses can change the backing
    	// list without sending events.
    	objects = v;
    }
     	
}
