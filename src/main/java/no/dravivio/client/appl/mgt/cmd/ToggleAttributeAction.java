/*
 * Flips a single attribute of a managed object between paired values and writes it back. execute
 * reads the current value through MgtUtil and inverts it when it is an AxxEnum or a Boolean. It
 * then saves the result with setAttribute; values of any other type are written back unchanged.
 * toggleEnumValue maps each label in four pairs to its partner, ignoring case, and keeps an
 * upper-case first letter.
 */
package no.dravivio.client.appl.mgt.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxString;
import no.dravivio.mgt.MOID;

/**
 * Perform a toggle of an attribute value.
 */
public class ToggleAttributeAction extends AxxAction {
    // Various toggle mappings
    private static final String ENABLE = "enable";
    private static final String DISABLE = "disable";
    private static final String ENABLED = "enabled";
    private static final String DISABLED = "disabled";
    private static final String ON = "on";
    private static final String OFF = "off";
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    public ToggleAttributeAction() {
        super("ToggleAttribute", "Toggle Attribute", "Toggles the value of an attribute");
    }

    /**
     * @return the result of the method execution
     */
    public AxxResult execute(AxxParam param) {
        ToggleAttributeParam p = (ToggleAttributeParam) param;
        String moidStr = p.moid.value();
        String name = p.attribute.value();

        // Any failure, from reading through saving, is logged as a warning and shown in a dialog,
        // and the method still returns OK.
        try {
            MOID moid = MOID.createMOID(moidStr);
            Object value = MgtUtil.getInstance().getAttribute(moid, name);
            if (value instanceof AxxEnum) {
                // The enum is changed in place, so the same object is the one saved below.
                toggleEnumValue((AxxEnum) value);
            }
            else if (value instanceof Boolean) {
                value = ((Boolean) value == Boolean.TRUE) ? Boolean.FALSE : Boolean.TRUE;
            }

            save(moid, name, value);
        }
        catch (Throwable t) {
            String msg = "Unable to toggle attribute " + name;
            Logger.getLogger().warn(msg, t);
            appContext.showErrorDialog(msg + ".\nSee log for more details.");
        }

        return OK;
    }

    /**
     * Toggle the label of the enumerated value.
     *
     * @param e the enumerated value
     */
    public static void toggleEnumValue(AxxEnum e) {
        String label = e.getLabel();
        String newLabel = "";

        // Labels are matched without regard to case, so "ENABLED" and "enabled" both map to
        // "disabled".
        if (label.equalsIgnoreCase(ENABLE)) {
            newLabel = DISABLE;
        }
        else if (label.equalsIgnoreCase(DISABLE)) {
            newLabel = ENABLE;
        }
        else if (label.equalsIgnoreCase(ENABLED)) {
            newLabel = DISABLED;
        }
        else if (label.equalsIgnoreCase(DISABLED)) {
            newLabel = ENABLED;
        }
        else if (label.equalsIgnoreCase(TRUE)) {
            newLabel = FALSE;
        }
        else if (label.equalsIgnoreCase(FALSE)) {
            newLabel = TRUE;
        }
        else if (label.equalsIgnoreCase(ON)) {
            newLabel = OFF;
        }
        else if (label.equalsIgnoreCase(OFF)) {
            newLabel = ON;
        }

        // Preserve capitalization of first letter
        char c1 = label.charAt(0);
        char c2 = newLabel.charAt(0);
        StringBuffer buf = new StringBuffer(newLabel);
        // Only the first letter is adjusted: "Enabled" becomes "Disabled", but "ON" becomes "Off".
        if (Character.isUpperCase(c1) && Character.isLowerCase(c2)) {
            buf.setCharAt(0, Character.toUpperCase(c2));
        }
        e.setValue(buf.toString());
    }

    /**
     * Saves the values to the MOID
     *
     * @param moid  - the MOID
     * @param name  - attribute name
     * @param value - the attribute value
     * @throws Exception if saving fails
     */
    protected void save(MOID moid, String name, Object value) throws Exception {
        // Protected, so a subclass can change how the value is written. Exceptions reach the catch
        // in execute.
        MgtUtil.getInstance().setAttribute(moid, name, value);
    }

    /**
     * Parameter used by this action.
     */
    public static class ToggleAttributeParam extends AxxParam {
        /**
         * The MOID related to the action (=null if n/a)
         */
        public AxxString moid = AxxString.create(null,
                null,
                "Managed Object Id");

        /**
         * Attribute name
         */
        public AxxString attribute = AxxString.create(null,
                null,
                "Attribute Name");
    }
}
