/*
 * Holds one slot number for a PM query; it has no setter.
 */
package no.dravivio.im.common.pm;

public class PMQuerySlotSettings
{
	private int slotNumber;

	public PMQuerySlotSettings(int sn)
	{
		slotNumber = sn;
	}


	public int getSlotNumber()
	{
		return slotNumber;
	}

}
