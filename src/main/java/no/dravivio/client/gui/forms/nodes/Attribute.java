package no.dravivio.client.gui.forms.nodes;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.mgt.MOID;

/**
 * Node showing the attribute named by its id of the managed object it is bound to.
 */
public class Attribute extends AxxFormNode {

    public Attribute() {
        super();
    }

    /**
     * Nodes bound to no object, or to a class only, have nothing to read.
     */
    public boolean fetch(AxxFormModel model) throws Exception {
        MOID moid = getMOID();
        // A class-only MOID has no object id, and without an id there is no attribute to read. In
        // both cases the value is left unchanged and fetch still succeeds.
        if (moid != null && moid.getObjectId() != null && getId() != null) {
            setValue(MgtUtil.getInstance().getAttribute(moid, getId()));
        }
        return true;
    }

    /**
     * Writes an edited value to the object. Nodes filled from a table row (marked "lazy" by
     * their panel) are saved with the table instead.
     */
    public boolean commit(AxxFormModel model) throws Exception {
        MOID moid = getMOID();
        // Unedited nodes are not written. A node with any "lazy" property is skipped, whatever the
        // property's value.
        if (isEdited() && moid != null && moid.getObjectId() != null && getProperty("lazy") == null) {
            MgtUtil.getInstance().setAttribute(moid, getId(), getValue());
        }
        return true;
    }
}
