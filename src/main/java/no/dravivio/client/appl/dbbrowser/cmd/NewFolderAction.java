package no.dravivio.client.appl.dbbrowser.cmd;

import no.dravivio.client.appl.dbbrowser.DBbrowserTreeModel;
import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * NewFolderAction
 * 
 */
public class NewFolderAction extends AxxAction {
    /**
     * Identifier for new folder actions
     */
    public final static String NEW_FOLDER = "Folder";

    /**
     * Default constructor
     */
    public NewFolderAction() {
        super(NEW_FOLDER, NEW_FOLDER, null, "Creates a new folder", null,
                'F');
    }

    /**
     * Executes this AxxAction. Adds a new folder node to the tree model.
     * @param param
     * @return
     */
    public AxxResult execute(AxxParam param) {
        // Fails with a ClassCastException or NullPointerException if no AxxTree is registered, or
        // if its model is not a DBbrowserTreeModel.
        final AxxTree tree = appContext.get(AxxTree.class);
        DBbrowserTreeModel model = (DBbrowserTreeModel) tree.getModel();
        // The node is always added with the label "NewFolder"; the tree is passed so the model can
        // act on it, for example to select the new node.
        model.addNode("NewFolder", tree);

        return AxxResult.OK;
    }
}
