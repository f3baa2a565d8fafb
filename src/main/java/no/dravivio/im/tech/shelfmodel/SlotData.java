/*
 * Holds one slot's number, type code and expansion position for ShelfData's queries.
 */
package no.dravivio.im.tech.shelfmodel;

public class SlotData {

	
	int myPosition = -1;
	/**
	 * This default applies when the loader never sets the slot type.
	 */
	int slotType = ShelfData.ST_SYSTEM_CONTROLLER; 
	/**
	 * Stays 2 unless code elsewhere in this package assigns it, since this class has no setter.
	 */
	int expansionPosition = 2;
	
	public SlotData(String slotPosition) {
		// Throws NumberFormatException for a null or non-numeric string.
		myPosition = Integer.parseInt(slotPosition);
	}
	
	public int getSlotNumber() {
		return myPosition;
	}
	
	
	public boolean isSystemController()
	{
		return slotType==ShelfData.ST_SYSTEM_CONTROLLER;
	}

	public boolean isServiceModule() 
	{
		return slotType==ShelfData.ST_SERVICE_MODULE;
	}

	public boolean isExpansionModule() 
	{
		return slotType==ShelfData.ST_EXPANSION_MODULE;
	
	}

	public int getExpansionPosition()
	{
		return expansionPosition;
	}

}
