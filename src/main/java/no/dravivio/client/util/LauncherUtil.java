package no.dravivio.client.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.util.SystemUtils;

import org.apache.commons.lang.StringUtils;

public class LauncherUtil {

    // Get the External Launcher to be used instead of the Internal
    // Launcher embedded inside App Container.
    public static String getLauncher() {
        String launcher = (String) ApplicationRunner.getCommandLineProperties()
                .get("launcher");
        if (launcher != null) {
            return launcher;
        }
        return null;
    }

    /**
     * Start the External Launcher if the command line property launcher is set.
     *
     * @return true if started, false if not set or failed to start and the internal
     * launcher is to be used.
     *
     * @param appContext
     */
    public static boolean startLauncher(ApplicationContext appContext) {
        String launcher = getLauncher();
        if (launcher != null) {
            // A "*" in the launcher property stands for a space, so paths with spaces can be
            // passed on the command line.
            launcher = launcher.replaceAll("\\*", " ");
            boolean useEmbedded = startLauncher(new File(launcher), appContext);
            // Returns true only when the external launcher process started.
            if (!useEmbedded) return true;
        }
        return false;
    }

    /**
     * Start the external launcher process, passing the PID of this process.
     *
     * @param file
     * @param appContext
     * @return true if the internal launcher is to be used instead.
     */
    private static boolean startLauncher(File file, ApplicationContext appContext) {
        boolean useEmbedded = false;
        try {
            List<String> command = new ArrayList<String>();
            command.add(file.getCanonicalPath());
            // The PID and its value go as one argument, "-PID " plus the number.
            command.add("-PID " + SystemUtils.getPID());

            ProcessBuilder pb = new ProcessBuilder(command);
            // The launcher runs in its own folder; a bare file name is resolved against the
            // current folder to find that folder.
            pb.directory(new File(file.getCanonicalFile().getParentFile().getCanonicalPath()));
            pb.start();

        } catch (IOException e) {
            e.printStackTrace();
            Logger.getLogger().error("Lanuch External Craft Launcher failed", e);
            // Puts each quoted part of the failure message on its own line for the warning dialog.
            String[] msgs = e.getMessage().split("\" \"");
            String msg = StringUtils.join(msgs, "\"\n\"");
            msg = "Lanuch External Craft Launcher failed!\n" + msg;
            msg = msg.replaceFirst(" error=", "\n error=");
            msg = msg + "\nInternal Launcher will be used instead.";
            if (appContext != null) {
                appContext.showWarningDialog(msg, JOptionPane.DEFAULT_OPTION);
            }
            useEmbedded = true;
        }
        return useEmbedded;
    }
}
