package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicArrowButton;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.toolbar.ToggleToolbarButton;
import no.dravivio.client.gui.toolbar.ToolbarButton;
import no.dravivio.common.ICleanUp;

/**
 * A toolbar of a ToolbarContainer. It has an id and a (translated) name, is laid out by
 * ToolbarLayout and offers the components that do not fit in an overflow menu behind an arrow
 * button, which is always its first child. Unless locked it can be dragged by its free area.
 */
public class Toolbar extends JToolBar implements ICleanUp {

    /**
     * Width of the arrow button at the right edge when components overflow.
     */
    private static final int ARROW_WIDTH = 14;
    /**
     * Left inset that leaves room for the grip painted by paintComponent. A locked toolbar uses 1
     * instead.
     */
    private static final int GRIP_WIDTH = 6;

    private String id;
    private ToolbarConstraints constraints;
    private boolean showLabels = true;
    private boolean locked;
    private boolean dragInProgress;
    private ToolbarLayout layout = new ToolbarLayout();
    /**
     * Always child 0. addImpl keeps every other component after it.
     */
    private JButton arrow = new BasicArrowButton(SwingConstants.SOUTH);
    private ToolbarPopupMenu popup;
    private ButtonModel visibilityModel;

    /**
     * Shared by the toolbar and its labels, so all of them start and end a drag the same way.
     */
    private MouseListener dragListener = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            // Only the left button starts a drag, and never while the toolbar is locked.
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0 && !locked) {
                setDragInProgress(true);
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (dragInProgress) {
                setDragInProgress(false);
            }
        }
    };

    public Toolbar(String id, String name) {
        this(id, name, true);
    }

    /**
     * @param sameWidth whether all buttons get the width of the widest one.
     */
    public Toolbar(String id, String name, boolean sameWidth) {
        this.id = id;
        setName(AxxMenuItem.translate(name));
        // Swing's own floating is off. Moving is done by the container through the drag state.
        setFloatable(false);
        setRollover(true);
        setLayout(layout);
        layout.setSameWidth(sameWidth);
        setBorder(new EmptyBorder(1, GRIP_WIDTH, 1, 1));
        // Hidden until doLayout finds components that do not fit.
        arrow.setVisible(false);
        // Not focusable, so clicking the arrow leaves focus where it was.
        arrow.setFocusable(false);
        arrow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Created on the first click and reused after that.
                if (popup == null) {
                    popup = new ToolbarPopupMenu(Toolbar.this);
                }
                popup.show(arrow, 0, arrow.getHeight());
            }
        });
        // Calls super.addImpl directly, because this class's addImpl would move index 0 to 1.
        super.addImpl(arrow, null, 0);
        addMouseListener(dragListener);
    }

    public String getID() {
        return id;
    }

    /**
     * The button that opens the menu of the components that do not fit.
     */
    public Component getArrowButton() {
        return arrow;
    }

    protected JButton createActionComponent(Action a) {
        return new ToolbarButton(a);
    }

    /**
     * Adds a button for the action at the given position.
     */
    public JButton add(Action a, int index) {
        JButton b = createActionComponent(a);
        add(b, index);
        return b;
    }

    protected void addImpl(Component comp, Object c, int index) {
        // Nothing goes before the arrow button.
        if (index == 0) {
            // Index 0 becomes 1, so nothing goes before the arrow. -1 still appends.
            index = 1;
        }
        super.addImpl(comp, c, index);
        if (comp instanceof JLabel) {
            // Labels become drag handles. Buttons take the current label setting.
            comp.addMouseListener(dragListener);
        } else if (comp instanceof ToolbarButton) {
            ((ToolbarButton) comp).setShowLabel(showLabels);
        } else if (comp instanceof ToggleToolbarButton) {
            ((ToggleToolbarButton) comp).setShowLabel(showLabels);
        }
    }

    public void addSeparator() {
        add(new AxxSeparator());
    }

    public Component addSpace(int pixels) {
        AxxSpace space = new AxxSpace(pixels, 5);
        add(space);
        return space;
    }

    public void doLayout() {
        // First laid out without the arrow to see whether everything fits. Only on overflow is it
        // laid out again with room for the arrow, which can hide more.
        layout.setArrowVisible(false);
        super.doLayout();
        boolean overflow = !layout.getHiddenComponents().isEmpty();
        if (overflow) {
            layout.setArrowVisible(true);
            super.doLayout();
            Insets insets = getInsets();
            // The arrow sits inside the insets at the right edge and takes the full inner height.
            arrow.setBounds(getWidth() - insets.right - ARROW_WIDTH, insets.top, ARROW_WIDTH,
                            getHeight() - insets.top - insets.bottom);
        }
        arrow.setVisible(overflow);
    }

    public void setFillWidth(boolean fill) {
        layout.setFillWidth(fill);
        revalidate();
    }

    public void setSameWidth(boolean same) {
        layout.setSameWidth(same);
        revalidate();
    }

    /**
     * Shows or hides the text labels of the toolbar buttons.
     */
    public void setShowLabels(boolean visible) {
        // Kept so that buttons added later get the same setting in addImpl.
        showLabels = visible;
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof ToolbarButton) {
                ((ToolbarButton) comps[i]).setShowLabel(visible);
            } else if (comps[i] instanceof ToggleToolbarButton) {
                ((ToggleToolbarButton) comps[i]).setShowLabel(visible);
            }
        }
        revalidate();
        repaint();
    }

    /**
     * Counts the components other than the arrow button; separators and spaces only if asked.
     */
    public int getCount(boolean separators) {
        int count = 0;
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] == arrow) {
                continue;
            }
            if (separators || !(comps[i] instanceof AxxSeparator || comps[i] instanceof AxxSpace)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The button whose action has the given command id, or null.
     */
    public AbstractButton findWithCmd(String cmd) {
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof AbstractButton && comps[i] != arrow) {
                Action a = ((AbstractButton) comps[i]).getAction();
                // cmd must not be null. Only AxxAction ids are compared, and the first match wins.
                if (a instanceof AxxAction && cmd.equals(((AxxAction) a).getId())) {
                    return (AbstractButton) comps[i];
                }
            }
        }
        return null;
    }

    /**
     * Shows or hides the buttons of the given action.
     */
    public void setActionVisible(AxxAction action, boolean visible) {
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof AbstractButton && ((AbstractButton) comps[i]).getAction() == action) {
                comps[i].setVisible(visible);
            }
        }
        // Hiding buttons can leave separators next to each other or at an end.
        prettySeparators();
        revalidate();
    }

    /**
     * Hides separators at the start and end and separators following another separator.
     */
    public void prettySeparators() {
        Component[] comps = getComponents();
        Component lastSeparator = null;
        boolean content = false;
        // For example, [sep, A, sep, sep, B, sep] leaves only the separator between A and the next
        // separator shown. Invisible buttons do not count as content.
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] == arrow) {
                continue;
            }
            if (comps[i] instanceof AxxSeparator) {
                comps[i].setVisible(content);
                if (content) {
                    lastSeparator = comps[i];
                }
                content = false;
            } else if (comps[i].isVisible()) {
                content = true;
                lastSeparator = null;
            }
        }
        // A separator with no visible content after it is the last one, and is hidden.
        if (lastSeparator != null) {
            lastSeparator.setVisible(false);
        }
    }

    /**
     * Extra items for the toolbar menu of the container; a plain toolbar has none.
     */
    public Object[] getPopupItems() {
        // null means no extra items.
        return null;
    }

    /**
     * Model of a check box that shows and hides this toolbar.
     */
    public ButtonModel getVisibilityModel() {
        // Created once and reused, so every check box for this toolbar shares one model.
        if (visibilityModel == null) {
            visibilityModel = new VisibilityButtonModel(this);
        }
        return visibilityModel;
    }

    /**
     * The labels of the toolbar, by which it can be dragged as well as by its free area.
     */
    public ArrayList getDragComponents() {
        // Only labels are listed, and never the arrow button.
        ArrayList list = new ArrayList();
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof JLabel) {
                list.add(comps[i]);
            }
        }
        return list;
    }

    public boolean isDragInProgress() {
        return dragInProgress;
    }

    private void setDragInProgress(boolean drag) {
        dragInProgress = drag;
        // The container holding the toolbar gets the same drag state.
        Container parent = getParent();
        if (parent instanceof ToolbarContainer) {
            ((ToolbarContainer) parent).setDragInProgress(drag);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // The grip and its inset only show when the toolbar is unlocked.
        setBorder(new EmptyBorder(1, locked ? 1 : GRIP_WIDTH, 1, 1));
        revalidate();
        repaint();
    }

    /**
     * The constraints in the container holding the toolbar, else those set last (may be null).
     */
    public ToolbarConstraints getConstraints() {
        // In a container, the container's record comes first. The field may hold older values.
        Container parent = getParent();
        if (parent instanceof ToolbarContainer) {
            return ((ToolbarContainer) parent).getToolbarConstraints(this);
        }
        return constraints;
    }

    public void setConstraints(ToolbarConstraints c) {
        // Kept for getConstraints while the toolbar is in no container.
        constraints = c;
        Container parent = getParent();
        if (parent instanceof ToolbarContainer) {
            ((ToolbarContainer) parent).setToolbarConstraints(this, c);
        }
    }

    /**
     * Releases the actions of the buttons.
     */
    public void cleanUp() {
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++) {
            // Swing drops a button's listener on its old action when the action is set to null.
            // The arrow is skipped.
            if (comps[i] instanceof AbstractButton && comps[i] != arrow) {
                ((AbstractButton) comps[i]).setAction(null);
            }
        }
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The grip is painted only when unlocked, matching the GRIP_WIDTH inset.
        if (!locked) {
            // grip of dots along the left edge
            int h = getHeight();
            // Dots are 3 pixels apart, with a 4 pixel margin at top and bottom. A height of 20
            // gives dots at 4, 7, 10 and 13. The white dot one pixel lower gives a raised look.
            for (int y = 4; y < h - 4; y += 3) {
                g.setColor(Color.white);
                g.fillRect(2, y + 1, 2, 2);
                g.setColor(UIManager.getColor("controlShadow"));
                g.fillRect(1, y, 2, 2);
            }
        }
    }
}
