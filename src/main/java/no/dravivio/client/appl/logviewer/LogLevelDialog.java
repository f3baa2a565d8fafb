/*
 * Shows log4j logger levels in editable tables and applies the edits. The Client tab lists the
 * local root logger and every current logger with its own level and appender names. The Server tab
 * exists only when a ServerLogger MBean proxy can be obtained, and it lists levels retrieved
 * through that proxy. initUI builds the tables and starts a worker thread. apply queues an ApplyOp
 * on that thread, which writes edited client rows to local loggers and edited server rows through
 * the MBean. levelMap turns the Severity text of a row into a Level, and empty text maps to null.
 */
package no.dravivio.client.appl.logviewer;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTabbedPane;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.DialogWindow;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.im.common.ServerLoggerMBean;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;

/**
 * LogLevelDialog is dialog showing log levels for client and server.
 *
 */
public class LogLevelDialog extends DialogWindow implements ICleanUp,
   LogViewerConstants {
   private static final String APPENDERS = "Appenders";
   private static final String LEVEL = "Severity";
   private static final String MODULE = "Module";
   /**
    * Filled in initUI; text not among its keys also yields null.
    */
   private HashMap     levelMap = new HashMap();
   /**
    * Module label of the root logger's row; applyClientTable compares against it to pick the root
    * logger.
    */
   private String       rootString = "- ROOT - ";
   private LoggerPanel clientPanel;
   private LoggerPanel serverPanel;
   private ServerLoggerMBean loggerMBean; // needed for server access
   /**
    * Set true here, then cleared if the MBean lookup or the server table load fails; it gates the
    * Server tab and the server part of apply.
    */
   private boolean clientServer;          // true if we shall know about server
   private OpThread thread;

   public LogLevelDialog(DesktopWindow parent) {
      super(TranslationManager.getInstance().getString("$LogViewer.LOG_LEVELS_TITLE"),
         parent, false);
      clientServer=true;
      // Runs ApplyOp operations queued by apply; started at the end of initUI.
      thread = new OpThread("LogLevelDialog", 1);
      setSize(500, 400);
      setButtons(OK_CANCEL_APPLY);
   }

   public void initUI() {
      // An empty Severity maps to null, so clearing a cell drops a logger's own level and it
      // inherits from its parent, except the root, which gets INFO.
      levelMap.put("", null);
      levelMap.put("DEBUG", Level.DEBUG);
      levelMap.put("INFO", Level.INFO);
      levelMap.put("WARN", Level.WARN);
      levelMap.put("ERROR", Level.ERROR);
      levelMap.put("FATAL", Level.FATAL);
      setText(TranslationManager.getInstance().getFormattedString("$LogViewer.LOGLEVEL_DIALOG_DESCR",new Object[] { rootString }));
      setIcon(ResourceService.getInstance().getImage("Configure.gif"));
      setLayout(new BorderLayout());
      clientPanel = new LoggerPanel(this);
      initClientTable();
      // A failed MBean lookup leaves only the client panel.
      if (clientServer) //test if we have server access
         clientServer=initMBean();


      if (clientServer) {
         JTabbedPane pane = new JTabbedPane();
         pane.add("Client", clientPanel);
         serverPanel = new LoggerPanel(this);
         initServerTable();
         pane.add("Server", serverPanel);
         add(pane, "Center");
      } else  { // no server access, only the client panel
         add(clientPanel, "Center");
      }
      setAutoPack(false);

      setInsets(new Insets(4, 4, 10, 4));
      setResizable(true);
      thread.start();
   }

   private boolean initMBean() {
      // When MgtUtil.isCraft() is true no lookup is tried, and the dialog stays client-only.
      if (!MgtUtil.isCraft()) {
         try {
              loggerMBean  = (ServerLoggerMBean)
                MgtUtil.getInstance().getMBeanProxy("no.dravivio.im.common." +
                  "ServerLogger");
            return true;
         } catch (Exception e) {
            log.error("$LogViewer.UNABLE_TO_FIND_LOGGER_MBEAN", e);
            return false;
         }
      }
      return false;
   }

   private void initClientTable() {
      AxxTableModel model = clientPanel.model;
      model.setMonitorAdd(false);
      model.removeAll();

      // The root is added first and relabelled with rootString, because getCurrentLoggers lists
      // only the non-root loggers.
      Logger l = (Logger)Category.getRoot();
      HashMap m = addLogger(model, l);
      m.put("Module", rootString);
      LoggerRepository r = l.getLoggerRepository();
      Enumeration e = r.getCurrentLoggers();

      while (e.hasMoreElements()) {
         l = (Logger)e.nextElement();
         addLogger(model, l);
      }
      model.setMonitorAdd(true);
   }

   private void initServerTable() {
      AxxTableModel model = serverPanel.model;
      model.setMonitorAdd(false);
      model.removeAll();

      try {
         HashMap map = loggerMBean.retrieveLoggers();
         HashMap anotherMap = new HashMap(map);
         HashMap m;
         Iterator i;
         String id;

         if (map != null) {
            for (i = anotherMap.keySet().iterator(); i.hasNext();) {
               id = (String)i.next();
               Integer logLevel;
               logLevel = (Integer)(anotherMap.get(id));
               m = new HashMap();
               m.put(MODULE, id);
               // The server sends levels as Integers, and Level.toLevel turns them into names,
               // e.g. 20000 becomes INFO; Appenders stays empty because the server supplies none.
               m.put(LEVEL, Level.toLevel(logLevel).toString());
               m.put(APPENDERS, "");
               model.add(m);
            } // end of for ()

         }
      } catch (Exception e) {
         log.error("$LogViewer.FAILED_SERVER_LOGGERS", e);
         // With clientServer false, apply skips the server table, although the Server tab is still
         // added by initUI.
         clientServer = false;
      }
      model.setMonitorAdd(true);
   }

   /**
    * Builds and adds one row: Module is the logger name, Severity is its own level or empty when
    * it inherits, and Appenders joins the appender names, e.g. "A1,R" for two; the row map is
    * returned.
    */
   private HashMap addLogger(AxxTableModel model, Logger l) {
      HashMap m = new HashMap();
      m.put("Module", l.getName());

      Level p = l.getLevel();
      if (p != null)
         m.put("Severity", p.toString());
      else
         m.put("Severity", "");

      Enumeration e = l.getAllAppenders();
      String apStr;

      if (e != null) {
         apStr = "";

         while (e.hasMoreElements()) {
            Appender app = (Appender)e.nextElement();
            apStr = apStr + app.getName();

            // Commas go only between names, never after the last one.
            if (e.hasMoreElements()) {
               apStr = apStr + ",";
            }
         }

         m.put("Appenders", apStr);
      }

      model.add(m);

      return m;
   }

   public void cleanUp() {
      TableManager.getInstance()
         .storeTableSettings("LogLevels", clientPanel.table, true);
      super.cleanUp();
   }

   private void applyClientTable() {
      // Ends any cell edit still in progress so its value is counted among the edited rows.
      clientPanel.table.editingStopped(null);

      AxxTableModel model = clientPanel.model;

      if (!model.hasEditedRows())
         return;

      Logger l = (Logger)Category.getRoot();
      LoggerRepository r = l.getLoggerRepository();
      Map m = model.getEditedRows();
      Iterator i = m.keySet().iterator();

      while (i.hasNext()) {
         // The edited-rows map is keyed by the row maps themselves.
         Map data = (Map)i.next();
         String cat = (String)data.get("Module");
         String lev = (String)data.get("Severity");
         Logger log;

         if (rootString.equals(cat))
            log = (Logger)Category.getRoot();
         else {
            log = r.getLogger(cat);
         }

         Level level = (Level)levelMap.get(lev);

         // The log4j root cannot be left without a level, so an empty or unknown Severity on the
         // root row sets INFO instead of null.
         if (rootString.equals(cat) && (level == null)) {
            log.setLevel(Level.INFO);
         } else {
            log.setLevel(level);
         }
      }

      model.clearMarkedRows();
   }

   private void applyServerTable() {
      serverPanel.table.editingStopped(null);

      AxxTableModel model = serverPanel.model;

      if (!model.hasEditedRows())
         return;

      Map m = model.getEditedRows();
      Iterator i = m.keySet().iterator();

      while (i.hasNext()) {
         Map data = (Map)i.next();
         String cat = (String)data.get("Module");
         String lev = (String)data.get("Severity");
         // Rows whose Severity maps to null are skipped, so a server level can be changed but not
         // cleared; WARN, for example, is sent as 30000.
         Level level = (Level)levelMap.get(lev);

         if (level != null) {
            loggerMBean.newLevel(cat, new Integer(level.toInt()));
         }
      }

      model.clearMarkedRows();
   }

   class ApplyOp extends Operation {
      public Object execute() {
         applyClientTable();
         if (clientServer)
            applyServerTable();
         setModified(false);
         return null;
      }
   } // class ApplyOp


   /**
    * Queues the work and returns true at once; levels change only when the worker runs ApplyOp.
    */
   public boolean apply() {
      thread.addOp(new ApplyOp());
      return true;
   }
}
