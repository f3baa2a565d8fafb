/*
 * Interfaces for objects that render or edit form nodes.
 */
package no.dravivio.client.gui.forms;

import java.awt.event.ActionListener;

/**
 * Renderer that also exposes an edited value and notifies action listeners.
 */
public interface IFormEditor extends IFormRenderer
{
    Object getCellEditorValue();
    public void addActionListener(ActionListener listener);
    public void removeActionListener(ActionListener listener);
}
