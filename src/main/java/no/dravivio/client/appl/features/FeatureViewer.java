/*
 * Shows the features of one network element in a sortable, filterable table window. initUI builds
 * the window, takes the element from the environment or the optional element toolbar, and calls
 * refresh, which rebuilds the rows from the management service through getRawModel and then
 * reapplies any filter. The model field is shared state: updateModel replaces it with the raw
 * rows, and the filter window's apply replaces it again with a filtered copy. Ctrl+Shift+E toggles
 * editing, and the Enabled editor writes each change back to the service. getConfig and setConfig
 * carry the filter window's settings.
 */
package no.dravivio.client.appl.features;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.FilterIndicator;
import no.dravivio.client.gui.ToolbarConstraints;
import no.dravivio.client.gui.filter.FilterWindow;
import no.dravivio.client.gui.filter.TableFilter;
import no.dravivio.client.gui.ne.AxxNeToolbar;
import no.dravivio.client.gui.table.AxxBooleanRendererEditor;
import no.dravivio.client.gui.table.AxxIconCellRenderer;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.gui.table.TableHelper;
import no.dravivio.client.gui.template.IFilterOperations;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.gui.template.TableWindow;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.util.GUIUtil;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.IEnvParam;
import no.dravivio.common.Logger;
import no.dravivio.common.OrderedMap;
import no.dravivio.common.feature.Feature;
import no.dravivio.common.feature.FeatureList;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.MOID;

