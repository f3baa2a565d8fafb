/*
 * Opens one or more files through the IFileOperations in the application context. execute first
 * runs NewAction's unsaved-changes guard, then the static open either takes the file named in the
 * OpenParam or asks the user with a file chooser that starts in the remembered "path". The file
 * name and folder are stored back as "filename" and "path" before opening, and any failure is
 * logged and shown in an error dialog.
 */
package no.dravivio.client.gui.template.cmd;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.lang.CommonConstants;
import no.dravivio.common.val.AxxString;

public class OpenAction extends AxxAction implements CommonConstants {

    /**
     * Set through setMultiSelectionEnabled; false unless a caller enables it.
     */
    private boolean multiSelection;

    public OpenAction() {
        super("Open", "$OPEN", "Open.gif", "$OPEN_DESCR", "control O", "$OPEN_MNEMONIC");
    }

    public AxxResult execute(AxxParam p) {
        if (NewAction.hasChangedCheckWithSave(appContext)) {
            return open(appContext, p, multiSelection);
        }

        return AxxResult.OK;
    }

    public static AxxResult open(ApplicationContext appContext, AxxParam p, boolean multiSelection) {
        JFileChooser chooser = null;
        // p must be an OpenParam; any other AxxParam causes a ClassCastException here.
        OpenParam op = (OpenParam) p;
        IFileOperations app = appContext.get(IFileOperations.class);
        String fn = op.file.value();
        String path = (String) appContext.get("path");
        if (path == null) {
            // Without a stored path the chooser starts one level above the working directory;
            // getAbsolutePath keeps the "..", so a working directory of /work/app gives
            // /work/app/..
            path = new File("..").getAbsolutePath();
        }
        if (fn == null) {
            /* open file dialog
             */
            chooser = new JFileChooser(path);
            FileFilter[] exts = appContext.getFileFilters();
            for (int i = 0; i < exts.length; i++) {
                chooser.addChoosableFileFilter(exts[i]);
            }
            chooser.setMultiSelectionEnabled(multiSelection);
            int returnVal = chooser.showOpenDialog(appContext.getComponent());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                fn = chooser.getSelectedFile().getAbsolutePath();
                // The chosen file's folder becomes the new "path", so the next dialog starts
                // there.
                path = chooser.getSelectedFile().getParentFile().getAbsolutePath();
            } else {
                // Cancelling or closing the chooser leaves fn null, so nothing is opened and OK is
                // still returned.
                fn = null;
            }
        }
        if (fn != null) {
            try {
                appContext.add("filename", fn);
                appContext.add("path", path);
                // Only files picked in the chooser are opened as a list; a name passed in the
                // OpenParam leaves chooser null, so only fn is opened even with multi-selection
                // on.
                if (multiSelection && chooser != null) {
                    File[] files = chooser.getSelectedFiles();
                    for (int i = 0; i < files.length; i++) {
                        app.open(files[i].getAbsolutePath());
                    }
                } else {
                    app.open(fn);
                }
            } catch (Throwable t) {
                appContext.error(fn, t);
                appContext.getDesktopWindow().showErrorDialog("Unable to open file\n" + fn);
            }
        }
        return AxxResult.OK;
    }

    protected void setMultiSelectionEnabled(boolean enabled) {
        multiSelection = enabled;
    }

    public static class OpenParam extends AxxParam {

        /**
         * Null by default, which makes open show the file chooser.
         */
        public AxxString file = AxxString.create(null, null, "Location and name of file");
    }
}
