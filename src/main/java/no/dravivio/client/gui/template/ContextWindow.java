/*
 * Shows a scrolling left bar of grouped hyperlinks, one per context panel, and puts the chosen
 * panel on the right side of a split pane. currentPanel tracks the shown context panel: before a
 * panel or plain component replaces it, it gets pageWillBecomeInvisible, and the new one is
 * published in appContext under SELECTED_CONTEXT. The divider position is saved under
 * Context.Divider and restored with a default of 188.
 */
package no.dravivio.client.gui.template;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.UIManager;

import no.dravivio.client.gui.AxxContextBar;
import no.dravivio.client.gui.AxxContextList;
import no.dravivio.client.gui.AxxHyperlink;
import no.dravivio.client.gui.EntryBorder;
import no.dravivio.client.gui.SplitPane;
import no.dravivio.common.Env;

public abstract class ContextWindow extends CommonWindow
{
	public static final String SELECTED_CONTEXT = "SELECTED_CONTEXT";
	private static final String DIVIDER = "Context.Divider";
	protected static final Color BACKGROUND = UIManager.getColor("Table.background");
	private AxxContextBar contextPane;
	private SplitPane splitPane;
	private JScrollPane leftPane;
	private IContextPanel currentPanel;

	public void initUI(String [] switches)
	{
		super.initUI(switches);

		contextPane = new AxxContextBar();
		contextPane.setBackground(BACKGROUND);
		contextPane.setOpaque(true);
		leftPane = new JScrollPane(contextPane);

		splitPane = new SplitPane(SplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(leftPane);
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
	}
		
	/**
	 * Uses panes created in initUI, so it must be called after it.
	 */
	public void useFlatSplit()
	{
		leftPane.setBorder(null);
		splitPane.setBorder(new EntryBorder());
		splitPane.setOpaque(true);
		splitPane.setBackground(new Color(238,237,237));
		contextPane.setBackground(new Color(238,237,237));
		contextPane.setOpaque(true);
	}
	
	public void setConfig(Env env)
	{
		super.setConfig(env);
		splitPane.setDividerLocation(env.getInt(DIVIDER, 188));
	}

	/**
	 * Falls back to a new Env when the superclass returns null, so the divider is always stored.
	 */
	public Env getConfig()
	{
		Env env = super.getConfig();
		if(env == null)
		{
			env = new Env();
		}
		env.set(DIVIDER, new Integer(splitPane.getDividerLocation()));
		return env;
	}
	
	/**
	 * The component is not a context panel, so currentPanel and SELECTED_CONTEXT are both cleared
	 * to null.
	 */
	public void addPanel(Component comp)
	{
		if(currentPanel != null)
		{
			currentPanel.pageWillBecomeInvisible();
		}
		currentPanel = null;
		splitPane.setRightComponent(comp);
		appContext.add(SELECTED_CONTEXT, null);
	}

	//Handles the contexts and links
	public AxxContextBar getContextBar()
	{
		return contextPane;
	}

	public void addContext(AxxContextList list)
	{
		contextPane.addContext(list);
	}

	public void removeContext(AxxContextList list)
	{
		contextPane.removeContext(list);
	}

	class ContextHyperLink extends AxxHyperlink
	{
		private static final long serialVersionUID = -8319434268303415546L;
		IContextPanel panel;

		public ContextHyperLink(IContextPanel panel)
		{
			super(panel.getShortTitle(), panel.getSmallIcon());
			this.panel = panel;
		}

		public IContextPanel getPanel()
		{
			return panel;
		}
	}

	public ActionListener linkSelection = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			ContextHyperLink hl = (ContextHyperLink)e.getSource();
			// The link's grandparent is taken as its AxxContextList; that group is marked selected
			// before the panel is shown with its title.
			AxxContextList list = (AxxContextList)hl.getParent().getParent();
			getContextBar().setSelected(list);

			IContextPanel panel = hl.getPanel();
			showPanel(panel, true);
		}
	};
	
	/**
	 * Builds one white list per group with a link per panel, in iteration order, each wired to
	 * linkSelection.
	 */
	public void addContextPanels(String groupName, ArrayList panels)
	{
		AxxContextList cList = new AxxContextList(groupName); 
		cList.setBackground(Color.white);
		cList.setOpaque(true);
		Iterator i = panels.iterator();
		while(i.hasNext())
		{
			IContextPanel cp = (IContextPanel)i.next();
			ContextHyperLink hl = new ContextHyperLink(cp);
			hl.addActionListener(linkSelection);
			cList.add(hl);
		}
		addContext(cList);
	}

	/**
	 * The old panel is told it is hidden, then the new one is published and given appContext
	 * before pageWillBecomeVisible, and only then placed in the split pane. panel must not be
	 * null; withTitle wraps it in a TitledContextPanel.
	 */
	public void showPanel(IContextPanel panel, boolean withTitle)
	{
		if(currentPanel != null)
		{
			currentPanel.pageWillBecomeInvisible();
		}
		currentPanel = panel;
		appContext.add(SELECTED_CONTEXT, currentPanel);
		currentPanel.setApplicationContext(appContext);
		currentPanel.pageWillBecomeVisible();
		if(withTitle)
		{
			TitledContextPanel cp = new TitledContextPanel(panel);
			splitPane.setRightComponent(cp);
		}
		else
		{
			splitPane.setRightComponent(panel.getComponent());
		}
	}
}