public class FeatureViewer
extends TableWindow
implements IEnvParam, IFilterOperations, IRefreshOperations {

  private static final String KEY = "Key";

  private static final String VERSION = "Version";

  private static final String DESCRIPTION = "Description";

  private static final String ENABLED = "Enabled";

  private static final String LOCKED = "Locked";

  private static final String LICENSED = "Licensed";

  private static final String LIC_INSTALLED = "License Installed";

  private static final String LICENSE_KEY = "LicenseKey";

  private static final String AUTHORIZED = "Authorized";

  private static final String FILTERWINDOW = "FilterWindow";

  private static final String WINDOWTITLE = "Features";

  private static final String COLUMNS = "FeatureViewer";

  private static final String NE = "ne";

  private static final int DEFAULT_WIDTH = 500;

  private static final int DEFAULT_HEIGHT = 300;

  private Env filterEnv;

  private AxxTableModel model = new AxxTableModel();

  private FeatureFilterWindow filterWindow = null;

  private FilterIndicator filterIndicator = new FilterIndicator();

  private OrderedMap filterValues;

  private Icon keyIcon;

  private AxxIconCellRenderer renderer;

  private MgtUtil mgtUtil = MgtUtil.getInstance();

  private MOID ne;

  private AxxNeToolbar neToolbar = null;

  /**
   * Checkbox editor for the Enabled column. On a locked row the action listener flips the box
   * straight back, undoing the click. getCellEditorValue then sends whatever value the box holds
   * to the service for the current element and the selected row's key.
   */
  private class Editor
  extends AxxBooleanRendererEditor {

    public Editor() {
      check.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Map row = model.getRow(table.getSelectedRow());
          boolean locked = ((Boolean) row.get("Locked")).booleanValue();

          if (locked)
            check.setSelected(!check.isSelected());
        }
      });
    }

    public Object getCellEditorValue() {
      Map row = model.getRow(table.getSelectedRow());
      String key = (String) row.get("Key");
      Boolean newValue = (Boolean) super.getCellEditorValue();
      // The write happens when editing stops, so each committed edit is one service call.
      MgtUtil.getInstance().getMgtService().setFeatureEnabled(ne, key, newValue);
      return newValue;
    }

  }

  /**
   * Toggles table editing with Ctrl+Shift+E. Every column except Enabled shares one String
   * constraint with all four flags false. Enabled gets an AxxEnum constraint whose first flag is
   * true.
   */
  private class EditListener
  extends KeyAdapter {

    private HashMap constraints = new HashMap();

    /**
     * Starts false to match the table.setEditable(false) call at the end of initUI.
     */
    private boolean enabled = false;

    public EditListener() {
      PropertyConstraint pc = new PropertyConstraint(String.class,
          String.class.getName(), false, false, false, false);
      constraints.put(KEY, pc);
      constraints.put(DESCRIPTION, pc);
      constraints.put(ENABLED, new PropertyConstraint(AxxEnum.class,
          AxxEnum.class.getName(), true, false, false, false));
      constraints.put(LOCKED, pc);
      constraints.put(VERSION, pc);
      constraints.put(AUTHORIZED, pc);
      constraints.put(LICENSED, pc);
      constraints.put(LICENSE_KEY, pc);
      constraints.put(LIC_INSTALLED, pc);
    }

    public void keyPressed(KeyEvent e) {
      if (e.isShiftDown() && e.isControlDown() && e.getKeyCode() == KeyEvent.VK_E) {
        boolean editable = !enabled;
        // Passing null clears the constraints when editing is switched off.
        table.setConstraints(editable ? constraints : null);
        table.setEditable(editable);
        scrollPane.repaint();
        // Flipped after the table is updated, so the next press reverses this one.
        enabled = !enabled;
      }
    }

  }

  public void initUI() {
    initUI(FeatureViewerApplicationContext.ACTIONS);
    getViewMenu(viewMenu);

    // Default element from the global environment; it may be null, and refresh still loads when it
    // is.
    ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");

    getToolbarContainer().setShowLabels(false);
    Dimension menuDim = menuBar.getPreferredSize();
    appContext.setActionEnabled(CopyAction.class, false);

    // Before Vista, the toolbar is offset by the menu width plus its left and right border insets,
    // for example 300 + 2 + 2 = 304.
    if (!GUIUtil.IS_VISTA_OR_LATER) {
      Insets menuInsets = menuBar.getBorder().getBorderInsets(menuBar);
      toolbar.setConstraints(new ToolbarConstraints(0, menuDim.width + menuInsets.left
          + menuInsets.right));
    }

    // The column names the filter window offers, in this order, each starting with no value.
    filterValues = new OrderedMap();
    filterValues.put(KEY, null);
    filterValues.put(VERSION, null);
    filterValues.put(DESCRIPTION, null);
    filterValues.put(ENABLED, null);
    filterValues.put(LOCKED, null);
    filterValues.put(LICENSED, null);
    filterValues.put(LICENSE_KEY, null);
    filterValues.put(LIC_INSTALLED, null);
    filterValues.put(AUTHORIZED, null);

    setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
    // Centres the window: on a 1920x1080 screen, x = 960 - 250 = 710 and y = 540 - 150 = 390.
    setLocation(screenDim.width / 2 - DEFAULT_WIDTH / 2, screenDim.height / 2 - DEFAULT_HEIGHT
        / 2);

    table.setModel(model);
    table.setSortColumn(KEY, true);
    statusBar.add("Filter", filterIndicator, 75);

    keyIcon = ResourceService.getInstance().getImage("tiny/Key.gif");
    renderer = new AxxIconCellRenderer(keyIcon);
    addRenderer(KEY, renderer);
    setTitle(WINDOWTITLE);
    setTableId(COLUMNS);

    // The element toolbar is only built when selection is not prevented; otherwise neToolbar stays
    // null, which setParams checks.
    if (!Env.getInstance().getBoolean("clients.preventNESelection")) {
      neToolbar = new AxxNeToolbar(null);
      addToolbar(neToolbar);
      neToolbar.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Picking an element updates ne, sets the single id only when ne is non-null, and
          // refreshes in either case.
          ne = neToolbar.getSelectedNE();

          if (ne != null)
            setSingleId(ne.toString());

          refresh();
        }
      });
    }

    // The first load runs before the key listener and the Enabled editor are installed.
    refresh();

    table.addKeyListener(new EditListener());
    table.setEditable(false);
    table.installDefaultCells();
    table.addEditor(ENABLED, new Editor());
  }

  public void refresh() {
    // When an element is set but not managed, nothing happens and the table keeps its old rows.
    if (ne == null || BSLookup.isManaged(ne)) {
      // Ends any cell edit before the model is replaced.
      table.editingStopped(null);
      updateModel();
      if (filterWindow != null)
        filterWindow.apply();
      setTitle(WINDOWTITLE);
    }
  }

  /**
   * Appends the element's label when ne resolves to an element; any failure falls back to the
   * plain title.
   */
  public void setTitle(String title) {
    try {

      if (ne == null || BSLookup.getNeMoid(ne) == null) {
        super.setTitle(title);
        return;
      }

      String label = mgtUtil.getLabel(ne);
      super.setTitle(title + " - " + label.toString());

    }
    catch (Throwable t) {
      super.setTitle(title);
    }
  }

  private void updateModel() {
    // The sort column and order are saved and restored across the model swap.
    String oldSortColumn = table.getSortColumn();
    boolean oldSortOrder = table.isSortAscending();
    table.setModel(model = getRawModel());
    table.setSortColumn(oldSortColumn, oldSortOrder);
    showListSelectionInfo();
  }

  /**
   * Builds a fresh model from the service. On failure it shows a dialog, logs the error and
   * returns the empty model, so callers always get a model.
   */
  private AxxTableModel getRawModel() {
    AxxTableModel newModel = new AxxTableModel();

    try {
      addFeatures(mgtUtil.getMgtService().getFeatures(ne, false), newModel);
    }
    catch (Throwable e) {
      String msg = "Unable to read features for";
      // When ne is null the message shows the text "null".
      String neId = ne != null ? ne.getResourceId().toString() : String.valueOf(ne);
      appContext.showExceptionDialog(msg + "\n" + neId, e);
      Logger.getLogger().error(msg + ": " + neId, e);
    }

    return newModel;
  }

  public void filter() {
    // Created once, on first use, with the saved filter settings; later calls only show it again.
    if (filterWindow == null) {
      filterWindow = new FeatureFilterWindow(this);
      filterWindow.setConfig(filterEnv);
    }
    filterWindow.setVisible(true);
  }

  private void addFeatures(FeatureList features, AxxTableModel tableModel) {
    Feature feature;
    Iterator iterator = features.values().iterator();
    while (iterator.hasNext()) {
      feature = (Feature) iterator.next();
      addFeature(feature, tableModel);
    }
  }

  /**
   * Row keys are the column names, and the flags are stored as Boolean objects.
   */
  private void addFeature(Feature f, AxxTableModel tableModel) {
    OrderedMap row = new OrderedMap();
    row.put(KEY, f.getKey());
    row.put(VERSION, f.getVersion());
    row.put(DESCRIPTION, f.getDescription());
    row.put(ENABLED, new Boolean(f.isEnabled()));
    row.put(LOCKED, new Boolean(f.isLocked()));
    row.put(LICENSED, new Boolean(f.isLicensed()));
    row.put(LICENSE_KEY, f.getLicenseKey());
    row.put(LIC_INSTALLED, new Boolean(f.isLicenseInstalled()));
    row.put(AUTHORIZED, new Boolean(f.isAuthorized()));
    tableModel.add(row);
  }

  public Env getConfig() {
    Env env = super.getConfig();
    // Stored as null if the filter window was never opened.
    env.set(FILTERWINDOW, filterWindow != null ? filterWindow.getConfig() : null);
    return env;
  }

  public void setConfig(Env env) {
    super.setConfig(env);
    filterEnv = env.getEnv(FILTERWINDOW);

    // A missing section becomes an empty Env, so the filter window never gets null from here.
    if (filterEnv == null)
      filterEnv = new Env();
  }

  public Env getParams(Env env) {
    return env;
  }

  public void setParams(Env env) {
    // Starts from the global default, and the "ne" parameter, when present, overrides it.
    ne = (MOID) Env.getInstance().getObject("EQUIPMENT.MOID");

    if (env != null) {
      String neParam = env.getString(NE);
      if (neParam != null)
        ne = MOID.createMOID(neParam);
    }

    // Keeps the toolbar selection in step, when the toolbar exists.
    if (neToolbar != null)
      neToolbar.setSelectedNe(ne);
  }

  /**
   * Filter window that edits the shared filterValues map and offers, for the selected column, the
   * values found in a freshly fetched raw model.
   */
  private class FeatureFilterWindow
  extends FilterWindow {

    public FeatureFilterWindow(DesktopWindow parent) {
      super("Feature Filter", parent, true);
      setValues(filterValues);

      addSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          // Adjusting events are skipped, so only a settled selection triggers a fetch.
          if (!e.getValueIsAdjusting())
            updatePossibleValues();
        }
      });

      updatePossibleValues();
    }

    /**
     * Collects the distinct string forms of the selected column in sorted order and skips nulls;
     * for example, Enabled values true, false, true give "false" and "true".
     */
    private void updatePossibleValues() {
      AxxTableModel rawModel = getRawModel();
      String id = (String) getSelectedId();
      int rowCount = rawModel.getRowCount();
      TreeSet uniqueValues = new TreeSet();

      for (int i = 0; i < rowCount; i++) {
        Map row = rawModel.getRow(i);
        Object val = row.get(id);

        if (val != null)
          uniqueValues.add(val.toString());
      }

      setPossibleValues((String[]) uniqueValues.toArray(new String[0]));
    }

    /**
     * Rebuilds the raw rows, saves the table settings, swaps in the filtered model, then restores
     * the settings and the key icon renderer on the first column.
     */
    public boolean apply() {
      updateModel();
      Env settings = TableHelper.getTableSettings(table);
      Map filter = filterWindow.getValues();
      filterIndicator.setFilter(filter);
      table.setModel(model = TableFilter.getFilteredModel(model, filter));
      TableHelper.setTableSettings(table, settings);
      table.getColumnModel().getColumn(0).setCellRenderer(renderer);
      showListSelectionInfo();
      return super.apply();
    }

  }

}
