/*
 * Shows the attributes of an addressed managed object in one of two cards of a CardLayout: a
 * vertical name/value table for the object itself (SELECTED), or a horizontal table of its
 * children split into tab pages per group (CHILDREN). handleAddress builds a QueryEvent, picks the
 * mode and hands it to setObject, which queues a Query on a single query OpThread. That Query
 * pulls constraints and values from an ITableProvider, fills the table models, and pushes progress
 * and mode switches to the UI thread through the invoke-later processor. Edits are written back by
 * SaveOperation, either on a separate save thread or in the caller when the user agrees to save
 * before leaving. The mode, the current query and the per-page ColumnSetup map are shared between
 * the UI thread and the query thread.
 */
package no.dravivio.client.appl.attributes;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import no.dravivio.client.appl.attributes.cmd.OpenLinkAction;
import no.dravivio.client.appl.attributes.cmd.OpenLinkInNewWindowAction;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.AxxTabScrollBar;
import no.dravivio.client.gui.AxxViewport;
import no.dravivio.client.gui.ClosePane;
import no.dravivio.client.gui.DockedWrapper;
import no.dravivio.client.gui.ICustomUI;
import no.dravivio.client.gui.IFrame;
import no.dravivio.client.gui.MouseGestureListener;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.action.GUIFactory;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.IAddressable;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.table.AxxAttRefCell;
import no.dravivio.client.gui.table.AxxAttributeTableModel;
import no.dravivio.client.gui.table.AxxMBTableModel;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.ITableProvider;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.gui.template.IDbOperations;
import no.dravivio.client.gui.template.IEditOperations;
import no.dravivio.client.gui.template.IFileOperations;
import no.dravivio.client.gui.template.INavigationOperations;
import no.dravivio.client.gui.template.IRefreshOperations;
import no.dravivio.client.gui.template.TableWindow;
import no.dravivio.client.gui.template.cmd.AddAction;
import no.dravivio.client.gui.template.cmd.ClearSelectionAction;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.DeleteAction;
import no.dravivio.client.gui.template.cmd.InvertSelectionAction;
import no.dravivio.client.gui.template.cmd.PasteAction;
import no.dravivio.client.gui.template.cmd.StopAction;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ContextStore;
import no.dravivio.common.Env;
import no.dravivio.common.HistoryEvent;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.IHistoryReceiver;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.TableRef;
import no.dravivio.mgt.rule.event.AccessibilityStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeStateChangeEvent;
import no.dravivio.mgt.rule.event.AttributeValueChangeEvent;
import no.dravivio.mgt.rule.event.AttributeVisibilityChangeEvent;
import no.dravivio.mgt.rule.inf.IBusinessRule;

/**
 * The Attributes Browser. This browser can operate in either children mode
 * or in current selected attributes mode, but where children mode is only
 * applicable when the displayed MOC has children.
 *
 * The class delegates most of the querying logic to the appropriate provider.
 * Queries are performed in a separate thread
 * (the thread is always the same for all queries)
 */
