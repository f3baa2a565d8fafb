package no.dravivio.client.gui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.template.IContentPanel;
import no.dravivio.client.util.GUIUtil;

/**
  * This class represents a content panel. It contains a
  * <code>ContentBar</code> component and a card panel that shows
  * the content object selected in the bar.
  *
  */
@SuppressWarnings("all")
public class ContentPanel extends SplitPane
{
    private ContentBar contentBar = new ContentBar();
    private CardLayout cardLayout = new CardLayout();
    private JPanel     panel      = new JPanel(cardLayout);
    
    private Title title = new Title("  Untitled");
    /**
     * Placeholder folder with a null name so the bar has a hidden folder until real folders are
     * added; the first addFolder removes it.
     */
    private ContentFolder defFolder = new ContentFolder(null);
    private AxxAction current = null;
    private HashMap panels = new HashMap();

    /**
     * Instantiates a new <code>ContentPanel</code>
     */
    public ContentPanel()
    {
        super(SplitPane.HORIZONTAL_SPLIT);

        title.setForeground(Color.white);
        
        // Use a bold, slightly larger font for the title:
        
        Font font = DesktopWindow.getFont();
        title.setFont(new Font(font.getName(), Font.BOLD, font.getSize()+2));

        // Add the panel and title components:
        
        JPanel titledPanel = new JPanel(new GridBagLayout());
        titledPanel.add(title, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 0), 0, 0));
        titledPanel.add(panel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        // Add one empty folder:
        
        contentBar.addFolder(defFolder);

        // Other initialization:
        
        setLeftComponent(contentBar);
        setRightComponent(titledPanel);

        if (GUIUtil.IS_VISTA && GUIUtil.IS_UI_SKINNED)
            title.setBorder(new EmptyBorder(1, 0, 1, 1));
    }

    /**
     * Adds a folder to the <code>ContentBar</code>.
     * 
     * @param folder
     *            <code>ContentFolder</code>
     */
    public void addFolder(ContentFolder folder)
    {
        if (defFolder != null)
        {
            contentBar.removeFolder(defFolder);
            defFolder = null;
        }

        contentBar.addFolder(folder);
    }

    /**
     * Removes a folder from the <code>ContentBar</code>.
     * 
     * @param folder
     *            <code>ContentFolder</code>
     */
    public void removeFolder(ContentFolder folder)
    {
        contentBar.removeFolder(folder);

        if (folder == defFolder)
            defFolder = contentBar.getFolder(0);
    }

    /**
     * Add a component to the default folder of the <code>ContentBar</code>
     * 
     * @param panel
     *            The component to add.
     */
    public void addPanel(IContentObject panel)
    {
        // After any addFolder, defFolder is null, so this form works only while no folder was
        // added.
        addPanel(defFolder, panel);
    }

    /**
     * Add a component to a specific folder of the <code>ContentBar</code>
     * 
     * @param folder
     *            The folder to store the component.
     * @param panel
     *            The component to add.
     */
    public void addPanel(ContentFolder folder, IContentObject panel)
    {
        String id = panel.getPluginId();

        // The plugin id serves as name and command; action.toString() is also the card name, so
        // each action must give a distinct string or cards replace each other.
        AxxAction action = new AxxAction(id, id, null, panel.getDescription(), "", ' ')
        {
            public void actionPerformed(ActionEvent e)
            {
                ContentPanel.this.showComponent(this, true);
            }

            public AxxResult execute(AxxParam p)
            {
                return OK;
            }
        };
        
        // Get the icon for the toolbar button:
        
        action.setIcon(panel.getIcon());
        
        // Add the action to the panel, and add the component...
        
        folder.addItem(action);
        panels.put(action, panel);
        this.panel.add(panel.getComponent(), action.toString());

        // ..and remember the first added action as current:
        
        if (current == null) current = action;
    }

    /**
     * Gets the currently active panel
     * 
     * @return The active panel
     */
    public IContentObject getPanel()
    {
        return (IContentObject)panels.get(current);
    }

    public IContentObject getPanel(String name)
    {
        Iterator iter = panels.values().iterator();
        while (iter.hasNext()){
            IContentObject panel = (IContentObject)iter.next();
            if (panel.getPluginId().equals(name)){
                return panel;
            }
        }
        return null;
    }

    /**
     * Displays the component for the specified action
     * 
     * @param action
     *            The action to display
     */
    private void showComponent(AxxAction action, boolean triggerCallback)
    {
        current = action;

        if (action != null)
        {
            cardLayout.show(this.panel, action.toString());

            IContentObject panel = (IContentObject)panels.get(action);
            String         name  = panel.getTitle();
            
            Icon icon = panel.getSmallIcon();
            title.setIcon(icon);
            // Without an icon the text is indented by two spaces, matching the initial title.
            title.setText((icon != null) ? (name) : ("  " + name));
            
            // Allow to do custom layout modification:

            if (panel instanceof IContentPanel)
                ((IContentPanel)panel).iconSelected();

            // Passing false lets callers switch cards without notifying listeners.
            if (triggerCallback) {
                fireSelected();
            }
        }
    }

    /**
     * Displays the specified component
     * 
     * @param panel
     *            Component to display
     */
    public void showComponent(IContentObject panel) {
        showComponent(panel, true);
    }
    
    public void showComponent(IContentObject panel, boolean triggerCallback)
    {
        Iterator keys = panels.keySet().iterator();
        while (keys.hasNext())
        {
            AxxAction action = (AxxAction) keys.next();
            
            if (panels.get(action) == panel)
            {
                showComponent(action, triggerCallback);
                break;
            }
        }
    }

    /**
     * Looks up the action of the specified component; nothing is removed.
     * 
     * @param panel
     *            Component to look up
     * @return Always <code>null</code>
     */
    public Object removePanel(IContentObject panel)
    {
        Iterator keys = panels.keySet().iterator();
        while (keys.hasNext())
        {
            AxxAction action = (AxxAction) keys.next();

            if (panels.get(action) == panel)
            {
                return null;
            }
        }
        
        return null;
    }

    public void toggleContents()
    {
        toggleContents(!contentBar.isVisible());
    }
    
    public void toggleContents(boolean enable)
    {
        contentBar.setVisible(enable);
        doLayout();
    }
    
    /**
     * Notifies the action listeners that a component was selected.
     */
    protected void fireSelected()
    {
        Object[] listeners = listenerList.getListenerList();
        
        ActionEvent e = new ActionEvent(this, 0, null);

        // Listener list stores class/listener pairs; walking back in steps of two calls the most
        // recently added first.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ActionListener.class)
            {
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }
    
    /**
     * Adds an action listener to listen to selections in the
     * <code>ContentBar</code>.
     * 
     * @param l
     *            The <code>ActionListener</code> to add.
     */
    public void addActionListener(ActionListener l)
    {
        listenerList.add(ActionListener.class, l);
    }

    /**
     * Removes an action listener from this panel.
     * 
     * @param l
     *            The <code>ActionListener</code> to remove.
     */
    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Gets a reference to the <code>ContentBar</code> component used
     * in this panel.
     * 
     * @return The used content bar
     */
    public ContentBar getContentBar()
    {
        return contentBar;
    }

    /**
     * Returns an array of all content objects.
     * 
     * @return All content objects.
     */
    public IContentObject[] getContentObjects()
    {
        Iterator      iter  = panels.values().iterator();
        // Order follows the HashMap, not the order panels were added.
        IContentObject array[] = new IContentObject[panels.size()];

        for (int i = 0; i < array.length; i++)
            array[i] = (IContentObject)iter.next();

        return array;
    }

    public void setTitleVisible(boolean visible) {
        title.setVisible(visible);
    }
    
    public void setObjectVisible(IContentObject object, boolean visible) {
        Iterator iter = panels.keySet().iterator();
        while (iter.hasNext()) {
            AxxAction action = (AxxAction)iter.next();
            IContentObject panel = (IContentObject)panels.get(action);
            if (panel == object) {
                // Visibility is tracked through the action's enabled flag; ContentBar skips
                // disabled actions when building buttons, so a change shows after its next
                // layoutAll.
                action.setEnabled(visible);
            }
        }
    }
    
    public boolean isObjectVisible(IContentObject object) {
        Iterator iter = panels.keySet().iterator();
        while (iter.hasNext()) {
            AxxAction action = (AxxAction)iter.next();
            IContentObject panel = (IContentObject)panels.get(action);
            if (panel == object) {
                return action.isEnabled();
            }
        }
        return false;
    }
    
    public IContentObject getFirst() {
        Vector items = contentBar.getCurrentFolder().getItems();
        // Throws when the current folder is empty; a Component item there gives null.
        return (IContentObject)panels.get(items.get(0));
    }
    
    public void setUI(ComponentUI newUI) {
        super.setUI(newUI);
    }    

    private class Title extends JLabel {
        private Paint paint;
        
        public Title(String title) {
            super(title);
        }

        /**
         * The gradient depends on the size, so it is rebuilt whenever bounds change rather than in
         * paintComponent.
         */
        public void setBounds(int x, int y, int width, int height) {
            if (GUIUtil.IS_VISTA && GUIUtil.IS_UI_SKINNED) {
                paint = new GradientPaint(0, 0, SystemColor.activeCaption, width, height, getBackground());
            } else {
                paint = new GradientPaint(0, 0, SystemColor.controlDkShadow, width, height, getBackground());
            }
            super.setBounds(x, y, width, height);
        }
        
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D)g;
            g2.setPaint(paint);
            // Fills getBounds(), which is in parent coordinates; it matches the label area only
            // when the label sits at 0,0.
            g2.fill(getBounds());
            super.paintComponent(g);
        }
    }
}
