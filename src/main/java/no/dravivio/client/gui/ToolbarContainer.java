package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.CommandAction;
import no.dravivio.client.gui.toolbar.AxxEditableToolbar;
import no.dravivio.client.gui.toolbar.xp.XpToolbarContainerBorder;
import no.dravivio.client.util.DebugHelper;
import no.dravivio.client.util.GUIUtil;

/**
 * Container holding the toolbars and the toolbar menu.
 *
 */
@SuppressWarnings({"SameReturnValue", "WeakerAccess", "deprecation"})
public class ToolbarContainer extends JPanel{

    private boolean showLabels = true;
    private boolean showPopup = true;
    private boolean isLocked = false;
    private boolean containerDragAllowed = false;
    private boolean titlesEnabled = true;
    private ToolbarContainerLayout layout = new ToolbarContainerLayout(this);
    private boolean allowMerging = true;
    private Paint gradient;
    private boolean dragging;

    // Keeps the popup listener on every child of a registered toolbar, including buttons added or
    // removed after the toolbar joined the container.
    private ContainerListener containerListener = new ContainerListener(){
        public void componentAdded(ContainerEvent e){
            e.getChild().addMouseListener(mouseListener);
        }

        public void componentRemoved(ContainerEvent e){
            e.getChild().removeMouseListener(mouseListener);
        }
    };
    public MouseListener mouseListener = new MouseAdapter(){

        public void mousePressed(MouseEvent e){
            // Only a right click (button 3) opens the toolbar popup, and only while
            // setEnablePopupMenu has not turned it off.
            if((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0 && showPopup){
                JMenu m = getToolbarMenu((Component)e.getSource());
                JPopupMenu popup = m.getPopupMenu();
                if((e.getModifiers() &
                    InputEvent.CTRL_MASK) > 0){ // Ctrl + right click adds the debug menu
                    DebugHelper.initDebugMenu(popup, (Component)e.getSource());
                }
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    };
    // Resizes the container only while a press landed on the bottom drag strip;
    // containerDragAllowed is set by mouseMove and cleared on release.
    private MouseMotionListener mouseDrag = new MouseMotionAdapter(){
        public void mouseDragged(MouseEvent e){
            ToolbarContainer source = (ToolbarContainer)e.getSource();
            if(source.containerDragAllowed){
                layout.dragHandle(e.getY());
            }
        }
    };
    // Shared by all containers, so each handler works on the event source rather than on an
    // enclosing instance.
    private static MouseListener mouseMove = new MouseAdapter(){
        public void mouseEntered(MouseEvent e){
            int y = e.getY();
            ToolbarContainer source = (ToolbarContainer)e.getSource();
            if(!source.isDragInProgress()){
                // The bottom 4 pixels match ToolbarContainerBorder.DRAGHEIGHT, the strip left for
                // the drag handle when unlocked.
                if(y >= source.getHeight() - ToolbarContainerBorder.DRAGHEIGHT && !source.isLocked()){
                    source.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
                }
            }
        }

        public void mouseExited(MouseEvent e){
            ToolbarContainer source = (ToolbarContainer)e.getSource();
            // The cursor is kept during a toolbar drag so that leaving the container does not
            // reset it mid-drag.
            if(!source.isDragInProgress()){
                source.setCursor(null);
            }
        }

        public void mousePressed(MouseEvent e){
            int y = e.getY();
            ToolbarContainer source = (ToolbarContainer)e.getSource();
            if(!source.isLocked() && y >= source.getHeight() - ToolbarContainerBorder.DRAGHEIGHT){
                source.containerDragAllowed = true;
            }
        }

        public void mouseReleased(MouseEvent e){
            ToolbarContainer source = (ToolbarContainer)e.getSource();
            // Release always ends a container drag, even if the press was outside the strip.
            source.setCursor(null);
            source.containerDragAllowed = false;
        }
    };

    public ToolbarContainer(){
        super();
        Border border;
        // The border chosen here decides the insets and handle drawing; both border classes are
        // cast back to ToolbarContainer.
        if(GUIUtil.IS_XP_OR_LATER){
            border = new XpToolbarContainerBorder();
        } else{
            border = new ToolbarContainerBorder();
        }
        setBorder(border);
        addMouseListener(mouseMove);
        addMouseMotionListener(mouseDrag);
        setLayout(layout);
        // On Vista the panel is transparent so paintComponent can fill it with the gradient built
        // in setBounds.
        if(GUIUtil.IS_VISTA){
            setOpaque(false);
        }
    }

    // Merging runs first, so a toolbar whose buttons all already exist elsewhere ends up empty and
    // is not added. The Standard toolbar is always added, because merge moves buttons into it.
    public Component add(Toolbar toolbar, int index){
        merge(toolbar);
        if(toolbar.getID().equals("Standard") || toolbar.getCount(false) > 0){
            toolbar.setShowLabels(showLabels);
            super.add(toolbar, new ToolbarConstraints(index, 0));
            addListeners(toolbar);
        }
        return toolbar;
    }

    public Component add(Toolbar toolbar, ToolbarConstraints c){
        boolean isEditable = (toolbar instanceof AxxEditableToolbar);
        // editable toolbars are not merged
        isLocked = c.locked;
        if(!isEditable){
            merge(toolbar);
        }
        if(toolbar.getID().equals("Standard") || toolbar.getCount(false) > 0){
            toolbar.setShowLabels(showLabels);
            super.add(toolbar, c);
            addListeners(toolbar);
        }
        return toolbar;
    }

    public Component add(Toolbar toolbar){
        // Index -1 is passed unchanged to ToolbarConstraints.
        return add(toolbar, -1);
    }

    // Listeners come off before removal so the shared mouseListener does not stay on detached
    // toolbars.
    public void remove(Toolbar toolbar){
        removeListeners(toolbar);
        super.remove(toolbar);
    }

    private void addListeners(Toolbar toolbar){
        toolbar.addMouseListener(mouseListener);
        toolbar.addContainerListener(containerListener);
        Component[] comps = toolbar.getComponents();
        for(int i = 0; i < comps.length; i++){
            comps[i].addMouseListener(mouseListener);
        }
    }

    private void removeListeners(Toolbar toolbar){
        toolbar.removeMouseListener(mouseListener);
        toolbar.removeContainerListener(containerListener);
        Component[] comps = toolbar.getComponents();
        for(int i = 0; i < comps.length; i++){
            comps[i].removeMouseListener(mouseListener);
        }
    }

    /**
     * Turns painting of the container on or off.
     *
     * @param repaint Whether or not to paint.
     */
    public void setRepaint(boolean repaint){
        layout.setRepaint(repaint);
    }

    /**
     * Retrieves a Toolbar by ID.
     */
    public Toolbar getToolbar(String ID){
        int numChildren = getComponentCount();
        for(int i = 0; i < numChildren; i++){
            // Every child is cast to Toolbar, so a non-Toolbar child makes this throw
            // ClassCastException. Returns null when no ID matches.
            Toolbar toolBar = (Toolbar)getComponent(i);
            if(ID.equals(toolBar.getID())){
                return toolBar;
            }
        }
        return null;
    }

    /**
     * Tidies the separators of all toolbars and removes toolbars that
     * have become empty.
     *
     */
    public void cleanUpToolbars(){
        // Removing shrinks the child list; the count and index step back so the next toolbar is
        // not skipped.
        int toolbarCnt = getComponentCount();
        for(int i = 0; i < toolbarCnt; i++){
            Component comp = getComponent(i);
            if(comp instanceof Toolbar){
                Toolbar t = (Toolbar)comp;
                t.prettySeparators();
                if(t.getCount(false) == 0){
                    remove(t);
                    toolbarCnt--;
                    i--;
                }
            }
        }
    }

    /**
     * Merges the given toolbar into the container. A menu bar is merged into
     * the existing menu bar when merging is allowed. Otherwise every visible
     * button of the toolbar whose action id is already present in one of the
     * toolbars in the container is removed from the given toolbar, and the
     * existing button is moved to the Standard toolbar.
     *
     * @param tb The mergeable toolbar.
     */
    public void merge(Toolbar tb){
        // A menu bar is merged only when merging is allowed and the container already has a menu
        // bar; otherwise it goes through button merging.
        if(allowMerging && tb instanceof AxxMenuBar && findMenuBar() != null){
            mergeMenu((AxxMenuBar)tb);
        } else{
            Toolbar std = getToolbar("Standard");
            // Without a Standard toolbar there is nowhere to move duplicates, so nothing is
            // merged.
            if(std == null){
                return;
            }
            Component comp;
            int toolbarCnt = getComponentCount();
            for(int i = 0; i < toolbarCnt; i++){
                comp = getComponent(i);
                // Menu bars are never searched for duplicate buttons.
                if(!(comp instanceof Toolbar) || comp instanceof AxxMenuBar){
                    continue;
                }
                Toolbar search = (Toolbar)comp;
                AbstractButton b;
                AxxAction action;
                int buttonCnt = tb.getComponentCount();
                for(int j = 0; j < buttonCnt; j++){
                    comp = tb.getComponent(j);
                    if(!(comp instanceof AbstractButton)){
                        continue;
                    }
                    if(!comp.isVisible()){
                        continue;
                    }
                    b = (AbstractButton)comp;
                    // Every button action is cast to AxxAction; any other Action type throws
                    // ClassCastException.
                    action = (AxxAction)b.getAction();
                    String cmd = null;
                    if(action != null){
                        cmd = action.getId();
                    }
                    // Buttons without an action id cannot be matched and stay in tb.
                    if(cmd == null || cmd.length() <= 0){
                        continue;
                    }
                    AbstractButton duplicate = search.findWithCmd(cmd);
                    if(duplicate != null){
                        // A duplicate already in Standard stays there. A duplicate in another
                        // toolbar moves to Standard, and that toolbar is dropped once it is empty.
                        if(search != std){
                            // the button was in a different toolbar, merge
                            search.remove(duplicate);
                            if(search.getCount(false) == 0){
                                // The outer loop adjusts for the removed toolbar in the same way
                                // cleanUpToolbars does.
                                toolbarCnt--;
                                i--;
                                remove(search);
                            }
                            std.add(duplicate);
                        }
                        // remove the button from the toolbar (since we don't want it in two places)
                        tb.remove(b);
                        // Stepping j back keeps the next button from being skipped after the
                        // shift.
                        buttonCnt--;
                        j--;
                        if(search != std){
                            // Once moved to Standard, the button must work for any context, so its
                            // action is re-routed through %ENV.ACTIVE% with its id. Example: id
                            // "Save" becomes "%ENV.ACTIVE%.Save".
                            action = (AxxAction)duplicate.getAction();
                            if(!(action instanceof CommandAction)){
                                // wrap and set the action to be an active CommandAction
                                CommandAction ca = new CommandAction();
                                action.copyTo(ca);
                                ca.setActionString("%ENV.ACTIVE%." + ca.getId());
                                duplicate.setAction(ca);
                            }
                        }
                    }
                }
            }
            tb.prettySeparators();
            std.doLayout();
            std.repaint();
        }
    }

    private AxxMenuBar findMenuBar(){
        int toolbarCnt = getComponentCount();
        for(int i = 0; i < toolbarCnt; i++){
            Component comp = getComponent(i);
            if(comp instanceof AxxMenuBar){
                return (AxxMenuBar)comp;
            }
        }
        return null;
    }

    /**
     * Adds all components of the given menu bar to the menu bar in the
     * container, if there is one.
     *
     * @param menu The menu to merge with.
     */

    public void mergeMenu(AxxMenuBar menu){
        AxxMenuBar thisMenu = findMenuBar();
        if(thisMenu == null){
            return;
        }

        Component[] cList = menu.getComponents();
        for(int i = 0; i < cList.length; i++){
            // Each added component is reparented, so the source menu bar is emptied as a side
            // effect.
            thisMenu.add(cList[i]);
        }
    }

    /**
     * Constructs and returns the toolbar menu.  The user can both toggle
     * the visibility of the toolbars and changing wheter labels are shown
     * or not. Also, there is an option to lock the toolbars.
     *
     * @return The toolbar menu.
     */
    public JMenu getToolbarMenu(){
        return getToolbarMenu(null);
    }

    public JMenu getToolbarMenu(Component source){
        JMenu menu;
        menu = new AxxMenu("$TOOLBARS");

        Component[] cList = getComponents();
        for(int i = 0; i < cList.length; i++){
            if(cList[i] instanceof Toolbar
                    && !(cList[i] instanceof AxxMenuBar)
                    && !layout.getToolbarConstraints(cList[i]).hidden){
                Toolbar toolbar = (Toolbar)cList[i];
                JCheckBoxMenuItem item = new AxxCheckBoxMenuItem(toolbar.getName());
                item.setModel(toolbar.getVisibilityModel());
                menu.add(item);
            }
        }
        menu.addSeparator();

        if(titlesEnabled){
            JCheckBoxMenuItem item = new AxxCheckBoxMenuItem("$LABELS");
            item.setModel(labelsModel);
            menu.add(item);
        }

        JCheckBoxMenuItem item = new AxxCheckBoxMenuItem("$LOCK_THE_TOOLBARS", isLocked);
        item.setModel(lockModel);
        menu.add(item);

        // Extra items are shown only when the popup was opened on a toolbar. Entries that are not
        // a JMenuItem, Component or Action are ignored.
        if(source instanceof Toolbar){
            Object[] items = ((Toolbar)source).getPopupItems();
            if(items != null){
                menu.addSeparator();
                for(int i = 0; i < items.length; i++){
                    if(items[i] instanceof JMenuItem){
                        menu.add((JMenuItem)items[i]);
                    } else if(items[i] instanceof Component){
                        menu.add((Component)items[i]);
                    } else if(items[i] instanceof Action){
                        menu.add((Action)items[i]);
                    }
                }
            }
        }

        return menu;
    }

    LabelsButtonModel labelsModel = new LabelsButtonModel();

    class LabelsButtonModel extends DefaultButtonModel implements ActionListener{
        public LabelsButtonModel(){
            addActionListener(this);
        }

        /**
         * The model holds no selection of its own; isSelected reads the container field, and
         * fireStateChanged refreshes the checkbox.
         */
        public void actionPerformed(ActionEvent e){
            setShowLabels(!showLabels);
            fireStateChanged();
        }

        public boolean isSelected(){
            return showLabels;
        }

    }

    LockModel lockModel = new LockModel();

    class LockModel extends DefaultButtonModel implements ActionListener{
        public LockModel(){
            addActionListener(this);
        }

        /**
         * As with labels, the lock checkbox reflects isLocked directly, so setLocked done
         * elsewhere also shows up here.
         */
        public void actionPerformed(ActionEvent e){
            setLocked(!isLocked);
            fireStateChanged();
        }

        public boolean isSelected(){
            return isLocked;
        }

    }

    /**
     * Checks if text labels are shown on the toolbar or not.
     *
     * @return true if the text labels are shown, otherwise false.
     */
    public boolean isShowLabels(){
        return showLabels;
    }

    /**
     * Toggles the visibility of tool button text labels.
     *
     * @param visible true if the text labels are shown, otherwise false.
     */
    public void setShowLabels(boolean visible){
        Component[] list = getComponents();
        for(int i = 0; i < list.length; i++){
            if(list[i] instanceof Toolbar){
                ((Toolbar)list[i]).setShowLabels(visible);
            }
        }
        validate();
        // The field is updated only after validate, so toolbars are laid out with the new setting
        // already applied to them.
        showLabels = visible;
    }

    /**
     * Enables the titles (labels) on the buttons in the toolbars. If the
     * enabling argument is false, setShowLabels(false) is issued.
     *
     * @param enabled The enabled status.
     */
    public void setTitlesEnabled(boolean enabled){
        // Calls setShowLabels before storing the flag, so disabling titles also hides any labels
        // that are currently shown.
        setShowLabels(enabled);
        titlesEnabled = enabled;
    }

    /**
     * Enables or disables the popup menu.
     *
     * @param enable true enables the popup menu, any other value disables.
     */
    public void setEnablePopupMenu(boolean enable){
        showPopup = enable;
    }

    /**
     * Shows the specified toolbar.
     *
     * @param toolbar The toolbar to show.
     */
    public void show(Toolbar toolbar){
        layout.getToolbarConstraints(toolbar).hidden = false;
        doLayout();
    }

    /**
     * Hides the specified toolbar.
     *
     * @param toolbar The toolbar to hide.
     */
    public void hide(Toolbar toolbar){
        layout.getToolbarConstraints(toolbar).hidden = true;
        doLayout();
    }

    public ToolbarConstraints getToolbarConstraints(Toolbar toolbar){
        return layout.getToolbarConstraints(toolbar);
    }

    public void setToolbarConstraints(Toolbar toolbar, ToolbarConstraints c){
        layout.setToolbarConstraints(toolbar, c);
        // The container lock state follows the constraints given here.
        isLocked = c.locked;
    }

    /**
     * Finds a suitable place for the given toolbar. This method is usually not
     * called explicitly by the clients. The layout manager takes care of all
     * repositioning.
     *
     * @param toolbar The toolbar to find a suitable place for.
     */
    public void autoPositionToolbar(Toolbar toolbar){
        layout.autoPositionToolbar(toolbar);
    }

    /**
     * Locks and unlocks the toolbars. Locked toolbars may not be moved.
     *
     * @param locked tells if the toolbars are locked or not.
     */
    public void setLocked(boolean locked){
        isLocked = locked;
        Component[] list = getComponents();
        for(int i = 0; i < list.length; i++){
            if(list[i] instanceof Toolbar){
                ((Toolbar)list[i]).setLocked(locked);
            }
        }
        validate();
        repaint();
    }

    /**
     * Tells if the toolbars are locked or not.
     *
     * @return true if the toolbars are locked, else false.
     */
    public boolean isLocked(){
        return isLocked;
    }

    /**
     * Sets whether menu merging will occur when a toolbar is added to the container.
     *
     * @param enabled Whether or not menu merging will occur.
     */
    public void setMenuMergingEnabled(boolean enabled){
        allowMerging = enabled;
    }

    /**
     * Sets the visibility of the specified action in all toolbars.
     *
     * @param action  The action to alter visibility for.
     * @param visible The visibility flag (true=visible).
     */
    public void setActionVisible(AxxAction action, boolean visible){
        Component[] comps = getComponents();
        // Casts every child to Toolbar, unlike the instanceof checks used elsewhere in this class.
        for(int i = 0; i < comps.length; i++){
            ((Toolbar)comps[i]).setActionVisible(action, visible);
        }
    }

    protected void paintComponent(Graphics g){
        // Fills with the gradient from setBounds. When the UI is not skinned, a transparent Vista
        // panel paints no background.
        if(GUIUtil.IS_VISTA && GUIUtil.IS_UI_SKINNED && !isOpaque()){
            Graphics2D g2 = (Graphics2D)g;
            g2.setPaint(gradient);
            g2.fill(getBounds());
        }
        super.paintComponent(g);
    }

    public void setBounds(int x, int y, int width, int height){
        super.setBounds(x, y, width, height);
        // The gradient is rebuilt on each resize so it always spans the full height.
        if(GUIUtil.IS_VISTA && !isOpaque()){
            gradient = new GradientPaint(new Point(0, 0), new Color(212, 219, 237),
                                         new Point(0, height), new Color(242, 245, 250), false);
        }
    }

    /**
     * Indicate, whether a drag of a toolbar is in progress
     */
    public void setDragInProgress(boolean drag){
        dragging = drag;
    }

    /**
     * Checks, whether a drag of a toolbar is in progress
     */
    public boolean isDragInProgress(){
        return dragging;
    }
}
