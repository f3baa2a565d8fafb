package no.dravivio.client.appl.objectviewer.views;

import java.awt.Component;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import no.dravivio.client.appl.objectviewer.ObjectViewer;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.gui.table.AxxAttRefCell;
import no.dravivio.client.gui.table.AxxMBTableModel;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.ITableProvider;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.gui.template.cmd.ClearSelectionAction;
import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.InvertSelectionAction;
import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.client.gui.template.cmd.SaveAction;
import no.dravivio.client.gui.template.cmd.SelectAllAction;
import no.dravivio.client.gui.template.cmd.StopAction;
import no.dravivio.client.util.ConvUtil;
import no.dravivio.client.util.Filter;
import no.dravivio.common.Logger;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.TableRef;

/**
 * A class that presents a table view.
 */
public class TableView extends AbstractView
{
	public static final String ID = "table";
	/**
	 * The group name is appended, so each group has its own stored settings.
	 */
	protected static final String TABLE_ID = "AV-"; // prefix with group name
	protected AxxScrollPane scrollPane;
	protected AxxTable table;
	protected String group;
	protected AxxAttRefCell link;
	/**
	 * Bit mask from the provider: bit value 1 enables Add, bit value 2 enables Delete.
	 */
	protected int tableOperations; // will be reinitialized for each selected path
	private AxxMBTableModel model;
	/**
	 * Copy and selection actions are only enabled while a row is selected.
	 */
	protected ListSelectionListener selectionListener = new ListSelectionListener()
	{
		public void valueChanged(ListSelectionEvent e)
		{
			int row = table.getSelectedRow();
			appContext.setActionEnabled(new Class[]{CopyAction.class,
									ClearSelectionAction.class,
									InvertSelectionAction.class},
									row != -1);
			// bit 2 of the table operations allows removing rows
			appContext.setActionEnabled("Delete",
									((tableOperations & MBeanAttributeInfo.TABLE_DELETE) != 0) &&
									row != -1);
		}
	};
	protected TableModelListener modelListener = new TableModelListener()
	{
		public void tableChanged(TableModelEvent e)
		{
			// Save follows isEdited on every model change.
			appContext.setActionEnabled(SaveAction.class, isEdited());
		}
	};
	
	/**
	 * Constructor.
	 */
	public TableView(ApplicationContext appContext)
	{
		super(appContext);
		
		table = new AxxTable();
		table.getSelectionModel().addListSelectionListener(selectionListener);
		
		scrollPane = new AxxScrollPane(table);
		
		table.setAlternateForeground(true);
		table.setShowCellFocus(true);
		
		table.installDefaultCells();
		table.installDefaultFocusListener();
		
		link = new AxxAttRefCell(appContext.getDesktopWindow());
		
		table.addRenderer(AttRef.class, link);
		table.addEditor(AttRef.class, link);
		table.addRenderer(TableRef.class, link);
		table.addEditor(TableRef.class, link);
	}
		
	/**
	 * Returns this view's ID.
	 *
	 * @return The view ID
	 */
	public String getId()
	{
		return ID;
	}
	
	/**
	 * Returns the view component used to display content.
	 *
	 * @return The component used to display content
	 */
	public Component getComponent()
	{
		return scrollPane;
	}
	
	/**
	 * Stores this table's current configuration.
	 */
	protected void saveTableConfig()
	{
		// Nothing is stored before the first group is set.
		if(group != null)
			TableManager.getInstance().storeTableSettings(TABLE_ID + group, table, true);
	}

	/**
	 * Called when the view shall display an object.
	 *
	 * @param address The address of the object
	 */
	public void handleAddress(Address address)
	{
		super.handleAddress(address);
		try
		{
			// A fresh model is created for each address, so listeners and state from the last load
			// do not carry over.
			model = new AxxMBTableModel();
			model.addTableModelListener(modelListener);
			// Runs while group still names the previous group, so its settings are filed under the
			// right key.
			saveTableConfig();
			appContext.setActionEnabled(new Class[]{SaveAction.class, RefreshAction.class}, false);
			appContext.setActionEnabled(StopAction.class, false);
			// Monitoring stays off during loading and is only switched on in finally.
			model.setMonitorAdd(false);
			table.setModel(model);
			ITableProvider provider = ObjectViewer.getProvider(address);
			MOIDPath moidPath = address.getMOIDPath();
			tableOperations = provider.getTableConstraints(address.getPath());
			Map map = provider.getGroups(address.getPath(), null);
			Iterator iter = map.keySet().iterator();
			// Only the first group is shown; an empty map throws NoSuchElementException, which
			// lands in the catch block.
			group = (String)iter.next();
			final Map c = (Map)map.get(group);
			model.setFilter(new Filter(Filter.INCLUDE, ConvUtil.toStringArray(c)));
			// Settings and constraints are applied on the event thread before the rows load.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					TableManager.getInstance().readTableSettings(TABLE_ID + group, null, table, true);
					table.setConstraints(c);
				}
			});
			model.setMOID(moidPath.getLast());
			model.load(appContext.getDesktopWindow());
		}
		catch(Throwable t)
		{
			String msg = "Unable to get table data";
			Logger.getLogger().error(msg, t);
			appContext.showErrorDialog(msg + ".\nSee the log for more information");
		}
		finally
		{
			// Runs even after a failure, so the table is always left editable and Add follows the
			// bits from the last successful provider call.
			model.setMonitorAdd(true);
			table.setEditable(true);
			// bit 1 of the table operations allows adding rows
			appContext.setActionEnabled("Add", (tableOperations & MBeanAttributeInfo.TABLE_ADD) != 0);
			appContext.setActionEnabled(new Class[]{RefreshAction.class, SelectAllAction.class},	true);
			appContext.setActionEnabled(StopAction.class, false);
		}
	}

	/**
	 * Callback called when the view is about to become invisible.
	 */
	public void viewWillBecomeInvisible()
	{
		saveTableConfig();
		table.setModel(model = new AxxMBTableModel());
		table.setEditable(false);
	}

	/**
	 * Copies data from the current view, if possible.
	 */
	public void copy()
	{
		table.copy();
	}
	
	/**
	 * Pastes data to the current view, if possible.
	 */
	public void paste()
	{
		table.paste();
	}
	
	/**
	 * Returns true if this view has been edited.
	 *
	 * @return true if this view has been edited, otherwise false
	 */
	public boolean isEdited()
	{
		return model.isEdited();
	}

	/**
	 * Saves the changes done by the view.
	 */
	public void save()
	{
		DesktopWindow app = appContext.getDesktopWindow();
		model.save(app);		
	}
}
