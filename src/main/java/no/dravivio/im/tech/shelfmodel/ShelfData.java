/*
 * Config container that holds one SlotData per slot under the key "SLOT_" plus the slot number,
 * and answers role queries for a slot position. Each query builds the key, looks up the entry and
 * delegates to it, giving false, or -1 for the expansion position, when no entry exists.
 */
package no.dravivio.im.tech.shelfmodel;

import no.dravivio.common.config.ConfigContainerImpl;

public class ShelfData extends ConfigContainerImpl implements ShelfDynamics {

	//Match SlotType technologies and layout of containers
	protected static final int ST_SYSTEM_CONTROLLER = 1; 
	protected static final int ST_SERVICE_MODULE = 2;
	protected static final int ST_EXPANSION_MODULE = 3;
	/**
	 * None of the query methods here test for this code, so a fan slot answers false to all three
	 * role questions.
	 */
	protected static final int ST_FAN_MODULE = 4;
	
	//Key for Slot
	protected static final String  SLOT_PREFIX = "SLOT_";
	 
	
	public boolean isSystemController(int slotPosition)
	{
		// For example, position 3 looks up the key "SLOT_3"; a stored object that is not a
		// SlotData would throw ClassCastException.
		SlotData s = (SlotData)get(SLOT_PREFIX + slotPosition);
		return s!=null?s.isSystemController():false;
	}
	
	public boolean isServiceModule(int slotPosition)
	{
		SlotData s = (SlotData)get(SLOT_PREFIX + slotPosition);
		return s!=null?s.isServiceModule():false;
	}
	
	public boolean isExpansionModule(int slotPosition)
	{
		SlotData s = (SlotData)get(SLOT_PREFIX + slotPosition);
		return s!=null?s.isExpansionModule():false;
	}

	
	public int getExpansionPosition(int slotPosition)
	{
		SlotData s = (SlotData)get(SLOT_PREFIX + slotPosition);
		// -1 means no slot entry exists; otherwise the value comes from SlotData, where it starts
		// at 2.
		return s==null?-1:s.getExpansionPosition();
	}
	
	
	
	
}
