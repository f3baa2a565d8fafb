/*
 * Hosts a set of content panels inside one ContentPanel and keeps three things in step with the
 * panel that is shown: a radio item per panel in the view menu, the toolbar slot in the toolbar
 * container, and the action targets registered in appContext. Loads and saves are not run by the
 * caller; they are queued as Operation objects on opThread, so they execute one after another in
 * the order requested. Edit, clipboard, selection and print commands go to the shown panel, while
 * clear, stop, save, isEdited and cleanUp walk every panel from getPanels. Window and per-panel
 * settings are written to and read from an Env.
 */
package no.dravivio.client.gui.template;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.ContentFolder;
import no.dravivio.client.gui.ContentPanel;
import no.dravivio.client.gui.IContentObject;
import no.dravivio.client.gui.Toolbar;
import no.dravivio.client.gui.ToolbarConstraints;
import no.dravivio.client.gui.ToolbarContainer;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.template.cmd.ToggleContentAction;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.OpThread;
import no.dravivio.common.Operation;

/**
 * Window template built around a content panel. Each added panel is also
 * listed in the view menu, and the toolbar of the selected panel is shown.
 */
public abstract class ContentWindow extends CommonWindow implements IRefreshOperations, IDbOperations, IContentWindow
{
	/**
	 * Env key for the split divider position, read back by setConfig with a default of 80.
	 */
	protected static final String DIVIDER = "Contents.Divider";
	private static final String CONTENTS = "Contents.Toggle";
	/**
	 * Prefix for per-panel toolbar keys; a panel with plugin id Orders is stored under
	 * Contents.Toolbars.Orders.
	 */
	private static final String TOOLBARS = "Contents.Toolbars.";
	/**
	 * Status text key shown once save has finished committing.
	 */
	private static final String DONE = "$READY";
	private ContentPanel panel = new ContentPanel();
	private Toolbar panelToolbar;
	/**
	 * Maps each radio item made by addPanelMenuItem to its panel; viewListener looks up by key,
	 * the change listener and setObjectVisible compare values by identity.
	 */
	private HashMap items = new HashMap();
	private ButtonGroup group = new ButtonGroup();
	/**
	 * Index where the next panel item is inserted in the view menu; it starts at 3, below the
	 * three entries initUI places there.
	 */
	private int pos = 3;
	protected OpThread opThread = new OpThread("ContentWindow.Query", 99);
	/**
	 * Id given to the latest load call, set before that load runs; refresh reopens it, and it is
	 * null until load is first called.
	 */
	protected Object lastId = null;
	protected JCheckBoxMenuItem contentItem;

