package no.dravivio.client.gui.ne;

import java.util.Arrays;
import java.util.Vector;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.client.util.NeListener;
import no.dravivio.common.ICleanUp;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

/**
 * This class is a special purpose combo box model that only holds MOID objects
 */
public class NeComboBoxModel extends MockupComboBoxModel implements ICleanUp {
		
	/**
	 * The placeholder text. A constructor argument can replace it.
	 */
	private String NO_ITEMS = "No item selected";
	
	/** Capability */
	private String feature = null;
	
	/** NE equipment types */
	private String[] equipmentTypes = null;

	/** keep a combo box item even if there is no items in the box */
	private boolean keepNoItemSelected;
		
	/** Register listener for events in NetworkElementList */
	private NeListener neListener = new NeListener() {
		public void addNe(MOID ne) {
			
			// Only add the same NE if it is not already in this list
			if (NeComboBoxModel.this.getIndexOf(ne) == -1) {
				NeComboBoxModel.this.addElement(ne);	 
			}
		}
				
		public void removeNe(MOID ne) {
			NeComboBoxModel.this.removeElement(ne);				 
		} 
	};
	
	/**
	 * Creates a list with all NEs
	 */
	public NeComboBoxModel() {
		this(null);
	}
	
	/**
	 * Creates a list wit all NEs that support the specified feature
	 */
	public NeComboBoxModel(String feature) {
		this(feature,null);
	}
	
	/**
	 * Creates a list wit all NEs of the specified type that support the specified feature
	 */
	public NeComboBoxModel(String feature, String[] equipmentTypes) {
		this(feature,equipmentTypes,false,null);
	}

	/**
	 * Creates a list wit all NEs of the specified type that support the specified feature
	 */
	public NeComboBoxModel(String feature, String[] equipmentTypes, boolean keepNoItemSelected, String keepNoItemSelectedText)  {
		super(new Vector());
		this.feature = feature;
		this.equipmentTypes = equipmentTypes;
		this.keepNoItemSelected = keepNoItemSelected;		
		if (keepNoItemSelectedText != null) {
			NO_ITEMS = keepNoItemSelectedText;
		}

		// Register listener
		MgtUtil.getInstance().addNeListener(neListener);
		
		// Fill the list
		MOIDList list = BSLookup.getNeRoots();
		// The NEs are wrapped as GUIMOIDs and sorted, so the list starts in natural order.
		MOID[] neArr = new MOID[list.size()];
		for (int i=0; i<list.size(); i++) {
			neArr[i] = GUIMOID.getInstance(list.getMOID(i));
		}
		Arrays.sort(neArr);

		// The placeholder goes in first, at index 0, when it is kept or when no NEs exist.
		if (this.keepNoItemSelected || (this.getSize() == 0 && neArr.length == 0)) {
			addElement(NO_ITEMS);
        }        	

		for (int i=0; i<neArr.length; i++) {
			// Only add the same NE if it is not already in this list
			if (this.getIndexOf(neArr[i]) == -1) {
				addElement(neArr[i]);	 
			}
		}
	}	
	
	public void cleanUp() {
		MgtUtil.getInstance().removeNeListener(neListener);
	}
	
	/**
	 * Returns the feature specified in the constructor.
	 * If no feature was specified in the constructor the method will return null.
	 * @return feature
	 */
	public String getFeature() {
		return feature;
	}	
	
	/**
	 * Overrided method that only accepts elements that have the specified equipment type and/or feature.
     * If classes of types String is to be added, the method will also pass these classes on the delegate.
	 */
	public void addElement(Object item) {

		// Make sure we only receive GUIMOIDs, and not MOIDs
		if (item instanceof MOID && !(item instanceof GUIMOID)) {
			// Plain MOIDs are wrapped so equality and rendering work on GUIMOIDs.
			item = GUIMOID.getInstance((MOID)item);
		}	
		if (equipmentTypes != null && (item instanceof MOID)) {		
			MOID ne = (MOID)item;
			String eType = MgtUtil.getInstance().getMgtService().getEquipmentType(ne.getResourceId());
			for (int i=0; i<equipmentTypes.length; i++) {
				String equipmentType = equipmentTypes[i];
				if (equipmentType.equals(eType) && (feature == null || MgtUtil.getInstance().isAnyFeatureEnabled(ne,feature))) {
					super.addElement(item);
					// Adding the first real NE after a lone placeholder gives size 2. The
					// placeholder at 0 is then dropped unless it is kept.
					if (!keepNoItemSelected && getSize() == 2 && getSelectedItem() instanceof String) {
						removeElementAt(0);
					}	 			
					// Only the first matching type is used. NEs of other types are ignored without
					// notice.
					return;
				}
			}
		}
		else if (item instanceof String) {
			// Strings such as the placeholder skip the type and feature filters.
			super.addElement(item);
		}
		else if (feature == null || MgtUtil.getInstance().isAnyFeatureEnabled((MOID)item,feature)) {
			super.addElement(item);
			if (!keepNoItemSelected && getSize() == 2 && getSelectedItem() instanceof String) {
				removeElementAt(0);
			}				
		}
	}
	
	/**
	 * Override removeElement method to ensure that there always is at least one item in the
	 * ComboBoxModel 
	 */
	public void removeElement(Object anObject) {		
		super.removeElement(anObject);
		
		if (this.getSize() == 0) {
			// The placeholder is put back when the list becomes empty, so the combo is never
			// empty.
			addElement(NO_ITEMS);
		}
	}	

	/**
	 * Override removeElementAt method to ensure that there always is at least one item in the
	 * ComboBoxModel 
	 */	
	public void removeElementAt(int index) {	
		Object value = this.getSelectedItem();
		if (value instanceof MOID) {
			// Only removes by index when a MOID is selected.
			super.removeElementAt(index);
		}			
		else if (value instanceof String) {
			// With a String selected, the element at the given index is removed as well.
			super.removeElementAt(index);
		}
	}	
	
}
