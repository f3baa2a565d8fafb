/*
 * A JTable subclass that gives the client's tables one shared look and behaviour. Every
 * constructor ends in init, which installs the header renderer, a CustomRenderer and CustomEditor
 * as the Object-class defaults, and key bindings for Tab, Enter, F2, Delete, Ctrl+C and Ctrl+V.
 * init also chooses either a horizontal layout (sortable, striped rows) or a vertical name/value
 * layout. The constraints map is pushed to the editor, the renderers and an AxxTableModel together
 * by applyConstraints. The model field mirrors the last model given to setModel and drives
 * sorting, row colours, selection helpers and context lookups. Tooltips, popup menus, cell
 * listeners and column-change listeners hang off listener objects held in fields; those fields are
 * still null while the JTable superclass constructor runs.
 */
package no.dravivio.client.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.CellEditor;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxViewport;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.ISortable;
import no.dravivio.client.gui.template.ISelectOperations;
import no.dravivio.client.util.RendererEditorUtil;
import no.dravivio.common.Env;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;

/**
 * Overridden methods such as setModel, setColumnModel and createDefaultColumnsFromModel are called
 * by the JTable superclass constructor before this class's field initializers run, so inside them
 * fields like customEditor, columnModelListener and tableFix still hold null or false.
 */
public class AxxTable extends JTable implements ISortable, IContextProvider, ITableOperations, ISelectOperations {

    public static final String EDIT_NEXT_CELL_ACTION = "TABLE_EDIT_NEXT_CELL";
    // Common settings for all tables
    public static final int HORIZONTAL = 0;
    /**
     * Direction values. HORIZONTAL is the default. VERTICAL makes init install a NameRenderer and
     * an AxxAttributeTableModel and turn off column moving and hiding, and it makes edit always
     * open column 1.
     */
    public static final int VERTICAL = 1;
    /**
     * These look-and-feel colours are read once, when the class loads, so a later look-and-feel
     * change does not alter them.
     */
    public static final Color SELECTION_BACKGROUND = UIManager.getColor("Table.selectionBackground");
    public static final Color SELECTION_FOREGROUND = UIManager.getColor("Table.selectionForeground");
    public static final Color HILIGHT_BACKGROUND = new Color(255, 255, 200);
    public static final Color BACKGROUND = UIManager.getColor("Table.background");
    public static final Color FOREGROUND = UIManager.getColor("Table.foreground");
    /**
     * Amount subtracted from each RGB channel of BACKGROUND to get the stripe colour.
     */
    private static final int COLORDIFF = 9;
    /**
     * For a white background, 255 - 9 gives the colour (246, 246, 246). This is used for odd view
     * rows when alternate backgrounds are on.
     */
    public static final Color ALTERNATE_BACKGROUND = new Color(BACKGROUND.getRed() - COLORDIFF, BACKGROUND.getGreen() - COLORDIFF, BACKGROUND.getBlue() - COLORDIFF);
    public static final Color EDIT_COLOR = Color.blue;
    public static final Color DELETE_COLOR = Color.red;
    /**
     * Colour for selected rows while the table lacks focus. It is used only after
     * installDefaultFocusListener has set focusInstalled.
     */
    public static final Color UNFOCUSED_BACKGROUND = SystemColor.control;
    private Logger log = Logger.getLogger(AxxTable.class);
    private boolean allowMoveColumn = true;
    private boolean allowSorting;
    /**
     * Registered as the default renderer for Object.class, so JTable falls back to it for any
     * column class that has no more specific default renderer.
     */
    private CustomRenderer customRenderer;
    /**
     * Registered as the default editor for Object.class. getNextEditableCell asks it, not JTable,
     * whether a cell is editable.
     */
    private CustomEditor customEditor;
    private boolean alternateBackground = false;
    private boolean alternateForeground = false;
    private int direction = HORIZONTAL;
    /**
     * The base constraints. setEditable(false) applies edited clones and leaves this map
     * untouched, so setEditable(true) can apply it again unchanged.
     */
    private Map<String, PropertyConstraint> constraints;
    /**
     * Set by setModel. If null is passed, this field becomes null while JTable keeps its previous
     * model, so code that reads this field and code that calls getModel() can then see different
     * models.
     */
    private TableModel model;
    /**
     * Once true, setRendererColors paints selected rows in UNFOCUSED_BACKGROUND whenever the table
     * lacks focus.
     */
    private boolean focusInstalled = false;
    private JPopupMenu popup = null;
    private boolean hideHeader = false;
    /**
     * The header renderer in horizontal mode. In vertical mode init replaces it with a
     * NameRenderer, and applyConstraints casts it to match direction.
     */
    private TableCellRenderer columnRenderer = null;
    /**
     * One tooltip instance is returned by every createToolTip call.
     */
    private TableTooltip tooltip = new TableTooltip();
    private static final Color tooltipBg = UIManager.getColor("ToolTip.background");
    /**
     * Set by getToolTipText and read by TableTooltip. It stays null unless the hovered cell's
     * content is wider than the cell.
     */
    private IAxxTableCellRenderer renderer;
    /**
     * Preferred size of the hovered cell's renderer, measured in getToolTipText and measured again
     * when the tooltip paints.
     */
    private Dimension size;
    /**
     * The view row and column last hovered, shared between getToolTipText and
     * TableTooltip.paintComponent.
     */
    private int row, col;
    /**
     * Read from the gui.tablefix environment setting, default false. It is still false during the
     * superclass constructor, so the first column build always uses JTable's own version.
     */
    private boolean tableFix = Env.getInstance().getBoolean("gui.tablefix", false);
    /**
     * Only stored and returned here.
     */
    private boolean showCellFocus = false;
    private boolean editable = true;
    // Cell selection mode
    private boolean cellSelection = false;
    /**
     * View row painted with HILIGHT_BACKGROUND when unselected. -1 means no row is highlighted.
     */
    private int hilightRow = -1;
    // Column headers tooltips
    private Map<TableColumn,String> columnHeaderTips;
    {
        // This initializer runs after the superclass constructor, so it replaces any map that
        // setModel created during that constructor. Entries are keyed by TableColumn objects, so a
        // tip belongs to one column object, not to a column name.
        columnHeaderTips = new HashMap<TableColumn,String>();
    }
    
    /**
     * JTable.getColumnName maps each view index to the model, so the result holds model column
     * names in current view order. Columns removed from the column model are left out.
     */
    public String[] getVisibleColumnNames() {
        ArrayList<String> list = new ArrayList<String>();
        int cols = getColumnCount();
        for (int i = 0; i < cols; i++) {
            String name = getColumnName(i);
            list.add(name);
        }
        return list.toArray(new String[0]);
    }

