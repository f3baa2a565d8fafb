/*
 * Save-as command plus the shared save routine that the plain save command also calls. The routine
 * can loop a file chooser until the user approves a name that is new or confirmed for replacement.
 * It then writes through IFileOperations and records the chosen file name and folder in the
 * application context for later saves and choosers.
 */
package no.dravivio.client.gui.template.cmd;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.lang.CommonConstants;

public class SaveAsAction extends AxxAction implements CommonConstants {
	public SaveAsAction() {
		super("SaveAs", "$SAVE_AS", null, "$SAVE_AS_DESCR", null, "$SAVE_AS_MNEMONIC");
	}

	@Override
	public AxxResult execute(AxxParam param) {
		// Passing the stored name only preselects it in the chooser, which is always shown here.
		final String fn = appContext.get("filename");
		return save(fn,appContext,true, true);
	}

	/**
	 * 
	 * @param fn the filename.
	 * @param appContext the application context.
	 * @param showChooser display a file choose dialog.
	 * @param checkOverWrite append the extension and ask before replacing an existing file.
	 * @return the result of the save.
	 */
	public static AxxResult save(String fn, final ApplicationContext appContext, boolean showChooser, boolean checkOverWrite) {
		final IFileOperations app = appContext.get(IFileOperations.class);
		String path = appContext.get("path");

		// Without a remembered folder, the chooser starts in the parent of the working directory.
		if (path == null) {
			path = new File("..").getAbsolutePath();
		}

		// The loop repeats while the user declines to replace an existing file; cancel leaves the
		// method with CANCEL at once.
		if (showChooser || fn == null) {
			boolean overwrite = true;

			while (overwrite) {
				JFileChooser chooser = new JFileChooser(path);

				FileFilter[] exts = appContext.getFileFilters();
				for (int i = 0; i < exts.length; i++) {
					chooser.addChoosableFileFilter(exts[i]);
				}

				if (fn != null) {
					chooser.setSelectedFile(new File(fn));
				}
				// The dialog is centred on the context's component.
				int returnVal = chooser.showSaveDialog(appContext.getComponent());
				if (returnVal != JFileChooser.APPROVE_OPTION) {
					fn = null;
					overwrite = false;
					return CANCEL;
				} else {
					fn = chooser.getSelectedFile().getAbsolutePath();
					// The folder of the chosen file is kept so the next chooser starts there.
					path = chooser.getSelectedFile().getParentFile().getAbsolutePath();
					if (checkOverWrite) {
						String ext = appContext.get("extension");
						// With extension ".txt", a chosen "notes" becomes "notes.txt" before the
						// existence check runs.
						if (ext != null && !fn.endsWith(ext)) {
							fn = fn + ext;
						}
						File f = new File(fn);
						if (f.exists()) {
							// any result other than "Yes" (0), including closing the dialog, shows the chooser again
							overwrite = appContext.getDesktopWindow().showWarningDialog(fn + " already exists.\n" + "Do you want to replace it?",JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION;
						} else {
							overwrite = false;
						}
					} else {
						overwrite = false;
					}
				}
			}
		}
		// The context's name and path are updated only after app.save succeeds, so a failed write
		// keeps the previous entries.
		if (fn != null) {
			try {
				app.save(fn);
				appContext.add("filename", fn);
				appContext.add("path", path);
			} catch (IOException e) {
				appContext.error(fn, e);
				return AxxResult.error("Unable to save file: " + fn);
			}
		}
		return OK;
	}
}
