package no.dravivio.client.gui.forms.nodes;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.ITargetable;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.mgt.MOID;

/**
 * Sub-form: when targeted with an object, the form file in the "file" property is read for that
 * object and its nodes replace the children of this node. The value is the object shown.
 * <p>The element hears "Subform.askSaveChanges" first and may cancel the change, then
 * "Subform.cleanUp", then the new value.
 */
public class Form extends AxxFormNode implements ITargetable {

    private boolean cancelled;

    public Form() {
        super();
    }

    /**
     * Shows the sub-form for the object in the event (a MOID or an AxxMOIDEnum holding one).
     */
    public void handleEvent(AxxFormNode source, Object data) {
        // An AxxMOIDEnum is unwrapped to its label. Anything that is not then a MOID, including
        // null, leaves the sub-form empty.
        Object label = data instanceof AxxMOIDEnum ? ((AxxMOIDEnum) data).getLabel() : data;
        MOID moid = label instanceof MOID ? (MOID) label : null;

        // The flag is reset before asking and read right after, so only a cancel made while the
        // element handles this question stops the change.
        cancelled = false;
        setProperty("Subform.askSaveChanges", moid);
        if (cancelled) {
            return;
        }
        setProperty("Subform.cleanUp", moid);
        // The old children go before the new ones are added. With no MOID the node is left empty.
        removeAll();

        AxxFormModel model = getModel();
        if (moid != null) {
            String file = (String) getProperty("file");
            // A sub-form that can't be read is only logged. The node stays empty but still takes
            // the new object and value.
            try {
                AxxFormModel sub = new AxxFormModel(new Address(file));
                AxxFormNode[] nodes = sub.getRoot().getChildren();
                for (int i = 0; i < nodes.length; i++) {
                    // Only the children of the sub-form's root are moved under this node; the root
                    // itself is not added.
                    model.add(this, nodes[i]);
                }
            } catch (Exception e) {
                Logger.getLogger().error("Unable to read sub-form: '" + file + "'", e);
            }
        }
        model.setMOID(this, moid);
        setValue(moid);
    }

    /**
     * Keeps the current sub-form; called when the user cancels leaving unsaved changes.
     */
    public void cancel() {
        cancelled = true;
    }
}
