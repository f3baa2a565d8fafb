/*
 * Turns the browse button of a text field into a DBbrowserFileChooser over a
 * DBbrowserFileSystemView limited to the wanted data sources. The first press builds the view and
 * chooser, and later presses flush the view and reuse both. An approved file's path, made relative
 * if configured, is written to the field and its action fired. The view is cleaned up after every
 * dialog.
 */
package no.dravivio.client.appl.dbbrowser.file;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import no.dravivio.client.gui.AxxBrowseTextfield;
import no.dravivio.client.gui.Client;
import no.dravivio.common.FileUtil;

public class DBbrowserTextfield extends AxxBrowseTextfield {

	protected File selectedFile = null;
	/**
	 * Read when the first dialog is built, which is why the data-source constructors assign it
	 * before any press.
	 */
	protected String[] dataSourcesWanted = {"image"}; // default value.

	/**
	 * Created on the first button press and reused for every later dialog.
	 */
	protected DBbrowserFileSystemView systemView = null;

	public DBbrowserTextfield() {
		init();
	}

	public DBbrowserTextfield(String dir, boolean onlyDirectories) {
		super(dir, onlyDirectories);
		init();
	}

	public DBbrowserTextfield(String dir) {
		super(dir);
		init();
	}

	public DBbrowserTextfield(String[] dataSources, String dir, boolean onlyDirectories) {
		super(dir, onlyDirectories);
		dataSourcesWanted = dataSources;
		init();
	}

	public DBbrowserTextfield(String[] dataSources, String dir) {
		super(dir);
		dataSourcesWanted = dataSources;
		init();
	}

	protected void init() {
		// The superclass's handler is removed so a press runs only the chooser below.
		button.removeActionListener(actionListener);

		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first press builds the view with the images resource folder and startDir,
				// and sets directories-only mode if requested; later presses flush the existing
				// view before reopening.
				if (fileChooser == null) {
					systemView = new DBbrowserFileSystemView(dataSourcesWanted, true, new String[]{Client.resRoot + "images", startDir});
					fileChooser = new DBbrowserFileChooser(systemView, true, true, true, false );
					systemView.initializeRemoteDB((DBbrowserFileChooser)fileChooser);

					if (onlyDirectories)
						fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				}
				else {
					systemView.flush();
				}

				if (fileFilters != null) {
					for (int i = 0; i < fileFilters.length; ++i)
						fileChooser.addChoosableFileFilter(fileFilters[i]);
					// The first filter becomes active, so a non-null filter array needs at least
					// one entry.
					fileChooser.setFileFilter(fileFilters[0]);
				}

				int result = fileChooser.showOpenDialog(DBbrowserTextfield.this);
		        if (result == JFileChooser.APPROVE_OPTION ) {
		        	selectedFile = fileChooser.getSelectedFile();

		        	if (selectedFile != null) {
						String name = selectedFile.getAbsolutePath();
						if (useRelativePath) {
							name = FileUtil.getRelativePath(name);
						}
						setText(name);
					}
					// Moves the caret to the end so the tail of a long path is visible; the action
					// fires even when no file was returned.
					textField.setCaretPosition(textField.getText().length());
					textField.fireAction();
		        }
				// Runs after every dialog, whether approved or cancelled.
				if (systemView != null)
					systemView.cleanUp();
			}
		};

		button.addActionListener(actionListener);
	}

	public void setStartDir(String startDir) {
		super.setStartDir(startDir);
		// Forwards the directory to an already built view; before the first press, startDir is
		// picked up when the view is created.
		if (systemView != null)
			systemView.addAdditionalStartUpDir(startDir);
	}

	public File getSelectedFile() {
		return selectedFile;
	}
}
