package no.dravivio.client.appl.objectviewer.views;

import java.awt.Component;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SwingUtilities;

import no.dravivio.client.appl.objectviewer.IObjectView;
import no.dravivio.client.appl.objectviewer.ObjectViewer;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxScrollPane;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.table.AxxAttRefCell;
import no.dravivio.client.gui.table.AxxAttributeTableModel;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.ITableProvider;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.TableRef;

/**
 * A class that shows selected attributes for an object. MOID-type
 * attributes are shown as links that works as in the rest of the
 * viewer, i.e. selecting them will open them either in the child
 * or the active cell. Attributes containing values are shown as
 * plain text.
 */
public class SelectedView extends AbstractView implements IObjectView
{
	public static final String ID = "selected";
	private static final String TABLE_ID = "attributeTable";

	private AxxTable table;
	private AxxAttRefCell link;
	private AxxScrollPane scrollPane;
	private AxxAttributeTableModel model;

	/**
	 * Constructor.
	 */
	public SelectedView(ApplicationContext appContext)
	{
		super(appContext);
		
		table = new AxxTable(AxxTable.VERTICAL);
		table.setModel(model = new AxxAttributeTableModel());
		table.setAlternateForeground(true);
		table.setShowCellFocus(true);
		
		table.installDefaultCells();
		table.installDefaultFocusListener();
		
		link = new AxxAttRefCell(appContext.getDesktopWindow());
		
		table.addRenderer(AttRef.class, link);
		table.addEditor(AttRef.class, link);
		table.addRenderer(TableRef.class, link);
		table.addEditor(TableRef.class, link);
		
		scrollPane = new AxxScrollPane(table);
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
	 * Returns the config data for this view.
	 *
	 * @return The config data
	 */
	public Env getConfig()
	{
		// Table settings are stored as a side effect of reading the config, and not in the Env
		// itself.
		TableManager.getInstance().storeTableSettings(TABLE_ID, table, true);
		Env env = super.getConfig();
		// This marker entry is never read by setConfig, which ignores env.
		env.set("JallaBanan", Boolean.TRUE);
		return env;
	}
	
	/**
	 * Sets the config data for this view.
	 *
	 * @param env The config data
	 */
	public void setConfig(Env env)
	{
		TableManager.getInstance().readTableSettings(TABLE_ID, null, table, true);
	}
	
	/**
	 * Sets the current address of the view.
	 *
	 * @param address The address this view should show
	 */
	public void handleAddress(Address address)
	{
		try
		{
			String path = address.getPath();
			ITableProvider provider = ObjectViewer.getProvider(address);
			String groupBy = ObjectViewer.getGroupBy(address);
			final Map c = provider.getConstraints(path);
			model.removeAll();
			// invokeAndWait blocks until the progress is shown, and throws if called on the event
			// thread, which the catch block then reports.
			SwingUtilities.invokeAndWait(new StatusRunnable(50));
			table.setConstraints(c);
			link.setMOIDPath(address.getMOIDPath());
			model.setBusinessRule(provider.getBusinessRule(path));
			Map atts = provider.getAttributes(path, false);
			Iterator iter = atts.keySet().iterator();
			while(iter.hasNext())
			{
				String name = (String)iter.next();
				// The group-by attribute is left out of the list.
				if(!name.equals(groupBy))
				{
					Object value = atts.get(name);
					model.add(name, value);
				}
			}
		}
		catch(Throwable t)
		{
			String msg = "Unable to get attributes";
			Logger.getLogger().error(msg, t);
			appContext.showErrorDialog(msg + ".\nSee the log for more information");
		}
		finally
		{
			try
			{
				// Any failure while posting the final progress is swallowed so it cannot hide the
				// outcome of the load.
				SwingUtilities.invokeAndWait(new StatusRunnable(100));
			}
			catch(Throwable t)
			{
			}
		}
	}
}
