package no.dravivio.client.gui;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

import no.dravivio.client.gui.table.AxxTable;

/**
 * Scroll pane whose viewport can show a message over its view (see AxxViewport).
 */
public class AxxScrollPane extends JScrollPane {

    public AxxScrollPane() {
        super();
    }

    public AxxScrollPane(Component view) {
        super(view);
        if (view != null) {
            // The part of the viewport the view does not cover gets the view's background.
            getViewport().setBackground(view.getBackground());
        }
    }

    /**
     * JScrollPane calls this from its constructors, so every viewport here is an AxxViewport.
     */
    protected JViewport createViewport() {
        return new AxxViewport();
    }

    /**
     * Shows the table, with the table background behind it.
     */
    public void init(AxxTable table) {
        setViewportView(table);
        getViewport().setBackground(table.getBackground());
    }
}
