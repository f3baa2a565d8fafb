/*
 * Starts an in-place rename of the selected element in whichever of the tree or the list the view
 * panel says was last active. With the tree it hands off to the tree model's edit-node controller.
 * With the list it starts editing the anchor row and gives focus to the editor.
 */
package no.dravivio.client.appl.dbbrowser.cmd;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import no.dravivio.client.appl.dbbrowser.DBbrowserTreeModel;
import no.dravivio.client.appl.dbbrowser.DBbrowserViewList;
import no.dravivio.client.appl.dbbrowser.DBbrowserViewPanel;
import no.dravivio.client.gui.AxxTree;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * RenameAction
 * 
 */
public class RenameAction extends AxxAction {
    /**
     * Identifier for rename actions
     */
    public final static String RENAME = "Rename";

    /**
     * Default constructor
     */
    public RenameAction() {
        super(RENAME, RENAME, "Rename.gif", "Renames the selected element", null, 'e');
    }

    /**
     * Executes this AxxAction. Starts renaming the selected element in the
     * last active component, the tree or the list.
     * @param param
     * @return
     */
    public AxxResult execute(AxxParam param) {
        final AxxTree tree = appContext.get(AxxTree.class);
        DBbrowserViewPanel panel = appContext.get(DBbrowserViewPanel.class);
        // Any value other than the two constants, or the tree case with no selected node, does
        // nothing, and OK is still returned.
        int lastActive = panel.getLastActiveComponentReference();
        if (lastActive == DBbrowserViewPanel.LAST_ACTIVE_TREE &&
                tree.getSelectedNode() != null) {
            DBbrowserTreeModel model = (DBbrowserTreeModel)tree.getModel();
            model.getEditNodeController().rename();
        } else if (lastActive == DBbrowserViewPanel.LAST_ACTIVE_LIST) {
            // The casts require that the panel's component is a JScrollPane whose viewport view is
            // a DBbrowserViewList; any other component throws ClassCastException.
            DBbrowserViewList dataList = (DBbrowserViewList)((JScrollPane) panel.getComponent()).getViewport().getView();
            if (dataList.getSelectedValue() != null) {
                ListSelectionModel rsm = dataList.getSelectionModel();
                int anchorRow = rsm.getAnchorSelectionIndex();
                // The F2-edit flag is turned on only around the editCellAt call and is cleared
                // again at 129, so it is set only while this action starts the edit.
                dataList.setF2EditValid(true);
                dataList.editCellAt(anchorRow, null);
                Component editorComp = dataList.getEditorComponent();
                // If editing did not start, no editor component exists, so focus is requested only
                // when there is one.
                if (editorComp != null) {
                    editorComp.requestFocus();
                }
                dataList.setF2EditValid(false);
            }
        }
        return AxxResult.OK;
    }
}
