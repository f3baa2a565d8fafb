package no.dravivio.client.gui.ne;

import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.ICleanUp;
import no.dravivio.mgt.MOID;

/**
 * Use this class when you need a list of NEs.
 * It has a more generic look than the Toolbar class.
 */
public class AxxNeComboBox extends JComboBox implements ICleanUp {
	
	/** Combobox content (model) */
	private NeComboBoxModel model = null;
	
	/** This one fixes the selection state when the contents of the combo box changes */
	private ListDataListener dataListener = new ListDataListener() {
		
        private void ensureSelection() {            
            // The list listener runs after any insert or removal. Element 0 is either the
            // placeholder String or the first NE.
            Object value = model.getElementAt(0);
            
            // Set the first value if it is real NE and the combobox has not any value selected
            if (getSelectedNE() == null && value instanceof MOID) {
                // Picks the first NE only when nothing real is selected, so a user's choice is
                // kept.
                setSelectedItem(value);
            }
        }

		public void intervalAdded(ListDataEvent e) {
			ensureSelection();			
		}
		public void intervalRemoved(ListDataEvent e) {
			ensureSelection();			
		}

		// Content changes leave the selection as it is.
		public void contentsChanged(ListDataEvent e) {}

    };
	
	/**
	 * Creates an NE list with all NEs that have the specified feature enabled
	 * @param feature feature name
	 */
	public AxxNeComboBox(String feature) {
		this(feature,null);
	}
	
	/**
	 * Creates an NE list with NEs with the specified equipment type
	 * that have the specified feature enabled
	 * @param feature feature name
	 * @param equipmentType equipment types
	 */
	public AxxNeComboBox(String feature, String[] equipmentType) {
		this(feature,equipmentType,false,null);
	}
	
	/**
	 * Creates an NE list with NEs with the specified equipment type
	 * that have the specified feature enabled
	 * @param feature feature name
	 * @param equipmentType equipment types
	 * @param keepNoItemSelected keep the noItemText item in the combo (default is false)
	 * @param noItemText text to show in an empty combo.
	 *  (Note: keepNoItemSelected needs to be set to true in order to use this)
     */
	public AxxNeComboBox(String feature, String[] equipmentType, boolean keepNoItemSelected, String noItemText)  {
		setRenderer(new ComboBoxRenderer());
		// The four-argument model is only needed for type filtering or a kept placeholder.
		// Otherwise only the feature filter applies.
		if (keepNoItemSelected || equipmentType != null) {
			this.model = new NeComboBoxModel(feature,equipmentType, keepNoItemSelected, noItemText);
		}
		else {
			this.model = new NeComboBoxModel(feature);
		}
		setModel(model);		
		// The listener is added after setModel so it sees later model changes. Items added during
		// construction do not trigger it.
		model.addListDataListener(dataListener);	
		setMaximumRowCount(25);
	}
	
	/**
	 * Returns the selected NE, or null if no NE is selected
	 * @return NE
	 */
	public MOID getSelectedNE() {
		Object value = this.getSelectedItem();
		if (value instanceof MOID) {
			// Values that are not MOIDs, such as the placeholder text, count as no selection.
			return (MOID)getSelectedItem();
		}
		return null;
	}
	
	/**
	 * Selects the specified NE.
	 * If the NE list does not contain the specified NE, the list will be unaltered.
	 * @param moid ne
	 */
	public void setSelectedNe(MOID moid) {
		
		// Null selects the first item, which is the placeholder when one is kept.
		if (moid == null && (model.getSize() > 0)) {			
			Object item = model.getElementAt(0);												
			model.setSelectedItem(item); 
			super.setSelectedItem(item); 			
		}
		else if (moid != null && model.getIndexOf(moid) != -1) {
		
			// Make sure the moid is mapped to a GUIMOID			
			try {				
				// Model entries are GUIMOIDs, so a plain MOID is wrapped before selecting to match
				// the stored element.
				if (!(moid instanceof GUIMOID)) {
					moid = GUIMOID.getInstance(moid);
				}		
				super.setSelectedItem(moid);
			}
			catch (Exception e) {}
		}
	}
	
    /**
     * Cleans up this object.
     */
    public void cleanUp() {
    	// Detaches both the local listener and the model's global NE listener so the combo can be
    	// released.
    	model.removeListDataListener(dataListener);
    	if (model instanceof ICleanUp) {
    		((ICleanUp)model).cleanUp();    		
    	}    	
    }	

}
