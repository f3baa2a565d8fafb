package no.dravivio.client.gui;

import java.awt.FlowLayout;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;

import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;

/**
 * Status bar item showing the entries of a configuration, one label per entry.
 */
public class StatusPanel extends JPanel implements ICleanUp {

    public StatusPanel(String name) {
        // Items have 4 pixels between them and no vertical gap.
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        setName(name);
        setOpaque(false);
    }

    /**
     * Shows one label "key: value" per entry of the configuration.
     */
    public void setConfig(Env config) {
        // Clears the labels of the previous configuration, so repeated calls do not add up.
        removeAll();
        // Labels follow the order of config.keys(). Every key must be a String, or the cast fails.
        for (Enumeration e = config.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            add(new JLabel(AxxMenuItem.translate(key) + ": " + config.getString(key)));
        }
        // Components changed while shown, so the layout and paint are redone.
        revalidate();
        repaint();
    }

    public void cleanUp() {
        removeAll();
    }
}
