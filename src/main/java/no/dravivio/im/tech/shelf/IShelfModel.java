/*
 * Declares three per-slot questions, each taking a slot position, about whether the slot is a
 * system controller, service module or expansion module.
 */
package no.dravivio.im.tech.shelf;

public interface IShelfModel {

	public boolean isSystemController(int slotPosition);
	
	public boolean isServiceModule(int slotPosition);
	
	public boolean isExpansionModule(int slotPosition);
	
}
