/*
 * Builds a DBbrowserTreeModel over a temporary "templates" folder that holds Alpha with the
 * subfolders Sub1 and Sub2. The test opens Alpha, renames it to Gamma through the tree's cell
 * editor, and expects both subfolders to still be listed under the renamed node. Building a node's
 * data runs asynchronously, so the test polls the node after opening it and again after renaming
 * it.
 */
package no.dravivio.client.appl.dbbrowser;

import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.io.File;

import javax.swing.JTextField;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreePath;

import no.dravivio.client.gui.AxxTree;
import no.dravivio.common.db.FileDirectoryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The repository browser's folder tree: a folder renamed in the tree keeps its subfolders.
 */
public class DBbrowserTreeModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void renamedFolderKeepsItsSubfolders() throws Exception {
        // newFolder creates each missing folder along the given path.
        folder.newFolder("templates", "Alpha", "Sub1");
        folder.newFolder("templates", "Alpha", "Sub2");
        FileDirectoryView view = new FileDirectoryView("template", new File(folder.getRoot(), "templates"));
        AxxTree tree = new AxxTree();
        tree.setEditable(true);
        DBbrowserTreeModel model = new DBbrowserTreeModel(tree, new String[0]);
        tree.setModel(model);
        // The view is registered under the type "template", the same type the node below is given.
        model.directoryViewList.add(new DirectoryViewStorage("template", view));
        DBbrowserTreeNode templates = new DBbrowserTreeNode("templates");
        templates.initAsRoot();
        templates.setDirectoryViewType("template");
        templates.setUserObject(view.getRoot());
        // traverseDir fills the templates node from the directory view, and the node is then hung
        // under the model's root.
        model.traverseDir(view.getRoot(), templates, view, true);
        ((DBbrowserTreeNode) model.getRoot()).add(templates);
        DBbrowserTreeNode alpha = (DBbrowserTreeNode) templates.getChildAt(0);
        // buildData runs in the background, so the test waits until the node stops building.
        model.buildData(alpha, null);
        waitForBuild(alpha);

        // The user renames the opened folder in the tree's cell editor
        tree.setSelectionPath(new TreePath(alpha.getPath()));
        DefaultTreeCellEditor editor = (DefaultTreeCellEditor) tree.getCellEditor();
        // The editor returns a container whose first component is the text field being edited.
        Container field = (Container) editor.getTreeCellEditorComponent(tree, alpha, true, true, false, 2);
        ((JTextField) field.getComponent(0)).setText("Gamma");
        // The rename is expected to follow from reading the editor's value. The folder is then
        // rebuilt, so the test waits again.
        editor.getCellEditorValue();
        waitForBuild(alpha);

        assertEquals("Gamma", alpha.getLabel());
        assertEquals(2, alpha.getChildCount());
    }

    /**
     * Polls for at most 5 s and returns quietly on a timeout, leaving the assertions to fail.
     */
    private static void waitForBuild(DBbrowserTreeNode node) throws InterruptedException {
        for (int i = 0; i < 100 && node.isBuildingData(); i++) {
            Thread.sleep(50);
        }
    }
}
