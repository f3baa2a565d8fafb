package no.dravivio.client.gui.template;

/**
 * This class contains commonly used commands by various windows.
 */
public interface ICommonCommands {
  /**
   * This is for adding a seperator between items on a menu.
   */
  public final static String SEPARATOR = "Separator";

  /**
   * Select all items in a List/Tree/Table.
   */
  public final static String ALL = "All";

  /**
   * Add an item in a list/tree/table/etc.
   */
  public final static String ADD = "Add";

  /**
   * Delete an item from a list/tree/table/etc.
   */
  public final static String DELETE = "Delete";

  /**
   * Print.
   */
  public final static String PRINT = "Print";

  /**
   * Undo lasts action.
   */
  public final static String UNDO = "Undo";

  /**
   * Redo lasts undo action.
   */
  public final static String REDO = "Redo";

  /**
   * Stop an ongoing action.
   */
  public final static String STOP = "Stop";

  /**
   * Re-read data.
   */
  public final static String REFRESH = "Refresh";

  /**
   * Open the filter dialog (like for ne-selection).
   */
  public final static String FILTER = "Filter";

  /**
   * Save current data.
   */
  public final static String SAVE = "Save";

  /**
   * Open a new data source or window.
   */
  public final static String OPEN = "Open";

  /**
   * Commit current data to the model.
   */
  public final static String COMMIT = "Commit";

  /**
   * Copy data to the clipboard.
   */
  public final static String COPY = "Copy";

  /**
   * Cut data to the clipboard.
   */
  public final static String CUT = "Cut";

  /**
   * Paste data from the clipboard.
   */
  public final static String PASTE = "Paste";

  /**
   * Create a new model in the window.
   */
  public final static String NEW = "New";

  /**
   * Save model with a new name.
   */
  public final static String SAVEAS = "SaveAs";

  /**
   * Select all data.
   */
  public final static String SELECTALL = "SelectAll";

  /**
   * Close current data source or window.
   */
  public final static String CLOSE = "Close";

  /**
   * Invert current selection.
   */
  public static final String INVERTSELECTION = "InvertSelection";

  /**
   * Clear current selection.
   */
  public static final String CLEARSELECTION = "ClearSelection";

  /**
   * Toggle between row and cell selection.
   */
  public static final String CELLSELECTION = "CellSelection";

  /**
   * Go to home page.
   */
  public static final String HOME = "Home";

  /**
   * Revert back to last saved version of file.
   */
  public static final String REVERT = "Revert";

  /**
   * Show recent opened files/locations.
   */
  public static final String RECENT = "Recent";

  /**
   * Show find dialog.
   */
  public static final String FIND = "Find";

  /**
   * Find next matching data string.
   */
  public static final String FINDNEXT = "FindNext";

  /**
   * Show replace dialog.
   */
  public static final String REPLACE = "Replace";

  /**
   * Show favorites.
   */
  public static final String FAVORITES = "Favorites";

  } // ICommonCommands