	/**
	 * The view menu head is built before any panel item: the checkbox goes to index 0, a separator
	 * to 1, then another separator is pushed in at 0, leaving separator, checkbox, separator at
	 * indexes 0 to 2, which viewListener counts on.
	 */
	public void initUI(String[] switches)
	{
		super.initUI(switches);
		contentItem = new JCheckBoxMenuItem(appContext.getAction(ToggleContentAction.class));
		viewMenu.add(contentItem, 0);
		viewMenu.insertSeparator(1);
		add(panel);
		viewMenu.add(new JSeparator(), 0);
		
		// Add content change listener, to show different toolbar.
		panel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				IContentPanel panel = (IContentPanel)getContentPanel().getPanel();
				showToolbar(panel);
				// A new panel has been selected, set action targets.
				appContext.setActive(ISelectOperations.class, panel);
				appContext.setActive(IClipboardOperations.class, panel);
				appContext.setActive(IEditOperations.class, panel);
				appContext.setActive(IContentPanel.class, panel);
				if(panel instanceof ContentTable)
				{
					appContext.setActive(AxxTable.class, ((ContentTable)panel).getTable());
				}
				// Adjust the selection in the view menu. Without fire any events.
				Iterator iter = items.keySet().iterator();
				while(iter.hasNext())
				{
					JRadioButtonMenuItem item = (JRadioButtonMenuItem)iter.next();
					if(panel == items.get(item))
					{
						// setSelected on a radio item does not fire an action event, so
						// viewListener is not run again from here.
						item.setSelected(true);
					}
				}
			}
		});
		
		// Start operation thread. This thread is used to queue the operations
		// (selects and saves) so that the order of the operations are kept.
		if(!opThread.isAlive())
		{
			opThread.start();
		}
		
		// Allow others to use this thread.
		appContext.setActive(OpThread.class, opThread);
	}

	/**
	 * Returns true when the caller may go on: no IContentOperations panel reports edits, so no
	 * dialog is shown, or the user answered neither Yes nor Cancel.
	 */
	protected boolean askSaveChangesAll()
	{
		boolean saveChanges = false;
		IContentPanel[] panels = getPanels();
		for(int i = 0; i < panels.length; i++)
		{
			if(panels[i] instanceof IContentOperations)
			{
				saveChanges |= ((IContentOperations)panels[i]).isEdited();
			}
		}
		return askSaveChanges(saveChanges);
	}

	protected boolean askSaveChanges()
	{
		return askSaveChanges(true);
	}
	
	/**
	 * Yes queues a save and returns false, so a caller such as refresh does not clear content
	 * before the save runs; Cancel also returns false; any other answer returns true with the
	 * edits uncommitted.
	 */
	private boolean askSaveChanges(boolean saveChanges)
	{
		if(saveChanges)
		{
			int result = appContext.showWarningDialog("Do you want to save the changes you made?", 0);
			if(result == JOptionPane.YES_OPTION)
			{
				try
				{
					save();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				return false;
			}
			if(result == JOptionPane.CANCEL_OPTION)
			{
				return false;
			}
		}
		return true;
	}
	
	public void addFolder(ContentFolder folder)
	{
		panel.addFolder(folder);
	}

	public void addPanel(ContentFolder folder, IContentPanel panel)
	{
		this.panel.addPanel(folder, panel);
		addPanelMenuItem(panel);
	}

	public void addPanel(IContentPanel panel)
	{
		this.panel.addPanel(panel);
		addPanelMenuItem(panel);
	}

	public void removePanel(IContentPanel panel)
	{
		this.panel.removePanel(panel);
	}

	/**
	 * Each item goes in at pos, which then grows, so panel items follow the three head entries in
	 * the order panels are added; the first one, at index 3, starts selected. The text is the
	 * plugin id, which viewListener later matches.
	 */
	protected void addPanelMenuItem(IContentPanel panel)
	{
		final JRadioButtonMenuItem item = new JRadioButtonMenuItem(panel.getPluginId());
		group.add(item);
		item.addActionListener(viewListener);
		if(pos == 3)
		{
			item.setSelected(true);
		}
		viewMenu.add(item, pos++);
		items.put(item, panel);
	}

	/**
	 * Only the first item whose panel is the same object as object changes; an object with no item
	 * changes only in the content panel.
	 */
	public void setObjectVisible(IContentObject object, boolean visible)
	{
		Iterator iter = items.keySet().iterator();
		while(iter.hasNext())
		{
			JRadioButtonMenuItem item = (JRadioButtonMenuItem)iter.next();
			IContentPanel panel = (IContentPanel)items.get(item);
			if(panel == object)
			{
				item.setVisible(visible);
				break;
			}
		}
		getContentPanel().setObjectVisible(object, visible);
	}
	
	/**
	 * The old toolbar's constraints are read before remove and set back after, so it still carries
	 * them when re-added here or saved by getConfig. A panel with no toolbar leaves the slot
	 * empty; one without constraints gets the default placement.
	 */
	private void showToolbar(IContentPanel panel)
	{
		ToolbarContainer container = getToolbarContainer();
		if(panelToolbar != null)
		{
			ToolbarConstraints c = panelToolbar.getConstraints();
			container.remove(panelToolbar);
			panelToolbar.setConstraints(c);
		}
		panelToolbar = panel.getToolbar();
		if(panelToolbar != null)
		{
			ToolbarConstraints c = panelToolbar.getConstraints();
			if(c != null)
			{
				container.add(panelToolbar, c);
			}
			else
			{
				container.add(panelToolbar);
			}
		}
		container.repaint();
	}
	
	// Default refresh method, asks about edited content and, unless a save was
	// started or the dialog cancelled, clears and reopens the last opened element.
	public void refresh()
	{
		if(askSaveChangesAll())
		{
			clear();
			load(lastId);
		}
	}

	// Queues opening of the given id in the current panel.
	public void load(final Object id)
	{
		lastId = id;
		// The panel is read inside execute, so the id opens in whichever panel is shown when the
		// operation runs, not when it was queued; that panel must implement IContentOperations.
		opThread.addOp(new Operation()
		{
			public Object execute()
			{
				setCursor(Cursor.WAIT_CURSOR);
				((IContentOperations)panel.getPanel()).open(id, true);
				setCursor(null);
				return SUCCESS;
			}
		});
	}

	public void save()
	{
		opThread.addOp(new Operation()
		{
			public Object execute()
			{
				IContentPanel[] panels = getPanels();
				// The five actions stay disabled while commits run, so no commit, refresh or edit
				// can start midway.
				appContext.setActionEnabled(new String[]{"Commit", "Refresh", "Add", "Delete", "Paste"}, false);
				setCursor(Cursor.WAIT_CURSOR);
				// A cancel stops the loop; later panels are skipped, but the actions are still
				// re-enabled below.
				for(int i = 0; i < panels.length && !isCancelled(); i++)
				{
					if(panels[i] instanceof IContentOperations)
					{
						((IContentOperations)panels[i]).commit();
					}
				}
				appContext.setActionEnabled(new String[]{"Commit", "Refresh", "Add", "Delete", "Paste"}, true);
				// Posted to the Swing event thread because execute runs on opThread.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						setStatusText(DONE, SwingConstants.LEFT);
						setStatusProgress(100);
						setCursor(null);
					}
				});
				return SUCCESS;
			}
		});
	}
	
	public void toggleContents()
	{
		panel.toggleContents(contentItem.isSelected());
	}
	
	/**
	 * Sets both the panel and the checkbox so the menu matches; setConfig uses this form.
	 */
	public void toggleContents(boolean enable)
	{
		panel.toggleContents(enable);
		contentItem.setSelected(enable);
	}
	
	/**
	 * Stays true until setVisible finds a selected panel, so the first-time setup is retried on
	 * each show until then.
	 */
	private boolean first = true;
	
	public void setVisible(boolean visible)
	{
		IContentPanel tmp;
		// Make sure that the content pane and toolbar is set on the first start.
		if(first && visible && (tmp = (IContentPanel)panel.getPanel()) != null)
		{
			showToolbar(tmp);
			panel.showComponent(tmp);
			panel.getContentBar().layoutAll();
			first = false;
		}
		super.setVisible(visible);
	}

	/**
	 * A panel adds its toolbar constraints only when it has both a toolbar and constraints, and
	 * its own settings under its bare plugin id only when getConfig is not null.
	 */
	public Env getConfig()
	{
		Env env = super.getConfig();
		env.set(CONTENTS, new Boolean(contentItem.isSelected()));
		env.set(DIVIDER, new Integer(panel.getDividerLocation()));

		IContentPanel[] pages = getPanels();
		for(int i = 0; i < pages.length; i++)
		{
			Toolbar toolbar = pages[i].getToolbar();
			String name = pages[i].getPluginId();
			ToolbarConstraints c;
			if(toolbar != null && (c = toolbar.getConstraints()) != null)
			{
				env.set(TOOLBARS + name, c.getEnv());
			}
			Env tmp;
			if((tmp = pages[i].getConfig()) != null)
			{
				env.set(name, tmp);
			}
		}
		return env;
	}

	/**
	 * Every panel gets a config, an empty Env when none was stored. Toolbar constraints change
	 * only when a toolbar and a stored entry both exist. Must follow initUI, which creates
	 * contentItem.
	 */
	public void setConfig(Env env)
	{
		super.setConfig(env);
		toggleContents(env.getBoolean(CONTENTS, true));
		panel.setDividerLocation(env.getInt(DIVIDER, 80));
		
		IContentPanel[] pages = getPanels();
		for(int i = 0; i < pages.length; i++)
		{
			String name = pages[i].getPluginId();
			Toolbar toolbar = pages[i].getToolbar();
			Env toolbarEnv;
			if(toolbar != null && (toolbarEnv = env.getEnv(TOOLBARS + name)) != null)
			{
				toolbar.setConstraints(new ToolbarConstraints(toolbarEnv));
			}
			Env pageEnv;
			if((pageEnv = env.getEnv(name)) != null)
			{
				pages[i].setConfig(pageEnv);
			}
			else
			{
				pages[i].setConfig(new Env());
			}
		}
	}

	public ContentPanel getContentPanel()
	{
		return panel;
	}

	/**
	 * Casts every content object, so the content panel must hold only IContentPanel objects; a new
	 * array is built on each call.
	 */
	public IContentPanel[] getPanels()
	{
		IContentObject[] objects = panel.getContentObjects();
		IContentPanel[] panels = new IContentPanel[objects.length];
		for(int i = 0; i < objects.length; i++)
		{
			panels[i] = (IContentPanel)objects[i];
		}
		return panels;
	}

	public IContentPanel getPanel(String id)
	{
		return (IContentPanel)panel.getPanel(id);
	}

	public void clear()
	{
		IContentPanel[] panels = getPanels();
		for(int i = 0; i < panels.length; i++)
		{
			if(panels[i] instanceof IContentOperations)
			{
				((IContentOperations)panels[i]).clear();
			}
		}
	}
	
	public void add()
	{
		IContentObject content = panel.getPanel();
		if(content instanceof IEditOperations)
		{
			((IEditOperations)content).add();
		}
	}
	
	public void delete()
	{
		IContentObject content = panel.getPanel();
		if(content instanceof IEditOperations)
		{
			((IEditOperations)content).delete();
		}
	}
	
	public void print()
	{
		IContentObject content = panel.getPanel();
		if(content instanceof IPrintOperations)
		{
			((IPrintOperations)content).print();
		}
	}
	
	public void copy()
	{
		IContentObject content = panel.getPanel();
		if(content instanceof IClipboardOperations)
		{
			((IClipboardOperations)content).copy();
		}
	}

	public void paste()
	{
		IContentObject content = panel.getPanel();
		if(content instanceof IClipboardOperations)
		{
			((IClipboardOperations)content).paste();
		}
	}

	public void selectAll()
	{
		IContentObject content = panel.getPanel();
		if(content instanceof ISelectOperations)
		{
			((ISelectOperations)content).selectAll();
		}
	}

	public void clearSelection()
	{
		IContentObject content = panel.getPanel();
		if(content instanceof ISelectOperations)
		{
			((ISelectOperations)content).clearSelection();
		}
	}

	public void invertSelection()
	{
		IContentObject content = panel.getPanel();
		if(content instanceof ISelectOperations)
		{
			((ISelectOperations)content).invertSelection();
		}
	}

	public void toggleCellSelection()
	{
		// Can be more than one with this selection option, therefore this 
		// option is enabled in all tables due to this behaviour.
		IContentPanel[] panels = getPanels();
		for(int i = 0; i < panels.length; i++)
		{
			if(panels[i] instanceof ISelectOperations)
			{
				((ISelectOperations)panels[i]).toggleCellSelection();
			}
		}
	}

	public void stop()
	{
		// Stop all threaded components.
		IContentPanel[] panels = getPanels();
		for(int i = 0; i < panels.length; i++)
		{
			if(panels[i] instanceof IContentOperations)
			{
				((IContentOperations)panels[i]).stop();
			}
		}
	}
	
	/**
	 * ORs the edited flags of all IContentOperations panels; false when none has edits or none
	 * implements it.
	 */
	public boolean isEdited()
	{
		IContentPanel[] panels = getPanels();
		boolean edited = false;
		for(int i = 0; i < panels.length; i++)
		{
			if(panels[i] instanceof IContentOperations)
			{
				edited |= ((IContentOperations)panels[i]).isEdited();
			}
		}
		return edited;
	}
	
	/**
	 * The answer is not checked, so super.windowClosing runs for every choice, and Yes only queues
	 * the save.
	 */
	public void windowClosing()
	{
		if(isEdited())
		{
			askSaveChanges();
		}
		super.windowClosing();
	}

	/**
	 * Panels are cleaned after the superclass, and the operation thread is ended last.
	 */
	public void cleanUp()
	{
		super.cleanUp();
		
		IContentPanel[] panels = getPanels();
		for(int i = 0; i < panels.length; i++)
		{
			if(panels[i] instanceof ICleanUp)
			{
				((ICleanUp)panels[i]).cleanUp();
			}
		}
		
		if(opThread != null)
		{
			opThread.endThread();
		}
	}

	/**
	 * The clicked item's index in the popup is found by text, and 3 is taken off for the head
	 * entries made in initUI; the first panel item, at index 3, selects content bar entry 0. With
	 * two panels sharing a plugin id, the first match wins.
	 */
	private ActionListener viewListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			JMenuItem item = (JMenuItem)e.getSource();
			IContentObject selectedPanel = (IContentObject)items.get(item);
			String id = item.getText();
			panel.showComponent(selectedPanel);
			Component[] comps = viewMenu.getPopupMenu().getComponents();
			for(int i=0; i<comps.length; i++)
			{
				if(comps[i] instanceof JMenuItem && ((JMenuItem)comps[i]).getText().equals(id))
				{
					panel.getContentBar().setSelectedItem(i-3);
					break;
				}
			}
		}
	};
}
