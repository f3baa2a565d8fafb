package no.dravivio.client.gui.renderers;

import javax.swing.tree.TreeCellEditor;

/**
 * Interface for specialized tree cell editors
 */
public interface IAxxTreeCellEditor extends TreeCellEditor {
    /**
     * Whether to edit the cell immediately
     * @param x the x position
     * @param y the y position
     * @param isSelected if the cell is selected
     * @return true if the cell should be edited immediately
     */
    public boolean canEditImmediately(int x, int y, boolean isSelected);
}
