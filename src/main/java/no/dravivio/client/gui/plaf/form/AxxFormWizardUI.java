package no.dravivio.client.gui.plaf.form;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.plaf.basic.BasicFormUI;

/**
 * Form look of a wizard page: the form on the wizard's table background, with a margin.
 */
public class AxxFormWizardUI extends BasicFormUI {

    public void installUI(JComponent c) {
        super.installUI(c);
        // Opaque, or the table background set below would not be painted.
        c.setOpaque(true);
        c.setBackground(UIManager.getColor("Table.background"));
        c.setBorder(new EmptyBorder(10, 10, 10, 10));
    }
}
