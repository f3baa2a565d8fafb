/*
 * Changes the threshold of a named log4j logger, or opens a dialog for editing levels when no
 * logger name is given. LogLevelParam carries the logger name and a level chosen from DEBUG to
 * FATAL. Execute casts its parameter to LogLevelParam, so callers must pass that type.
 */
package no.dravivio.client.appl.logviewer.cmd;

import no.dravivio.client.appl.logviewer.LogLevelDialog;
import no.dravivio.client.appl.logviewer.LogViewerConstants;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxString;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;

/**
 * <code>LogLevelAction</code> changes the log-Level of a specific log.
 * 
 */
public class LogLevelAction extends AxxAction implements LogViewerConstants {
    private static final long serialVersionUID = -6068346773935465572L;

    //---------------- Inner class ---------------------
    /**
     * <code>LogLevelParam</code> is a {@link no.dravivio.client.gui.action.AxxParam}
     * with {@link no.dravivio.common.val.AxxString} id and {@link no.dravivio.common.val.AxxEnum} level
     */
    static public class LogLevelParam extends AxxParam {
        public AxxString id = AxxString.create(null, null, "$LogViewer.ID_OF_LOG");
        /**
         * The numbers in parentheses are the integer values log4j assigns to each level, for
         * example WARN is 30000.
         */
        public AxxEnum level = AxxEnum.create(0, "DEBUG(10000)|"+ //
                                                    "INFO(20000)|"+//
                                                    "WARN(30000)|"+//
                                                    "ERROR(40000)|"+
                                                    "FATAL(50000)","Log level");
    }

    /**
     * LogLevelAction constructor
     */

    public LogLevelAction() {
        super("LogLevel", "$LogViewer.LOG_LEVELS", "Filter.gif", "$LogViewer.LOG_LEVELS_DESCR", "",
                "$LogViewer.LOG_LEVELS_MNEMONIC");
    }

    /**
     * Execute the log-level change
     */
    public AxxResult execute(AxxParam param) {
        LogLevelParam logParam = (LogLevelParam) param;
        // A null id means no target logger was supplied. The dialog is then shown instead,
        // initialized before it becomes visible and disposed when closed.
        if (logParam.id.value() == null) {
            LogLevelDialog dialog = new LogLevelDialog(appContext.getDesktopWindow());
            dialog.setDefaultCloseOperation(DesktopWindow.DISPOSE_ON_CLOSE);
            dialog.initConfig();
            dialog.setVisible(true);

        }
        else {
            // Going through the root's repository means getLogger creates the named logger if it
            // does not exist yet.
            Logger root = (Logger) Category.getRoot();
            LoggerRepository repository = root.getLoggerRepository();
            Logger log = repository.getLogger(logParam.id.value());
            // Level.toLevel falls back to DEBUG when it cannot recognize the given value.
            Level level = Level.toLevel(logParam.level.value());
            log.setLevel(level);
        }
        return OK;

    }

}
