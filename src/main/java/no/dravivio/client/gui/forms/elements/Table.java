/*
 * Shows a table-valued node of a form model as a Swing table. It loads column constraints and
 * add/delete rights for the backing managed table and passes the selected row to other form
 * elements that target this node. getFormComponent is the entry point. It registers the node
 * listener and, while initialize is set, installs the model, reference cells, column filters and
 * buttons. It then adopts the value model and restores stored column settings. Selection changes
 * and detail-model changes run handleTargets later on the event queue, handleEvent takes edits
 * back from targeted elements, and column changes save settings under tableId.
 */
package no.dravivio.client.gui.forms.elements;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import no.dravivio.client.appl.viewer.Viewer;
import no.dravivio.client.gui.AppThread;
import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.IOpenLinks;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.IAddressable;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.AxxFormTable;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.forms.ITargetable;
import no.dravivio.client.gui.forms.cmd.OpenLinkAction;
import no.dravivio.client.gui.forms.cmd.OpenLinkInNewWindowAction;
import no.dravivio.client.gui.table.AxxAttRefCell;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableColumnModel;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.GUIAttRef;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.IContextProvider;
import no.dravivio.common.Logger;
import no.dravivio.common.OpThread;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.TableRef;

/**
 * Form component that is a table
 *
 * @see AxxFormTable
 */
public class Table extends AxxFormTable implements IFormElement, IContextProvider, ITargetable, ICleanUp
{
	/**
	 * Prefix for getContext ids, so "selected.Name" reads column Name of the selected row.
	 */
	public static final String SELECTED = "selected.";

	/**
	 * Settings key for TableManager, "AV-" plus the row group name. It stays null until setup
	 * succeeds, and while null nothing is read or stored.
	 */
	private String tableId;

	/**
	 * Set to false after a successful setup and back to true by a "value" property change, so the
	 * next getFormComponent call redoes the setup.
	 */
	private boolean initialize = true;
	private Map<String, PropertyConstraint> constraints;
	private AxxFormNode node;
	private Address address;
	/**
	 * Row last passed to targets, letting handleTargets skip repeats for an unchanged selection.
	 */
	private int lastSelectedRow = -1;
	private AxxAttRefCell link;
	/**
	 * Column names from the node's comma-separated "triggerColumn" property. Only model changes in
	 * these columns re-select the current row.
	 */
	private String[] targetUpdate;

	/**
	 * Row remembered when "Table.saving" becomes true and restored when it becomes false.
	 */
	private int selectedRow = -1;
	private List<String> columns;
	/**
	 * Last value handled by getFormComponent; the same instance again skips the reload.
	 */
	private Object lastValue;

