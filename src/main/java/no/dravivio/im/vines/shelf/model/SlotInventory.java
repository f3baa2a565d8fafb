package no.dravivio.im.vines.shelf.model;

import java.io.Serializable;

/**
 * Stores the inventory of one slot.
 * It also stores the original expected mode and the current expected mode
 * (which may differ from the original expected mode).
 */
public final class SlotInventory implements Serializable {
    private static final long serialVersionUID = 3220723448605379323L;

    /**
     * NO_CARD and UNEQUIPPED share the value 1, so an installed module value of 1 always reads as
     * empty.
     */
    private static final int NO_CARD = 1;
    private static final int UNEQUIPPED = 1;

    private final int slotNumber;
    private final int installedModule;
    /**
     * The original mode never changes, so isChanged compares the current mode with the mode given
     * at construction.
     */
    private final int originalExpectedMode;
    private int currentExpectedMode;

    public SlotInventory(int slotNumber, int installedModule, int expectedMode) {
        this.slotNumber = slotNumber;
        this.installedModule = installedModule;
        this.originalExpectedMode = expectedMode;
        this.currentExpectedMode = expectedMode;
    }

    /**
     * @return the slotNumber
     */
    public int getSlotNumber() {
        return slotNumber;
    }

    /**
     * @return the installedModule
     */
    public int getInstalledModule() {
        return installedModule;
    }

    /**
     * @return the originalExpectedMode
     */
    public int getOriginalExpectedMode() {
        return originalExpectedMode;
    }

    /**
     * @return the currentExpectedMode
     */
    public int getCurrentExpectedMode() {
        return currentExpectedMode;
    }

    /**
     * @param newMode the currentExpectedMode to set
     */
    public void setExpectedMode(int newMode) {
        this.currentExpectedMode = newMode;
    }

    /**
     * An empty slot uses the same marker for module and mode, and starts unchanged.
     */
    public static SlotInventory emptyInventory(int slotNumber) {
        return new SlotInventory(slotNumber, NO_CARD, UNEQUIPPED);
    }

    public boolean isEmpty() {
        return (installedModule == NO_CARD);
    }

    public boolean isChanged() {
        return currentExpectedMode != originalExpectedMode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SlotInventory(Slot:").append(slotNumber);
        sb.append(",Card:").append(installedModule);
        sb.append(",Mode:").append(currentExpectedMode);
        sb.append("(").append(originalExpectedMode).append("))");
        return sb.toString();
    }
}
