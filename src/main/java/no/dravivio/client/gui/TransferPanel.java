package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.border.AxxFormBorder;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.FormUtil;
import no.dravivio.client.gui.forms.IFormElement;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.GUIMOIDContainer;
import no.dravivio.client.util.GUIMOIDListener;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.lang.TranslationManager;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;

/**
 * Form element with two tables and buttons that move selected rows between them; each row holds
 * its MOID under the "Id" key.
 */
public class TransferPanel extends JPanel implements IFormElement, ICleanUp
{

	/**
	 * The ID column key.
	 */
	private static final String ID          = "Id";

	/**
	 * The space between the lists
	 */
	private static final int    SPACE       = 7;


	/**
	 * List A.
	 */
	private AxxTable            tableA;

	/**
	 * List B.
	 */
	private AxxTable            tableB;

	/**
	 * List A title
	 */
	private JLabel              titleA;

	/**
	 * List B title
	 */
	private JLabel              titleB;

	/**
	 * List A status
	 */
	private JLabel              statusA;

	/**
	 * List B status
	 */
	private JLabel              statusB;

	/**
	 * The title icon
	 */
	private JLabel              icon;

	/**
	 * Move object from A to B
	 */
	private JButton             right;

	/**
	 * Move object from B to A
	 */
	private JButton             left;

	/**
	 * Redraws the rows of an updated MOID; removed from the GUIMOIDContainer by cleanUp.
	 */
	private GUIMOIDListener     moidListener;



	public TransferPanel()
	{
		this(true);
	}


