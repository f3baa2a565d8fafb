/*
 * Windows look-and-feel file chooser UI that swaps in its own approve action so that a selection
 * of DBbrowserFile entries is set on the chooser and approved directly. Any other selection goes
 * through the inherited Basic approve handling. Both the approve action and clearFileSelection
 * find the chooser's file JList lazily by walking its component tree, and they cache it in
 * fileList. Construction and createUI cast to DBbrowserFileChooser, so this UI can only be
 * installed on that chooser type.
 */
package no.dravivio.client.appl.dbbrowser.file;

import com.sun.java.swing.plaf.windows.WindowsFileChooserUI;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * Extends Sun's implementation of WindowsFileChooserUI. This overrides the ApproveSelectionAction in order
 * to support the New DBbrowser File Access
 */
public class DBbrowserWindowsFileChooserUI extends WindowsFileChooserUI implements IDBbrowserFileChooserUI {

    /**
     * getApproveSelectionAction returns this instance instead of the inherited one, so the
     * chooser's approve command runs the override below.
     */
    protected Action approveSelectionAction = new ApproveSelectionAction();
    protected DBbrowserFileChooser chooser = null;

    /**
     * Filled by initJList on the first approval or clear. It stays null if no JList exists
     * anywhere under the chooser.
     */
    protected JList fileList = null;

    public DBbrowserWindowsFileChooserUI(DBbrowserFileChooser filechooser) {
        super(filechooser);
        chooser = filechooser;
    }

    /**
     * @see javax.swing.plaf.basic.BasicFileChooserUI#installUI(JComponent)
     */
    public void installUI(JComponent c) {
        super.installUI(c);
    }

    /**
     * @see javax.swing.plaf.basic.BasicFileChooserUI#uninstallUI(JComponent)
     */
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
    }

    /**
     * @see javax.swing.plaf.basic.BasicFileChooserUI#installComponents(JFileChooser)
     */
    public void installComponents(JFileChooser fc) {
        super.installComponents(fc);
    }

    /**
     * Method to return instance of this class
     *
     * @see javax.swing.plaf.basic.BasicFileChooserUI#createUI(JComponent)
     */
    public static ComponentUI createUI(JComponent c) {
        // Swing calls this when it builds the UI. A component that is not a DBbrowserFileChooser
        // causes a ClassCastException here.
        return new DBbrowserWindowsFileChooserUI((DBbrowserFileChooser) c);
    }

    /**
     * @see javax.swing.plaf.basic.BasicFileChooserUI#getApproveSelectionAction()
     */
    public Action getApproveSelectionAction() {
        return approveSelectionAction;
    }

    /**
     * Recursive search through panels and scroll-pane viewports. The break ends only the loop at
     * the current level, so after a nested call returns, the outer levels keep looping and a JList
     * found later in another branch replaces the cached one.
     */
    protected void initJList(Component comp[]) {
        for (int x = 0; x < comp.length; x++) {
            if (comp[x] instanceof JPanel) {
                initJList(((JPanel) comp[x]).getComponents());
            } else if (comp[x] instanceof JList) {
                fileList = (JList) comp[x];
                break;
            } else if (comp[x] instanceof JScrollPane) {
                initJList(((JScrollPane) comp[x]).getViewport().getComponents());
            }
        }
    }

    /**
     * Overrides the super class implementation in order to support the new DBbrowser File Access
     */
    protected class ApproveSelectionAction extends BasicFileChooserUI.ApproveSelectionAction {
        /**
         * These are fields of the action, so they keep the last DBbrowser selection between
         * invocations until the next one overwrites them.
         */
        File selectedFile = null;
        File[] selectedFiles = null;

        protected ApproveSelectionAction() {
            super();
        }

        /**
         * @see javax.swing.plaf.basic.BasicFileChooserUI.ApproveSelectionAction#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            boolean dbBrowswerfiles = false;

            if (fileList == null)
                initJList(chooser.getComponents());

            // Without a list, the chooser's single selected file is used instead. An empty
            // selection gives a zero-length array, which takes the inherited branch below.
            Object[] files = fileList != null ? fileList.getSelectedValues() : new Object[] {chooser.getSelectedFile()};

            if (files != null) {
                // Only the first value's type decides the path. If it is a DBbrowserFile, every
                // value is cast to File and handled here; otherwise, including an empty selection,
                // the inherited approve logic runs.
                if (files.length > 0 && files[0] instanceof DBbrowserFile) {
                    dbBrowswerfiles = true;
                    selectedFiles = new File[files.length];
                    for (int i = 0; i < files.length; i++) {
                        selectedFiles[i] = (File) files[i];
                    }
                    if (selectedFiles.length > 0)
                        selectedFile = selectedFiles[0];
                }
                else {
                    super.actionPerformed(e);
                }
            }

            if (dbBrowswerfiles) {
                if (selectedFiles == null && selectedFile == null) {
                    chooser.cancelSelection();
                } else {
                    // With multi-selection the whole array is set; otherwise only the first value
                    // is set. Either way the chooser is then approved.
                    if (chooser.isMultiSelectionEnabled())
                        chooser.setSelectedFiles(selectedFiles);
                    else
                        chooser.setSelectedFile(selectedFile);

                    chooser.approveSelection();
                }
            }
        }

    }
    /**
     * Implements the interface by clearing the cached list's selection. The chooser must contain a
     * JList, because fileList is dereferenced without a null check.
     */
    public void clearFileSelection() {
        if (fileList == null)
            initJList(chooser.getComponents());
        fileList.clearSelection();
    }



}
