package no.dravivio.mgt;

/**
 *  
 * Loads root <code>Mo</code>s from discovery information.
 * This interface allows to create a HashMap mapping {@link RID}s to {@link EquipmentLoader}s:
 * <code>{RID, EquipmentLoader}</code>
 * 
 */
public interface EquipmentLoader {
		
	/**
	 * Creates a root <code>Mo</code> using the information contained in a {@link RID}.
	 * 
	 * @param rid needed to instantiate the right type of equipment.
	 * @param connType  the connection type being used to establish a console connection
	 * @return The root <code>MOID</code>.
	 */
	MOID load(RID rid,String connType);
}
