/*
 * Sets the attributes of one managed object from the input environment of a SetManagementAction
 * parameter. SetManagementAction adds this operation to its OpThread and reads the public param
 * field so it does not queue two operations for the same moid. execute fetches the object's
 * property constraints and keeps only the environment entries whose constraint value is an
 * AxxEnum. It sets each of these from the input text and writes them all in one setAttributes
 * call.
 */
package no.dravivio.client.appl.mgt.cmd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.Operation;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.MOID;

/**
 * Operation to perform manage and unmanage
 */
class ManageOp extends Operation {
    /** Set Management Parameter */
    public SetManagementAction.SetAttributesParam param;

    /** Application Context */
    public ApplicationContext appContext;

    /**
     * Constructor
     *
     * @param param the set management parameters
     * @param appContext the application context
     */
    public ManageOp(SetManagementAction.SetAttributesParam param, ApplicationContext appContext) {
        this.param = param;
        this.appContext = appContext;
    }

    /**
     * @return SUCCESS if the attributes were set, otherwise ERROR
     */
    public Object execute() {
        String moidStr = param.moid.value();

        // A null moid skips all the work and returns ERROR.
        if (moidStr != null) {
            MOID moid = MOID.createMOID(moidStr);

            Map constraints;
            try {
                constraints = MgtUtil.getInstance().getConstraints(moid);
            }
            catch (Exception e1) {
                appContext.error("Unable to get constraints for: " + moid, e1);
                // Without constraints no input can be matched, so the operation fails before
                // anything is written.
                return ERROR;
            }

            // Get the environment with input values
            Env env = param.getEnv();
            HashMap attributes = new HashMap();
            Iterator i = env.keyIterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                // moid is the parameter's own key, not an attribute to set.
                if (!key.equals("moid")) {
                    String v = env.getObject(key).toString();

                    PropertyConstraint pc = (PropertyConstraint) constraints.get(key);
                    if (pc != null) {
                        // Set attribute & value
                        Object value = PropertyConstraint.getConstraintValue(pc);
                        if (value != null) {

                            // Only enumerated values are accepted here: the input text, for
                            // example "true", is passed to the enum's setValue, and a constraint
                            // of any other type is dropped.
                            if (value instanceof AxxEnum) {
                                ((AxxEnum) value).setValue(v);
                            }
                            else {
                                value = null;
                            }

                            // Add only if non null
                            if (value != null) {
                                attributes.put(key, value);
                            }
                        }
                    }
                }
            }

            // Save only if there are attributes
            if (attributes.size() > 0) {
                try {
                    MgtUtil.getInstance().setAttributes(moid, attributes);
                    return SUCCESS;
                }
                catch (Exception e) {
                    String error = "Unable to set attributes!";
                    appContext.showErrorDialog(error + "\n" + e.getMessage());
                    appContext.error(error, e);
                }
            }
        }
        return ERROR;
    }
}
