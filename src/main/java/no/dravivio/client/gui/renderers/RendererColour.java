/*
 * Renderer for table cells and form fields that shows a colour value as a filled panel. Both
 * methods recolour one static panel, shared by every instance, and return it. The value must be a
 * Color; any other type throws ClassCastException.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormRenderer;
import no.dravivio.client.gui.table.AxxTableRenderer;

/**
 *
 * Table and form renderer. Shows a colour value as a panel filled with
 * that colour.
 *
 */
public class RendererColour extends AxxTableRenderer implements IFormRenderer
{
    /**
     * Every call changes the background of this same panel, so earlier results change colour along
     * with it.
     */
    private static JPanel m_oPanel = new JPanel();

    public Component getTableCellRendererComponent(
        JTable oTable,
        Object oValue,
        boolean bIsSelected,
        boolean bHasFocus,
        int iRow,
        int iColumn)
    {
        m_oPanel.setBackground((Color) oValue);
        return m_oPanel;
    }


    public JComponent getFormComponent(Component oContainer, AxxFormModel oModel, AxxFormNode oNode, Object oValue)
    {
        m_oPanel.setBackground((Color) oValue);
        return m_oPanel;
    }
}
