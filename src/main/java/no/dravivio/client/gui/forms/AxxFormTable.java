/*
 * Wraps an AxxTable in a panel with a vertical toolbar beside it and a validation message under
 * it. It turns toolbar clicks, the Ctrl+N and Delete keys, and popup menu items into row edits on
 * the table's AxxTableModel. After each action, every registered ICallback receives a command name
 * such as "add" or "delete". Two optional limits are checked in updateGUI: maxRows caps live rows
 * and max_add_rows caps newly added rows. updateGUI runs after setModel, after delete, and after
 * model changes while a limit is set. setModel must be called before add, delete or updateGUI,
 * which cast the table's model to AxxTableModel.
 */
package no.dravivio.client.gui.forms;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import no.dravivio.client.gui.AxxPopupMenu;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.AxxToggleButton;
import no.dravivio.client.gui.AxxValidationMessage;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.border.AxxFormBorder;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.cmd.ClearSelection;
import no.dravivio.client.gui.table.cmd.InvertSelection;
import no.dravivio.client.gui.table.cmd.SelectAll;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.PasteAction;
import no.dravivio.client.gui.toolbar.AxxBasicToolbar;
import no.dravivio.client.gui.toolbar.ToggleToolbarButton;
import no.dravivio.client.gui.toolbar.ToolbarButton;
import no.dravivio.client.gui.wfwizard.WorkflowTableModel;
import no.dravivio.common.ICallback;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.common.resource.ResourceService;

public class AxxFormTable extends JPanel implements ICleanUp {

	/**
	 * Sentinel for "no limit" on maxRows and max_add_rows. It equals the -1 that
	 * JTable.getSelectedRow returns when nothing is selected, which setDeleteEnabled and the
	 * selection listener rely on.
	 */
	private static final int NONE = -1;
	protected ToolbarButton add = new ToolbarButton(null, ResourceService.getInstance().getImage("20x20/AddRow.png"));
	protected ToolbarButton delete = new ToolbarButton(null, ResourceService.getInstance().getImage("20x20/Delete.png"));
	protected ToggleToolbarButton cell = new ToggleToolbarButton(null, ResourceService.getInstance().getImage("20x20/TableCellSelect.gif"));
	protected ToolbarButton refresh = new ToolbarButton(null, ResourceService.getInstance().getImage("20x20/Refresh.png"));
	protected ToolbarButton copy = new ToolbarButton(null, ResourceService.getInstance().getImage("20x20/Copy.gif"));
	protected ToolbarButton paste = new ToolbarButton(null, ResourceService.getInstance().getImage("20x20/Paste.gif"));
	protected AxxToggleButton edit = new AxxToggleButton(null, ResourceService.getInstance().getImage("20x20/Edit.gif"));
	protected AxxTable table = new AxxTable();
	/**
	 * Upper bound on rows not marked deleted; once it is reached, updateGUI disables the add
	 * button.
	 */
	private int maxRows = NONE;
	protected AxxBasicToolbar panel;
	protected AxxScrollPane scrollPane;
	protected AxxValidationMessage msg = new AxxValidationMessage("Message to the user");
	private ArrayList<ICallback> callbacks;
	/**
	 * Upper bound on rows in the model's added-rows list; once it is reached, add is disabled and
	 * the validation message is shown.
	 */
	private int max_add_rows = NONE;
	/**
	 * Present only while the panel is disabled; setEnabled creates and removes it.
	 */
	private GlassPane glassPane;

	/**
	 * Transparent cover laid over the panel while it is disabled. Registering a mouse listener,
	 * even an empty one, makes Swing deliver mouse events to this component instead of the table
	 * and buttons beneath it.
	 */
	private class GlassPane extends JComponent {

