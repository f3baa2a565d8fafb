package no.dravivio.client.appl.dbbrowser.cmd;

import javax.swing.tree.TreePath;

import no.dravivio.client.appl.dbbrowser.DBbrowserTreeNode;
import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * UpAction is a tree navigation action.
 * 
 */
public class UpAction extends AxxAction {
    /**
     * Identifier for up actions
     */
    public final static String UP = "Up";

    /**
     * Default constructor
     */
    public UpAction() {
        super(UP, "$UP", "Up.gif", "Up one level", null, ' ');
    }

    /**
     * Executes this AxxAction. 
     * Selects the parent of the selected tree node, unless the parent is
     * the "Wait..." placeholder node.
     * 
     * @param params
     * @return
     */
    public AxxResult execute(AxxParam params) {
        final AxxTree tree = appContext.get(AxxTree.class);
        DBbrowserTreeNode node = (DBbrowserTreeNode)tree.getSelectedNode();
        // With no selection, or a root without a parent, the action leaves the selection
        // unchanged.
        DBbrowserTreeNode parentNode = node != null ? (DBbrowserTreeNode)node.getParent() : null;
        // The placeholder shown while children load is matched by its exact label, so renaming
        // that label elsewhere would let Up select it.
        if (parentNode != null && !parentNode.getLabel().equals("Wait...")) {    
            TreePath tp = tree.getSelectionPath();
            if (tp != null) {
                // At the root the parent path is null, which clears the selection.
                tp = tp.getParentPath();
                tree.setSelectionPath(tp);
                tree.scrollPathToVisible(tp);
            }
        }
        return OK;
    }
}
