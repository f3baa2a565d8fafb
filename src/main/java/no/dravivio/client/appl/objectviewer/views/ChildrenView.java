package no.dravivio.client.appl.objectviewer.views;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import no.dravivio.client.appl.objectviewer.ChildrenTableModel;
import no.dravivio.client.appl.objectviewer.ObjectViewer;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.AxxTabScrollBar;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.table.ITableProvider;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.client.gui.template.cmd.RefreshAction;
import no.dravivio.client.gui.template.cmd.SaveAction;
import no.dravivio.client.gui.template.cmd.SelectAllAction;
import no.dravivio.client.gui.template.cmd.StopAction;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;

/**
 * A class that shows children to the current object.
 */
public class ChildrenView extends TableView
{
	public static final String ID = "children";
	private static final String SPLIT = "split";

	/**
	 * Replaces the scroll pane's horizontal bar so the group tabs share space with scrolling;
	 * setConfig stores its divider location.
	 */
	private AxxTabScrollBar scrollBar = new AxxTabScrollBar();
	/**
	 * Maps a group name to its Group; refilled by getGroups for each address.
	 */
	private HashMap groups;
	
	/**
	 * A helper class for storing group information.
	 */
	private class Group
	{
		/**
		 * The table model for this group
		 */
		public ChildrenTableModel model;
		
		/**
		 * The constraints (columns) for this group
		 */
		public Map constraints;
		
		/**
		 * The horizontal scroll position
		 */
		public int horizontal;

		/**
		 * The vertical scroll position
		 */
		public int vertical;

		/**
		 * Constructor.
		 *
		 * @param model The table model for this group
		 * @param constraints The constraints (column) for this group
		 */
		public Group(ChildrenTableModel model, Map constraints)
		{
			this.model = model;
			this.constraints = constraints;
		}
	}

	/**
	 * Constructor.
	 */
	public ChildrenView(ApplicationContext appContext)
	{
		super(appContext);
		scrollPane.setHorizontalScrollBar(scrollBar);
		groups = new HashMap();
		table.getSelectionModel().addListSelectionListener(selectionListener);
		scrollBar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Settings must be stored under the old group name before group is reassigned, or
				// they would be filed under the new one.
				saveTableConfig();
				group = scrollBar.getSelectedName();
				// Assumes every page name on the scroll bar is a key here; a stale page would give
				// null and fail on g.model.
				Group g = (Group)groups.get(group);
				table.setModel(g.model);
				// Table settings are stored per group, e.g. group "ports" reads key "AV-ports".
				TableManager.getInstance().readTableSettings(TABLE_ID + group, null, table, true);
				table.setConstraints(g.constraints);
			}
		});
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
	 * Returns the config data for this view.
	 *
	 * @return The config data
	 */
	public Env getConfig()
	{
		Env env = super.getConfig();
		// getConfig and setConfig pair on the SPLIT key.
		env.set(SPLIT, new Integer(scrollBar.getDividerLocation()));
		return env;
	}
	
	/**
	 * Sets the config data for this view.
	 *
	 * @param env The config data
	 */
	public void setConfig(Env env)
	{
		super.setConfig(env);
		// Falls back to a divider location of 350 when no value was stored.
		scrollBar.setDividerLocation(env.getInt(SPLIT, 350));
	}
	
	/**
	 * Modifies all table models' monitor add property.
	 *
	 * @param monitor true if we should monitor add events, otherwise false
	 */
	private void setMonitorAdd(boolean monitor)
	{
		Iterator iter = groups.values().iterator();
		while(iter.hasNext())
		{
			Group group = (Group)iter.next();
			group.model.setMonitorAdd(monitor);
		}
	}
	
	/**
	 * Fills the groups HashMap with contents.
	 *
	 * @param provider The <code>ITableProvider</code> to use
	 * @param path The object path to get groups for
	 * @param children The list of children
	 */
	private void getGroups(ITableProvider provider, String path, final List children)
	{
		// The provider's keys become page names and its values become each group's column
		// constraints.
		Map groups = provider.getGroups(path, children);
		Iterator iter = groups.keySet().iterator();
		// Cleared before refilling, so groups from the previous address do not remain; their
		// pages are removed on the event thread before the new pages are added.
		this.groups.clear();
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				scrollBar.removeAllPages();
			}
		});
		while(iter.hasNext())
		{
			final String group = (String)iter.next();
			ChildrenTableModel model = new ChildrenTableModel();
			model.addTableModelListener(modelListener);
			this.groups.put(group, new Group(model, (Map)groups.get(group)));
	
			// Pages are added on the event thread; the first one added is selected, which fires
			// the listener and installs its model.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					scrollBar.addPage(group);
					if(scrollBar.getPageCount() == 1)
						scrollBar.setSelectedIndex(0);
				}
			});
		}	
	}

	/**
	 * Called when the view shall display an object.
	 *
	 * @param address The address of the object
	 */
	public void handleAddress(Address address)
	{
		try
		{
			appContext.setActionEnabled(new Class[]{SaveAction.class, RefreshAction.class}, false);
			appContext.setActionEnabled(StopAction.class, false);
			SwingUtilities.invokeLater(new StatusRunnable(5));
			ITableProvider provider = ObjectViewer.getProvider(address);
			String groupBy = ObjectViewer.getGroupBy(address);
			String path = address.getPath();
			List children = (List)provider.getPropertyList(path);
			// Stores the current group's settings before getGroups replaces the models.
			saveTableConfig();
			getGroups(provider, path, children);
			int numberOfChildren = children.size();
			int counter = 0;
			ChildrenTableModel model = null;
			Iterator iter = children.iterator();
			while(iter.hasNext() && !isCancelled())
			{
				String childPath = (String)iter.next();
				Map atts = provider.getAttributes(childPath, false);
				// The group-by attribute is removed so it does not show as a column, and its value
				// picks the target group.
				Object key = atts.remove(groupBy);
				// A child without a group key goes into the same model as the previous child; if
				// the first child has none, model is still null and the add fails into the catch
				// block.
				if(key != null)
					model = ((Group)groups.get(key)).model;
				model.add(atts);
				// Progress as a percentage of children handled, e.g. child 3 of 12 gives 25; the
				// double cast keeps the division from truncating to 0.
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
			appContext.setActionEnabled(new Class[]{RefreshAction.class, SelectAllAction.class}, true);
			appContext.setActionEnabled(StopAction.class, false);
			// Add monitoring is only switched on after loading, so the bulk load itself is not
			// tracked.
			setMonitorAdd(true);
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					table.setEditable(true);
					appContext.setStatusProgress(100);
				}
			});
		}
	}
	
	/**
	 * Callback called when the view is about to become invisible.
	 */
	public void viewWillBecomeInvisible()
	{
		saveTableConfig();
		scrollBar.removeAllPages();
		// An empty model is installed so the old group's rows are not shown the next time the view
		// opens.
		table.setModel(new ChildrenTableModel());
		setMonitorAdd(false);
		table.setEditable(false);
	}
	
	/**
	 * Returns true is this view's model has been modified.
	 *
	 * @return true if this view's model has been modified, otherwise false
	 */
	public boolean isEdited()
	{
		// The view counts as edited if any one group's model is edited.
		Iterator iter = groups.values().iterator();
		while(iter.hasNext())
		{
			Group group = (Group)iter.next();
			if(group.model.isEdited())
				return true;
		}
		return false;
	}
}