    /**
     * Runs at the end of every constructor body, after all field initializers. A null cm means the
     * table gets a fresh AxxTableColumnModel. A supplied AxxTableColumnModel needs
     * columnModelListener attached here, because setColumnModel ran during the superclass
     * constructor while that listener was still null.
     */
    private void init(TableColumnModel cm) {
        if (cm == null) {
            // setColumnModel attaches columnModelListener to the new model. Replacing the model
            // discards the columns JTable built, so the next line rebuilds them from the table
            // model.
            setColumnModel(new AxxTableColumnModel());
            createDefaultColumnsFromModel();
        } else if (cm instanceof AxxTableColumnModel) {
            ((AxxTableColumnModel) cm).addStateChangeListener(columnModelListener);
        }
        // Columns keep their own widths and the table scrolls horizontally instead of squeezing
        // columns to the viewport.
        setAutoResizeMode(AUTO_RESIZE_OFF);

        // Without spacing or grid lines, rows are told apart only by the alternating backgrounds
        // from setRendererColors.
        setIntercellSpacing(new Dimension(0, 0));
        setShowGrid(false);

        // setAllowSorting, setAllowHideColumn and setSortColumn reach this renderer through
        // getTableHeader().getDefaultRenderer().
        columnRenderer = new AxxColumnRenderer(this);
        getTableHeader().setDefaultRenderer(columnRenderer);
        // Handles right-button popups on the table itself; setPopupMenu can also add it to the
        // viewport.
        addMouseListener(mouseListener);

        // The renderer and editor must exist before applyConstraints, which calls into both.
        setCustomRenderer(new CustomRenderer(this));
        setCustomEditor(new CustomEditor(this));
        // Constraints may already be set by setModel during the superclass constructor;
        // customEditor was null then, so they are applied only now.
        if (constraints != null) {
            applyConstraints(constraints);
        }

        // The ancestor-of-focused map keeps these bindings live while a cell editor component
        // inside the table has focus. Entries here override the look-and-feel's bindings for the
        // same keys, including JTable's default Tab navigation.
        InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = getActionMap();

        // keyboard mapping
        KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false);
        // Tab moves to and opens the next editable cell through editNextCell, instead of only
        // moving the selection.
        inputMap.put(ks, "AXX_tab");
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
        // Enter and F2 share editAction.
        inputMap.put(ks, "AXX_edit");
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, false);
        inputMap.put(ks, "AXX_edit");
        actionMap.put("AXX_edit", editAction);
        actionMap.put("AXX_tab", tabAction);
        // delete
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);
        // Delete is handled by the application's Delete action, not by the table itself.
        inputMap.put(ks, "AXX_delete");
        actionMap.put("AXX_delete", deleteAction);

        // Copy and paste actions
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);

        // One listener serves both keys and dispatches on the action command string given at
        // registration.
        ActionListener kAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String cmd = e.getActionCommand();
                if (cmd.equals("Copy")) {
                    AxxTable.this.copy();
                } else if (cmd.equals("Paste")) {
                    AxxTable.this.paste();
                }
            }
        };
        // WHEN_FOCUSED means these fire only when the table itself has focus; while an editor
        // field has focus, that field handles its own copy and paste keys.
        registerKeyboardAction(kAction, "Copy", copy, JComponent.WHEN_FOCUSED);
        registerKeyboardAction(kAction, "Paste", paste, JComponent.WHEN_FOCUSED);

        // direction is set only by the AxxTable(int) constructor before init runs; every other
        // constructor leaves it HORIZONTAL.
        if (direction == HORIZONTAL) {
            setAllowSorting(true);
            setAlternateBackground(true);
        } else {
            setAllowMoveColumn(false);
            // This reaches the header renderer installed above, which is still an
            // AxxColumnRenderer.
            setAllowHideColumn(false);
            // The NameRenderer becomes the String default renderer and also replaces
            // columnRenderer, which is why applyConstraints casts to NameRenderer in vertical
            // mode.
            setDefaultRenderer(String.class, columnRenderer = new NameRenderer(4));
            // Vertical tables always get an AxxAttributeTableModel here, whatever model existed
            // before.
            setModel(new AxxAttributeTableModel());
        }
        // UIManager defaults are global, so this border applies to every table created afterwards
        // that reads this key, not only to this one.
        UIManager.put("Table.focusCellHighlightBorder", GUIConstants.FOCUS_CELL_BORDER);

        // Add tooltipmanager for the column headers
        getTableHeader().addMouseMotionListener(columnHeaderToolTips);
    }
    
    /**
     * Updates the header tooltip to the one of the column under the mouse
     * 
     */
    private MouseMotionListener columnHeaderToolTips = new MouseMotionAdapter() {
        
        // Column last under the pointer, kept so the header's tooltip text is replaced only when
        // the pointer crosses into another column.
        TableColumn curCol;
        
        // The header is taken from the event source, so this listener works for whichever header
        // it is attached to.
        public void mouseMoved(MouseEvent evt) {
            TableColumn col = null;
            JTableHeader header = (JTableHeader)evt.getSource();

            JTable table = header.getTable();

            TableColumnModel colModel = table.getColumnModel();
            int vColIndex = colModel.getColumnIndexAtX(evt.getX());

            // getColumnIndexAtX returns -1 past the last column. col then stays null, the lookup
            // gives null, and the header tooltip is cleared.
            if (vColIndex >= 0) {
                col = colModel.getColumn(vColIndex);
            }

            // Columns are compared by reference.
            if (col != curCol) {
                header.setToolTipText(columnHeaderTips.get(col));
                curCol = col;
            }
        }
    };
    
    /**
     * The tooltip is cleared every time the table model is set
     * 
     * @param col
     * @param tooltip
     */
    public void setHeaderToolTip(TableColumn col, String tooltip) {
        // Removing the entry makes mouseMoved set a null tooltip, so no tooltip shows for that
        // column.
        if (tooltip == null) {
            columnHeaderTips.remove(col);
        } else {
            columnHeaderTips.put(col,tooltip);
        }
    }
    
    public void clearAllHeaderToolTips() {
        // A new map replaces the old one; mouseMoved reads the field on each move, so it sees the
        // change at once. setModel calls this every time, even for the same model.
        columnHeaderTips = new HashMap<TableColumn,String>();
    }

    /**
     * Find the next row and column with an editable cell
     * @param startRow
     * @param startCol
     * @return
     */
    private Point getNextEditableCell(int startRow, int startCol) {
        // Searches the rest of startRow to the right of startCol, then every later row, then wraps
        // to the rows above startRow. Cells in startRow at or left of startCol are never checked.
        // Example: in a 3-row, 4-column table starting at (1, 2), the order is (1,3), then row 2,
        // then row 0. The returned Point holds the row in x and the column in y.
        int row, col;
        int numRows = getRowCount();
        if (numRows > 0) {
            int numCols = getColumnCount();
            // -1 means "use the current anchor", which can itself be -1 when nothing was ever
            // anchored.
            if (startRow == -1) startRow = getSelectionModel().getAnchorSelectionIndex();
            if (startCol == -1) startCol = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
            // Check to the right first
            for (col = startCol + 1; col < numCols; col++) {
                if (customEditor.isCellEditable(startRow, col)) return new Point(startRow, col);
            }
            // Check subsequent rows
            for (row = startRow + 1; row < numRows; row++) {
                for (col = 0; col < numCols; col++) {
                    if (customEditor.isCellEditable(row, col)) return new Point(row, col);
                }
            }
            // There are none at the end so start from the beginning
            for (row = 0; row < startRow; row++) {
                for (col = 0; col < numCols; col++) {
                    if (customEditor.isCellEditable(row, col)) return new Point(row, col);
                }
            }
        }
        // Returns null for an empty table or when no candidate cell is editable.
        return null;
    }

    /**
     * Open the editor, if any, for the next cell with an editable cell
     */
    public void editNextCell() {
        // Find the next cell to edit
        int startRow = getSelectionModel().getAnchorSelectionIndex();
        // Both anchors are read before editing stops so the search starts from the cell that was
        // active.
        int startCol = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
        // Release current focused cell and edit the next one
        editingStopped(null);
        // With no selected row, start searching from the first cell
        if (getSelectedRow() == -1) {
            // With no selection the search starts at (0, 0), so the first cell checked is (0, 1).
            startCol = 0;
            startRow = 0;

        }
        // Get the position of the cell and edit it
        Point pos = getNextEditableCell(startRow, startCol);
        if (pos != null) {
            // pos.x is the row and pos.y the column, as packed by getNextEditableCell.
            edit(pos.x, pos.y);
        }
    }

    private void edit(int row, int column) {
        // In vertical mode the editor always opens in column 1, the value column, whatever column
        // was asked for. The synthetic Enter key event makes editors that inspect the starting
        // event treat this as a keyboard start rather than a mouse click.
        editCellAt(row, direction == HORIZONTAL ? column : 1, new KeyEvent(this, 0, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
        // comp is null when editCellAt refused, for example because the cell is not editable.
        Component comp = getEditorComponent();
        if (comp != null) comp.requestFocus();
        // Selects the row, moves both anchors and scrolls, so the next Tab continues from this
        // cell.
        setFocusedCell(row, column);
    }

    /**
     * Set the focused cell
     *
     * @param row
     * @param column
     */
    public void setFocusedCell(final int row, final int column) {
        // The bounds are checked against the model's counts, not the view's, and a negative column
        // is not rejected here.
        if (row >= 0 && row < model.getRowCount() && column < model.getColumnCount()) {
            // Selection is reduced to this single row.
            setRowSelectionInterval(row, row);
            getSelectionModel().setAnchorSelectionIndex(row);
            // The column anchor is what getNextEditableCell and editAction read as the current
            // column.
            getColumnModel().getSelectionModel().setAnchorSelectionIndex(column);
            scrollRectToVisible(getCellRect(row, column, true));
        }
    }

    /**
     * Edits the anchor cell when the table has focus, otherwise stops
     * any running edit and requests focus.
     */
    private AbstractAction editAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            int row = getSelectionModel().getAnchorSelectionIndex();
            int col = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
            // Focus elsewhere, typically in an open editor component, means the first Enter or F2
            // only tries to finish that edit and take focus back; a second press then opens the
            // editor.
            if (!hasFocus()) {
                CellEditor editor = getCellEditor();
                if (editor == null || editor.stopCellEditing()) {
                    requestFocus();
                } else {
                    // The editor refused to stop, for example on an invalid value, so it stays
                    // open and keeps focus.
                    return;
                }
            } else {
                edit(row, col);
            }
        }
    };

    /**
     * Caused only by keys that have been registered with the table
     */
    private AbstractAction tabAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            editNextCell();
        }
    };

    private AbstractAction deleteAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // The Delete key event is passed on to the application's Delete action; if the context
            // has none, the key does nothing.
            ApplicationContext appContext = DesktopWindow.getDesktopWindow(AxxTable.this).getApplicationContext();
            Action action = appContext.getAction("Delete");
            if (action != null) action.actionPerformed(e);
        }
    };

    /**
     * JTable builds a default model and column model first; init then replaces that column model
     * with an AxxTableColumnModel.
     */
    public AxxTable() {
        init(null);
    }

    public AxxTable(int direction) {
        // Set before init because init picks the layout from direction; during the superclass
        // constructor it is still HORIZONTAL.
        this.direction = direction;
        init(null);
    }

    public AxxTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        init(null);
    }

    public AxxTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        init(null);
    }

    public AxxTable(TableModel dm) {
        super(dm);
        init(null);
    }

    public AxxTable(TableModel dm, TableColumnModel cm) {
        // cm is passed on so init attaches columnModelListener to a supplied AxxTableColumnModel
        // instead of replacing it.
        super(dm, cm);
        init(cm);
    }

    public AxxTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
        init(cm);
    }

    public AxxTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
        init(null);
    }

    /**
     * Save contents to file
     *
     * @param file
     * @exception java.io.IOException
     */
    public void save(String file) throws IOException {
        File target = new File(file);
        // FileWriter uses the platform's default character encoding.
        FileWriter writer = new FileWriter(target);
        // Writes every row in view order and every view column, in the same delimited form as
        // convertRowsToText.
        writer.write(convertRowsToText(false));
        writer.close();
    }

    /**
     * Creates default columns for the table from the data model.
     * <p/>
     * With the table fix enabled and an <code>AxxTableModel</code> in an
     * <code>AxxTableColumnModel</code>, existing columns are kept: missing
     * columns are added, columns no longer in the model are removed and
     * model indexes are updated.
     *
     * @see #getAutoCreateColumnsFromModel
     */
    public void createDefaultColumnsFromModel() {
        // With the setting off, JTable's version runs, which discards all columns and builds new
        // ones, losing widths and order.
        if (!tableFix) {
            super.createDefaultColumnsFromModel();
            return;
        }

        TableModel m = getModel();
        // A model that is not an AxxTableModel falls back to JTable's rebuild. An AxxTableModel
        // with any other column model type leaves the columns unchanged.
        if (m instanceof AxxTableModel) {
            AxxTableModel atm = (AxxTableModel) m;
            TableColumnModel cm = getColumnModel();
            if (cm instanceof AxxTableColumnModel) {
                AxxTableColumnModel acm = (AxxTableColumnModel) cm;
                // Create columns if they don't exist
                for (int i = 0; i < m.getColumnCount(); i++) {
                    String name = m.getColumnName(i);
                    AxxTableColumnModel.ColumnInfo ci = acm.getColumnInfo(name);
                    if (ci == null) {
                        TableColumn newColumn = new TableColumn(i);
                        addColumn(newColumn);
                    }
                }
                // Remove columns that don't exist in the model
                Object[] list = acm.getColumnInfo();
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        AxxTableColumnModel.ColumnInfo ci = (AxxTableColumnModel.ColumnInfo) list[i];
                        if (!atm.hasColumn(ci.name)) {
                            acm.removeColumn(ci.column);
                        }
                    }
                }
                // Update model indexes
                for (int i = 0; i < m.getColumnCount(); i++) {
                    String name = m.getColumnName(i);
                    int idx = atm.getColumnIndex(name);
                    AxxTableColumnModel.ColumnInfo ci = acm.getColumnInfo(name);
                    if (ci != null) ci.column.setModelIndex(idx);
                }
                // The column model changed outside JTable's usual rebuild path, so layout and
                // painting are requested here.
                revalidate();
                repaint();

            }
        } else {
            super.createDefaultColumnsFromModel();
        }
    }

    /**
     * Set if column movement is allowed
     *
     * @param enabled
     */
    public void setAllowMoveColumn(boolean enabled) {
        allowMoveColumn = enabled;
        // The header's reordering flag is what actually stops dragging; the field is only reported
        // back by isAllowMoveColumn.
        getTableHeader().setReorderingAllowed(enabled);
    }

    public boolean isAllowMoveColumn() {
        return allowMoveColumn;
    }

    /**
     * Set if table data is editable. If false then all
     * constraints for the table will be set to not editable.
     *
     * @param editable
     */
    public void setEditable(boolean editable) {
        // The flag alone is what paste checks. Without constraints, nothing else changes.
        this.editable = editable;
        if (constraints != null) {
            if (!editable) {
                // Each constraint is cloned before it is marked not editable, so the objects in
                // the base map stay unchanged and setEditable(true) can restore them.
                Map<String, PropertyConstraint> newConstraints = new HashMap<String, PropertyConstraint>();
                for (Map.Entry<String, PropertyConstraint> entry : constraints.entrySet()) {
                    PropertyConstraint tmp = entry.getValue().clone();
                    tmp.setEditable(false);
                    newConstraints.put(entry.getKey(), tmp);
                    applyConstraints(newConstraints);
                }
            } else {
                // Applies the base map again, restoring each constraint's own editable setting.
                applyConstraints(constraints);
            }
        }
    }

    public boolean isEditable() {
        return editable;
    }

    public void setAllowHideColumn(boolean enabled) {
        // There is no stored flag; the setting only reaches an AxxColumnRenderer header renderer,
        // and other header renderers ignore it.
        Object renderer = getTableHeader().getDefaultRenderer();
        if (renderer instanceof AxxColumnRenderer) {
            ((AxxColumnRenderer) renderer).setAllowHideColumn(enabled);
        }
    }

    public void setAllowSorting(boolean enabled) {
        // The flag is stored even when the header renderer cannot show sorting.
        allowSorting = enabled;
        Object renderer = getTableHeader().getDefaultRenderer();
        if (renderer instanceof AxxColumnRenderer) {
            ((AxxColumnRenderer) renderer).setAllowSorting(enabled);
        }
    }

    public boolean isAllowSorting() {
        return allowSorting;
    }

    public void setSortColumn(String column, boolean ascending) {
        // The model does the sorting. The header renderer only gets the model column index and
        // direction to mark the sorted column, and -1 when the model is not an AxxTableModel.
        if (model instanceof ISortable) {
            ((ISortable) model).setSortColumn(column, ascending);
            int sortIndex = -1;
            if (model instanceof AxxTableModel) {
                sortIndex = ((AxxTableModel) model).getColumnIndex(column);
            }
            Object renderer = getTableHeader().getDefaultRenderer();
            if (renderer instanceof AxxColumnRenderer) {
                ((AxxColumnRenderer) renderer).setSortColumn(sortIndex, ascending);
            }
        }
    }

    /**
     * Returns null when the model cannot sort.
     */
    public String getSortColumn() {
        if (model instanceof ISortable) {
            return ((ISortable) model).getSortColumn();
        } else {
            return null;
        }
    }

    /**
     * Returns false when the model cannot sort.
     */
    public boolean isSortAscending() {
        if (model instanceof ISortable) {
            return ((ISortable) model).isSortAscending();
        } else {
            return false;
        }
    }

    /**
     * Adds to the current selection without clearing it. rows must have at least one element,
     * because rows[0] is read first, and should be in ascending order. Runs of consecutive rows
     * become one interval each. Example: [1,2,3,7,9] adds 1-3, then 7-7, then 9-9.
     */
    public void setSelectedRows(int[] rows) {
        int min = rows[0];
        int max = rows[0];
        if (rows.length > 1) {
            for (int i = 1; i < rows.length; i++) {
                // A gap closes the run that ended at the previous row and starts a new run at this
                // row.
                if (rows[i] - rows[i - 1] > 1) {
                    max = rows[i - 1];
                    getSelectionModel().addSelectionInterval(min, max);
                    min = rows[i];
                } else if (i == rows.length - 1) {
                    // The last row continues the current run, so the run is closed here including
                    // it.
                    max = rows[i];
                    getSelectionModel().addSelectionInterval(min, max);
                }
                if (i == rows.length - 1) {
                    // A last row that began a new run (min > max) is selected on its own. Example:
                    // for [2,5], i = 1 adds 2-2 and sets min = 5, then this adds 5-5.
                    if (min > max) {
                        getSelectionModel().addSelectionInterval(min, min);
                    }
                }
            }
        } else {
            getSelectionModel().addSelectionInterval(rows[0], rows[0]);
        }
    }

    /**
     * Add a cell renderer for the given id
     *
     * @param id
     * @param renderer
     */
    public void addRenderer(Object id, TableCellRenderer renderer) {
        // Both overloads only hand the id and renderer to customRenderer, which decides which
        // cells use it.
        customRenderer.addRenderer(id, renderer);
    }

    public void addRenderer(Class id, TableCellRenderer renderer) {
        customRenderer.addRenderer(id, renderer);
    }

    /**
     * Add a cell editor for the given id
     *
     * @param id
     * @param editor
     */
    public void addEditor(Object id, TableCellEditor editor) {
        // Both overloads only hand the id and editor to customEditor, which decides which cells
        // use it.
        customEditor.addEditor(id, editor);
    }

    public void addEditor(Class id, TableCellEditor editor) {
        customEditor.addEditor(id, editor);
    }

    /**
     * Widths are applied to view columns from index 0. More widths than columns makes getColumn
     * throw. Preferred widths stick because auto-resize is off.
     */
    public void setColumnSizes(final int[] widths) {
        TableColumnModel model = getColumnModel();
        for (int i = 0; i < widths.length; i++) {
            TableColumn col = model.getColumn(i);
            col.setPreferredWidth(widths[i]);
        }
    }

    /**
     * Scroll to the given row
     *
     * @param row
     */
    public void setVisibleRow(final int row) {
        // Only the vertical position matters: the table scrolls so that column 0 of the row
        // becomes visible.
        scrollRectToVisible(getCellRect(row, 0, true));
    }

    /**
     * Called by all renderes to set common colors for rows
     * Use this method if you need to reset the colors of a cellrenderer component.
     *  @param comp
     * @param row
     * @param isSelected
     */
    public void setRendererColors(Component comp, int row, boolean isSelected) {
        // Unselected rows: the highlight row wins over striping. Example: row 3 is odd, so with
        // striping on it gets ALTERNATE_BACKGROUND, while row 0 gets BACKGROUND.
        if (!isSelected) {
            if (hilightRow == row) {
                comp.setBackground(HILIGHT_BACKGROUND);
            } else {
                comp.setBackground(alternateBackground && row % 2 == 1 ? ALTERNATE_BACKGROUND : BACKGROUND);
            }
            // Change colouring needs alternateForeground and an IAxxTableModel. Deleted (red)
            // takes priority over edited or added (blue). The view row is passed straight to the
            // model.
            if (alternateForeground && (model instanceof IAxxTableModel)) {
                IAxxTableModel m = (IAxxTableModel) model;
                if (m.isRowDeleted(row)) {
                    comp.setForeground(DELETE_COLOR);
                } else if (m.isRowEdited(row) || m.isRowAdded(row)) {
                    comp.setForeground(EDIT_COLOR);
                } else {
                    comp.setForeground(FOREGROUND);
                }
            } else {
                comp.setForeground(FOREGROUND);
            }
        } else {
            // Selected rows look unfocused only after installDefaultFocusListener; otherwise they
            // always use the selection colours.
            if (focusInstalled && !hasFocus()) {
                comp.setBackground(UNFOCUSED_BACKGROUND);
                comp.setForeground(FOREGROUND);
            } else {
                comp.setBackground(SELECTION_BACKGROUND);
                comp.setForeground(SELECTION_FOREGROUND);
            }
        }
    }

    /**
     * Set to true if you want alternating background color
     *
     * @param enabled
     */
    public void setAlternateBackground(boolean enabled) {
        alternateBackground = enabled;
        // The data-changed event makes every row repaint in the new colours. Listeners on the
        // model receive it too, and models that are not AbstractTableModel get no repaint here.
        if (model instanceof AbstractTableModel) {
            ((AbstractTableModel) model).fireTableDataChanged();
        }
    }

    public void setAlternateForeground(boolean enabled) {
        alternateForeground = enabled;
        if (model instanceof AbstractTableModel) {
            ((AbstractTableModel) model).fireTableDataChanged();
        }
    }

    /**
     * Clears the selection of rows that are inserted into the model
     *
     * @param e
     */
    public void tableChanged(TableModelEvent e) {
        // super runs first, so the selection model has already shifted for the insert. JTable's
        // own handling can leave new rows selected when they land inside a selected range; that
        // selection is removed here.
        super.tableChanged(e);
        if (e != null && e.getType() == TableModelEvent.INSERT) {
            try {
                // Any failure, such as an event whose row range is out of range, is swallowed so
                // model updates still go through.
                removeRowSelectionInterval(e.getFirstRow(), e.getLastRow());
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    char getDelimiter() {
        // Only the first character of the Delimiter setting is used; the default is a tab.
        return Env.getInstance().getString("Delimiter", "\t").charAt(0);
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Rows are either the selected view rows or all rows, and columns are always all view columns.
     * Null values become empty text and values are not escaped. Example: values "a", null, "c"
     * with a tab delimiter give "a\t\tc\n".
     */
    private String convertRowsToText(boolean selected) {
        StringBuffer buf = new StringBuffer(1000);
        int numCols = getColumnCount();
        char delim = getDelimiter();
        int[] rows;
        if (selected) {
            rows = getSelectedRows();
        } else {
            rows = new int[getRowCount()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = i;
            }
        }
        buf.setLength(0);
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            for (int col = 0; col < numCols; col++) {
                Object value = getValueAt(row, col);
                if (value != null) buf.append(value.toString());
                if (col != numCols - 1) {
                    buf.append(delim);
                }
            }
            buf.append('\n');
        }
        return buf.toString();
    }

    /**
     * Filled only by copy when java.version starts with "1.3". paste on that branch reads this
     * field instead of the clipboard.
     */
    protected TableTransferable.TableData lastCopiedData = null;

    /**
     * While a text editor is open, only its selected text is copied. Otherwise a TableTransferable
     * of this table goes to the system clipboard. Any failure, including an unavailable clipboard,
     * is logged and not thrown.
     */
    public void copy() {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        try {
            if (isEditing()) {
                JComponent comp = (JComponent) getEditorComponent();
                if (comp instanceof JTextField) {
                    ((JTextField) comp).copy();
                }
            } else if (System.getProperty("java.version").startsWith("1.3")) {
                TableTransferable c = new TableTransferable(this);
                // Java 1.3 bug fix
                lastCopiedData = (TableTransferable.TableData) c.getTransferData(TableTransferable.tableFlavor);
                cb.setContents(new StringSelection(lastCopiedData.toString()), null);
            } else {
                Transferable t = new TableTransferable(this);
                cb.setContents(t, null);
            }
        } catch (Throwable e) {
            log.error("Copy failed", e);
        }

    }

    public void paste() {
        // A table marked not editable ignores paste entirely, including paste into an open editor.
        if (isEditable()) {
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable transferable = cb.getContents(null);
            try {
                if (isEditing()) {
                    JComponent comp = (JComponent) getEditorComponent();
                    if (comp instanceof JTextField) {
                        ((JTextField) comp).paste();
                    }
                } else {
                    if (System.getProperty("java.version").startsWith("1.3")) {
                        // Java 1.3 bug fix
                        lastCopiedData.paste(this);
                    } else if (transferable.isDataFlavorSupported(TableTransferable.tableFlavor)) {
                        TableTransferable.TableData data = (TableTransferable.TableData) transferable.getTransferData(TableTransferable.tableFlavor);
                        data.paste(this);
                    }
                }
                repaint();
            } catch (Exception e) {
                log.error("Paste failed", e);
            }
        }
    }

    /**
     * Returns the selected columns, or all columns when column
     * selection is not allowed.
     *
     * @return
     */
    public int[] getSelectedColumns() {
        int[] cols = null;

        if (getColumnSelectionAllowed()) {
            cols = super.getSelectedColumns();
        } else {
            // With column selection off, every view index 0..n-1 is returned, so a row selection
            // covers whole rows.
            cols = new int[getColumnCount()];
            for (int i = 0; i < cols.length; i++) {
                cols[i] = i;
            }
        }
        return cols;
    }

    /**
     * Select all rows
     */
    public void selectAll() {
        // Selects rows only, using the row count of the model field, unlike JTable's selectAll,
        // which also selects columns.
        getSelectionModel().setSelectionInterval(0, model.getRowCount() - 1);
    }

    /**
     * Make sure the editor component gets focus after everything
     *
     * @param row
     * @param column
     * @param e
     * @return
     * @see javax.swing.JTable#editCellAt(int, int, java.util.EventObject)
     */
    public boolean editCellAt(int row, int column, EventObject e) {
        // editorComp is the JTable field that super.editCellAt fills when editing starts.
        boolean ok = super.editCellAt(row, column, e);
        if (ok) {
            editorComp.requestFocus();
        }
        return ok;
    }

    /**
     * Clear all selected rows
     */
    public void clearSelection() {
        ListSelectionModel selModel = getSelectionModel();
        // Only the row selection is cleared; column selection stays as it was, unlike JTable's
        // clearSelection.
        selModel.clearSelection();
    }

    /**
     * Invert all selected rows
     */
    public void invertSelection() {
        ListSelectionModel selModel = getSelectionModel();
        int num = model.getRowCount();
        // Other selection modes leave the selection unchanged. Each row is toggled separately, so
        // one selection event fires per row.
        if (selModel.getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
            for (int i = 0; i < num; i++) {
                if (selModel.isSelectedIndex(i)) {
                    selModel.removeSelectionInterval(i, i);
                } else {
                    selModel.addSelectionInterval(i, i);
                }
            }
        }
    }

    public CustomRenderer getCustomRenderer() {
        return customRenderer;
    }

    public CustomEditor getCustomEditor() {
        return customEditor;
    }

    public void setCustomEditor(CustomEditor editor) {
        // Registered as the Object.class default so it serves every column without a more specific
        // default editor. The current constraints are not passed to the new editor here.
        Class c = Object.class;
        customEditor = editor;
        setDefaultEditor(c, editor);
    }

    public void setCustomRenderer(CustomRenderer renderer) {
        Class c = Object.class;
        // Registered as the Object.class default so it serves every column without a more specific
        // default renderer. The current constraints are not passed to the new renderer here.
        customRenderer = renderer;
        setDefaultRenderer(c, renderer);
    }

    @Override
    public void setModel(TableModel model) {

        // Header tooltips are cleared on every call, even when the same model is set again.
        clearAllHeaderToolTips();
        
        // Only a real change empties an AxxTableColumnModel, so columns are rebuilt for the new
        // model.
        if (this.model != model) {
            TableColumnModel tcm = getColumnModel();
            if (tcm != null && tcm instanceof AxxTableColumnModel) {
                ((AxxTableColumnModel) tcm).removeColumns(true);
            }
            this.model = model;
        }
        // customEditor is null only while the superclass constructor runs. Then the map is only
        // stored, and init applies it once the renderer and editor exist.
        if (model instanceof AxxMOIDTableModel) {
            // Keep constraints if table model is an AxxMOIDTableModel
            Map<String, PropertyConstraint> c = ((AxxMOIDTableModel) model).getConstraints();
            if (c != null) {
                if (customEditor != null) {
                    setConstraints(c);
                } else {
                    constraints = c;
                }
            }
        }
        // JTable.setModel rejects null with an exception, so for null only the local field changes
        // and JTable keeps its old model.
        if (model != null) {
            super.setModel(model);
        }
    }

    /**
     * The outcome depends on the row. Rows the model lists as added are dropped from the added and
     * edited maps and removed. Other rows stay in the table, only marked deleted, so they can show
     * in DELETE_COLOR. Selected view indexes are used directly as model rows.
     */
    public void markSelectedRowsAsDeleted() {
        TableModel m = getModel();
        if (m instanceof AxxTableModel) {
            AxxTableModel model = (AxxTableModel) m;
            int rows[] = getSelectedRows();
            Map addedRows = model.getAddedRows();
            Map editedRows = model.getEditedRows();
            // Holds rows to remove; -1 marks a row that is only flagged.
            int tmp[] = new int[rows.length];
            boolean evaluateBusinessRules = false;
            // Remove all beans that didn't exist in the backend yet
            for (int i = 0; i < rows.length; i++) {
                Map row = model.getRow(rows[i]);
                if (addedRows.containsKey(row)) {
                    addedRows.remove(row);
                    tmp[i] = rows[i];
                    if (editedRows.containsKey(row)) {
                        editedRows.remove(row);
                    }
                    model.markRowAsDeleted(rows[i], false);
                } else {
                    tmp[i] = -1;
                    model.markRowAsDeleted(rows[i], true);
                }
            }
            // Removing from the highest index down keeps the lower indexes valid. Example: with
            // rows 2 and 5 queued, 5 goes first; removing 2 first would shift row 5 to index 4.
            Arrays.sort(tmp);
            for (int i = tmp.length - 1; i >= 0; i--) {
                if (tmp[i] > -1) {
                    model.removeRow(tmp[i]);
                }
            }
            if (evaluateBusinessRules) {
                model.evaluateBusinessRules();
            }
            // Removed rows no longer exist, so the row selection is cleared afterwards.
            clearSelection();
        }
    }

    public void installDefaultCells(boolean includeEditors) {
        // Each map key is a class name loaded with Class.forName and used as the id. The first
        // failure, such as an unknown class, stops every later registration, editors included, and
        // is only logged.
        try {
            Map<String, TableCellRenderer> renderers = RendererEditorUtil.getRenderers(TableCellRenderer.class);
            Iterator<String> iter = renderers.keySet().iterator();
            while (iter.hasNext()) {
                String cls = iter.next();
                TableCellRenderer r = renderers.get(cls);
                addRenderer(Class.forName(cls), r);
            }
            if (includeEditors) {
                Map<String, TableCellEditor> editors = RendererEditorUtil.getEditors(TableCellEditor.class);
                Iterator<String> iter2 = editors.keySet().iterator();
                while (iter2.hasNext()) {
                    String cls = iter2.next();
                    TableCellEditor r = editors.get(cls);
                    addEditor(Class.forName(cls), r);
                }
            }
        } catch (Throwable t) {
            Logger.getLogger().error("Unable to install default cells", t);
        }
    }

    public void installDefaultCells() {
        installDefaultCells(true);
    }

    public void setViewText(String text) {
        Container parent = getParent();
        // Has an effect only when the table sits directly in an AxxViewport.
        if (parent instanceof AxxViewport) {
            ((AxxViewport) parent).setText(text);
        }
    }

    public void setConstraints(Map<String, PropertyConstraint> constraints) {
        // Stored as the base map that setEditable restores.
        this.constraints = constraints;
        applyConstraints(constraints);
    }

    private void applyConstraints(Map<String, PropertyConstraint> constraints) {
        // customEditor and customRenderer must already exist, which is why init creates them
        // before it applies constraints.
        customEditor.setConstraints(constraints);
        customRenderer.setConstraints(constraints);
        // columnRenderer is a NameRenderer only in vertical mode; any other combination would fail
        // the cast.
        if (direction == VERTICAL) {
            ((NameRenderer) columnRenderer).setConstraints(constraints);
        } else {
            ((AxxColumnRenderer) columnRenderer).setConstraints(constraints);
        }
        // This uses JTable's current model, which can differ from the model field after
        // setModel(null).
        TableModel model = getModel();
        if (model instanceof AxxTableModel) {
            ((AxxTableModel) model).setConstraints(constraints);
        }
    }

    public Map<String, PropertyConstraint> getConstraints() {
        return constraints;
    }

    public void installDefaultFocusListener() {
        // Removing first means repeated calls still leave exactly one copy of the listener.
        removeFocusListener(focusListener);
        addFocusListener(focusListener);
        focusInstalled = true;
    }

    public void setPopupMenu(JPopupMenu popup) {
        this.popup = popup;
        Container parent = getParent();
        // The viewport gets the listener only if the table is already inside one. The listener
        // then also gets clicks on empty space below the rows, where the source is the viewport,
        // so no row is selected.
        if (parent instanceof JViewport) {
            parent.addMouseListener(mouseListener);
        }
    }

    public JPopupMenu getPopupMenu() {
        return popup;
    }

    public void addCellListener(IAxxCellListener l) {
        // The shared mouse handler is created and attached only for the first cell listener.
        // removeCellListener detaches it when the last one goes.
        if (listenerList.getListenerCount(IAxxCellListener.class) == 0) {
            mouseCellListener = new AxxTableCellHandler();
            addMouseListener(mouseCellListener);
            addMouseMotionListener(mouseCellListener);
        }
        listenerList.add(IAxxCellListener.class, l);
    }

    public void removeCellListener(IAxxCellListener l) {
        listenerList.remove(IAxxCellListener.class, l);
        if (listenerList.getListenerCount(IAxxCellListener.class) == 0) {
            removeMouseListener(mouseCellListener);
            removeMouseMotionListener(mouseCellListener);
        }
    }


    public void addTableColumnChangeListener(ChangeListener l) {
        // Column-change listeners share JComponent's listenerList, stored under
        // ChangeListener.class, and fireColumnChange notifies them.
        listenerList.add(ChangeListener.class, l);
    }

    @Override
    public void setColumnModel(TableColumnModel columnModel) {
        // The forwarding listener moves from the old column model to the new one. It is still null
        // during the superclass constructor, hence the null check.
        TableColumnModel oldModel = super.getColumnModel();
        if (oldModel instanceof AxxTableColumnModel) {
            ((AxxTableColumnModel) oldModel).removeStateChangeListener(columnModelListener);
        }
        super.setColumnModel(columnModel);
        if (columnModel instanceof AxxTableColumnModel && columnModelListener != null) {
            ((AxxTableColumnModel) columnModel).addStateChangeListener(columnModelListener);
        }
    }

    public void removeTableColumnChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Returns a typed copy of the registered cell listeners.
     */
    protected IAxxCellListener[] getCellListeners() {
        EventListener[] list = listenerList.getListeners(IAxxCellListener.class);
        IAxxCellListener[] listeners = null;
        if (list != null) {
            listeners = new IAxxCellListener[list.length];
            for (int i = 0; i < list.length; i++) {
                listeners[i] = (IAxxCellListener) list[i];
            }
        }
        return listeners;
    }

    public void setHideHeader(boolean hide) {
        // This only takes effect when the table is next added to a scroll pane, because JTable
        // calls configureEnclosingScrollPane from addNotify.
        hideHeader = hide;
    }

    @Override
    protected void configureEnclosingScrollPane() {
        // Skipping super means the header is never set as the scroll pane's column header, so no
        // header shows.
        if (hideHeader) {

            Container p = getParent();
            if (p instanceof JViewport) {
                Container gp = p.getParent();
                if (gp instanceof JScrollPane) {
                    JScrollPane scrollPane = (JScrollPane) gp;
                    // Make certain we are the viewPort's view and not, for
                    // example, the rowHeaderView of the scrollPane -
                    // an implementor of fixed columns might do this.
                    JViewport viewport = scrollPane.getViewport();
                    if (viewport == null || viewport.getView() != this) {
                        return;
                    }
                    // Backing-store scrolling is the only setting applied to the scroll pane when
                    // the header is hidden.
                    scrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
                }
            }
        } else {
            super.configureEnclosingScrollPane();
        }
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {
        // The tooltip is placed right over the hovered cell. The 1-pixel shift up and left makes
        // room for the border that TableTooltip paints around the renderer.
        Point p = event.getPoint();
        Rectangle rect = getCellRect(rowAtPoint(p), columnAtPoint(p), true);
        return new Point(rect.x - 1, rect.y - 1);
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        // The text is not used for display. The method records the hovered cell, its renderer and
        // size for TableTooltip, and it keeps the renderer only when the content is wider than the
        // cell. Example: content needing 120 px in an 80 px cell keeps the renderer; in a 150 px
        // cell, renderer becomes null.
        Point p = e.getPoint();
        row = rowAtPoint(p);
        col = columnAtPoint(p);
        renderer = null;
        if (row != -1 && col != -1) {
            Object value = getValueAt(row, col);
            TableCellRenderer r = customRenderer.getRenderer(this, value, row, col);
            if (r instanceof IAxxTableCellRenderer) {
                // The renderer is filled with this cell's value before it is measured, or its size
                // would belong to whatever it last painted.
                prepareRenderer(r, row, col);
                size = (renderer = (IAxxTableCellRenderer) r).getPreferredSize();
                if (getCellRect(row, col, false).width >= size.width) {
                    renderer = null;
                }
            }
        }
        // ToolTipManager shows nothing for a null text, so an empty string keeps the tooltip
        // active. The 0x0 size hides it when the content fits.
        return "";
    }

    @Override
    public JToolTip createToolTip() {
        return tooltip;
    }

    public void setTooltipsEnabled(boolean enabled) {
        if (enabled) {
            // Tooltips work only for registered components; getToolTipText here also drives the
            // cell-overflow tooltip.
            ToolTipManager.sharedInstance().registerComponent(this);
        } else {
            ToolTipManager.sharedInstance().unregisterComponent(this);
        }
    }

    //
    // INNER CLASSES
    //

    private class TableTooltip extends JToolTip {

        public Dimension getPreferredSize() {
            if (renderer != null) {
                // Renderer width plus 4 px of padding, plus 1 px of border on each side. Height is
                // one row plus the two border lines.
                return new Dimension(size.width + 6, rowHeight + 2);
            } else {
                return new Dimension(0, 0);
            }
        }

        public void paintComponent(Graphics g) {
            try {
                // The cell is prepared again because the renderer component is reconfigured for
                // every cell painted since getToolTipText. Any exception, such as a null renderer,
                // only skips painting.
                prepareRenderer(renderer, row, col);
                size = renderer.getPreferredSize();
                renderer.setSize(new Dimension(size.width + 4, rowHeight));
                // Black text on the tooltip background
                renderer.setForeground(Color.black);
                renderer.setBackground(tooltipBg);
                // The shift leaves a 1-pixel margin for the border drawn afterwards.
                g.translate(1, 1);
                renderer.paintTooltip(g);
                g.translate(-1, -1);
                // The rectangle spans size.width + 6 by rowHeight + 2 pixels, matching
                // getPreferredSize.
                g.drawRect(0, 0, size.width + 5, rowHeight + 1);
            } catch (Exception e) {
                // ignore
            }
        }

    }


    private MouseListener mouseListener = new MouseAdapter() {

        public void mousePressed(MouseEvent e) {
            // In old-style modifiers META_MASK has the same value as BUTTON3_MASK, so this matches
            // right-button presses.
            if (popup != null && (e.getModifiers() & InputEvent.META_MASK) != 0) {
                Component source = (Component) e.getSource();
                if (source instanceof JTable) {
                    JTable table = (JTable) source;
                    Point p = e.getPoint();
                    int row = table.rowAtPoint(p);
                    // Any open edit is committed before the selection changes.
                    table.editingStopped(null);
                    // Clicking inside an existing multi-row selection keeps it, so the popup acts
                    // on all of those rows.
                    if (!table.isRowSelected(row)) {
                        table.setRowSelectionInterval(row, row);
                    }
                    table.requestFocus();
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (popup != null && (e.getModifiers() & InputEvent.META_MASK) != 0) {
                // The menu opens on release, after mousePressed has set the selection and focus.
                popup.show((Component) e.getSource(), e.getX(), e.getY());
            }
        }

    };

    private FocusListener focusListener = new FocusListener() {
        public void focusGained(FocusEvent e) {
            if (System.getProperty("java.version").startsWith("1.3")) {
                // Close the cell editor on Java 1.3
                editingStopped(null);
            }
            // Only the table's selectionBackground changes here; setRendererColors reads its
            // constants and hasFocus instead.
            setSelectionBackground(SELECTION_BACKGROUND);
            repaint();
        }

        public void focusLost(FocusEvent e) {
            setSelectionBackground(UNFOCUSED_BACKGROUND);
            repaint();
        }
    };

    /**
     * Null until the first addCellListener call.
     */
    private AxxTableCellHandler mouseCellListener = null;

    /**
     * Forwards column model changes to the registered column change listeners.
     */
    private ChangeListener columnModelListener = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            fireColumnChange(e);
        }
    };

    private void fireColumnChange(ChangeEvent e) {
        // Listeners are called in order on the calling thread, with the column model's original
        // event.
        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
            listener.stateChanged(e);
        }
    }

    public String getContext(String id) {
        String ret = null;
        String lid = id.toLowerCase();
        // The prefix is matched case-insensitively, and the rest of id is kept as written.
        // Example: "Selected.Name" reads the Name column of the first selected row, giving "" for
        // a null value. Any other id, no selection or a model that is not an AxxTableModel gives
        // null.
        if (lid.startsWith("selected.")) {
            id = id.substring(id.indexOf('.') + 1);
            int row = getSelectedRow();
            if (row != -1 && model instanceof AxxTableModel) {
                AxxTableModel atm = (AxxTableModel) model;
                int col = atm.getColumnIndex(id);
                Object o = atm.getValueAt(row, col);
                if (o != null) {
                    ret = o.toString();
                } else {
                    ret = "";
                }
            }
        }
        return ret;
    }

    public void setValues(Map<String, Object> values) {
        // Requires an AxxTableModel and a non-null constraints map. Each pair of a selected row
        // and a value name is checked separately.
        int rows[] = getSelectedRows();
        AxxTableModel model = (AxxTableModel) getModel();
        int skipped = 0;
        for (int i = 0; i < rows.length; i++) {
            Iterator<String> iter = values.keySet().iterator();
            while (iter.hasNext()) {
                String name = iter.next();
                PropertyConstraint pc = constraints.get(name);
                // A value is written when its constraint is editable, or when it is creatable and
                // the row was added locally. Names without a constraint are skipped.
                if (pc != null && (pc.isEditable() || (pc.isCreatable() && model.isRowAdded(rows[i])))) {
                    model.setValueAt(values.get(name), name, rows[i]);
                } else {
                    skipped++;
                }
            }
        }
        repaint();
        // The warning counts skipped row and value pairs. Example: 3 selected rows and one
        // non-editable value give 3 skipped edits.
        if (skipped > 0) {
            DesktopWindow app = DesktopWindow.getDesktopWindow(this);
            app.showWarningDialog(skipped + " edit(s) could not be carried out because they were\neither not editable or creatable.");
        }

    }

    public void setShowCellFocus(boolean enabled) {
        // Only stored and returned here.
        showCellFocus = enabled;
    }

    public boolean isShowCellFocus() {
        return showCellFocus;
    }


    public void setCellSelection(boolean enabled) {
        cellSelection = enabled;
        // Allowing both rows and columns gives single-cell selection. Turning it off returns to
        // whole-row selection.
        if (cellSelection) {
            setRowSelectionAllowed(true);
            setColumnSelectionAllowed(true);
        } else {
            setRowSelectionAllowed(true);
            setColumnSelectionAllowed(false);
        }
        // Focus and repaint are requested so the new selection style shows at once.
        requestFocus();
        repaint();
    }

    public boolean isCellSelection() {
        return cellSelection;
    }

    public void toggleCellSelection() {
        setCellSelection(!isCellSelection());
    }

    public int getHilightRow() {
        return hilightRow;
    }

    public void setHilightRow(int row) {
        // No repaint is requested here; the highlight appears the next time the rows paint. -1
        // removes it.
        hilightRow = row;
    }
}
