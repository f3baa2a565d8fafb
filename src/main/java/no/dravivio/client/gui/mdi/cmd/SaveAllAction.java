package no.dravivio.client.gui.mdi.cmd;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.mdi.MDIWindow;

public class SaveAllAction extends AxxAction {
	
	public SaveAllAction() {
		super("SaveAll","Save All","","Saves all documents that have been changed","control shift S", 'v');
	}
	
	public AxxResult execute(AxxParam param) {
		MDIWindow window = appContext.get(MDIWindow.class);
		window.saveAll();		
		return OK;	
	}
	
	/**
	 * Make file selection dialog and ask user for filename
	 * @param fn current filename or null if new file
	 * @param appContext 
	 * @param showChooser show file selection dialog to ask user for filename? true = always show, false = only show if file is null
	 * @param checkOverWrite check if filename exists and ask user if it should be replaced
	 * @return filename or null if the action was canceled
	 */
	public static String getSaveName(String fn, ApplicationContext appContext, boolean showChooser, boolean checkOverWrite) {
		
		boolean overwrite = true;
		
		String path = (String)appContext.get("path");
		if (path == null) {
			path = new File(".").getAbsolutePath();
		}
		
		// Without a filename the dialog is shown even when showChooser is false.
		if (showChooser || fn == null) {
			// Loops until a name is accepted. Cancelling the dialog returns null at once.
			while (overwrite) {
				JFileChooser chooser = new JFileChooser(path);
				if (fn != null) {
					chooser.setSelectedFile(new File(fn));
				}			
				int returnVal = chooser.showSaveDialog(appContext.getComponent());
				if (returnVal == JFileChooser.APPROVE_OPTION) {			
					fn = chooser.getSelectedFile().getAbsolutePath();
					// Remembers the chosen folder so a repeated dialog opens there.
					path = chooser.getSelectedFile().getParentFile().getAbsolutePath();
					
					if (checkOverWrite) {
						String ext = (String)appContext.get("extension");
						// Appends the context "extension" when missing, e.g. "report" with ".xml"
						// gives "report.xml". The existence check then uses that name.
						if (ext != null && !fn.endsWith(ext)) {
							fn += ext;
						}
						File f = new File(fn);
						if (f.exists()) {							
							int result = appContext.getDesktopWindow().showWarningDialog(fn + " already exists.\nDo you want to replace it?",JOptionPane.YES_NO_OPTION);
							// Any answer but "Yes", closing the dialog too, asks for another filename
							if (result != JOptionPane.YES_OPTION) {
								// A "No" answer shows the dialog again with the same name
								// preselected.
								overwrite = true;
							}
							else {
								overwrite = false;
							}
						}			
						else {
							overwrite = false;
						}
					}
					else {
						overwrite = false;
					}
				}
				else {
					return null;
				}
			}
		}
		return fn;
	}

}
