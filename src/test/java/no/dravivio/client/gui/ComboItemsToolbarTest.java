/*
 * These tests drive a ComboItemsToolbar through its own child components. They find the combo
 * inside the toolbar's JPanel child and click buttons picked out by their translated labels. They
 * then put a new name into the combo's editor and check what getSelectedItem returns. A mocked
 * listener records the rename or delete callback the toolbar makes, and verify checks it.
 */
package no.dravivio.client.gui;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * The filter window reads the selected item when OK is pressed, before the combo box reports the
 * name being typed: reading it takes that name first.
 */
public class ComboItemsToolbarTest {

    @Test
    public void aNameBeingTypedIsTakenBeforeTheSelectedItemIsRead() {
        IComboItemsListener listener = mock(IComboItemsListener.class);
        ComboItemsToolbar toolbar = new ComboItemsToolbar("FilterNames", "Filter name", listener);
        toolbar.addItem("MajorOnly");
        // The rename button is found by comparing its text with the translation of $RENAME, so the
        // lookup follows whatever that translation is.
        String rename = AxxMenuItem.translate("$RENAME");
        JComboBox combo = null;
        // The loop takes the combo from the first component of the JPanel child and clicks rename
        // as it meets it; if no JPanel child exists, combo stays null and the setItem call below
        // fails.
        for (Component c : toolbar.getComponents()) {
            if (c instanceof JPanel) {
                combo = (JComboBox) ((JPanel) c).getComponent(0);
            } else if (c instanceof JButton && rename.equals(((JButton) c).getText())) {
                ((JButton) c).doClick();
            }
        }
        // Only the editor's text is set here and no action is fired, so the typed name reaches the
        // toolbar only through getSelectedItem.
        combo.getEditor().setItem("Majors");

        assertEquals("Majors", toolbar.getSelectedItem());
        verify(listener).renameItem("MajorOnly", "Majors");
    }

    @Test
    public void theItemBeingRenamedCanBeDeleted() {
        IComboItemsListener listener = mock(IComboItemsListener.class);
        ComboItemsToolbar toolbar = new ComboItemsToolbar("FilterNames", "Filter name", listener);
        toolbar.addItem("MajorOnly");
        toolbar.addItem("Critical");
        String rename = AxxMenuItem.translate("$RENAME");
        String delete = AxxMenuItem.translate("$DELETE");
        JComboBox combo = null;
        for (Component c : toolbar.getComponents()) {
            if (c instanceof JPanel) {
                combo = (JComboBox) ((JPanel) c).getComponent(0);
            } else if (c instanceof JButton && (rename.equals(((JButton) c).getText())
                    || delete.equals(((JButton) c).getText()))) {
                ((JButton) c).doClick();
            }
        }
        combo.getEditor().setItem("Majors");

        // Once "MajorOnly" is deleted, "Critical" is the selection, and the "Majors" typed
        // afterwards does not replace it.
        assertEquals("Critical", toolbar.getSelectedItem());
        verify(listener).deletedItem("MajorOnly");
    }
}
