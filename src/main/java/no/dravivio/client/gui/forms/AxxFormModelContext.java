package no.dravivio.client.gui.forms;

import no.dravivio.common.IContextProvider;

/**
 * <code>AxxFormModel</code> context provider. The
 * <code>AxxFormModelContext</code> offer application context
 * information based on a <code>AxxFormModel</code>.
 */
public class AxxFormModelContext implements IContextProvider {

    private AxxFormModel model;

    /**
     * Constructs a <code>AxxFormModelContext</code>.
     * @param model
     */
    public AxxFormModelContext(AxxFormModel model) {
        this.model = model;
    }

    /**
     * {@inheritDoc}
     */
    public String getContext(String id) {
        // A dotted id such as "address.x" or "nodeId.prop" splits at the first dot; the head picks
        // the source and the tail is passed on.
        int dot = id.indexOf('.');
        String item = dot > -1 ? id.substring(0, dot) : id;
        if (item.equals("address")) {
            // Without a dot, dot is -1 and dot + 1 is 0, so the whole id is passed on again.
            return model.getAddress().getContext(id.substring(dot + 1));
        } else {
            AxxFormNode node = model.getNode(item);
            if (node != null) {
                return node.getContext(id.substring(dot + 1));
            }
            // Unknown node ids yield null instead of throwing.
            return null;
        }
    }
}