	public TransferPanel(boolean listMode)
	{
		super(new GridBagLayout());

		setOpaque(false);

		tableA = createTable();
		tableB = createTable();

		titleA = new JLabel();
		titleB = new JLabel();
		statusA = new JLabel();
		statusB = new JLabel();
		icon = new JLabel();

		right = new JButton(">>");
		left = new JButton("<<");
		right.addActionListener(buttonListener);
		left.addActionListener(buttonListener);

		JScrollPane scrollPaneA = new AxxScrollPane(tableA);
		scrollPaneA.setBorder(new AxxFormBorder());
		scrollPaneA.setComponentPopupMenu(new PopupupMenu(tableA));

		JScrollPane scrollPaneB = new AxxScrollPane(tableB);
		scrollPaneB.setBorder(new AxxFormBorder());
		scrollPaneB.setComponentPopupMenu(new PopupupMenu(tableB));

		titleA.setVisible(false);
		titleB.setVisible(false);
		statusA.setVisible(false);
		statusB.setVisible(false);

		setOpaque(false);
		add(titleA, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, TransferPanel.SPACE), 0, 0));
		add(scrollPaneA, new GridBagConstraints(0, 1, 1, 5, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, TransferPanel.SPACE), 0, 0));
		add(statusA, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, TransferPanel.SPACE), 0, 0));

		add(new AxxSpace(), new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		add(icon, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, TransferPanel.SPACE, 0), 0, 0));
		add(right, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, TransferPanel.SPACE, 0), 0, 0));
		add(left, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(new AxxSpace(), new GridBagConstraints(1, 5, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

		add(titleB, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, TransferPanel.SPACE, 0, TransferPanel.SPACE), 0, 0));
		add(scrollPaneB, new GridBagConstraints(2, 1, 1, 5, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, TransferPanel.SPACE, 0, 0), 0, 0));
		add(statusB, new GridBagConstraints(2, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, TransferPanel.SPACE, 0, TransferPanel.SPACE), 0, 0));

		if (listMode) setListMode();

		// MOID updates may arrive on any thread, so redrawing is moved to the event dispatch
		// thread when needed.
		GUIMOIDContainer.getInstance().addUpdateListener(moidListener = new GUIMOIDListener() {
			public void moidUpdate(final GUIMOID moid)
			{
				if (SwingUtilities.isEventDispatchThread())
				{
					updateMOID(tableA, moid);
					updateMOID(tableB, moid);
				}
				else
				{
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							updateMOID(tableA, moid);
							updateMOID(tableB, moid);
						}
					});
				}
			}
		});
	}


	/**
	 * Stops following MOID updates when the form is removed.
	 *
	 * @see ICleanUp#cleanUp()
	 */
	public void cleanUp()
	{
		GUIMOIDContainer.getInstance().removeUpdateListener(moidListener);
	}


	/**
	 * The moif is updated. If it is shown in any of the lists, the MOIDs must be redrawn to
	 * update the label.
	 *
	 * @param table AxxTable
	 * @param moid GUIMOID
	 */
	private void updateMOID(AxxTable table, GUIMOID moid)
	{
		AxxTableModel model = (AxxTableModel) table.getModel();
		Map[] rows = model.getRows();
		Map row;
		MOID id;
		for (int i = 0; i < rows.length; i++)
		{
			row = rows[i];
			id = (MOID) row.get(ID);
			// Identity comparison: only the same GUIMOID instance held in a row triggers a redraw
			// of column 0.
			if (id == moid)
			{
				model.fireTableCellUpdated(i, 0);
			}
		}
	}


	private void setListMode()
	{
		// Removing the headers makes both tables look like plain lists.
		tableA.setTableHeader(null);
		tableB.setTableHeader(null);
	}


	private AxxTable createTable()
	{
		AxxTable table = new AxxTable();
		table.installDefaultCells();
		table.setAlternateBackground(true);
		table.setAlternateForeground(true);
		table.installDefaultFocusListener();
		table.setAutoResizeMode(AxxTable.AUTO_RESIZE_LAST_COLUMN);
		AxxTableModel model = new AxxTableModel();
		// With add monitoring on, rows added by the user are tracked as additions in the model.
		model.setMonitorAdd(true);
		table.setModel(model);
		return (table);
	}



	private class PopupupMenu extends JPopupMenu
	{

		private AxxTable popupTable;



		public PopupupMenu(AxxTable table)
		{
			super();
			popupTable = table;

			JMenuItem item = new JMenuItem(TranslationManager.getInstance().getString("$SELECT_ALL"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					popupTable.selectAll();
				}
			});
			add(item);

			item = new JMenuItem(TranslationManager.getInstance().getString("$CLEAR_SELECTION"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					popupTable.clearSelection();
				}
			});
			add(item);

			item = new JMenuItem(TranslationManager.getInstance().getString("$INVERT_SELECTION"));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					popupTable.invertSelection();
				}
			});
			add(item);
		}
	}



	private ActionListener buttonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == right)
			{
				moveSelectedRows(tableA, tableB);
			}
			else
			{
				moveSelectedRows(tableB, tableA);
			}
		}


		/**
		 * Moves the selected rows in <code>from</code> to <code>to</code>.
		 *
		 * @param from AxxTable
		 * @param to AxxTable
		 */
		private void moveSelectedRows(AxxTable from, AxxTable to)
		{
			AxxTableModel fromModel = (AxxTableModel) from.getModel();
			AxxTableModel toModel = (AxxTableModel) to.getModel();
			int[] rows = from.getSelectedRows();
			// Row count of the target before the move, used to select exactly the newly appended
			// rows afterwards.
			int num = toModel.getRowCount();

			if (rows.length > 0)
			{
				Map row;
				boolean isTransferred;

				for (int i : rows)
				{
					row = fromModel.getRow(i);
					isTransferred = fromModel.isRowAdded(row);

					// A row already marked as added in the source is added to the target without
					// marking, and marking is switched back on after.
					if (isTransferred) toModel.setMonitorAdd(false);
					toModel.add(row);
					if (isTransferred) toModel.setMonitorAdd(true);
				}
				// Rows are removed only after all have been read, so the selected indices stay
				// valid while copying.
				fromModel.removeRows(rows);
				to.getSelectionModel().clearSelection();
				// With 3 rows moved into a table of 10, rows 10 to 12 become selected.
				to.getSelectionModel().addSelectionInterval(num, num + rows.length - 1);
				to.requestFocus();
			}
		}
	};

	/**
	 * Sets list A to the specified MOIDList.
	 *
	 * @param list MOIDList
	 * @see #setModelA(AxxTableModel)
	 */
	public void setModelA(MOIDList list)
	{
		// The data-changed event is fired after the model is installed so the table sees the new
		// rows.
		AxxTableModel model = listToTable(list);
		setModelA(model);
		model.fireTableDataChanged();
	}


	/**
	 * Sets list B to the specified MOIDList.
	 *
	 * @param list MOIDList
	 * @see #setModelB(AxxTableModel)
	 */
	public void setModelB(MOIDList list)
	{
		AxxTableModel model = listToTable(list);
		setModelB(model);
		model.fireTableDataChanged();
	}


	/**
	 * Set list A to the specified model.
	 *
	 * @param model AxxTableModel The model must have a column key named "Id".
	 */
	public void setModelA(AxxTableModel model)
	{
		tableA.setModel(model);
	}


	/**
	 * Set list B to the specified model.
	 *
	 * @param model AxxTableModel The model must have a column key named "Id".
	 */
	public void setModelB(AxxTableModel model)
	{
		tableB.setModel(model);
	}


	/**
	 * Convert a list to a <code>AxxTableModel</code>. The columnkey is "Id"
	 *
	 * @param list MOIDList
	 * @return AxxTableModel
	 */
	private AxxTableModel listToTable(MOIDList list)
	{
		AxxTableModel model = new AxxTableModel();

		Map row;

		// A null list gives an empty model.
		if (list != null)
		{
			int num = list.size();
			for (int i = 0; i < num; i++)
			{
				row = new LinkedHashMap();
				row.put(ID, list.get(i));
				model.add(row);
			}
		}

		// Monitoring is turned on only after loading, so the initial rows do not count as user
		// additions.
		model.setMonitorAdd(true);
		return (model);
	}


	/**
	 * Gets the model from list A.
	 *
	 * @return AxxTableModel
	 */
	public AxxTableModel getModelA()
	{
		return ((AxxTableModel) tableA.getModel());
	}


	/**
	 * Gets the model from list B.
	 *
	 * @return AxxTableModel
	 */
	public AxxTableModel getModelB()
	{
		return ((AxxTableModel) tableB.getModel());
	}


	/**
	 * Gets the MOIDs from A as a list.
	 *
	 * @return MOIDList
	 */
	public MOIDList getMOIDsA()
	{
		return (tableToList((AxxTableModel) tableA.getModel()));
	}


	/**
	 * Gets the MOIDs from B as a list.
	 *
	 * @return MOIDList
	 */
	public MOIDList getMOIDsB()
	{
		return (tableToList((AxxTableModel) tableB.getModel()));
	}


	/**
	 * Converts a <code>AxxTableModel</code> (expects a column key named "Id") to a list.
	 *
	 * @param model AxxTableModel
	 * @return MOIDList
	 */
	private MOIDList tableToList(AxxTableModel model)
	{
		MOIDList list = new MOIDList();
		MOID moid;

		int num = model.getRowCount();
		for (int i = 0; i < num; i++)
		{
			// Every row must hold a MOID under "Id"; any other value fails the cast.
			moid = (MOID) model.getRow(i).get(ID);
			list.add(moid);
		}

		return (list);
	}


	/**
	 * Set the titles above the lists.
	 *
	 * @param titleA String
	 * @param titleB String
	 */
	public void setTitles(String titleA, String titleB)
	{
		// Both titles are shown if either is non-null, keeping the two columns aligned.
		boolean visible = titleA != null || titleB != null;

		this.titleA.setVisible(visible);
		this.titleA.setText(titleA);
		this.titleB.setVisible(visible);
		this.titleB.setText(titleB);
	}


	/**
	 * Set the icon next to the titles.
	 *
	 * @param icon Icon
	 */
	public void setIcon(Icon icon)
	{
		this.icon.setIcon(icon);
	}


	/**
	 * Set the status below the lists.
	 *
	 * @param statusA String
	 * @param statusB String
	 */
	public void setStatus(String statusA, String statusB)
	{
		// Both status labels are shown if either is non-null, for the same alignment.
		boolean visible = statusA != null || statusB != null;

		this.statusA.setVisible(visible);
		this.statusA.setText(statusA);
		this.statusB.setVisible(visible);
		this.statusB.setText(statusB);
	}


	/**
	 * @see IFormElement#getConstraints(AxxFormNode)
	 */
	public Object getConstraints(AxxFormNode node)
	{
		Rectangle r = FormUtil.getGrid(node);
		// Weights default to 1.0 each way so the panel grows with the form.
		Point2D.Double w = FormUtil.getWeights(node, new Point2D.Double(1.0, 1.0));
		int anchor = FormUtil.getAnchor(node, GridBagConstraints.WEST);
		int fill = FormUtil.getFill(node, GridBagConstraints.BOTH);

		return (new GridBagConstraints(r.x, r.y, r.width, r.height, w.x, w.y, anchor, fill, FormUtil.getInsets(node, null), 0, 0));
	}


	/**
	 * @see IFormElement#getFormComponent(Component, AxxFormModel, AxxFormNode, Object)
	 */
	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value)
	{
		return (this);
	}


	/**
	 * Enables/disables buttons.
	 *
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 * @param enabled boolean
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		left.setEnabled(enabled);
		right.setEnabled(enabled);
	}


}
