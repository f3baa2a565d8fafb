/*
 * Shows log messages in a tabbed table window. A fixed current tab takes live messages from the
 * MessageService listener, and further tabs hold copies of a tab or log files opened through the
 * XML file operations. initUI must run first, since it builds the model, the tab scroll bar, the
 * popup menu and the listener registration that add, clear and the tab handlers rely on. The tabs
 * map ties each other tab page to its file name. Switching tabs stores the old tab's columns,
 * loads the new tab into the one shared table, and republishes the model and file name under "log"
 * and "filename" in the application context.
 */
package no.dravivio.client.appl.logviewer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JMenuItem;

import no.dravivio.client.appl.logviewer.cmd.ClearAction;
import no.dravivio.client.appl.logviewer.cmd.LogLevelAction;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.AxxTabScrollBar;
import no.dravivio.client.gui.AxxTableTabPage;
import no.dravivio.client.gui.MessageService;
import no.dravivio.client.gui.ToolbarConstraints;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.ContextChangeEvent;
import no.dravivio.client.gui.action.IContextChangeListener;
import no.dravivio.client.gui.table.AxxMessageCell;
import no.dravivio.client.gui.table.AxxSeverityRenderer;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.DateTimeEditor;
import no.dravivio.client.gui.table.IconRenderer;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.gui.template.IEditOperations;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.gui.template.TableWindow;
import no.dravivio.client.gui.template.XMLTableFileOperations;
import no.dravivio.common.Env;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.msg.Msg;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.user.CallbackObject;

/**
 * The default logger client.
 */
