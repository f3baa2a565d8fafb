package no.dravivio.client.gui.plaf.form;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import no.dravivio.client.gui.AxxHyperlink;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.plaf.basic.BasicFormUI;
import no.dravivio.common.Logger;
import no.dravivio.common.lang.TranslationManager;

/**
 * Form look of the form viewer: a margin round the form, and a help link beside the title when
 * the form has help.
 */
public class AxxFormUI extends BasicFormUI {

    private JPanel header = new JPanel(new BorderLayout());
    private AxxHyperlink help = new AxxHyperlink(TranslationManager.getInstance().getString("$HELP"), null);
    private String helpCmd;

    public AxxFormUI() {
        header.setOpaque(false);
        header.add(help, BorderLayout.EAST);
        // Hidden until setHelp is given a command.
        help.setVisible(false);
        help.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // helpCmd is read at click time, so a later setHelp changes what the link
                    // runs.
                    CommandManager.getInstance().execute(helpCmd, null);
                } catch (Exception ex) {
                    Logger.getLogger().error("Unable to show help: " + helpCmd, ex);
                }
            }
        });
    }

    public void installUI(JComponent c) {
        super.installUI(c);
        // The title moves from the container into the header
        header.add(title, BorderLayout.CENTER);
        // The header takes the title's place at NORTH; BorderLayout holds one component per
        // constraint.
        c.add(header, BorderLayout.NORTH);
        c.setBorder(new EmptyBorder(10, 10, 10, 10));
    }

    public void uninstallUI(JComponent c) {
        c.remove(header);
        // The title stays inside the header, so the superclass finds no title in the container to
        // remove.
        super.uninstallUI(c);
    }

    /**
     * Sets the help command run by the help link; null hides the link.
     */
    public void setHelp(String helpCmd) {
        this.helpCmd = helpCmd;
        help.setVisible(helpCmd != null);
    }
}
