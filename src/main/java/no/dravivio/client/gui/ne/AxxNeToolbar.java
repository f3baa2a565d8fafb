package no.dravivio.client.gui.ne;

import java.awt.event.ActionListener;

import javax.swing.JLabel;

import no.dravivio.client.gui.Toolbar;
import no.dravivio.mgt.MOID;

/**
 * Use this class when you need a list of NEs and the AxxNeComboBox does not suffice.
 * If you need a more generic look, just use the AxxNeComboBox class.
 */
public class AxxNeToolbar extends Toolbar {
	
	private static final String TITLE = "Network element";
	
	private static final String TOOLBAR_ID = "Network Element";
	
	/** Combobox for NEs */
	private AxxNeComboBox combo = null;
	
	/**
	 * Creates an NE list with all NEs that have the specified feature enabled
	 * @param feature feature name
	 */
	public AxxNeToolbar(String feature) {
		// The default constructor uses the "Network Element" toolbar id and title.
		this(TOOLBAR_ID,feature,TITLE);
	}
	
	/**
	 * Creates an NE list with all NEs that have the specified feature enabled
	 * @param ID toolbar id
	 * @param feature feature name
	 * @param title toolbar title
	 */
	public AxxNeToolbar(String ID, String feature, String title)  {
		super(ID,title);
		// Lets the NE combo stretch across the toolbar width.
		setFillWidth(true);
		
        combo = new AxxNeComboBox(feature);	              
        // Spaces pad the label away from the combo box.
        add(new JLabel(" "+title+" "));
        add(combo);
	}
	
	/**
	 * Returns the selected NE, or null if no NE is selected
	 * @return NE
	 */
	public MOID getSelectedNE() {
		return combo.getSelectedNE();
	}
	
	/**
	 * Selects the specified NE.
	 * If the NE list does not contain the specified NE, the list will be unaltered.
	 * @param moid ne
	 */
	public void setSelectedNe(MOID moid) {
 		// An NE that is not in the list leaves the selection unchanged.
 		combo.setSelectedNe(moid);		
	}
	
	/**
	 * Register action listener on the combo box.
	 * @param l
	 */
	public void addActionListener(ActionListener l) {
		// Listeners are registered on the inner combo, so they fire on NE selection changes.
		combo.addActionListener(l);
	}
	
	/**
	 * Unregister action listener on the combo box.
	 * @param l
	 */
	public void removeActionListener(ActionListener l) {
		combo.removeActionListener(l);
	}	
	
}
