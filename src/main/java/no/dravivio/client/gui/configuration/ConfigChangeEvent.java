/*
 * Carries a single int change code; the three constants are distinct powers of two.
 */
package no.dravivio.client.gui.configuration;

public class ConfigChangeEvent {
    public static final int ATTRIBUTE_MODIFIED = 1;
    public static final int CHILD_ADDED = 2;
    public static final int CHILD_REMOVED = 4;

    /**
     * The -1 default is always replaced by the constructor.
     */
    private int changeID = -1;

    public ConfigChangeEvent(int changeID) {
        super();
        this.changeID = changeID;
    }

    public int getChangeID() {
        return changeID;
    }

    public void setChangeID(int changeID) {
        this.changeID = changeID;
    }
}
