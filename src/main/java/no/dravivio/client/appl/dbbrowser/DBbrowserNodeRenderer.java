package no.dravivio.client.appl.dbbrowser;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import no.dravivio.common.resource.ResourceService;

/**
 * Tree cell renderer for the repository browser tree.
 */
public class DBbrowserNodeRenderer extends DefaultTreeCellRenderer {
	/**
	 * Loaded once per class; shared by every renderer instance.
	 */
	public static final ImageIcon folderClosed=ResourceService.getInstance().getImage("Folder.gif");
   public static final ImageIcon folderOpen=ResourceService.getInstance().getImage("Folder_open.gif");
	/**
	 * Overrides the default and returns this DBbrowserNodeRenderer
	 * configured to display the specified value.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// Values of other types get no super call, so this renderer comes back with whatever state
		// it had from the last cell.
		if (value instanceof DBbrowserTreeNode) {
			DBbrowserTreeNode item = (DBbrowserTreeNode) value;
			super.getTreeCellRendererComponent(tree, value, selected, expanded,
					leaf, row, hasFocus);
			// Non-root folders switch between open and closed icons; the root keeps its own icon.
			if (item.isFolder()) {
				// We have a directory
				if (!item.isRoot()) {
               setIcon(expanded ? folderOpen : folderClosed);
				} else {
					setIcon(item.getIcon());
				}
            // Changes the renderer's default leaf icon, which stays set for later cells.
            setLeafIcon(folderClosed);

			} else {
				// We have a resource which is a leaf
				setIcon(item.getIcon());
			}
		}
		return this;
	}
}
