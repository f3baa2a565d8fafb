/*
 * Lets the user pick a map file and a repository name on a single page, then publishes the file
 * into the "map" data view when Finish is pressed. The two text fields belong to the wizard and
 * are filled in by the page, so finish reads whatever the page last showed. Nothing is checked
 * before Finish; any failure is reported in a dialog and the wizard stays open for another try.
 */
package no.dravivio.client.appl.dbbrowser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import no.dravivio.client.gui.file.filters.BasicFileFilter;
import no.dravivio.client.gui.wizard.Wizard;
import no.dravivio.client.gui.wizard.WizardPage;
import no.dravivio.common.Logger;
import no.dravivio.common.db.Storage;

/**
 * The Publish wizard of the repository browser: puts a map document (a map file) into the map
 * repository under the name the user gives.
 */
public class GraphPublishingWizard extends Wizard {

    /**
     * These fields are shared by the outer wizard, which reads them in finish, and by MapPage,
     * which lays them out and fills them from Browse.
     */
    private JTextField file = new JTextField(24);
    private JTextField name = new JTextField(24);

    public GraphPublishingWizard() {
        super("Publish Wizard", null, false);
    }

    public void initUI() {
        super.initUI();
        addPage(new MapPage());
    }

    /**
     * Publishes the map; an empty name or a file that cannot be read is refused and the wizard
     * stays open.
     */
    protected void finish() {
        try {
            // Only the file path is trimmed; the name goes to publish exactly as typed, so any
            // check on blank or padded names is left to publish.
            GraphPublishingWizardApplicationContext.publish(Storage.getInstance().getDataview("map"),
                    new File(file.getText().trim()), name.getText());
        } catch (Exception e) {
            Logger.getLogger().error("Unable to publish " + file.getText(), e);
            // An IllegalArgumentException's message is shown as it is; every other failure gets
            // the "Unable to publish the map" prefix.
            showErrorDialog(e instanceof IllegalArgumentException ? e.getMessage() : "Unable to publish the map: " + e.getMessage());
            // Returning here skips super.finish, so the wizard does not close after a failed
            // publish.
            return;
        }
        super.finish();
    }

    /** The map file to publish and its name in the repository. */
    private class MapPage extends WizardPage {

        MapPage() {
            super("Publish a map", "Choose the map file and the name it gets in the repository.");
            setLayout(new GridBagLayout());
            JButton browse = new JButton("Browse...");
            browse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The chooser opens at the path already typed, so Browse starts near the last
                    // file chosen.
                    JFileChooser chooser = new JFileChooser(file.getText());
                    chooser.setFileFilter(new BasicFileFilter("Map Documents", "map"));
                    if (chooser.showOpenDialog(MapPage.this) == JFileChooser.APPROVE_OPTION) {
                        file.setText(chooser.getSelectedFile().getAbsolutePath());
                        // A name the user has already typed is kept; only a blank name takes the
                        // chosen file's name, extension included.
                        if (name.getText().trim().length() == 0) {
                            name.setText(chooser.getSelectedFile().getName());
                        }
                    }
                }
            });
            Insets insets = new Insets(4, 4, 4, 4);
            add(new JLabel("Map file:"), new GridBagConstraints(0, 0, 1, 1, 0d, 0d,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
            add(file, new GridBagConstraints(1, 0, 1, 1, 1d, 0d,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
            add(browse, new GridBagConstraints(2, 0, 1, 1, 0d, 0d,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
            add(new JLabel("Name:"), new GridBagConstraints(0, 1, 1, 1, 0d, 0d,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
            // The name field spans columns 1 and 2, so it reaches under the Browse button in the
            // row above.
            add(name, new GridBagConstraints(1, 1, 2, 1, 1d, 0d,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        }

        public boolean isFinishEnabled() {
            return true;
        }

        public boolean isNextEnabled() {
            // Next stays off because this is the only page; Finish is always on, and finish does
            // the checking.
            return false;
        }
    }
}
