/*
 * Reads slot and equipment-protection-group inventory from a ManagedResource and writes user
 * changes back to it. The two getters walk the resource's managed objects in batches and turn each
 * attribute list into a model object. getEQPInventory makes one extra attribute read per group to
 * fetch the expected mode of the group's working slot. commit applies the items in list order: it
 * sets slot modes, or creates and deletes protection groups. The two private helpers build object
 * identifiers from the resource's RID.
 */
package no.dravivio.im.vines.shelf;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.im.vines.shelf.model.EQPInventory;
import no.dravivio.im.vines.shelf.model.SlotInventory;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;

/**
 * Implementation of the NodeAccessProvider for VINES.
 */
final class VINESNodeAccessProvider implements NodeAccessProvider {

	private ManagedResource resource;

	public VINESNodeAccessProvider(ManagedResource resource) {
		this.resource = resource;
	}

	public List<SlotInventory> getSlotInventory() {
		List<SlotInventory> inventory = new ArrayList<SlotInventory>();
		AxxIterator iter = resource.getIterator("no.dravivio.im.vines.shelf.Slot", null, null, new String[] { "SlotNumber", "ExpectedMode", "InstalledModule" });
		while (iter.hasNext()) {
			// Fetches up to 100 attribute lists per call until hasNext is false; each element is
			// cast to MoAttributeList and carries only the three requested attributes.
			Object[] next_n = iter.next_n(100);
			for (Object next : next_n) {
				MoAttributeList nextList = (MoAttributeList) next;
				Integer slotNumber = (Integer) nextList.getValue("SlotNumber");
				Integer installedModule = (Integer) nextList.getValue("InstalledModule");
				Integer expectedMode = (Integer) nextList.getValue("ExpectedMode");
				SlotInventory inv = new SlotInventory(slotNumber, installedModule, expectedMode);
				inventory.add(inv);
			}
		}
		return inventory;
	}

	public List<EQPInventory> getEQPInventory() {
		List<EQPInventory> inventory = new ArrayList<EQPInventory>();
		AxxIterator iter = resource.getIterator("no.dravivio.im.vines.shelf.EquipmentProtectionGroup", null, null,
				new String[] { "GroupNo", "WorkingModule" });
		while (iter.hasNext()) {
			Object[] next_n = iter.next_n(100);
			for (Object next : next_n) {
				MoAttributeList nextList = (MoAttributeList) next;
				Integer groupNo = (Integer) nextList.getValue("GroupNo");
				MOID working = (MOID) nextList.getValue("WorkingModule");
				// Takes the integer index at position 1 of the working module's MOID as its slot
				// number, so the slot's current ExpectedMode can be looked up separately.
				int workingNo = MOIDUtil.parseIntIndexAt(working, 1);
				// One remote read per group, so the cost grows with the number of protection
				// groups.
				Integer mode = (Integer) resource.getAttribute(createSlotMoid(workingNo), "ExpectedMode");
				EQPInventory eqp = new EQPInventory(groupNo, workingNo, mode);
				inventory.add(eqp);
			}
		}
		return inventory;
	}

	/**
	 * Items run strictly in list order, so a delete and a later create for the same group take
	 * effect in that sequence; items of any other CommitItem subtype are ignored.
	 */
	public void commit(List<CommitItem> inOrderCommit) {
		for (CommitItem ci : inOrderCommit) {
			if (ci instanceof CommitItem.ExpectedMode) {
				CommitItem.ExpectedMode mode = (CommitItem.ExpectedMode) ci;
				resource.setAttribute(createSlotMoid(mode.getSlotNumber()), "ExpectedMode", mode.getValue());
			} else if (ci instanceof CommitItem.EquipmentProtection) {
				CommitItem.EquipmentProtection eqp = (CommitItem.EquipmentProtection) ci;
				if (eqp.isSetup()) {
					AttributeList createAtts = new AttributeList();
					createAtts.add("GroupNo", new Integer(eqp.getGroupId()));
					// The group is created with GroupNo as its only attribute.
					resource.create("no.dravivio.im.vines.shelf.EquipmentProtectionGroup", null, createAtts);
				} else {
					resource.delete(createEQPMoid(eqp.getGroupId()));
				}
			}
		}
	}

	private MOID createSlotMoid(int slotNumber) {
		// Slot 3 gives instance "slot:3", and createEQPMoid with group 2 gives "eqp:2", both
		// scoped to this resource's RID.
		return new MOID("no.dravivio.im.vines.shelf.Slot", "slot:" + slotNumber, resource.getRID());
	}

	private MOID createEQPMoid(int groupId) {
		return new MOID("no.dravivio.im.vines.shelf.EquipmentProtectionGroup", "eqp:" + groupId, resource.getRID());
	}
}
