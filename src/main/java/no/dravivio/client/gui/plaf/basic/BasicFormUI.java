package no.dravivio.client.gui.plaf.basic;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicPanelUI;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.common.lang.TranslationManager;

/**
 * Look of a form container: the form title above the form. The container must use a
 * BorderLayout.
 */
public class BasicFormUI extends BasicPanelUI {

    protected JLabel title = new JLabel();

    public BasicFormUI() {
        Font f = DesktopWindow.getFont();
        title.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 4));
        title.setBorder(new EmptyBorder(0, 0, 10, 0));
        // Hidden until setTitle gets a non-empty title, so an untitled form keeps no space at
        // NORTH.
        title.setVisible(false);
    }

    public void installUI(JComponent c) {
        super.installUI(c);
        // The container must use a BorderLayout; the form content goes anywhere but NORTH.
        c.add(title, BorderLayout.NORTH);
    }

    public void uninstallUI(JComponent c) {
        c.remove(title);
        super.uninstallUI(c);
    }

    /**
     * Sets the title shown above the form; a null or empty title hides it.
     */
    public void setTitle(String text) {
        boolean show = text != null && text.length() > 0;
        // The text is a translation key, looked up before it is shown.
        title.setText(show ? TranslationManager.getInstance().getString(text) : "");
        title.setVisible(show);
    }
}