	/**
	 * Handles a change in a trigger column while a row is selected by clearing the selection and
	 * selecting that row again later, so selection listeners fire anew. Example: targetUpdate
	 * {"Name"}, an event in column Name with row 3 selected clears it, then row 3 is re-selected.
	 */
	private TableModelListener modelListener = new TableModelListener()
	{
		public void tableChanged(TableModelEvent e)
		{
			AxxTable table = Table.this.getTable();
			TableModel m = table.getModel();
			if (m instanceof AxxTableModel)
			{
				AxxTableModel model = (AxxTableModel) m;
				int updateRow = table.getSelectedRow();
				int c = e.getColumn();
				// With no selected row, col stays null, no trigger name can match, and nothing
				// happens.
				String col = updateRow != -1 ? model.getColumnName(c) : null;
				if (targetUpdate != null)
				{
					boolean found = false;
					for (int i = 0; i < targetUpdate.length; i++)
					{
						if (targetUpdate[i].equals(col))
						{
							found = true;
							break;
						}
					}
					if (!found)
					{
						updateRow = -1;
					}
				}
				else
				{
					updateRow = -1;
				}

				// Re-selection is queued so it runs after this model event and the clearSelection
				// have been processed.
				if (updateRow != -1)
				{
					final int row = updateRow;
					table.clearSelection();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							getTable().setSelectedRows(new int[] { row });
						}
					});
				}
			}
		}
	};

	/**
	 * Keeps stored column layout in step with any column change.
	 */
	private ChangeListener tableColumnChangeListener = new ChangeListener()
	{
		public void stateChanged(ChangeEvent e)
		{
			storeTableSettings();
		}
	};

	/**
	 * Wires the mouse, header, selection and column listeners once per instance; the table model
	 * itself is supplied later by getFormComponent.
	 */
	public Table()
	{
		this.getTable().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// Right button only. A popup with the two open-link actions appears for an AttRef
				// cell with a MOID, and only in a window that implements IOpenLinks.
				if (e.getButton() == MouseEvent.BUTTON3)
				{
					DesktopWindow dw = DesktopWindow.getDesktopWindow(table);
					// A Viewer passes the work to its current window.
					if (dw instanceof Viewer)
					{
						dw = ((Viewer) dw).getCurrent();
					}
					AxxTable localTable = Table.this.getTable();
					Point p = e.getPoint();
					int row = localTable.rowAtPoint(p);
					int col = localTable.columnAtPoint(p);
					// The view column is turned into the model index, since columns can be
					// reordered or filtered.
					final Object popupCell = localTable.getModel().getValueAt(row, localTable.getColumnModel().getColumn(col).getModelIndex());
					if (popupCell instanceof AttRef && dw instanceof IOpenLinks)
					{
						MOID moid = ((AttRef) popupCell).getMoid();
						if (moid != null)
						{
							localTable.requestFocus();

							// The clicked row's "Id" MOID is added to the form address's path
							// before the link address is built from it.
							MOIDPath moidPath = address.getMOIDPath();
							int c = ((AxxTableModel) table.getModel()).getColumnIndex("Id");
							MOID rowMoid = (MOID) ((AxxTableModel) table.getModel()).getValueAt(row, c);
							moidPath.add(GUIMOID.getInstance(rowMoid));
							Address adr = AxxAttRefCell.getAddress(localTable, popupCell, row, col, moidPath);

							// The link address is put in the window's application context under
							// "OPENLINK_ADDRESS" before the two link actions are shown.
							dw.getApplicationContext().add("OPENLINK_ADDRESS", adr);

							AxxPopupMenu popup = new AxxPopupMenu();
							popup.add(dw.getApplicationContext().getAction(OpenLinkAction.class));
							popup.add(dw.getApplicationContext().getAction(OpenLinkInNewWindowAction.class));
							popup.show(localTable, p.x, p.y);
						}
					}
				}
			}
		});

		getTable().getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				// A left-button release on the header, for example after dragging or resizing a
				// column, saves the settings.
				if (e.getButton() == MouseEvent.BUTTON1)
				{
					storeTableSettings();
				}
			}
		});

		// Both scroll pane and viewport are made non-opaque so the form background shows through.
		getScrollPane().setOpaque(false);
		getScrollPane().getViewport().setOpaque(false);

		getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Only settled selections count. handleTargets runs later with forceUpdate false,
				// so it acts only if the row differs from lastSelectedRow.
				if (!e.getValueIsAdjusting())
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							handleTargets(false);
						}
					});
				}
			}
		});

		// Only a selection after the first row, and within the row count, is scrolled into view.
		if (getTable().getSelectedRow() > 0 &&
			getTable().getSelectedRow() < getTable().getRowCount())
		{
			getTable().setVisibleRow(getTable().getSelectedRow());
		}

		getTable().addTableColumnChangeListener(tableColumnChangeListener);
	}

	/**
	 * Link handler given to AxxAttRefCell. Only setAddress does work; the other methods return
	 * null or do nothing.
	 */
	private IAddressable addressable = new IAddressable()
	{
		public Address getAddress()
		{
			return null;
		}

		public IAddressable getAddressable()
		{
			return null;
		}

		public Address handleAddress(Address address)
		{
			return null;
		}

		public void setAddressable(IAddressable addressable)
		{
		}

		// Builds the link target from the address parameters: the form model's address path, then
		// the Id MOID of row "row", then the link's own MOID. The query is
		// id=constraints,title=name. The "row" parameter must parse as an int.
		public void setAddress(Address address)
		{
			Map<String, String> m = address.getParameters();

			String cons = m.get("constraints");
			String title = m.get("name");

			int col = ((AxxTableModel) table.getModel()).getColumnIndex("Id");//$NON-NLS-1$;
			String rowStr = m.get("row");//$NON-NLS-1$;
			int row = Integer.parseInt(rowStr);
			MOID rowMoid = (MOID) ((AxxTableModel) table.getModel()).getValueAt(row, col);

			Address tableAddress = node.getModel().getAddress();

			MOIDPath newPath = tableAddress.getMOIDPath();
			if (newPath != null)
			{
				// Works on a copy of the model address's path, or a new empty path when it has
				// none.
				newPath = newPath.getClone();
			}
			else
			{
				newPath = new MOIDPath();
			}
			newPath.add(GUIMOID.getInstance(rowMoid));
			newPath.add(GUIMOID.getInstance(address.getMOID()));
			Address newAddress = new Address("object://" + newPath + "?id=" + cons + ",title=" + title);//$NON-NLS-1$

			// Navigates the window that holds this table.
			DesktopWindow dw = DesktopWindow.getDesktopWindow(table);
			dw.setAddress(newAddress);
		}
	};
	private PropertyChangeListener changeListener = new PropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent e)
		{
			// Each property name selects one action; unlisted names are ignored.
			String name = e.getPropertyName();
			if (name.equals("editingStopped"))
			{
				// On OpThread or AppThread, editing is stopped on the Swing event thread and the
				// caller waits for it; any exception from the wait is dropped. Other threads stop
				// editing directly.
				Thread t = Thread.currentThread();
				if (t instanceof OpThread || t instanceof AppThread)
				{
					try
					{
						SwingUtilities.invokeAndWait(new Runnable()
						{
							public void run()
							{
								getTable().editingStopped(null);
							}
						});
					}
					catch (Exception ignore)
					{
					}
				}
				else
				{
					getTable().editingStopped(null);
				}
			}
			else if (name.equals("editingStopNow"))
			{
				getTable().editingStopped(null);
			}
			else if (name.equals("selected"))
			{
				// The "selected" property is parsed with 0 as the default, and only an index
				// inside the model's row count is applied, later on the event queue.
				final int row = FormUtil.getInt((String) node.getProperty("selected"), 0);
				if (row > -1 && row < table.getModel().getRowCount())
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							table.setSelectedRows(new int[] { row });
							table.requestFocus();
						}
					});
				}
			}
			else if (name.equals("value"))
			{
				// A new model is rewired: both listeners leave the old one, modelListener joins
				// the new one, and initialize forces setup on the next getFormComponent.
				// detailListener is re-added there only when a target is a Table.
				TableModel oldModel = (TableModel) e.getOldValue();
				TableModel newModel = (TableModel) e.getNewValue();

				if (oldModel != newModel)
				{
					if (oldModel != null)
					{
						oldModel.removeTableModelListener(modelListener);
						oldModel.removeTableModelListener(detailListener);
					}
					if (newModel != null)
					{
						newModel.addTableModelListener(modelListener);
					}
					initialize = true;
				}
			}
			else if (name.equals("Table.saving"))
			{
				// True saves the selected row; false restores it, capped at the last row. Example:
				// saved 5 with 3 rows left selects row 2. Errors while restoring are ignored.
				final boolean saving = ((Boolean)e.getNewValue()).booleanValue();
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if (saving)
						{
							selectedRow = table.getSelectedRow();
						}
						else
						{
							try
							{
								table.setSelectedRows(new int[] { Math.min(selectedRow, table.getModel().getRowCount() - 1) });
							}
							catch (Throwable ignore)
							{
							}
						}
					}
				});
			}
		}
	};

	/**
	 * Attached only while some target of this node is a Table. Every model change then forces the
	 * targets to refresh with the current row.
	 */
	private TableModelListener detailListener = new TableModelListener()
	{
		public void tableChanged(TableModelEvent e)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					handleTargets(true);
				}
			});
		}
	};

	/**
	 * Passes the selected row's map, or null when nothing is selected, to every target of this
	 * node. Without forceUpdate it acts only when a form container exists and the selection moved.
	 * Example: lastSelectedRow 2 and selection still 2 means nothing is sent. Any error is logged.
	 */
	private void handleTargets(boolean forceUpdate)
	{
		try
		{
			AxxFormContainer form = FormUtil.getFormContainer(Table.this);
			ITargetable[] targets = FormUtil.getTargets(FormUtil.getFormContainer(Table.this), node);
			int index = getTable().getSelectedRow();
			Map row = null;

			if (forceUpdate || (form != null && index != lastSelectedRow))
			{
				if (index > -1)
				{
					row = ((AxxTableModel) getTable().getModel()).getRow(index);
				}
				for (int i = 0; i < targets.length; i++)
				{
					targets[i].handleEvent(node, row);
				}
				// With no selection, the grandparent container is invalidated and the form laid
				// out again after the targets have been updated.
				if (index == -1)
				{
					getParent().getParent().invalidate();
					form.doLayout();
				}

				lastSelectedRow = index;
			}
		}
		catch (Throwable t)
		{
			Logger.getLogger().error("Undefined reference", t);
		}
	}

	/**
	 * Initialize table form component
	 *
	 * @see IFormElement#getFormComponent
	 */
	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value)
	{
		// The listener is removed before it is added, so repeated calls leave one registration.
		address = model.getAddress();
		MOID tableMoid = null;
		this.node = node;
		node.removePropertyChangeListener(changeListener);
		node.addPropertyChangeListener(changeListener);

		// Loading happens only for a new non-null value instance; a null value takes the last
		// branch instead.
		if (value != null && value != lastValue)
		{
			lastValue = value;

			// Setup needs the node's MOID. If it throws, initialize stays true and the next new
			// value tries again.
			if (initialize && node.getMOID() != null)
			{
				String id = node.getId();
				String maxAdd = ((String) node.getProperty("maxAddRows"));
				String maxRows = ((String) node.getProperty("maxRows"));
				String msg = ((String) node.getProperty("validationMsg"));

				// The row limits use -1 as the default when the properties are absent.
				setMaxRows(FormUtil.getInt(maxRows, -1));
				setMaxAddRows(FormUtil.getInt(maxAdd, -1));
				setValidationText(msg);

				if (id != null)
				{
					try
					{
						MOID moid = node.getMOID();
						String group = null;
						// With no object id, the table MOID comes from the constraint type and the
						// node's resource id, and group is the type's last dot segment, e.g.
						// "a.b.Port" gives "Port". Otherwise the node attribute named by id holds
						// a TableRef giving the table, and group is its row class name.
						if (moid.getObjectId() == null)
						{
							PropertyConstraint pc = node.getPropertyConstraint();
							tableMoid = new MOID(pc.getType(), null, moid.getResourceId());
							group = pc.getType();
							int dot = group.lastIndexOf('.');
							if (dot != -1)
							{
								group = group.substring(dot + 1);
							}
						}
						else
						{
							Object val = MgtUtil.getInstance().getAttribute(moid, id);
							tableMoid = ((TableRef) val).getMoid();
							moid = ((TableRef) MgtUtil.getInstance().getAttribute(moid, id)).getMoid();
							group = MgtUtil.getInstance().getRowClassName(tableMoid);
						}

						// Only visible constraint columns go into columns, in the map's key order;
						// readTableSettings uses this list.
						constraints = getTableConstraints(tableMoid);
						columns = new ArrayList<String>();
						Iterator<String> iter = constraints.keySet().iterator();
						while (iter.hasNext())
						{
							String col = iter.next();
							PropertyConstraint pc = constraints.get(col);
							if (pc.isVisible())
							{
								columns.add(col);
							}
						}

						// Example: group "Port" gives tableId "AV-Port".
						tableId = "AV-" + group;

						AxxTable table = getTable();
						// An empty model takes the constraints and default cells first; the value
						// model replaces it below.
						table.setModel(new AxxTableModel());
						table.setConstraints(constraints);
						table.installDefaultCells();

						// One AxxAttRefCell renders and edits all three reference types, routing
						// link clicks to the addressable handler.
						link = new AxxAttRefCell(addressable);
						table.addRenderer(AttRef.class, link);
						table.addEditor(AttRef.class, link);
						table.addRenderer(TableRef.class, link);
						table.addEditor(TableRef.class, link);
						table.addRenderer(GUIAttRef.class, link);
						table.addEditor(GUIAttRef.class, link);
						table.installDefaultFocusListener();
						table.setAlternateForeground(true);

						// "include" and "exclude" are comma-separated column lists, each set as a
						// filter on the column model.
						String filter = (String) node.getProperty("include");
						if (filter != null)
						{
							((AxxTableColumnModel) table.getColumnModel()).setFilter(new Filter(Filter.INCLUDE, filter.split(",")));
						}
						filter = (String) node.getProperty("exclude");
						if (filter != null)
						{
							((AxxTableColumnModel) table.getColumnModel()).setFilter(new Filter(Filter.EXCLUDE, filter.split(",")));
						}

						String triggerColumns = (String) node.getProperty("triggerColumn");
						if (triggerColumns != null)
						{
							targetUpdate = triggerColumns.split(",");
						}

						// Visibility of add and delete follows the node constraint, while enabling
						// follows the table's access bits. Example: access 3 enables both, 2 only
						// delete, and no table MOID disables both.
						PropertyConstraint pc = node.getPropertyConstraint();
						if (pc != null)
						{
							setAddVisible(pc.getTableHasAdd());
							setDeleteVisible(pc.getTableHasDelete());

							if (tableMoid != null)
							{
								int access = getTableAccess(tableMoid);
								// bit 1: rows may be added, bit 2: rows may be deleted
								setAddEnabled((access & 1) != 0);
								setDeleteEnabled((access & 2) != 0);
							}
							else
							{
								setAddEnabled(false);
								setDeleteEnabled(false);
							}
						}

						initialize = false;
					}
					catch (Throwable t)
					{
						Logger.getLogger().error("Unable to load table settings for form table " + id, t);
					}
				}
			}

			// detailListener leaves the old model before the model is switched.
			TableModel m = getTable().getModel();
			m.removeTableModelListener(detailListener);

			if (value != null)
			{
				setModel((AxxTableModel) value);
				// The constraints are applied again after the model switch.
				getTable().setConstraints(constraints);

				((AxxTableModel) value).removeTableModelListener(detailListener);

				// detailListener is added only if some target is a Table, after the removal above
				// so it is never registered twice.
				ITargetable[] targets = FormUtil.getTargets(FormUtil.getFormContainer(Table.this), node);
				boolean targetIsTable = false;
				for (int i = 0; i < targets.length; i++)
				{
					if (targets[i] instanceof Table)
					{
						targetIsTable = true;
						break;
					}
				}

				if (targetIsTable)
				{
					((TableModel) value).addTableModelListener(detailListener);
				}

			}

			// Stored column settings are restored when a different model was installed and the
			// settings key is known.
			if (value != m && tableId != null)
			{
				TableManager.getInstance().readTableSettings(tableId, columns, getTable(), true);
			}
		}
		else if (value == null)
		{
			// A null value shows an empty model with add and delete disabled.
			getTable().setModel(new AxxTableModel());
			setAddEnabled(false);
			setDeleteEnabled(false);
		}

		// When the table has no selection, the node's stored "selected" value is written back to
		// the node.
		Object selectedRow = node.getProperty("selected");
		int index = getTable().getSelectedRow();
		if (selectedRow != null && index == -1)
		{
			node.setProperty("selected", selectedRow);
		}

		return this;
	}

	/**
	 * Get table access value
	 *
	 * @param moid the MOID
	 * @return the table access
	 */
    public int getTableAccess(MOID moid)
	{
		try
		{
			// A non-table, a missing Access attribute or any failure all give 0, which disables
			// add and delete. Otherwise the attribute's string form is parsed as an int.
			if (!MgtUtil.getInstance().isTable(moid))
			{
				return 0;
			}

			Object access = MgtUtil.getInstance().getAttribute(moid, "Access");

			if (access == null)
			{
				return 0;
			}

			return Integer.parseInt(access.toString());
		}
		catch (Exception e)
		{
			Logger.getLogger().error("Getting table access failed for: " + moid, e);
		}
		return 0;
	}

	public void setEnabled(boolean enabled)
	{
		// Disabling the component also turns off cell editing.
		super.setEnabled(enabled);
		getTable().setEditable(enabled);
	}

	/**
	 * Get constraints for this table
	 *
	 * @param moid the MOID
	 * @return map of constraints
	 */
	protected Map<String, PropertyConstraint> getTableConstraints(MOID moid) throws Exception
	{
		// Exceptions reach getFormComponent's catch block, which leaves the table uninitialized.
		return MgtUtil.getInstance().getConstraints(moid);
	}

	/**
	 * Grid bag layout constraints of this component
	 *
	 * @param node the form node
	 * @return constraints
	 */
    public Object getConstraints(AxxFormNode node)
	{
		// Grid position comes from the node, with weights 1.0 and 1.0, anchor WEST and fill BOTH
		// as defaults. Padding is 0.
		Rectangle r = FormUtil.getGrid(node);
		Point2D.Double w = FormUtil.getWeights(node, new Point2D.Double(1.0, 1.0));
		int anchor = FormUtil.getAnchor(node, GridBagConstraints.WEST);
		int fill = FormUtil.getFill(node, GridBagConstraints.BOTH);
		return new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y, anchor, fill, FormUtil.getInsets(node, null), 0, 0);
	}

	/**
	 * Get selected row context
	 *
	 * @param id the value id
	 * @return the context value
	 * @see IContextProvider#getContext
	 */
    public String getContext(String id)
	{
		// Example: "selected.Name" returns the Name cell of the selected row as a string. No
		// selection, a missing cell or any other error returns null, as does an id without the
		// prefix.
		if (id.startsWith(SELECTED))
		{
			try
			{
				int index = getTable().getSelectedRow();
				Map row = ((AxxTableModel) getTable().getModel()).getRow(index);
				id = id.substring(SELECTED.length());
				return row.get(id).toString();
			}
			catch (Throwable t)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * Table handle event from form component that this table targets.
	 *
	 * @see ITargetable#handleEvent
	 */
    public void handleEvent(AxxFormNode source, Object value)
	{
		// Applies an edit from a targeted element to the selected row. A changed source table
		// marks the row's cell for its id as edited. An "original_id" such as "Port.Speed" updates
		// attribute Speed inside the Port cell's GUIAttRef. Any other non-null value is written to
		// column id.
		String id = source.getId();
		AxxFormNode sourceNode = node.getModel().getNode(id);
		String orgId = (String) sourceNode.getProperty("original_id");
		int index = getTable().getSelectedRow();
		AxxTableModel model = (AxxTableModel) getTable().getModel();
		Map row = model.getRow(index);

		if (source instanceof no.dravivio.client.gui.forms.nodes.Table)
		{
			AxxTableModel m = (AxxTableModel) source.getValue();
			if (m.hasChanges())
			{
				// The cell's current reference replaces value, so the row is marked edited with
				// its own cell contents.
				value = (GUIAttRef) row.get(id);
				model.markRowAsEdited(index, id, value);
			}
		}
		else if (orgId != null)
		{
			// Example: orgId "Port.Speed" gives col "Port" and attribute "Speed"; only a changed,
			// non-null value is stored.
			int dot = orgId.indexOf('.');
			GUIAttRef attref = (GUIAttRef) row.get(orgId.substring(0, dot));
			String col = orgId.substring(0, dot);
			orgId = orgId.substring(dot + 1);
			Object prevValue = attref.get(orgId);
			if (value != null && !value.equals(prevValue))
			{
				attref.set(orgId, source.getValue());
				model.markRowAsEdited(index, col, attref);
			}
		}
		else if (value != null)
		{
			// The row is read again with errors ignored, so an invalid selection writes nothing.
			row = null;
			try
			{
				row = model.getRow(index);
			}
			catch (Exception ignore)
			{
			}
			if (row != null && !value.equals(row.get(id)))
			{
				model.setValueAt(value, id, index);
			}
		}
	}

	/**
	 * Clean-up this component. Do not use it after this.
	 *
	 * @see ICleanUp#cleanUp
	 */
	public void cleanUp()
	{
		// The node listener and both model listeners are removed before the parent cleans up.
		if (node != null)
		{
			node.removePropertyChangeListener(changeListener);
		}
		TableModel model = getTable().getModel();
		model.removeTableModelListener(modelListener);
		model.removeTableModelListener(detailListener);
		super.cleanUp();
	}

	/**
	 * Stores the table settings.
	 */
	public void storeTableSettings()
	{
		// Before setup tableId is null, so nothing is stored.
		if (tableId != null)
		{
			TableManager.getInstance().storeTableSettings(tableId, this.getTable(), true);
		}
	}
}