public class LogViewer extends TableWindow
  implements IContextChangeListener, IEditOperations, LogViewerConstants {

  private static final String TITLE      = "$LogViewer.TITLE";
  private static final String SPLIT      = "split";
  private static final String CURRENT    = "$LogViewer.CURRENT";

  /**
   * Column settings key given to every tab page: the live one, duplicated ones and opened ones.
   */
  private static final String COLUMNS       = "LogViewer-Current";

  private AxxTabScrollBar   scrollBar;
  /**
   * Tab whose columns are currently in the table. It is null until the first tab change, so that
   * first change skips storing columns.
   */
  private AxxTableTabPage   currentTab;
  /**
   * Tab that live messages go to. It is set once in initUI to the current tab, so add and
   * findRowWithLowestTimestamp use its model even while another tab is shown.
   */
  private AxxTableTabPage   activeTab;
  /**
   * Maps a tab page to its file name or location. The current tab gets no entry from the tab
   * listener, so its file name comes out null when it is selected.
   */
  private Map               tabs         = new HashMap();
  private AxxPopupMenu      popup        = new AxxPopupMenu();
  /**
   * Counter for getNewFilename. Starting at -1 gives "Untitled", then "Untitled1", "Untitled2" and
   * so on.
   */
  private int               num          = -1;

  /**
   * Row limit for the live tab; setConfig may override it from tables.Active.max.
   */
  private int               maxInTable   = 10000;

  /**
   * Inits the user interface.
   */
  public void initUI() {
    initUI(LogViewerApplicationContext.ACTIONS);

    setFileName("Untitled.xml");

    setCaptionIcon(ResourceService.getInstance().getImage("Document.gif"));

    // inserts clear log action
    AxxAction clearAction = appContext.getAction(ClearAction.class);
    // Clear is placed first in the file menu and second on the toolbar.
    fileMenu.add(clearAction, 0);
    fileMenu.setText("$FILE");
    toolbar.add(clearAction, 1);

    // creates the table model
    setModel(new AxxTableModel());
    // Published under "log"; the tab listener and LogFileOperations.open replace this entry
    // whenever the shown model changes.
    appContext.add("log", getModel());
    appContext.setActive(IFileOperations.class,
                         new LogFileOperations(appContext));
    // Only "filename" changes are listened for; contextChanged handles them.
    appContext.addContextChangeListener(this, new Object[] { "filename" });

    // The live tab shares the window's model. Other methods recognise it by its name being
    // CURRENT.
    AxxTableTabPage tab = activeTab = new AxxTableTabPage(null, CURRENT, COLUMNS, getModel());

    // initializes and creates the UI
    setSize(800, 300);
    setTitle(TITLE);

    // From here on, messages reach add through cbListener until cleanUp removes it.
    MessageService.getInstance().addListener(cbListener);

    // create the table
    addRenderer("Time", new DateTimeEditor());
    addRenderer("Severity", new AxxSeverityRenderer());
    // One cell object both renders and edits Message, matching the LongMessage values that add
    // stores.
    AxxMessageCell editor = new AxxMessageCell();
    addRenderer("Message", editor);
    addEditor("Message", editor);
    IconRenderer sourceRenderer = new IconRenderer();
    sourceRenderer.add("Server", null, "Server");
    sourceRenderer.add("Local", null, "Client");
    addRenderer("Source", sourceRenderer);

    getViewMenu(viewMenu);
    viewMenu.addSeparator();
    viewMenu.add(appContext.getAction(LogLevelAction.class));

    scrollBar = new AxxTabScrollBar();
    scrollBar.addPage(tab);
    // On a tab change, save the old tab's column layout, then load the new tab's model and columns
    // into the shared table. The file name and model are then republished to the context.
    scrollBar.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        if (currentTab != null) {
          currentTab.storeColumns(table);
        }

        currentTab = (AxxTableTabPage) scrollBar.getSelectedTab();
        currentTab.updateTable(table);

        String f = (String) tabs.get(currentTab);
        // Only a tab other than the current one gets a generated Untitled name. For the current
        // tab f stays null.
        if (f == null && !currentTab.getName().equals(CURRENT)) {
          f = getNewFilename();
          tabs.put(currentTab, f);
        }
        setFileName(f);
        appContext.add("log", getModel());
        appContext.add("filename", getFileName());

        showListSelectionInfo();
      }
    });

    scrollBar.setSelectedIndex(0);
    // The tab bar takes the place of the scroll pane's horizontal scroll bar.
    getScrollPane().setHorizontalScrollBar(scrollBar);

    JMenuItem item = new JMenuItem(TranslationManager.getInstance().getString(STR_DUPLICATE));
    popup.add(item);
    item.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        duplicateTab();
      }
    });

    popup.addSeparator();
    item = new JMenuItem(TranslationManager.getInstance().getString("$CLOSE"));
    popup.add(item);
    item.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        closeTab();
      }
    });

    // The tab bar's popup offers Duplicate and Close for the selected tab.
    scrollBar.setPopupMenu(popup);

    getToolbarContainer().setShowLabels(false);

    Dimension size = menuBar.getPreferredSize();
    // Places the toolbar 50 pixels past the menu bar's preferred width.
    toolbar.setConstraints(new ToolbarConstraints(0, size.width + 50));
    viewMenu.setVisible(true);
  }

  /**
   * Forwards each message from MessageService to add; callback results are ignored.
   */
  CallbackObject cbListener = new CallbackObject() {
    public void msg(Msg msg) {
      LogViewer.this.add(msg);
    }

    public void callback(Object res) {
    }
  };

  /**
   * Frees resources in use when this window is closing.
   */
  public void cleanUp() {
    // The listener is removed before super.cleanUp, so no further messages are added to this
    // window.
    MessageService.getInstance().removeListener(cbListener);
    super.cleanUp();
  }

  /**
   * Clears the log.
   */
  public void clear() {
    ((AxxTableModel) getModel()).removeAll();
    showListSelectionInfo();
    // Only clearing the live tab empties the service queue and fires MostSevere. Clearing a file
    // tab leaves the queue untouched.
    if (currentTab.getName().equals(CURRENT)) {
      MessageService.getInstance().emptyQueue();
      firePropertyChange("MostSevere", null, null);
    }
    scrollBar.recalculateTabs();
  }

  /**
   * Maps category 0 to 4 to the translated program, config, run, system and user names, so 2 gives
   * the RUN text. Any other value returns the STR_UNKNOWN key as is.
   */
  private String getCategory(int cat) {
    String[] list = {
      TranslationManager.getInstance().getString(STR_PROGRAM),
      TranslationManager.getInstance().getString(STR_CONFIG),
      TranslationManager.getInstance().getString(STR_RUN),
      TranslationManager.getInstance().getString(STR_SYSTEM),
      TranslationManager.getInstance().getString(STR_USER) };

    if (cat >= 0 && cat < list.length)
      return list[cat];

    return (STR_UNKNOWN);
  }

  /**
   * Adds a message to the log.
   *
   * @param msg the message.
   */
  public void add(Msg msg) {
    // Always the live tab's model, whatever tab is shown.
    AxxTableModel model = (AxxTableModel) activeTab.getUserData();

    if (msg != null) {
      // Each message becomes one row. Category goes first, then every attribute whose key and
      // value are both non-null, keyed by the key's string form.
      OrderedMap map = new OrderedMap();
      map.put("Category", getCategory(msg.getCategory()));
      Map attribs = msg.getAttributes();
      Iterator iter = attribs.keySet().iterator();
      while (iter.hasNext()) {
        Object key = iter.next();
        Object value = attribs.get(key);

        if (key != null && value != null) {
          if (key.equals("Message")) {
            // The text is wrapped so AxxMessageCell can render it.
            value = new AxxMessageCell.LongMessage(value.toString());
          }
          map.put(key.toString(), value);
        }
      }

      model.add(map);

      // One row is added per call, so one removal keeps the count at the limit. With 10000, adding
      // the 10001st row removes the oldest row.
      if (model.getRowCount() > maxInTable) {
        // remove the oldest
        int row = findRowWithLowestTimestamp();
        if (row != -1) {
          model.removeRow(row);
        }
      }
    }

    showListSelectionInfo();
  }

  /**
   * Scans the Time column for the smallest value and returns its row. It returns -1 when there is
   * no Time column or no rows. -1 marks "none yet", so row 0 wins the first comparison, and on
   * ties the earliest row is kept.
   */
  private int findRowWithLowestTimestamp() {
    AxxTableModel model = (AxxTableModel) activeTab.getUserData();
    int row = -1;
    int col = model.getColumnIndex("Time");

    if (col > -1) {
      int cnt = model.getRowCount();
      long lowest = -1l;

      for (int i = 0; i < cnt; ++ i) {
        Long date = (Long) model.getValueAt(i, col);

        if (lowest == -1l || lowest > date) {
          lowest = date;
          row = i;
        }
      }
    }

    return row;
  }

  public void setConfig(Env env) {
    super.setConfig(env);

    maxInTable = env.getInt("tables.Active.max", maxInTable);

    // Divider location defaults to 200.
    scrollBar.setDividerLocation(env.getInt(SPLIT, 200));
  }

  public Env getConfig() {
    Env env = super.getConfig();
    // Stored under the same SPLIT key that setConfig reads.
    env.set(SPLIT, new Integer(scrollBar.getDividerLocation()));
    return env;
  }

  /**
   * Empty: in this window, rows only come from messages and opened files.
   */
  public void add() {
  }

  public void delete() {
    // Works on the window's current model, which follows the selected tab.
    AxxTableModel model = (AxxTableModel) getModel();
    int[]      rows  = getTable().getSelectedRows();

    if (rows != null) {
      model.removeRows(rows);
    }

    showListSelectionInfo();
  }

  public void closeTab() {
    AxxTableTabPage t = (AxxTableTabPage) scrollBar.getSelectedTab();

    // The live tab cannot be closed. Any other selected tab is removed together with its map
    // entry.
    if (!t.getName().equals(CURRENT)) {
      scrollBar.remove(t);
      tabs.remove(t);
    }
  }


  /**
   * Clones the selected tab's model into a new tab with the first unused Untitled name, then
   * selects it. With tabs Untitled and Untitled1 open, num runs 0, 1, 2 and the loop yields
   * Untitled2.
   */
  private void duplicateTab() {
    AxxTableTabPage t = (AxxTableTabPage) scrollBar.getSelectedTab();
    AxxTableModel  model = (AxxTableModel) t.getUserData();
    AxxTableModel  newmodel = (AxxTableModel) model.clone();
    String        tname = null;
    // Reset so the name search starts from plain Untitled every time.
    num             = -1;

    do {
      tname = getNewFilename();
    } while (scrollBar.isTabExisting(tname));

    t = new AxxTableTabPage(null, tname, COLUMNS, newmodel);
    tabs.put(t, tname);
    scrollBar.addPage(t);
    scrollBar.setSelectedIndex(scrollBar.getPageCount() - 1);
  }

  private String getNewFilename() {
    // num is incremented first, so 0 gives "Untitled" and n > 0 gives "Untitled" followed by n.
    return ("Untitled" + (++num > 0 ? Integer.toString(num) : ""));
  }

  /**
   * Records the new file for the shown tab. Only a tab other than the current one is relabelled,
   * using the file's last path part.
   */
  private void updateTabName(String file) {
    tabs.put(currentTab, file);
    if (!currentTab.getName().equals(CURRENT)) {
      currentTab.setName(getShortFileName(file));
      scrollBar.recalculateTabs();
    }
  }

  public void contextChanged(ContextChangeEvent e) {
    // Reacts only to an object change of "filename" with a non-null value.
    if (e.getId().equals("filename") && e.getType() == ContextChangeEvent.OBJECT_CHANGED) {
      Object o = e.getObject();

      if (o != null) {
        String newFileName = e.getObject().toString();

        updateTabName(newFileName);

        setFileName(newFileName);
      }
    }
  }

  private String getShortFileName(String fileName) {
    // For example, /logs/run.xml gives run.xml.
    return (new File(fileName)).getName();
  }

  public void setSelectedPage(String tab) {
    scrollBar.setSelectedName(tab);
  }

  /**
   * Opens each log file into its own tab, named by the file's short name. super.open runs only
   * after the new model has been published under "log", the key this class was built with.
   */
  private class LogFileOperations extends XMLTableFileOperations {
    public LogFileOperations(ApplicationContext appContext) {
      super(appContext, "log");
    }

    public void open(String location) throws IOException {
      boolean refresh = false;
      boolean open    = true;
      String  shortName = LogViewer.this.getShortFileName(location);

      // If a tab with this name exists, the user is asked. Yes closes the old tab and opens the
      // file again; no cancels the open.
      if (LogViewer.this.scrollBar.isTabExisting(shortName)) {
        refresh = LogViewer.this.showBooleanWarningDialog(STR_ERROR_FILE_OPEN);

        open = refresh;

        if (refresh) {
          LogViewer.this.setSelectedPage(shortName);
          LogViewer.this.closeTab();
        }
      }

      if (open) {
        AxxTableModel model = new AxxTableModel();
        AxxTableTabPage tab = new AxxTableTabPage(null, shortName, COLUMNS, model);

        LogViewer.this.tabs.put(tab, location);

        LogViewer.this.scrollBar.addPage(tab);
        LogViewer.this.scrollBar.setSelectedIndex(LogViewer.this.scrollBar.getPageCount() - 1);

        // The new model goes into the table, and the saved settings for this short name are
        // applied before the tab captures the columns.
        LogViewer.this.table.setModel(model);
        TableManager.getInstance().readTableSettings(shortName, null, LogViewer.this.table, true);

        tab.updateTable(LogViewer.this.getTable());

        LogViewer.this.appContext.add("log", LogViewer.this.getModel());

        super.open(location);
      }
    }
  }
}
