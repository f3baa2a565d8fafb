/*
 * Swing tree cell renderer that colors and sets icons for MOIDTreeNode values. It reads its color
 * pairs once at construction, mostly from the look and feel. For each cell it picks a pair before
 * DefaultTreeCellRenderer configures the label, then replaces the icon: open or closed folder
 * images for folders, the node's own icon otherwise.
 */
package no.dravivio.client.appl.mgttree;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import no.dravivio.common.resource.ResourceService;

public class NodeRenderer extends DefaultTreeCellRenderer {

    ImageIcon folderClosed  = ResourceService.getInstance().getImage("Folder.gif");
    ImageIcon folderOpen  = ResourceService.getInstance().getImage("Folder_open.gif");

    Color bgNoFocus;

    Color fgNoFocus;
    Color bgFocus;
    Color fgFocus;
    
    Color bgHilighted;
    Color fgHilighted;
    
    
    public NodeRenderer() {
    	bgNoFocus = SystemColor.control;
        fgNoFocus = UIManager.getColor("Tree.textForeground");
        bgFocus   = UIManager.getColor("Tree.selectionBackground");
        fgFocus   = UIManager.getColor("Tree.selectionForeground");
        bgHilighted   = UIManager.getColor("Tree.selectionBackground");
        fgHilighted   = UIManager.getColor("Tree.selectionForeground");
    }
    
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
        if (value instanceof MOIDTreeNode) {
            MOIDTreeNode item = (MOIDTreeNode)value;

            // A highlighted item is drawn with selection colors even when the tree has not
            // selected it, by forcing selected to true.
            if (item.isHilighted()) {
            	setBackgroundSelectionColor(bgHilighted);
            	setTextSelectionColor(fgHilighted);
            	selected = true;
            } else {
	        	// A selected row in a tree without focus gets the control background and the
	        	// normal tree text color.
	        	if (selected && !hasFocus) {
	            	setBackgroundSelectionColor(bgNoFocus);
	            	setTextSelectionColor(fgNoFocus);
	        	} else {
	            	setBackgroundSelectionColor(bgFocus);
	            	setTextSelectionColor(fgFocus);
	        	}
            }
        	
            // The colors must be set before this call, which reads them. The icon is set
            // afterwards because this call assigns its own icon.
            super.getTreeCellRendererComponent(tree, value, selected,
                                               expanded, leaf, row, hasFocus);

            if (item.isFolder()) {
                setIcon(expanded?folderOpen:folderClosed);
            } else {
                setIcon(item.getIcon());
            }
        }
        // The same renderer instance is returned for every cell.
        return this;
    }

}
