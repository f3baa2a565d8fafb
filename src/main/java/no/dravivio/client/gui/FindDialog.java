/*
 * A modeless find and replace dialog that passes each button press to the EditorArea given at
 * construction. It reads the search text, the replacement and the case, whole-word and direction
 * options from its fields at the time of the click. Find Next and Replace pass the offset the area
 * returns to found, which beeps on -1; Replace All shows the count the area returns. Any exception
 * from the area is shown in an error box instead of being thrown on. setReplaceMode switches
 * between find and replace by hiding or showing the replace row and buttons, retitling and
 * repacking. Close only hides the dialog, so it can be shown again with its fields kept.
 */
package no.dravivio.client.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import no.dravivio.client.gui.sdi.EditorArea;

/**
 * Find and replace in the text of an editor window. Stays open while the user searches.
 */
public class FindDialog extends JDialog {

    private EditorArea area;

    private JTextField find = new JTextField(20);
    private JTextField replace = new JTextField(20);
    private JLabel replaceLabel = new JLabel("Replace with:");
    private JCheckBox matchCase = new JCheckBox("Match case");
    private JCheckBox wholeWord = new JCheckBox("Whole word");
    private JRadioButton up = new JRadioButton("Up");
    /**
     * Down starts selected, and both buttons share one ButtonGroup, so down.isSelected() alone
     * gives the direction flag passed to the area: selecting Up makes it false.
     */
    private JRadioButton down = new JRadioButton("Down", true);
    private JButton findNext = new JButton("Find Next");
    private JButton replaceButton = new JButton("Replace");
    private JButton replaceAllButton = new JButton("Replace All");
    private JButton close = new JButton("Close");

    public FindDialog(DesktopWindow owner, EditorArea area) {
        super(JDialogWrapper.getOwnerWindow(owner), "Find", ModalityType.MODELESS);
        this.area = area;

        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        fields.add(new JLabel("Find what:"), constraints(0, 0, 0));
        fields.add(find, constraints(1, 0, 1));
        fields.add(replaceLabel, constraints(0, 1, 0));
        fields.add(replace, constraints(1, 1, 1));

        ButtonGroup direction = new ButtonGroup();
        direction.add(up);
        direction.add(down);
        JPanel options = new JPanel(new GridLayout(2, 2));
        options.add(matchCase);
        options.add(up);
        options.add(wholeWord);
        options.add(down);
        // The options grid spans both columns of row 2, under the labels and fields, and stretches
        // across.
        fields.add(options, new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));

        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 4));
        buttons.setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 8));
        buttons.add(findNext);
        buttons.add(replaceButton);
        buttons.add(replaceAllButton);
        buttons.add(close);

        JPanel buttonColumn = new JPanel(new java.awt.BorderLayout());
        buttonColumn.add(buttons, java.awt.BorderLayout.NORTH);
        getContentPane().add(fields, java.awt.BorderLayout.CENTER);
        getContentPane().add(buttonColumn, java.awt.BorderLayout.EAST);
        // Enter in either field presses Find Next.
        getRootPane().setDefaultButton(findNext);
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        findNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The options are read at each click, so a change made between searches
                    // applies to the next one.
                    found(FindDialog.this.area.search(find.getText(), down.isSelected(), matchCase.isSelected(),
                            wholeWord.isSelected()));
                } catch (Exception ex) {
                    error(ex);
                }
            }
        });
        replaceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    found(FindDialog.this.area.replace(find.getText(), replace.getText(), down.isSelected(),
                            matchCase.isSelected(), wholeWord.isSelected()));
                } catch (Exception ex) {
                    error(ex);
                }
            }
        });
        replaceAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Replace All passes no direction; the area gets only text, replacement and
                    // the two match options.
                    int count = FindDialog.this.area.replaceAll(find.getText(), replace.getText(),
                            matchCase.isSelected(), wholeWord.isSelected());
                    JOptionPane.showMessageDialog(FindDialog.this, count + " occurrence(s) replaced.", getTitle(),
                            JOptionPane.INFORMATION_MESSAGE);
                } catch (Exception ex) {
                    error(ex);
                }
            }
        });
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        // Starts in find mode; this also packs, so the hidden replace row takes no room before the
        // dialog is centred over its owner.
        setReplaceMode(false);
        setLocationRelativeTo(getOwner());
    }

    /**
     * Labels get weight 0 and fields weight 1, so any extra width goes to the fields.
     */
    private static GridBagConstraints constraints(int x, int y, double weight) {
        return new GridBagConstraints(x, y, 1, 1, weight, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 4), 0, 0);
    }

    /**
     * An offset of -1 means no match and beeps; any other value does nothing here.
     */
    private void found(int offset) {
        if (offset == -1)
            Toolkit.getDefaultToolkit().beep();
    }

    private void error(Exception ex) {
        JOptionPane.showMessageDialog(this, ex.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows or hides the replace field and buttons.
     */
    public void setReplaceMode(boolean replaceMode) {
        replaceLabel.setVisible(replaceMode);
        replace.setVisible(replaceMode);
        replaceButton.setVisible(replaceMode);
        replaceAllButton.setVisible(replaceMode);
        setTitle(replaceMode ? "Replace" : "Find");
        // Repacks because hiding or showing the replace row changes the preferred size.
        pack();
    }
}
