/*
 * Value objects that describe pending shelf commands: setting up or tearing down equipment
 * protection for a group and working slot, or provisioning an expected mode for a slot. Instances
 * are built through the static factory methods, and toString renders each one as short command
 * text such as "prot 3 (1)" or "prov 2 (5)".
 */
package no.dravivio.im.vines.shelf;

import java.io.Serializable;

class CommitItem {

	static class EquipmentProtection extends CommitItem {
		private int groupId;
		private int workingSlot;
		private int mode;
		/**
		 * True for a setup (printed as prot), false for a teardown (printed as unprot).
		 */
		private boolean create;

		public EquipmentProtection(int groupId, int working, int mode,
				boolean create) {
			this.groupId = groupId;
			this.workingSlot = working;
			this.mode = mode;
			this.create = create;
		}

		@Override
		public String toString() {
			String cmd;
			if (create) {
				cmd = "prot ";
			} else {
				cmd = "unprot ";
			}
			return cmd + workingSlot + " (" + mode + ")";
		}

		/**
		 * A pair is one setup and one teardown with the same working slot and mode; groupId is not
		 * compared, so prot 3 (1) and unprot 3 (1) pair even when their groups differ.
		 */
		public boolean isPair(EquipmentProtection ci) {
			if (ci != null && create != ci.create
					&& workingSlot == ci.workingSlot && mode == ci.mode) {
				return true;
			}
			return false;
		}

		public boolean isSetup() {
			return create;
		}

		public int getGroupId() {
			return groupId;
		}
	}

	/**
	 * Of the three classes, only this one is Serializable.
	 */
	static class ExpectedMode extends CommitItem implements Serializable {
		private static final long serialVersionUID = 3390350737986736868L;

		private int slotNumber;
		private int value;

		public ExpectedMode(int slotNumber, int value) {
			this.slotNumber = slotNumber;
			this.value = value;
		}

		/**
		 * @return the slotNumber
		 */
		public int getSlotNumber() {
			return slotNumber;
		}

		/**
		 * @return the value
		 */
		public int getValue() {
			return value;
		}

		@Override
		public String toString() {
			return "prov " + slotNumber + " (" + value + ")";
		}
	}

	public static ExpectedMode createExpectedMode(int slotNumber, int value) {
		return new ExpectedMode(slotNumber, value);
	}

	public static EquipmentProtection createEquipmentProtectionSetup(
			int groupId, int working, int mode) {
		return new EquipmentProtection(groupId, working, mode, true);
	}

	/**
	 * Same fields as a setup but with create false, so isSetup returns false and toString prints
	 * unprot.
	 */
	public static EquipmentProtection createEquipmentProtectionTearDown(
			int groupId, int working, int mode) {
		return new EquipmentProtection(groupId, working, mode, false);
	}

}
