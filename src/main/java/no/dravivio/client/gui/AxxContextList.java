package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A titled, collapsible list of links in a context bar. The links are held by the inner panel,
 * so each link sits two levels below the list.
 */
public class AxxContextList extends AxxCollapsibleGroup {

    private int gap;

    public AxxContextList(String title) {
        // Default gap of 2 pixels.
        this(title, 2);
    }

    /**
     * @param gap the vertical space between the links.
     */
    public AxxContextList(String title, int gap) {
        // The inner panel holds the links; getComponent returns it.
        super(new JPanel());
        this.gap = gap;
        JPanel links = (JPanel) getComponent();
        links.setLayout(new BoxLayout(links, BoxLayout.Y_AXIS));
        links.setOpaque(false);
        links.setBorder(BorderFactory.createEmptyBorder(2, 12, 6, 4));
        // A null title hides the header.
        header.setText(AxxMenuItem.translate(title));
        header.setVisible(title != null);
    }

    /**
     * Shows the links only, with no header to collapse them.
     */
    public void setSimple() {
        header.setVisible(false);
        setExpanded(true);
    }

    public Component add(Component link) {
        JPanel links = (JPanel) getComponent();
        // A strut goes only between links, never before the first; a gap of 0 or less adds none.
        if (gap > 0 && links.getComponentCount() > 0) {
            links.add(Box.createVerticalStrut(gap));
        }
        return links.add(link);
    }

    public void remove(Component link) {
        JPanel links = (JPanel) getComponent();
        // The z-order is the index in the panel, -1 when the link is not there; the strut before
        // the link goes with it.
        int index = links.getComponentZOrder(link);
        if (index > 0 && links.getComponent(index - 1) instanceof Box.Filler) {
            links.remove(index - 1);
        }
        links.remove(link);
        links.revalidate();
        links.repaint();
    }

    /**
     * Clears links and struts, but the header stays.
     */
    public void removeAll() {
        ((JPanel) getComponent()).removeAll();
        revalidate();
        repaint();
    }

    public void setBackground(Color bg) {
        super.setBackground(bg);
        // Passes the color to the link panel only when the group holds more than one component.
        if (getComponentCount() > 1) {
            getComponent().setBackground(bg);
        }
    }
}
