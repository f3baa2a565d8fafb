/*
 * Stacks context lists vertically and tracks one selected list, showing its header bold italic and
 * putting the previous header back to bold.
 */
package no.dravivio.client.gui;

import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A column of context lists; the selected one shows its title highlighted.
 */
public class AxxContextBar extends JPanel {

    private AxxContextList selected;

    public AxxContextBar() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public void addContext(AxxContextList list) {
        add(list);
        revalidate();
    }

    public void removeContext(AxxContextList list) {
        // Forgetting the removed list keeps a later setSelected from restyling a list no longer
        // shown.
        if (list == selected) {
            selected = null;
        }
        remove(list);
        revalidate();
        repaint();
    }

    public void setSelected(AxxContextList list) {
        if (selected != null) {
            // The old header returns to bold; selecting the same list again leaves it bold italic,
            // because the new style is applied last.
            selected.header.setFont(selected.header.getFont().deriveFont(Font.BOLD));
        }
        selected = list;
        if (list != null) {
            list.header.setFont(list.header.getFont().deriveFont(Font.BOLD | Font.ITALIC));
        }
    }
}
