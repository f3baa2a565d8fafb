/*
 * Writes one or more attributes of a managed object from the values in an action's input
 * environment, optionally after a warning dialog. Both isAuthorized and execute fetch the object's
 * property constraints and pass them, with the environment, to toAttributeList. That method
 * converts each input string to the type of the matching constraint value. isAuthorized then
 * requires an editable constraint for every converted attribute, and execute saves the whole map
 * in one call through save.
 */
package no.dravivio.client.appl.mgt.cmd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxString;
import no.dravivio.common.val.AxxValue;
import no.dravivio.mgt.MOID;

/**
 * Set Attribute Action
 */
public class SetAttributesAction extends AxxAction {
    public SetAttributesAction() {
        super("SetAttributes", "Set Attributes", "Set one or more attributes in the Management System");
    }

    /**
     * Checks if current user is authorized to perform this action.
     */
    @Override
    public boolean isAuthorized(AxxParam param) {
        boolean authorized = true;

        SetAttributesParam p = (SetAttributesParam) param;
        String moidStr = p.moid.value();

        if (moidStr != null) {
            MOID moid = MOID.createMOID(moidStr);
            Map<String, PropertyConstraint> constraints;
            try {
                constraints = MgtUtil.getInstance().getConstraints(moid);
            }
            catch (Exception e1) {
                appContext.error("Unable to get constraints for: " + moid, e1);
                return authorized;
            }
            // Every attribute to set must have an editable constraint
            Map<String, Object> attributes = toAttributeList(constraints, param.getEnv());
            // Authorization uses the same conversion as execute, so an input that fails conversion
            // is neither checked here nor saved later.
            Iterator iter = attributes.keySet().iterator();
            PropertyConstraint pc;
            // The loop stops at the first attribute whose constraint is missing or not editable.
            while (authorized && iter.hasNext()) {
                pc = constraints.get(iter.next());

                if (pc == null || pc.isEditable() == false) {
                    authorized = false;
                }
            }
        }

        return authorized;
    }

    /**
     * @return the result of the method execution
     */
    public AxxResult execute(AxxParam param) {
        SetAttributesParam p = (SetAttributesParam) param;
        String moidStr = p.moid.value();

        // A null moid skips straight to the ERROR return without fetching constraints.
        if (moidStr != null) {
            MOID moid = MOID.createMOID(moidStr);
            Map<String, PropertyConstraint> constraints;
            try {
                constraints = MgtUtil.getInstance().getConstraints(moid);
            }
            catch (Exception e1) {
                appContext.error("Unable to get constraints for: " + moid, e1);
                return ERROR;
            }

            // Get the environment with input values
            Env env = param.getEnv();
            // Generate an attribute list
            Map<String, Object> attributes = toAttributeList(constraints, env);
            // Save only if there are attributes
            if (attributes.size() > 0) {
                try {
                    // When a warning text is set, the save runs only if the user presses OK.
                    // Cancelling skips the save but still returns OK.
                    if (p.warning.value() != null) {
                        int result = appContext.showWarningDialog(p.warning.value(), "Warning", JOptionPane.OK_CANCEL_OPTION);
                        if (result == JOptionPane.OK_OPTION) {
                            save(moid, attributes);
                        }
                    }
                    else {
                        save(moid, attributes);
                    }
                    return OK;
                }
                catch (Exception e) {
                    // Errors from save are shown and logged, and the method then falls through to
                    // ERROR.
                    String error = "Unable to set attributes!";
                    appContext.showErrorDialog(error + "\n" + e.getMessage());
                    appContext.error(error, e);
                }
            }
        }
        return ERROR;
    }

    /**
     * Converts a set of constraints, with an environment to an attributes list
     *
     * @param constraints the original constraints
     * @param env         the input environment
     * @return the attributes
     */
    private Map<String, Object> toAttributeList(Map<String, PropertyConstraint> constraints,
                                                Env env) {
        // Initialize new attribute list
        Map<String, Object> attributes = new HashMap<String, Object>();
        // Iterate environment
        Iterator<String> i = env.keyIterator();
        // Each environment key except the action's own moid and warning parameters is matched to a
        // constraint by name. Keys without a constraint are ignored.
        while (i.hasNext()) {
            String key = i.next();

            if (!key.equals("moid") && !key.equals("warning")) {
                String v = env.getObject(key).toString();

                PropertyConstraint pc = constraints.get(key);
                if (pc != null) {
                    // Set attribute & value
                    Object value = PropertyConstraint.getConstraintValue(pc);
                    try {
                        if (value instanceof String) {
                            value = v;
                        }
                        else if (value instanceof Integer) {
                            // A bad number such as "12a" throws NumberFormatException; the catch
                            // below logs it as a warning, so only that key is left out.
                            value = new Integer(v);
                        }
                        else if (value instanceof AxxEnum) {
                            ((AxxEnum) value).setValue(v);
                        }
                        else if (value instanceof Boolean) {
                            // Boolean parsing gives true only for "true" in any case; any other
                            // text, such as "yes", becomes false.
                            value = new Boolean(v);
                        }
                        else if (value instanceof Long) {
                            value = new Long(v);
                        }
                        else if (value instanceof AxxValue) {
                            ((AxxValue) value).setValue(v);
                        }
                        else {
                            // A value of an unsupported type is logged and left out of the map.
                            value = null;
                            Logger.getLogger().error("Datatype not supported");
                        }

                        // Add only if non null
                        if (value != null) {
                            attributes.put(key, value);
                        }
                    }
                    catch (Throwable t) {
                        Logger.getLogger().warn("Unable to set attribute " + key, t);
                    }
                }
            }
        }

        return attributes;
    }

    /**
     * Saves the values to the MOID
     *
     * @param moid       the MOID
     * @param attributes the attributes
     * @throws Exception if saving fails
     */
    protected void save(MOID moid, Map<String, Object> attributes) throws Exception {
        // Protected, so a subclass can change how the converted map is written. Exceptions
        // propagate to the catch in execute.
        MgtUtil.getInstance().setAttributes(moid, attributes);
    }

    /**
     * Parameter used by this action.
     */
    public static class SetAttributesParam extends AxxParam {
        /**
         * The MOID related to the action (=null if n/a)
         */
        public AxxString moid = AxxString.create(null,
                null,
                "Managed Object ID");

        /**
         * warning message displayed in a dialog
         */
        public AxxString warning = AxxString.create(null,
                null,
                "Warning message dialog");

    }
}
