/*
 * Swing tree model rooted at a NodeProxy; with asksAllowsChildren false any node without children
 * shows as a leaf.
 */
package no.dravivio.client.gui.configuration;

import javax.swing.tree.DefaultTreeModel;

public class ConfigTreeModel extends DefaultTreeModel{
    NodeProxy current;

    public ConfigTreeModel(NodeProxy root){
        super(root);
        super.setAsksAllowsChildren(false);
    }
}