		public GlassPane() {
			addMouseListener(new MouseAdapter() {
			});
		}
	}
	/**
	 * Only schedules a refresh when a limit is set, since with both limits unset updateGUI would
	 * just re-enable add and hide the message. invokeLater lets the model finish its change before
	 * the counts are read.
	 */
	private TableModelListener modelListener = new TableModelListener() {

		public void tableChanged(TableModelEvent e) {
			if (maxRows != NONE || max_add_rows != NONE) {
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						updateGUI();
					}
				});
			}
		}
	};
	/**
	 * Keeps the delete button in step with the selection; setDeleteEnabled also checks for a
	 * selected row itself.
	 */
	private ListSelectionListener selectionListener = new ListSelectionListener() {

		public void valueChanged(ListSelectionEvent e) {
			setDeleteEnabled(table.getSelectedRow() != NONE);
		}
	};

	public AxxFormTable() {
		this(NONE, null);
	}

	/**
	 * Constructs a new form table with the given maximum number of rows.
	 */
	public AxxFormTable(int maxRows) {
		this(maxRows, null);
	}

	/**
	 * inset surrounds the table area, and null means none. A non-zero top inset is copied to the
	 * toolbar so both start at the same height.
	 */
	public AxxFormTable(int maxRows, Insets inset) {
		super(new GridBagLayout());

		this.maxRows = maxRows;

		this.setOpaque(false);

		scrollPane = new AxxScrollPane(table);
		scrollPane.setBorder(new AxxFormBorder());
		this.scrollPane.setPreferredSize(new Dimension(10, 10));

		// Wrap the scroll pane and the validation message in a panel.
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setOpaque(false);

		scrollPane = new AxxScrollPane(table);
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		this.scrollPane.setPreferredSize(new Dimension(10, 10));
		wrapper.add(scrollPane, BorderLayout.CENTER);

		wrapper.add(msg, BorderLayout.SOUTH);
		msg.setVisible(false);

		if (inset == null) {
			inset = new Insets(0, 0, 0, 0);
		}
		// Column 0 takes all extra space (weights 1, 1), while the toolbar in column 1 keeps its
		// preferred width.
		add(wrapper, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				inset, 0, 0));

		panel = new AxxBasicToolbar(SwingConstants.VERTICAL);
		panel.setOpaque(false);
		Insets toolbarInset = new Insets(0, 5, 0, 0);
		if (inset.top != 0) {
			toolbarInset.top = inset.top;
		}
		add(panel, new GridBagConstraints(1, 0, 1, 1, 0, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				toolbarInset, 0, 0));

		add.setOpaque(false);
		delete.setOpaque(false);
		cell.setOpaque(false);

		add.setShowGrayIcon(false);
		delete.setShowGrayIcon(false);
		cell.setShowGrayIcon(false);

		panel.add(add);
		panel.add(delete);
		panel.add(cell);

		// The size is pinned to its current preferred size, so buttons added later by
		// setRefreshEnabled or setEditEnabled can't change the toolbar's size;
		// setCopyPasteEnabled pins it again to fit its buttons.
		Dimension size = panel.getPreferredSize();
		panel.setMinimumSize(size);
		panel.setPreferredSize(size);

		add.setToolTipText("Add Row");
		delete.setToolTipText("Delete Row");
		cell.setToolTipText("Toggle between row and cell selection");

		// Attach listeners.
		add.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				add();
			}
		});

		delete.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				delete();
			}
		});

		cell.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				cellSelection();
			}
		});

		refresh.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});

		copy.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				copy();
			}
		});

		paste.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				paste();
			}
		});

		edit.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				edit();
			}
		});

		// The shortcuts call add() and delete() directly, so they pass the same
		// visible-and-enabled checks as the buttons. They are ignored while the whole panel is
		// disabled.
		table.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (!AxxFormTable.this.isEnabled()) {
					return;
				}
				if (e.getKeyCode() == e.VK_N && e.isControlDown()) {
					add();
				} else if (e.getKeyCode() == e.VK_DELETE) {
					delete();
				}
			}
		});

		table.getSelectionModel().addListSelectionListener(selectionListener);
		// Starts disabled because no row is selected yet.
		setDeleteEnabled(false);

		// Install popup menu.
		AxxPopupMenu popup = new AxxPopupMenu(true);
		popup.add(new MyCopyAction());
		popup.add(new MyPasteAction());
		popup.addSeparator();
		popup.add(new SelectAll(table));
		popup.add(new ClearSelection(table));
		popup.add(new InvertSelection(table));
		table.setPopupMenu(popup);

		// Showing or hiding the message below the scroll pane changes its height. At the start and
		// end of the animation, the selected row is therefore scrolled back into view.
		msg.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent e) {
				String name = e.getPropertyName();
				if (name.equals(AxxValidationMessage.ANIMATION_STARTED) || name.equals(AxxValidationMessage.ANIMATION_COMPLETE)) {
					int row = table.getSelectedRow();
					table.scrollRectToVisible(table.getCellRect(row, 0, true));
				}
			}
		});
	}

	/**
	 * Replaces the add button with copy and paste. Clearing the pinned sizes first lets
	 * getPreferredSize be recomputed from the current buttons before they are pinned again.
	 */
	public void setCopyPasteEnabled(boolean isCopyPasteTable) {
		panel.remove(add);

		copy.setOpaque(false);
		paste.setOpaque(false);

		copy.setShowGrayIcon(false);
		paste.setShowGrayIcon(false);

		panel.add(copy);
		panel.add(paste);

		panel.setMinimumSize(null);
		panel.setPreferredSize(null);
		Dimension size = panel.getPreferredSize();
		panel.setMinimumSize(size);
		panel.setPreferredSize(size);

		copy.setToolTipText("Copy");
		paste.setToolTipText("Paste");
	}

	/**
	 * Swaps the three default buttons for a single refresh button, within the size pinned by the
	 * constructor.
	 */
	public void setRefreshEnabled() {
		panel.remove(add);
		panel.remove(delete);
		panel.remove(cell);

		refresh.setOpaque(false);
		refresh.setShowGrayIcon(false);
		panel.add(refresh);
		refresh.setToolTipText("Refresh");
	}

	/**
	 * Swaps the three default buttons for a toggle that switches table editing on and off.
	 */
	public void setEditEnabled() {
		panel.remove(add);
		panel.remove(delete);
		panel.remove(cell);

		edit.setOpaque(false);
		edit.setShowGrayIcon(false);

		panel.add(edit);

		edit.setToolTipText("Edit");
	}

	/**
	 * The toolbar stays visible while at least one of add, delete and cell selection is visible;
	 * the next two setters apply the same rule.
	 */
	public void setAddVisible(boolean visible) {
		add.setVisible(visible);
		setPanelVisible(add.isVisible() || delete.isVisible() || cell.isVisible());
	}

	public void setDeleteVisible(boolean visible) {
		delete.setVisible(visible);
		setPanelVisible(add.isVisible() || delete.isVisible() || cell.isVisible());
	}

	public void setCellSelectionVisible(boolean visible) {
		cell.setVisible(visible);
		setPanelVisible(add.isVisible() || delete.isVisible() || cell.isVisible());
	}

	public void setAddEnabled(boolean enable) {
		add.setEnabled(enable);
	}

	/**
	 * The requested state is combined with the selection, so enable=true still leaves delete
	 * disabled when no row is selected.
	 */
	public void setDeleteEnabled(boolean enable) {
		int row = table.getSelectedRow();
		delete.setEnabled(enable && row != NONE);
	}

	public void setCellSelectionEnabled(boolean enable) {
		cell.setEnabled(enable);
	}

	/**
	 * Both checks are needed because the keyboard shortcut reaches add() without going through the
	 * button.
	 */
	protected boolean isAddSupported() {
		return add.isVisible() && add.isEnabled();
	}

	/**
	 * The model appends a temporary row, and its index is looked up so the row can be selected and
	 * scrolled into view before callbacks are told "add".
	 */
	protected void add() {
		if (isAddSupported()) {

			AxxTableModel model = (AxxTableModel) table.getModel();

			Map row = model.addTemporaryRow();

			int index = model.indexOf(row);

			table.setRowSelectionInterval(index, index);
			table.setVisibleRow(index);

			this.fireCallback("add");

		}
	}

	protected boolean isDeleteSupported() {
		return delete.isVisible() && delete.isEnabled();
	}

	/**
	 * Rows are only marked as deleted, so updateGUI, which subtracts deleted rows from the count,
	 * may re-enable add afterwards.
	 */
	protected void delete() {
		if (isDeleteSupported()) {
			table.markSelectedRowsAsDeleted();

			this.updateGUI();
			this.fireCallback("delete");
		}
	}

	protected void cellSelection() {
		getTable().setCellSelection(cell.isSelected());
		this.fireCallback("cellSelection");
	}

	/**
	 * Only a WorkflowTableModel is fetched again, but the "refresh" callback fires for any model.
	 */
	protected void refresh() {
		if (getTable().getModel() instanceof WorkflowTableModel) {
			((WorkflowTableModel) getTable().getModel()).fetch();
		}
		this.fireCallback("refresh");
	}

	protected void copy() {
		getTable().copy();
		this.fireCallback("copy");
	}

	/**
	 * The toggle's selected state decides whether the table is editable.
	 */
	protected void edit() {
		getTable().setEditable(edit.isSelected());
		this.fireCallback("edit");
	}

	protected void paste() {
		getTable().paste();
		this.fireCallback("paste");
	}

	public AxxTable getTable() {
		return table;
	}

	public AxxScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * Moving the listener from the old model to the new one means only the current model drives
	 * updateGUI. updateGUI then applies the limits to the new row counts.
	 */
	public void setModel(AxxTableModel model) {
		TableModel oldModel = table.getModel();
		if (oldModel != null) {
			oldModel.removeTableModelListener(modelListener);
		}

		model.addTableModelListener(modelListener);

		table.setModel(model);

		updateGUI();
	}

	/**
	 * Live rows are the row count minus the deleted rows. With maxRows 5, 6 rows and 2 deleted, 5
	 * > 4, so add stays enabled; with 1 deleted, 5 > 5 fails and add is disabled. With
	 * max_add_rows 2 and 2 added rows, add is disabled and the message is shown.
	 */
	protected void updateGUI() {
		AxxTableModel model = (AxxTableModel) table.getModel();

		int num = model.getRowCount();
		// getDeletedRows is cast to HashMap, so the model must return one.
		int delNum = ((HashMap) model.getDeletedRows()).size();

		boolean addEnabled = maxRows == NONE || maxRows > (num - delNum);

		setAddEnabled(addEnabled);

		if (max_add_rows != NONE) {
			int added = model.getAddedRows().size();

			setAddEnabled(addEnabled && added < max_add_rows);
			msg.showMessage(added >= max_add_rows);

		} else {
			msg.showMessage(false);
		}
	}

	public void setPanelVisible(boolean visible) {
		panel.setVisible(visible);

	}

	public boolean isPanelVisible() {
		return panel.isVisible();
	}

	/**
	 * Call all registered listeners.
	 */
	public synchronized void fireCallback(String cmd) {
		if (callbacks != null) {
			Iterator<ICallback> i = callbacks.iterator();
			while (i.hasNext()) {
				ICallback cb = i.next();
				cb.call(cmd);
			}
		}
	}

	public synchronized void addButtonCallback(ICallback cb) {
		if (callbacks == null) {
			callbacks = new ArrayList<ICallback>();
		}
		callbacks.add(cb);
	}

	public synchronized void removeButtonCallback(ICallback cb) {
		if (callbacks != null) {
			callbacks.remove(cb);
		}
	}

	/**
	 * Bit 1 of access shows add and bit 2 shows delete: access 3 shows both, and access 2 shows
	 * only delete. The new maxRows takes effect at the next updateGUI.
	 */
	public void setTableAccessRights(int access, int maxRows) {
		setAddVisible((access & 1) != 0);
		setDeleteVisible((access & 2) != 0);

		this.maxRows = maxRows;
	}

	/**
	 * Lets the shared copy action in the popup call this panel's copy, which also fires the "copy"
	 * callback.
	 */
	private class MyCopyAction extends CopyAction {

		@Override
		public AxxResult execute(AxxParam p) {
			AxxFormTable.this.copy();
			return OK;
		}
	}

	private class MyPasteAction extends PasteAction {

		@Override
		public AxxResult execute(AxxParam p) {
			AxxFormTable.this.paste();
			return OK;
		}
	}

	/**
	 * Zero disables add at once. Any other value, including NONE, enables it, and the limit itself
	 * is checked in updateGUI.
	 */
	public void setMaxAddRows(int max) {
		this.max_add_rows = max;

		setAddEnabled(max != 0);

	}

	/**
	 * The text is treated as a key and looked up through TranslationManager.
	 */
	public void setValidationText(String text) {
		msg.setText(TranslationManager.getInstance().getString(text));
	}

	/**
	 * Detaches from the current model; setModel already detached any model it replaced.
	 */
	public void cleanUp() {
		getTable().getModel().removeTableModelListener(modelListener);
	}

	/**
	 * Disabling also turns off table editing and places a fresh GlassPane at index 0, topmost in
	 * z-order, spanning both grid columns over the table and toolbar. Enabling removes it.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		table.setEditable(enabled);

		if (!enabled) {
			if (glassPane != null) {
				this.remove(glassPane);
			}
			glassPane = new GlassPane();
			this.add(glassPane, new GridBagConstraints(0, 0, 2, 2, 1, 1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0), 0);
		} else if (glassPane != null) {
			this.remove(glassPane);
			glassPane = null;
		}

		repaint();
	}

	/**
	 * While disabled, the panel paints through a 50% alpha composite, which dims it.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		if (!isEnabled()) {
			((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		}
		super.paintComponent(g);
	}

	public int getMaxRows() {
		return maxRows;
	}

	/**
	 * Does not call updateGUI, so the add button reflects the new limit only at the next
	 * updateGUI.
	 */
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}
}
