/*
 * Replaces the Metal file chooser's approve action so that a selection of DBbrowserFile entries is
 * set on the DBbrowserFileChooser and approved directly, with other selections going to the
 * standard handling. The file list is not taken from a superclass field here. It is found lazily
 * by walking the chooser's component tree, and the approve action and clearFileSelection both use
 * that located list.
 */
package no.dravivio.client.appl.dbbrowser.file;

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
import javax.swing.plaf.metal.MetalFileChooserUI;

public class DBbrowserMetalFileChooserUI extends MetalFileChooserUI  implements IDBbrowserFileChooserUI {

	protected Action approveSelectionAction = new ApproveSelectionAction();
	/**
	 * Typed reference to the chooser that was also passed to the superclass, used for the
	 * DBbrowser-specific selection calls.
	 */
	protected DBbrowserFileChooser chooser = null;
	protected JList fileList = null;

	public DBbrowserMetalFileChooserUI(DBbrowserFileChooser filechooser) {
		super(filechooser);
		chooser = filechooser;
	}


	public void installUI(JComponent c) {
		super.installUI(c);
	}

	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
	}

	public void installComponents(JFileChooser fc) {
		super.installComponents(fc);
	}


	/**
	 * Swing's UIManager calls this reflectively; the cast means this UI can only be installed on a
	 * DBbrowserFileChooser.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new DBbrowserMetalFileChooserUI((DBbrowserFileChooser)c);
	}


	protected class ApproveSelectionAction extends BasicFileChooserUI.ApproveSelectionAction {
		File selectedFile = null;
		File[] selectedFiles = null;

		protected ApproveSelectionAction() {
			super();
		}

		public void actionPerformed(ActionEvent e) {
			boolean dbBrowswerfiles = false;

			if (fileList == null)
				initJList(chooser.getComponents());

			// If the first selected entry is a DBbrowserFile, every entry is cast to File and the
			// first one becomes the single selection. Any other non-null selection, including an
			// empty one, goes to the standard approve handling, and a null result does nothing.
			Object files[] = fileList.getSelectedValues();

			if (files != null) {
				if ((files.length > 0) && files[0] instanceof DBbrowserFile) {
					dbBrowswerfiles = true;
					selectedFiles = new File[files.length];
					for (int i = 0; i < files.length; ++i)
						selectedFiles[i] = (File)files[i];
					if (selectedFiles.length > 0)
						selectedFile = selectedFiles[0];
				}
				else
					super.actionPerformed(e);
			}

			if (dbBrowswerfiles) {
				if (selectedFiles == null && selectedFile == null) {
					chooser.cancelSelection();
				} else {
					// Multi-selection passes the whole array; otherwise only the first entry is
					// set before approveSelection reports approval.
					if (chooser.isMultiSelectionEnabled()) {
						chooser.setSelectedFiles(selectedFiles);
					} else {
						chooser.setSelectedFile(selectedFile);
					}
					chooser.approveSelection();
				}
			}

		}

	};

	public Action getApproveSelectionAction() {
		return approveSelectionAction;
	}


	/**
	 * Searches depth first through JPanels and scroll pane viewports. Finding a JList stores it
	 * and stops this level's loop, while outer levels continue their own loops.
	 */
	protected void initJList(Component[] comp) {

		for (int x = 0; x < comp.length; ++x) {
			if (comp[x] instanceof JPanel)
				initJList(((JPanel)comp[x]).getComponents());
			else if (comp[x] instanceof JList) {
				fileList = (JList)comp[x];
				return;
			}
			else if (comp[x] instanceof JScrollPane)
				initJList(((JScrollPane)comp[x]).getViewport().getComponents());
		}

	}

	public void clearFileSelection() {
		if (fileList == null)
			initJList(chooser.getComponents());
		fileList.clearSelection();
	}

}
