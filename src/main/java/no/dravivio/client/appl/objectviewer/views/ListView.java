package no.dravivio.client.appl.objectviewer.views;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import no.dravivio.client.appl.objectviewer.ObjectViewer;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxList;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.client.gui.table.ITableProvider;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

/**
 * A class that shows children to the currently selected object in an
 * AxxList (actually a JList).
 */
public class ListView extends AbstractView
{
	public static final String ID = "list";
	protected JScrollPane scrollPane;
	protected AxxList list;
	protected DefaultListModel model;

	/**
	 * Constructor.
	 */
	public ListView(ApplicationContext appContext)
	{
		super(appContext);
		list = new AxxList(model = new DefaultListModel());
		scrollPane = new JScrollPane(list);
		list.setCellRenderer(new GUIMOIDRenderer());
    	// Wrapping vertically with a visible row count of 0 lets the list fill as many rows as the
    	// viewport height allows.
    	list.setLayoutOrientation(JList.VERTICAL_WRAP);
    	list.setVisibleRowCount(0);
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
	 * Sets the current address of the view.
	 *
	 * @param address The address this view should show
	 */
	public void handleAddress(Address address)
	{
		try
		{
			SwingUtilities.invokeLater(new StatusRunnable(5));
			ITableProvider provider = ObjectViewer.getProvider(address);
			String path = address.getPath();
			List paths = (List)provider.getPropertyList(path);
			// Clearing after the fetch leaves the old entries in place if getPropertyList throws.
			// The list model is changed only on the event thread, in the order of this loop.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					model.removeAllElements();
				}
			});
			int numberOfChildren = paths.size();
			int counter = 0;
			for(int i=0; i<numberOfChildren; i++)
			{
				String childPath = (String)paths.get(i);
				final GUIMOID g = GUIMOID.getInstance(MOID.createMOID(childPath));
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						model.addElement(g);
					}
				});
				// Same progress percentage as in ChildrenView; the loop never runs for an empty
				// list, so no division by zero happens.
				SwingUtilities.invokeLater(new StatusRunnable((int)(++counter / ((double)numberOfChildren) * 100)));
			}
		}
		catch(Throwable t)
		{
			String msg = "Unable to get children";
			Logger.getLogger().error(msg, t);
			appContext.showErrorDialog(msg + ".\nSee the log for more information");
		}
		finally
		{
			SwingUtilities.invokeLater(new StatusRunnable(100));
		}
	}
}
