/*
 * Looks for a text file in up to three places, reads it line by line into one string and shows it
 * in a read-only, word-wrapped text area with an OK button, in a dialog owned by the window of a
 * desktop window. The show method tries the candidate paths in order and stops at the first one it
 * can read and show; a read failure is logged and the next candidate is tried.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import no.dravivio.common.Logger;
import no.dravivio.common.ResourceRepository;

/**
 * Shows the text of an information file (e.g. a readme) to the user.
 */
public class InfoDialog extends JDialog {

    private static Logger log = Logger.getLogger("client.gui.InfoDialog");

    private InfoDialog(String title, String text, boolean modal, DesktopWindow owner) {
        // The owner comes from JDialogWrapper.getOwnerWindow, so a null or disposed desktop window
        // gives an ownerless dialog; modal picks the default modality, otherwise the dialog is
        // modeless.
        super(JDialogWrapper.getOwnerWindow(owner), title, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);

        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        // Keeps the view at the top of the text, so a long file opens at its first line.
        area.setCaretPosition(0);
        JScrollPane scroll = new JScrollPane(area);
        scroll.setPreferredSize(new Dimension(500, 400));

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);

        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * Shows the file, looked for in the configuration folder, the resource folder and as given;
     * nothing is shown if there is no such file.
     * @return true if the file was shown
     */
    public static boolean show(String title, String fileName, boolean modal, DesktopWindow owner) {
        // The configuration folder is tried first, so a copy there wins over the one in the
        // resource folder; each root is joined to the name as given, with no separator added.
        String[] paths = {Client.configRoot + fileName, Client.resRoot + fileName, fileName};
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            if (ResourceRepository.getInstance().exists(file)) {
                try {
                    BufferedReader in = new BufferedReader(ResourceRepository.getInstance().getResourceInputStreamReader(file));
                    StringBuffer text = new StringBuffer();
                    try {
                        String line;
                        // readLine drops the line ends, so each line gets a '\n' back, the last
                        // one included.
                        while ((line = in.readLine()) != null)
                            text.append(line).append('\n');
                    } finally {
                        // Closed in finally so the reader is released even when a read fails.
                        in.close();
                    }
                    new InfoDialog(title, text.toString(), modal, owner).setVisible(true);
                    return true;
                } catch (IOException e) {
                    // Only logged; the loop goes on to the next candidate path.
                    log.error("Unable to read " + file, e);
                }
            }
        }
        // Reached when no candidate exists or every existing one failed to read.
        return false;
    }
}
