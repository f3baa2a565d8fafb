/*
 * Opens one or more files after checking for unsaved changes. execute calls
 * NewAction.hasChangedCheckWithSave and only then calls the static open. open takes the file name
 * from the OpenParam, or, if none is given, shows a file chooser over the last used path and the
 * resource "maps" and "templates" folders when they exist. The chosen name and its folder are
 * stored in the context as "filename" and "path", then IFileOperations.open loads the file. Any
 * failure is logged and shown in an error dialog.
 */
package no.dravivio.client.appl.mapviewer.cmd;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import no.dravivio.client.appl.dbbrowser.file.DBbrowserFile;
import no.dravivio.client.appl.dbbrowser.file.DBbrowserFileChooser;
import no.dravivio.client.appl.dbbrowser.file.DBbrowserFileSystemView;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.gui.template.cmd.NewAction;

public class OpenAction extends no.dravivio.client.gui.template.cmd.OpenAction {

    /**
     * Passed to open to decide whether the chooser allows selecting several files.
     */
    private boolean multiSelection;

    public AxxResult execute(AxxParam p) {
        // When the check returns false nothing is opened, but OK is still returned.
        if (NewAction.hasChangedCheckWithSave(appContext))
            return open(appContext, p, multiSelection);
        else
            return AxxResult.OK;
    }

    public static AxxResult open(ApplicationContext appContext, AxxParam p, boolean multiSelection) {
        JFileChooser chooser = null;
        no.dravivio.client.gui.template.cmd.OpenAction.OpenParam op
                = (no.dravivio.client.gui.template.cmd.OpenAction.OpenParam) p;
        IFileOperations app = appContext.get(IFileOperations.class);
        String fn = op.file.value();
        // Starts from the folder remembered by an earlier open, or the working directory if there
        // is none.
        String path = (String) appContext.get("path");
        if (path == null) path = new File(".").getAbsolutePath();
        // A name supplied in the parameter skips the chooser, so chooser stays null below.
        if (fn == null) {
            ArrayList<String> dirs = new ArrayList<String>();
            dirs.add(path);
            if (new File(Client.resRoot + "maps").exists()) dirs.add(Client.resRoot + "maps");
            if (new File(Client.resRoot + "templates").exists()) dirs.add(Client.resRoot + "templates");
            // With both resource folders present, dirArr becomes {path, resRoot+"maps",
            // resRoot+"templates"}.
            String[] dirArr = new String[dirs.size()];
            for (int i=0; i<dirArr.length; i++) {
                dirArr[i] = dirs.get(i);
            }
            DBbrowserFileSystemView systemView =
                    new DBbrowserFileSystemView(new String[]{"map", "template"}, true, dirArr);
            chooser = new DBbrowserFileChooser(systemView, false, true, false, false);
            systemView.initializeRemoteDB((DBbrowserFileChooser) chooser );
            FileFilter[] exts = appContext.getFileFilters();
            for (int i=0; i<exts.length; i++) {
                chooser.addChoosableFileFilter(exts[i]);
            }
            chooser.setMultiSelectionEnabled(multiSelection);
            int returnVal = chooser.showOpenDialog(appContext.getComponent());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File selectedFile = chooser.getSelectedFile();
                if (selectedFile instanceof DBbrowserFile) {
                    // If resolving the URL throws, the exception is ignored and fn stays null, so
                    // nothing is opened.
                    try {
                        // Database entries are named by their URL; path keeps everything up to and
                        // including the last slash, e.g. "x/maps/a.map" gives "x/maps/".
                        fn = ((DBbrowserFile) selectedFile).getResource().getURL().toExternalForm();
                        int index = fn.lastIndexOf("/") + 1;
                        path = fn.substring(0, index);
                    } catch (Exception e) {
                        // ignore
                    }
                } else {
                    fn = selectedFile.getAbsolutePath();
                    File parentFile = selectedFile.getParentFile();
                    path = parentFile.getAbsolutePath();
                }
            } else
                fn = null;
            // Runs whether the dialog was approved or cancelled.
            systemView.cleanUp();
        }
        if (fn != null) {
            try {
                // Stored before opening, so these values stay set even if opening fails.
                appContext.add("filename", fn);
                appContext.add("path", path);
                // With multi-selection each selected file is opened by its absolute path and fn
                // only serves as the stored name; a supplied name leaves chooser null, so the
                // single-file branch runs.
                if (multiSelection && chooser != null) {
                    File[] files = chooser.getSelectedFiles();
                    for (int i=0; i<files.length; i++)
                        app.open(files[i].getAbsolutePath());
                }
                else
                    app.open(fn);
            } catch (Throwable t) {
                // Any Throwable, including Errors, is logged against fn and reported to the user,
                // and OK is still returned.
                appContext.error(fn, t);
                appContext.getDesktopWindow().showErrorDialog("Unable to open file\n" + fn);
            }
        }
        return AxxResult.OK;
    }
}
