package no.dravivio.client.gui.forms.nodes;

import no.dravivio.client.gui.forms.AxxFormModel;

/**
 * Attribute node of a paragraph radio button. The element sets the commit flag when the
 * button's value is to be saved, e.g. only for the selected button of a choice.
 */
public class ParagraphRadioButton extends Attribute {

    private boolean commit;

    public ParagraphRadioButton() {
        super();
    }

    public boolean getCommit() {
        return commit;
    }

    public void setCommit(boolean commit) {
        this.commit = commit;
    }

    public boolean commit(AxxFormModel model) throws Exception {
        // Without the flag nothing is written, even when the node is edited.
        if (!commit) {
            return true;
        }
        boolean ok = super.commit(model);
        // The flag lasts for one write. It is cleared even when the write reports failure, but
        // stays set if the write throws.
        commit = false;
        return ok;
    }
}
