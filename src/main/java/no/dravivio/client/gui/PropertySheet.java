package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * A dialog with its pages (property pages) on tabs.
 */
public class PropertySheet extends DialogWindow {

    private JTabbedPane pane = new JTabbedPane();

    public PropertySheet() {
        super();
    }

    public PropertySheet(String title, DesktopWindow parent, boolean modal) {
        super(title, parent, modal);
    }

    /**
     * Places the tabs in the dialog.
     */
    public void initUI() {
        // content is the inherited container; the check keeps a repeated initUI from resetting the
        // layout or adding the tabs again.
        if (pane.getParent() != content) {
            setLayout(new BorderLayout());
            add(pane, BorderLayout.CENTER);
        }
    }

    /**
     * Adds a page on a tab of its own.
     */
    public void add(String title, Component page) {
        // Tabs appear in the order pages are added.
        pane.addTab(title, page);
    }

    public JTabbedPane getPane() {
        return pane;
    }

    public void removeAllPages() {
        pane.removeAll();
    }
}