public class AttributesViewer extends TableWindow
	implements IAddressable, ICustomUI, IHistoryReceiver, IContextProvider,
	           IEditOperations, IFileOperations, IRefreshOperations, IDbOperations, ICleanUp {
	/**
	 * Serves as the default title, as the prefix of the caption image name, and as the name under
	 * which this viewer registers itself in its ContextStore.
	 */
	public static final String ATTRIBUTES = "Attributes";
	/**
	 * CHILDREN and SELECTED double as card names in panel and as the values of mode and prefMode,
	 * which are compared against them with equals.
	 */
	public static final String CHILDREN   = "Children";
	public static final String SELECTED   = "Selected";
	/**
	 * MODE and SPLIT are the config keys for the preferred mode and the divider location; ATTRIB
	 * is the key under which TableManager stores vTable's settings.
	 */
	public static final String MODE       = "mode";
	public static final String ATTRIB     = "attributeTable";
	public static final String INFO       = "info";
	public static final String SPLIT      = "split";
	public static final String SPLIT2     = "infoSplit";
	public static final String ALL        = "All";

	/**
	 * Read by initUI for setTitle, so setBaseTitle only changes the initial window title when it
	 * is called before initUI.
	 */
	public        String        TITLE     = ATTRIBUTES;

	/**
	 * When non-null at setConfig time, this command is executed with context each time a vTable
	 * row becomes selected.
	 */
	private String infoAction;

	/**
	 * Holds this viewer under ATTRIBUTES and is passed to the infoAction command.
	 */
	private ContextStore context = new ContextStore();

	/**
	 * Each model is set selected whenever its matching mode is made active by setMode or
	 * setTempMode.
	 */
	private JToggleButton.ToggleButtonModel childrenModel = new JToggleButton.ToggleButtonModel();
	private JToggleButton.ToggleButtonModel selectedModel = new JToggleButton.ToggleButtonModel();

	/**
	 * prefMode is the user's chosen mode; it is stored in the config and forced onto every new
	 * query. mode is the mode currently shown. A query can change mode alone: a table address
	 * forces CHILDREN, and a child list that is empty falls back to SELECTED.
	 */
	private String prefMode = SELECTED;
	private String mode     = SELECTED;

	/**
	 * The panel has two cards: TableWindow's scroll pane holding hTable under CHILDREN, and
	 * vTable's scroll pane under SELECTED.
	 */
	private CardLayout   cardLayout = new CardLayout();
	private JPanel       panel      = new JPanel(cardLayout);
	/**
	 * hTable is TableWindow's own table, with one row per child; its model and columns are swapped
	 * per page through ColumnSetup.
	 */
	private	AxxTable    hTable;
	/**
	 * vTable has one row per attribute of the addressed object.
	 */
	private	AxxTable    vTable;
	/**
	 * Each tab page is one group; a page change saves the layout of the previous page and loads
	 * the layout of the new one.
	 */
	private AxxTabScrollBar scrollBar;
	/**
	 * Keyed by group (page) name; each entry owns the table model and column layout of that page.
	 */
	private HashMap<String, ColumnSetup> columnSetups = new HashMap<String, ColumnSetup>();
	/**
	 * The page whose layout is currently applied to hTable; while null, saveColumnSetup does
	 * nothing.
	 */
	private String lastPage = null;


	/**
	 * Every query runs on this one thread, one after another; stop cancels the query that is
	 * running.
	 */
	private OpThread opThread  = new OpThread("Attributes.Query", 1);
	private OpThread saveThread = new OpThread("Attributes.Save", 1);
	/**
	 * Maps each children row map to the row id it was read from, so that SaveOperation can address
	 * each edited row.
	 */
	private HashMap<Map<?, ?>, String> rowMap = new HashMap<Map<?, ?>, String>();
	private JScrollPane hScrollPane;
	/**
	 * While true, handleAddress and setObject refuse to start a query and only beep or warn.
	 */
	private boolean isSaving = false;
	private AxxPopupMenu popup = new AxxPopupMenu(true);
	/**
	 * popupCell is the value under the last right-button release, and popupColumn is that cell's
	 * attribute name; openLink and openLinkInNewWindow read both.
	 */
	private Object popupCell;
	private String popupColumn;
	/**
	 * The last provider id given explicitly in an address; openLinkInNewWindow passes it on when
	 * there is no MOID path.
	 */
	private String providerId;


	/**
	 * The last QueryEvent queued. refresh and save reuse it, and once it is set, handleAddress
	 * keeps its provider and groupBy instead of those in the new address.
	 */
	private QueryEvent current = null;
	/**
	 * One renderer/editor shared by AttRef and TableRef cells in both tables; handleAddress gives
	 * it the MOID path of each new address.
	 */
	private AxxAttRefCell link;


	/**
	 * Attached only to an enclosing ClosePane when docked. It stops editing in both tables when
	 * the pane loses focus, so a half-typed value is committed rather than left open.
	 */
	private FocusListener focusListener = new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				hTable.editingStopped(null);
				vTable.editingStopped(null);
			}
	    };

	private FocusListener tableFocusListener = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				postAppFocus();
			}
	    };

	private MouseListener popupListener = new MouseAdapter() {

			// Selects the row under the pointer unless it is already selected, so the popup acts
			// on the clicked row. For a selected row in cell-selection mode, it narrows the
			// selection to the clicked column.
			public void mousePressed(MouseEvent e) {
				// Right mouse button only
				if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
					Object source = e.getSource();
					// The link actions are disabled on every right press and release, and are
					// enabled again only when the released cell holds an AttRef.
					appContext.setActionEnabled(new Class[] {OpenLinkAction.class,
						OpenLinkInNewWindowAction.class}, false);

					// The listener is also on each table's viewport; clicks there skip the
					// selection logic and only show the popup.
					if (source instanceof AxxTable) {
						AxxTable table = (AxxTable)source;

						Point p = e.getPoint();
						int row = table.rowAtPoint(p);
						int col = table.columnAtPoint(p);

						if (!table.isRowSelected(row)) {
							table.setRowSelectionInterval(row, row);
						} else {
							if (table.isCellSelection()) {
								table.setColumnSelectionInterval(col, col);
							}
						}
					}
				}
			}

			public void mouseReleased(MouseEvent e) {
				// Right mouse button only
				if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
					Object source = e.getSource();
					appContext.setActionEnabled(new Class[] {OpenLinkAction.class,
						OpenLinkInNewWindowAction.class}, false);

					if (source instanceof AxxTable) {
						AxxTable table = (AxxTable)source;

						Point p = e.getPoint();
						int row = table.rowAtPoint(p);
						int col = table.columnAtPoint(p);

						// The view column is mapped to a model index first, so a moved column
						// still reads the right value; for example, view column 2 showing model
						// column 0 reads column 0.
						popupCell   = table.getModel().getValueAt(row, table.getColumnModel().getColumn(col).getModelIndex());

						if (popupCell instanceof AttRef) {
							appContext.setActionEnabled(new Class[] {OpenLinkAction.class,
								OpenLinkInNewWindowAction.class}, true);

							TableModel model = table.getModel();

							// In the vertical model each row is one attribute, so the attribute
							// name is the row id; in the horizontal tables, the column name is the
							// attribute.
							if (model instanceof AxxAttributeTableModel) {
								popupColumn =
									(String)((AxxAttributeTableModel)model).getRowId(row);
							} else {
								popupColumn = table.getColumnName(col);
							}
						}
					}

					popup.show((Component)e.getSource(), e.getX(), e.getY());
				}
			}

	    };

	/**
	 * Registered on vTable only. With no selected row, Copy, Paste, Invert and Clear are disabled;
	 * with a selection, all but Paste are enabled, and Paste keeps its previous state.
	 */
	private ListSelectionListener selectionListener = new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				if (vTable.getSelectedRow() == -1) {
					appContext.setActionEnabled(new Class[] {CopyAction.class,
						PasteAction.class, InvertSelectionAction.class,
						ClearSelectionAction.class}, false);
				} else {
					appContext.setActionEnabled(new Class[] {CopyAction.class,
						InvertSelectionAction.class, ClearSelectionAction.class}, true);
				}
			}
	    };


	/**
	 * Registered on the business rule of each SELECTED query. The event's property name selects a
	 * PropertyConstraint through getConstraints, which depends on the current mode and page;
	 * unknown names change nothing, but the visible table is still repainted.
	 */
	private PropertyChangeListener ruleListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String name = e.getPropertyName();

				PropertyConstraint c = getConstraints().get(name);
				
				if (c != null) {
					if (e instanceof AttributeStateChangeEvent) {
						boolean enabled = ((Boolean)e.getNewValue()).booleanValue();
						c.setEnabled(enabled);
					} else if (e instanceof AccessibilityStateChangeEvent) {
						int value = ((Integer)e.getNewValue()).intValue();
						// Editability follows the ACCESS_WRITE bit of the new access value alone;
						// other bits have no effect here.
						c.setEditable((value & MBeanAttributeInfo.ACCESS_WRITE) != 0);
					} else if (e instanceof AttributeValueChangeEvent) {
						c.setDefaultValue(e.getNewValue());
					} else if (e instanceof AttributeVisibilityChangeEvent) {
						boolean visible = ((Boolean)e.getNewValue()).booleanValue();
						c.setVisible(visible);
					}
				}

				if (mode.equals(SELECTED)) {
					vTable.repaint();
				} else {
					hTable.repaint();
				}
			}
    	};

	/**
	 * Builds both tables and the card panel, wires listeners and the popup, and starts the two
	 * worker threads, which cleanUp ends.
	 */
	public void initUI() {
		initUI(AttributesViewerApplicationContext.ACTIONS);
		setTitle(TITLE);
		setAddressable(this);
		setLocation(200, 200);
		setSize(760, 472);
		// Add and Delete remain disabled until a finished query enables them from the provider's
		// table constraints.
		appContext.setActionEnabled(new String[] {"Add", "Delete"}, false);

		opThread.start();
		saveThread.start();

		appContext.add("filename", "nofile");
		setCaptionIcon(ResourceService.getInstance().getImage(ATTRIBUTES + "Browser.gif"));

		scrollBar = new AxxTabScrollBar();
		vTable = new AxxTable(AxxTable.VERTICAL);
		// setModel installs a model into TableWindow's table, which is then taken as hTable.
		setModel(new AxxTableModel());
		hTable = getTable();

		hTable.setAlternateForeground(true);
		vTable.setAlternateForeground(true);
		hTable.setShowCellFocus(true);
		vTable.setShowCellFocus(true);


		hScrollPane = getScrollPane();
		hScrollPane.setHorizontalScrollBar(scrollBar);


		// The order matters: saveColumnSetup stores hTable's layout under the old lastPage before
		// updateColumnSetup replaces lastPage with the newly selected page.
		scrollBar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateTitle(CHILDREN);
				saveColumnSetup();
				updateColumnSetup();
			}
		});



		// TableWindow's scroll pane is moved out of the window and into the CHILDREN card, so the
		// tab scroll bar set above sits inside the panel.
		remove(scrollPane);
		panel.add(scrollPane, CHILDREN);
		panel.add(new AxxScrollPane(vTable), SELECTED);
		addAppFocus(panel, true);


		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);

		hTable.installDefaultCells();
		vTable.installDefaultCells();

		vTable.installDefaultFocusListener();
		hTable.installDefaultFocusListener();

		vTable.addFocusListener(tableFocusListener);
		hTable.addFocusListener(tableFocusListener);

		link = new AxxAttRefCell(this);
		hTable.addRenderer(AttRef.class, link);
		hTable.addEditor(AttRef.class, link);
		hTable.addRenderer(TableRef.class, link);
		hTable.addEditor(TableRef.class, link);

		vTable.addRenderer(AttRef.class, link);
		vTable.addEditor(AttRef.class, link);
		vTable.addRenderer(TableRef.class, link);
		vTable.addEditor(TableRef.class, link);

		// Names resolve against appContext's actions through GUIFactory; "Separator" entries
		// become separators.
		String[] POPUP = new String[] {
			"OpenLink", "OpenLinkInNewWindow", "Separator", "Separator", "Copy", "Paste", "Refresh", "Separator", "SelectAll",
		    "ClearSelection", "InvertSelection"};

		GUIFactory.initPopup(popup, POPUP, null, appContext);

		hTable.addMouseListener(popupListener);
		// getParent is the table's viewport, which exists only after the tables were put into
		// scroll panes above; it lets a click below the last row open the popup.
		hTable.getParent().addMouseListener(popupListener);

		vTable.addMouseListener(popupListener);
		vTable.getParent().addMouseListener(popupListener);

		vTable.getSelectionModel().addListSelectionListener(selectionListener);

		context.addContext(ATTRIBUTES, this);

		//Clear editing of table when container loses focus
		IFrame frame = getFrame();

		// Walks up from the content pane to the first ClosePane ancestor and listens for its focus
		// loss; undocked frames get no such listener.
		if (frame instanceof DockedWrapper) {
			Container parent = this.getContentPane();
			while ((parent = parent.getParent()) != null) {
				if (parent instanceof ClosePane) {
					((ClosePane)parent).addFocusListener(focusListener);
					break;
				}
			}
		}

		getViewMenu(viewMenu);

		// Gestures on either table or its viewport are forwarded to the navigation operations
		// found in appContext.
		MouseGestureListener mouseGestureListener = new MouseGestureListener() {
			public void back() {
				INavigationOperations nav = appContext.get(INavigationOperations.class);
				nav.back();
			}

			public void forward() {
				INavigationOperations nav = appContext.get(INavigationOperations.class);
				nav.forward();
			}
		};


		vTable.addMouseListener(mouseGestureListener);
		vTable.getParent().addMouseListener(mouseGestureListener);
		hTable.addMouseListener(mouseGestureListener);
		hTable.getParent().addMouseListener(mouseGestureListener);
	}

	public void setBaseTitle(String title) {
		TITLE = title;
	}

	/**
	 * Handles ids such as "Selected.Name" or "Selected.Description". The substring skips the
	 * SELECTED prefix plus one separator character, so "Selected.Name" gives "Name". The result is
	 * always wrapped in single quotes. An unknown id, no selection or any exception leaves the
	 * value empty, which gives "''".
	 */
	public String getContext(String id) {
		String value = "";

		try {
			if (id.startsWith(SELECTED)) {
				String field = id.substring(SELECTED.length() + 1);
				String col;

				// In SELECTED mode the attribute name is the selected row's id; in CHILDREN mode
				// it is the name of the selected column.
				if (mode.equals(SELECTED)) {
					 col = (String)((AxxAttributeTableModel)vTable.getModel()).getRowId(vTable.getSelectedRow());
				} else {
					 col = ((AxxTableModel)hTable.getModel()).getColumnName(hTable.getSelectedColumn());
				}


				if (col != null) {
					if (field.equals("Name")) {
						value = col;
					} else if (field.equals("Description")) {
						value = getConstraints().get(col).getDescription();
					}
				}
			}
		} catch (Exception e) {}


		return "'" + value + "'";
	}

    /**
     * In CHILDREN mode this relies on the selected page having an entry in columnSetups; in
     * SELECTED mode it returns vTable's constraints.
     */
    public Map<String, PropertyConstraint> getConstraints() {
		if (mode.equals(CHILDREN)) {
			String page = scrollBar.getSelectedName();
			ColumnSetup setup = columnSetups.get(page);
			return setup.getConstraints();
		} else {
			return vTable.getConstraints();
		}
	}

	Runnable focus = new Runnable() {
			public void run() {
				hTable.requestFocus();
			}
		};

	/**
	 * Sets both mode and prefMode, so the choice persists across queries and is saved by
	 * getConfig. Paste is disabled on entering SELECTED.
	 */
	public void setMode(String mode) {
		vTable.clearSelection();
		hTable.clearSelection();

		cardLayout.show(panel, this.mode = this.prefMode = mode);

		if (mode.equals(CHILDREN)) {
			childrenModel.setSelected(true);
		} else if (mode.equals(SELECTED)) {
			selectedModel.setSelected(true);
			appContext.getAction(PasteAction.class).setEnabled(false);
		}

		updateTitle(mode);
	}

	/**
	 * Switches only the visible card and the title; mode and prefMode remain unchanged.
	 */
	public void updateModePanel(String mode) {
		cardLayout.show(panel, mode);
		updateTitle(mode);
	}

	/**
	 * Changes only the shown mode and keeps prefMode, so the next query goes back to the user's
	 * choice. Focus moves to the newly shown table only when the hidden one had it.
	 */
	public void setTempMode(String mode) {
		vTable.clearSelection();
		hTable.clearSelection();

		cardLayout.show(panel, this.mode = mode);

		if (mode.equals(CHILDREN)) {
			childrenModel.setSelected(true);
			hTable.revalidate();
			if (vTable.hasFocus()) {
				hTable.requestFocus();
			}
		} else if (mode.equals(SELECTED)) {
			selectedModel.setSelected(true);
			vTable.revalidate();
			if (hTable.hasFocus()) {
				vTable.requestFocus();
			}
			appContext.getAction(PasteAction.class).setEnabled(false);
		}

		updateTitle(mode);
	}

	/**
	 * In CHILDREN mode the title names the selected tab, for example "Viewing children for Port",
	 * or reads "Viewing children" when no tab exists. Otherwise it uses the addressed object's
	 * label once a query has run, and "Viewing selected" before that.
	 */
	private void updateTitle(String mode) {
		String name = null;

		if (mode.equals(CHILDREN)) {
			String tabName = scrollBar.getSelectedName();
			if (tabName != null) {
				setFileName("Viewing children for " + tabName);
			} else {
				setFileName("Viewing " + CHILDREN.toLowerCase());
			}
		} else {
			if (current != null) {
				GUIMOID moid = GUIMOID.getInstance(address.getMOID());

				if (moid != null) {
					name = moid.getLabel();
				}
			} else {
				name = SELECTED.toLowerCase();
			}
			setFileName("Viewing " + name);
		}
	}

	/**
	 * Returns false only when a cell editor refuses its value or the dialog answer is cancel; true
	 * means the caller may proceed.
	 */
	private boolean askSaveChanges() {
		boolean saveChanges = false;

		if (mode.equals(CHILDREN)) {
			if (hTable.isEditing() && !hTable.getCellEditor().stopCellEditing()) {
				return false;
			}
			
			AxxTableModel model = (AxxTableModel)hTable.getModel();

			// In CHILDREN mode any edited, added or deleted row counts as a change; in SELECTED
			// mode only edited rows count.
			saveChanges = model.hasEditedRows() || model.hasAddedRows() || model.hasDeletedRows();
		} else {
			if (vTable.isEditing() && !vTable.getCellEditor().stopCellEditing()) {
				return false;
			}

			saveChanges = ((AxxAttributeTableModel)vTable.getModel()).getEditedRows().size() > 0;
		}

		if (saveChanges) {
			int result = appContext.showWarningDialog(
				"Do you want to save the changes you made?", JOptionPane.YES_NO_OPTION);

			// Yes saves synchronously, so a following query reads the saved values; No proceeds,
			// and the edits are lost when the tables are cleared.
			if (result == JOptionPane.YES_OPTION) {
				saveInCurrentThread();
				return true;
			} else if (result == JOptionPane.CANCEL_OPTION) {
				return false;
			}
		}

		return true;
	}

	public Address handleAddress(Address address) {
		super.handleAddress(address);

		// Ignored unless one of the tables is visible.
		if (hTable.isVisible() || vTable.isVisible()) {
    		if (isSaving) {
    			Toolkit.getDefaultToolkit().beep();
    			showMessageDialog("The Attributes Viewer" +
    					" is currently saving data.\n" +
    					"Please try again when the operation has finished.");
    		} else if (askSaveChanges()) {
    			String     path    = address.getPath();
    			Map<String, String> map     = address.getParameters();
    			String pId      = map.get("provider");
    			String groupBy  = map.get("groupBy");
    			String view     = map.get("view");
    			MOIDPath   moidPath = address.getMOIDPath();
    			boolean    isTable = false;

    			appContext.setContextSensitiveHelp(address, null, address.getMOID(),
    				appContext.getBaseContextId());

   				link.setMOIDPath(moidPath);

    			// An explicit provider is remembered. Without one, the MANAGER provider grouped by
    			// MOC is used.
    			if (pId != null) {
    				providerId = pId;
    			}

    			if (pId == null) {
    				//If objects with no providerId is addressed, set the
    				// providerId to be the MANAGER TableProvider
    				pId        = "MANAGER";
    				groupBy    = "MOC";
    			}

    			// Providers are looked up in Env as "TABLE.PROVIDER." plus the id, for example
    			// "TABLE.PROVIDER.MANAGER".
    			ITableProvider provider = (ITableProvider)Env.getInstance().getObject("TABLE.PROVIDER." + pId);

    			// After the first query, the provider and grouping of the current query win over
    			// anything the new address says.
    			if (current != null) {
    				provider = current.provider;
    				groupBy = current.groupBy;
    			}


    			// The table test uses the last MOID of the path when there is one, and the plain
    			// path otherwise.
    			if (moidPath != null) {
    				isTable = MgtUtil.getInstance().isTable(moidPath.getLast());
    			} else {
    				isTable = MgtUtil.getInstance().isTable(path);
    			}

    			QueryEvent event = new QueryEvent(this, provider, path, groupBy, isTable);
    			// The query starts in the preferred mode on page 0.
    			event.setProperties(prefMode, 0, 0, 0);

    			clearHTable();
    			clearVTable();

    			// Table addresses and view=children open the children card; every other address
    			// opens the selected card.
    			if (isTable || (view != null && view.equals("children"))) {
    				setMode(CHILDREN);
    			} else {
    				setMode(SELECTED);
    			}

   				setObject(event);
    		}
    	}


		return address;
	}

	/**
	 * Navigates this window to the linked MOID as "<protocol>://<moid>?constraints=<attribute
	 * name>", keeping the current protocol.
	 */
	public void openLink() {
		MOID moid = ((AttRef)popupCell).getMoid();
		String protocol = address.getProtocol();

		if (moid != null && popupCell instanceof AttRef) {
			setAddress(new Address(protocol + "://" + moid.toString() + "?constraints=" + popupColumn));
		}
	}

	/**
	 * Opens the link through a Browser.Run command. With a MOID path, the link's MOID is appended
	 * to the path taken from the current address. Without one, the provider and the current
	 * query's groupBy are passed as parameters. Any failure is shown in an exception dialog.
	 */
	public void openLinkInNewWindow() {
		try {
			MOID moid = ((AttRef)popupCell).getMoid();

			QueryEvent event = current;
			MOIDPath path = address.getMOIDPath();
			String protocol = address.getProtocol();
			String cmd = "Browser.Run(address:'" + protocol + "://";

			if (path != null) {
				path.add(GUIMOID.getInstance(moid));
				cmd += path.toString() + "')";
			} else {
				cmd += moid.toString() +
					"?provider=" + providerId + ",groupBy=" + event.groupBy + "')";
			}

			CommandManager.getInstance().execute(cmd, null);
		} catch (Exception e) {
			appContext.showExceptionDialog("Unable to launch a new window for the link", e);
		}
	}

	/**
	 * Always stops the running query and editing first. The event becomes current only when it is
	 * actually queued; a null event only stops.
	 */
	private void setObject(QueryEvent event) {
		stop();
		if (event != null) {
			if (isSaving) {
				Toolkit.getDefaultToolkit().beep();
			} else {
				opThread.addOp(new Query(current = event));
			}
		}
	}

	public void setSaving(boolean set) {
		this.isSaving = set;
	}

	public void save() {
		save(current);
	}

	/**
	 * Editing is stopped first so pending cell edits are part of the save; a value the cell
	 * refuses stops the save.
	 */
	public void save(QueryEvent event) {
		if (hTable.isEditing() && !hTable.getCellEditor().stopCellEditing()) {
			return;
		}
		if (vTable.isEditing() && !vTable.getCellEditor().stopCellEditing()) {
			return;
		}
		saveThread.addOp(new SaveOperation(this, event, mode, vTable, hTable, rowMap));
	}

	/**
	 * Same checks as save, but runs SaveOperation in the caller's thread and blocks it;
	 * askSaveChanges relies on this.
	 */
	public void saveInCurrentThread() {
		if (hTable.isEditing() && !hTable.getCellEditor().stopCellEditing()) {
			return;
		}
		if (vTable.isEditing() && !vTable.getCellEditor().stopCellEditing()) {
			return;
		}

		SaveOperation op = new SaveOperation(this, current, mode, vTable, hTable, rowMap);

		op.execute();
	}

	/**
	 * Re-runs the current query after offering to save.
	 */
	public void refresh() {
		if (askSaveChanges()) {
			setObject(current);
		}
	}

	/**
	 * Adds a row to the model of the visible page. Each constraint's column gets the value from
	 * PropertyConstraint.getConstraintValue, in constraint order thanks to the LinkedHashMap.
	 */
	public void add() {
		postAppFocus();
		if (hTable.isEditing() && !hTable.getCellEditor().stopCellEditing()) {
			return;
		}
		((AxxTableModel)hTable.getModel()).setMonitorAdd(true);


		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		Map<String, PropertyConstraint> constraints = getConstraints();
		Iterator<String> iter = constraints.keySet().iterator();
		AxxTableModel model = (AxxTableModel)hTable.getModel();
		int pos;

		while (iter.hasNext()) {
			String columnId = iter.next();
			PropertyConstraint pc;

			if ((pc = constraints.get(columnId)) != null) {
				Object value;

				value = PropertyConstraint.getConstraintValue(pc);
				map.put(columnId, value);
			}
		}

		// The row is appended first, and its index is then found, because the business rule is
		// evaluated with the row's "Id" value and position.
		model.addLast(map);

		pos = model.indexOf(map);
		model.evaluateBusinessRule(map, map.get("Id"), pos);


		// Selects the new row, focuses its first cell and starts editing it.
		hTable.setRowSelectionInterval(pos, pos);
		hTable.setFocusedCell(pos, 0);
		hTable.editNextCell();
	}

	public void delete() {
		postAppFocus();
		super.delete();
	}

	/**
	 * Copy, selectAll and invertSelection each act on hTable in CHILDREN mode and on vTable
	 * otherwise.
	 */
	public void copy() {
		if (mode.equals(CHILDREN)) {
			hTable.copy();
		} else {
			vTable.copy();
		}
	}

	public void selectAll() {
		if (mode.equals(CHILDREN)) {
			hTable.selectAll();
		} else {
			vTable.selectAll();
		}
	}

	public void invertSelection() {
		if (mode.equals(CHILDREN)) {
			hTable.invertSelection();
		} else {
			vTable.invertSelection();
		}
	}

	/**
	 * Writes hTable's current layout back into the setup of the page last shown.
	 */
	private void saveColumnSetup() {
		if (lastPage != null) {
			ColumnSetup setup = columnSetups.get(lastPage);
			setup.update(hTable, lastPage);
		}
	}

	/**
	 * Records the selected page as lastPage, applies its layout and constraints to hTable, and
	 * repaints the header so the columns show.
	 */
	private void updateColumnSetup() {
		ColumnSetup setup = columnSetups.get(lastPage = scrollBar.getSelectedName());
		setup.set(hTable, lastPage);
		hTable.setConstraints(setup.getConstraints());
		hTable.getTableHeader().repaint();
	}

	/**
	 * Stores prefMode rather than a temporary mode, plus the divider location. As side effects, it
	 * saves the current page layout and vTable's settings under ATTRIB.
	 */
	public Env getConfig() {
		Env env = new Env();
		env.set(MODE, prefMode);
		env.set(SPLIT, new Integer(scrollBar.getDividerLocation()));

		saveColumnSetup();

		TableManager.getInstance().storeTableSettings(ATTRIB, vTable, true);
		return env;
	}

	/**
	 * Defaults are SELECTED and a divider at 350. setMode then shows the stored mode's card.
	 */
	public void setConfig(Env env) {
		super.setConfig(env);

		prefMode = mode = env.getString(MODE, SELECTED);

		TableManager.getInstance().readTableSettings(ATTRIB, null, vTable, true);
		scrollBar.setDividerLocation(env.getInt(SPLIT, 350));

		setMode(mode);

		if (infoAction != null) {
			vTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Adjusting events and deselection are ignored, so the command runs once per
					// settled selection.
					if (!e.getValueIsAdjusting() && (vTable.getSelectedRow() != -1)) {
						CommandManager.getInstance().execute(infoAction, context);
					}
				}
			});
		}
	}

	/**
	 * Cancels the running query. vTable editing is cancelled, which discards the edit, while
	 * hTable editing is stopped, which commits it.
	 */
	public void stop() {
		opThread.cancelCurrent(false);
		vTable.editingCanceled(null);
		hTable.editingStopped(null);
	}

	/**
	 * Empties every page model and vTable, then removes all pages.
	 */
	public void clear() {
		clearHTable();
		clearVTable();
		scrollBar.removeAllPages();
	}

	/**
	 * Needs a ColumnSetup for every page name on the scroll bar.
	 */
	private void clearHTable() {
		String[] pages = scrollBar.getPageNames();

		if (pages != null) {
			for (int i = 0 ; i < pages.length ; i++) {
				columnSetups.get(pages[i]).getModel().removeAll();
			}
		}
	}

	private void clearVTable() {
		((AxxAttributeTableModel)vTable.getModel()).removeAll();
	}

	public void clearSelection() {
		vTable.clearSelection();
		hTable.clearSelection();
	}

	/**
	 * Never vetoes a history change.
	 */
	public boolean currentWillChange(HistoryEvent e) {
		return false;
	}

	/**
	 * The mode comes from the history event, but Query.execute replaces it with prefMode, so only
	 * a forced mode such as a table address takes effect.
	 */
	public void back(HistoryEvent e) {
		QueryEvent event = (QueryEvent)e;

		mode = event.mode;
		setObject(event);
	}

	public void forward(HistoryEvent e) {
		QueryEvent event = (QueryEvent)e;

		mode = event.mode;
		setObject(event);
	}

	/**
	 * Bit mask from the provider; for example, access with only TABLE_ADD set enables Add and
	 * disables Delete.
	 */
	private void setTableOperations(int access) {
		appContext.setActionEnabled("Add", ((access & MBeanAttributeInfo.TABLE_ADD) != 0));
		appContext.setActionEnabled("Delete", ((access & MBeanAttributeInfo.TABLE_DELETE) != 0));
	}

	/**
	 * Runs on opThread and fills the models for one QueryEvent; every UI change goes through the
	 * invoke-later processor, except the page rebuild, which waits on the UI thread.
	 */
	class Query extends Operation {
		private QueryEvent event;

		public Query(QueryEvent event) {
			this.event = event;
		}

		/**
		 * Selects the page index stored in the event; it is posted after the pages are rebuilt.
		 */
		private Runnable setPage = new Runnable() {
			public void run() {
				scrollBar.setSelectedIndex(event.page);
				scrollBar.revalidate();
			}
		};

		private Runnable setMode = new Runnable() {
			public void run() {
				setTempMode(event.mode);
			}
		};

		public Object execute() {
		    ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
		     	public void run() {
		     		setStatusProgress(0);
		     		hTable.setViewText(AxxViewport.WAITTEXT);
		     		vTable.setViewText(AxxViewport.WAITTEXT);
		     	}
		     });

			// The previous page's layout is saved first; lastPage is then cleared, so no layout is
			// saved until a page is selected again.
			saveColumnSetup();
			lastPage = null;

			// Stop is on while the query runs; Add and Delete stay off until the final UI step
			// applies the table constraints.
			appContext.getAction(StopAction.class).setEnabled(true);
			appContext.getAction(AddAction.class).setEnabled(false);
			appContext.getAction(DeleteAction.class).setEnabled(false);

			if (prefMode != event.mode) {
				event.mode = prefMode;
			}

			// Children are loaded when children mode is wanted or when the address is a table,
			// which always forces CHILDREN.
			if (event.mode.equals(CHILDREN) || event.isTable) {
				if (event.isTable) {
					event.mode = CHILDREN;
				}
				ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
			     	public void run() {
			     		setStatusProgress(3);
			     	}
			     });

			    clearHTable();

				if (event.isTable) {
					ApplicationRunner.getInvokeLaterProcessor().invokeLater(setMode);
					buildTable(event.query);
				} else {
					// The property list holds the children's row ids, which buildStringList
					// fetches one by one.
					List<String> list = (List<String>)event.provider.getPropertyList(event.query);

					// An empty or null list switches the event to SELECTED, so the object's own
					// attributes are loaded in the next block.
					if (list != null && (list.size() > 0 || event.isTable)) {
						ApplicationRunner.getInvokeLaterProcessor().invokeLater(setMode);
						queryConstraints(event, list);
						ApplicationRunner.getInvokeLaterProcessor().invokeLater(setPage);
						buildStringList(list);
					} else {
						event.mode = SELECTED;
					}
				}
				// Clear the wait text even if the provider returned no properties
				hTable.setViewText(null);
     			appContext.getDesktopWindow().setMainFocus(hTable);
			}

			if (event.mode.equals(SELECTED)) {
				try {
					ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
				     	public void run() {
				     		setStatusProgress(5);
				     	}
				     });

				    clearVTable();

					Map<String, PropertyConstraint> c = event.provider.getConstraints(event.query);
					vTable.setConstraints(c);
					Map<String, Object> map = event.provider.getAttributes(event.query, false);
					AxxAttributeTableModel model = (AxxAttributeTableModel)vTable.getModel();
					IBusinessRule rule = event.provider.getBusinessRule(event.query);

					model.setBusinessRule(rule);

					if (rule != null) {
						rule.addPropertyChangeListener(ruleListener);
					}

					model.clearMarkedRows();

					int num = map.size();
					int soFar = 0;
					Iterator<String> i = map.keySet().iterator();
					while (i.hasNext() && !isCancelled()) {
						final String key = i.next();
						PropertyConstraint pc = c.get(key);
						Object value;


						// Add invisible non disabled attributes to the model
						// so that they can be edited by the business rule.
						// Invisible attributes are not editable by the user.
						if (pc != null && !pc.isVisible()) {
							if (pc != null && !pc.isVisible() && !key.equals(event.groupBy)) {
								value = map.get(key);
								model.addInvisible(key, value);
							}
						} else if (!key.equals(event.groupBy)) {
							value = map.get(key);
							model.add(key, value);
						}


						soFar++;
						// For example, 3 of 8 attributes gives 37, truncated from 37.5.
						final int progress = (int)(((double)soFar / (double)num) * 100.0);
						ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
					     	public void run() {
					     		setStatusProgress(progress);
					     	}
					    });
					}
					// The rule is evaluated once, after all values are in the model.
					if (rule != null) {
						model.evaluateBusinessRule();
					}
					ApplicationRunner.getInvokeLaterProcessor().invokeLater(setMode);
					appContext.getDesktopWindow().setMainFocus(vTable);
				} catch (Throwable t) {
					appContext.showErrorDialog("Unable to get attributes.\n" +
						"See the log for more information");
				}
			}

			// The provider's table constraints are read inside this UI-thread runnable.
			ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
		     	public void run() {
		     		setStatusProgress(100);
		     		hTable.setViewText(null);
		     		vTable.setViewText(null);
		     		setTableOperations(event.provider.getTableConstraints(event.query));
		     	}
		     });

			appContext.getAction(StopAction.class).setEnabled(false);

			return SUCCESS;
		}

		/**
		 * Group constraints are fetched on the query thread, but pages and setups are rebuilt with
		 * invokeAndWait, so the query thread waits until each page model exists before rows are
		 * added. Only visible columns pass each page's filter. Child lists get a
		 * ChildrenTableModel and tables an AxxMBTableModel. Failures are rethrown as
		 * RuntimeException.
		 */
		private void queryConstraints(final QueryEvent event, List list) {
			final Map<String, Map<Object, PropertyConstraint>> map = event.provider.getGroups(event.query, list);

			// Pages and their ColumnSetups are rebuilt on the UI thread for every query; columnSetups keeps
			// entries from earlier queries under the same group name until they are replaced.
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						Iterator<String> iter = map.keySet().iterator();
						ColumnSetup first = null;

						scrollBar.removeAllPages();

						while (iter.hasNext()) {
							String group = iter.next();
							Filter filter = new Filter(Filter.INCLUDE);
							Map<Object, PropertyConstraint> c = map.get(group);
							Iterator<Object> iter2 = c.keySet().iterator();

							while (iter2.hasNext()) {
								Object key = iter2.next();
								PropertyConstraint pc = c.get(key);

								if (pc.isVisible()) {
									filter.put(key, null);
								}
							}

							scrollBar.addPage(group);
							ColumnSetup setup;
							if (!event.isTable) {
								ChildrenTableModel model = new ChildrenTableModel();
								model.setFilter(filter);
								columnSetups.put(group, setup = new ColumnSetup(model));
							} else {
								AxxMBTableModel model = new AxxMBTableModel();
								model.setFilter(filter);
								columnSetups.put(group, setup = new ColumnSetup(model));
							}

							if (first == null) {
								first = setup;
							}

							setup.setConstraints(c);
						}
					}
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Add monitoring and editing are off during the load and turned back on afterwards. The
		 * provider's table group selects the page whose AxxMBTableModel is loaded. A load error is
		 * only logged, and rules are still evaluated.
		 */
		private void buildTable(String query) {
			setMonitorAdd(false);
			hTable.setEditable(false);

			rowMap.clear();

			String group = event.provider.getTableGroup(query);
			queryConstraints(event, null);

			ApplicationRunner.getInvokeLaterProcessor().invokeLater(setPage);
			ColumnSetup columnSetup = columnSetups.get(group);
			AxxMBTableModel model = (AxxMBTableModel)columnSetup.getModel();
			try {
				MOIDPath path = address.getMOIDPath();
				// The table MOID is the last element of the path, or the address MOID when there
				// is no path.
				MOID     moid = path != null ? path.getLast() : address.getMOID();

				model.setMOID(moid);
				model.load(AttributesViewer.this);
			} catch (Throwable t) {
				Logger.getLogger().error("Unable to read table " + event.query, t);
			}

			model.evaluateBusinessRules();

			setMonitorAdd(true);
			hTable.setEditable(true);
		}

		/**
		 * Also stops a table load when hTable currently shows an AxxMBTableModel.
		 */
		public void cancel() {
			super.cancel();
			TableModel model = hTable.getModel();

			if (model instanceof AxxMBTableModel) {
				((AxxMBTableModel)model).stop();
			}
		}


		/**
		 * Each child's attributes become one row. The groupBy value picks the page model that
		 * receives the row, so each row is expected to carry that key. Monitoring and editing are
		 * off while rows are added.
		 */
		private void buildStringList(List<String> list) {
			AxxTableModel model = null;
			Map<Object, Object> modelsEvaluated = new HashMap<Object, Object>();

			Iterator<String> iter = list.iterator();
			int num = list.size();
			int soFar = 0;

			setMonitorAdd(false);
			hTable.setEditable(false);

			rowMap.clear();

			while (iter.hasNext() && !isCancelled()) {
				final String rowId = iter.next();
				Map<String, Object> map = event.provider.getAttributes(rowId, false);

				if (map != null) {
					// rowMap is a HashMap keyed by these maps, so the identity hash also keeps
					// rows with equal contents in separate entries there.
					LinkedHashMap<String, Object> line = new LinkedHashMap<String, Object>() {
						//This is to keep different Maps unique for ChildrenTableModel
						public int hashCode() {
							return System.identityHashCode(this);
						}
					};

					rowMap.put(line, rowId);

					Iterator<String> j = map.keySet().iterator();
					while (j.hasNext()) {
						String key = j.next();
						Object value = map.get(key);

						if (!key.equals(event.groupBy)) {
							line.put(key, value);
						} else {
							model = columnSetups.get(value).getModel();
							// Used as a set of the groups that received rows.
							modelsEvaluated.put(value, value);
						}
					}

					model.add(line);

					soFar++;
					final int progress = (int)(((double)soFar / (double)num) * 100.0);
					ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
				     	public void run() {
				     		setStatusProgress(progress);
				     	}
				     });
				} else {
					log.debug("No properties!");
				}
			}

			// Rules are evaluated once per page that received rows, after all rows are in.
			Iterator<Object> iterat = modelsEvaluated.keySet().iterator();

			while (iterat.hasNext()) {
				columnSetups.get(iterat.next()).getModel().evaluateBusinessRules();
			}

			setMonitorAdd(true);
			hTable.setEditable(true);
		}
	}

	/**
	 * Applies to the model of every ColumnSetup, including those of earlier queries.
	 */
	private void setMonitorAdd(boolean enable) {
		Iterator<ColumnSetup> iter = columnSetups.values().iterator();

		while (iter.hasNext()) {
			iter.next().getModel().setMonitorAdd(enable);
		}
	}

	public void open(String location) {}
	/**
	 * The location is ignored; this saves the current query like save().
	 */
	public void save(String location) {
		save();
	}

	/**
	 * Offers to save, then closes whatever the answer.
	 */
	public void windowClosing() {
		askSaveChanges();
		super.windowClosing();
	}

	public void load(Object source) {}
    public boolean isEdited() { return false; }

	public String getBaseTitle() {
		return TITLE;
	}

	/**
	 * Ends both worker threads started in initUI.
	 */
	public void cleanUp() {
		super.cleanUp();
		opThread.endThread();
		saveThread.endThread();
	}

	/**
	 * Offers to save before all tables and pages are emptied.
	 */
	public void pageWillBecomeInvisible() {
		askSaveChanges();
		clear();
	}
}
