package no.dravivio.client.gui.template;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.AxxParagraph;
import no.dravivio.client.gui.DesktopWindow;

/**
 * Panel that shows the big icon, title and description of a context panel
 * above the context panel's component.
 *
 */
public class TitledContextPanel extends JPanel {

    /**
     * Creates the title context panel from the specified context panel.
     *
     * @param panel the context panel
     */
    public TitledContextPanel(IContextPanel panel) {
        setOpaque(true);
        setBackground(Color.WHITE);
        setBorder(new EmptyBorder(10, 10, 10, 10));
        setLayout(new GridBagLayout());
        AxxParagraph titleLabel = new AxxParagraph(panel.getBigIcon(), panel.getTitle(), panel.getDescription());
        Font f = DesktopWindow.getFont();
        // Derive the title font from the desktop font so the title keeps its family and style; a
        // 12 point base gives a 27 point title.
        f = new Font(f.getName(), f.getStyle(), f.getSize() + 15);
        titleLabel.setTitleFont(f);
        Component comp = panel.getComponent();
        // Only JPanel components are whitened so they blend with the white background; other
        // components keep their own colour.
        if (comp instanceof JPanel) {
            comp.setBackground(Color.WHITE);
        }
        // Row 0 takes no extra vertical space (weighty 0), so all spare height goes to the
        // component in row 1.
        add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 4, 0), 0, 0));
        add(comp, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }
    
}
