/*
 * Stands in for a horizontal scroll bar with a row of four arrow buttons, a TabPages strip, a
 * draggable divider and an inner JScrollBar, placed left to right by TabLayout. The inner bar
 * shares this bar's model, so the scroll pane drives it through this bar, while this bar's own
 * empty UI paints nothing. Most page and selection methods pass straight through to the TabPages.
 * The divider location decides how much width the tabs get, and a popup menu, if set, opens on the
 * tabs on the platform's popup trigger.
 */
package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Horizontal scroll bar of a scroll pane that shows a strip of tabs on its left; a divider
 * between the tabs and the scroll bar proper can be dragged. Arrow buttons left of the tabs scroll
 * them to the first, previous, next and last tab.
 */
public class AxxTabScrollBar extends JScrollBar {

    private static final int DIVIDER_WIDTH = 5;

    private TabPages tabs = new TabPages();
    private JScrollBar bar = new JScrollBar(HORIZONTAL);
    private JComponent divider = new JComponent() {};
    /**
     * Distance in pixels from the left inset to the divider, covering the arrows and the tabs; the
     * layout clamps it.
     */
    private int dividerLocation = 200;
    private AxxPopupMenu popup;
    /**
     * Index i is both the button's slot from the left and the scrollTabs case it runs, so the
     * order must match.
     */
    private JButton[] arrows = {arrow(SwingConstants.WEST, true, 0),
            arrow(SwingConstants.WEST, false, 1), arrow(SwingConstants.EAST, false, 2),
            arrow(SwingConstants.EAST, true, 3)};

    public AxxTabScrollBar() {
        super(HORIZONTAL);
        bar.setModel(getModel());
        setLayout(new TabLayout());
        add(tabs);
        add(divider);
        add(bar);
        for (int i = 0; i < arrows.length; i++) {
            add(arrows[i]);
        }
        divider.setBorder(BorderFactory.createRaisedBevelBorder());
        divider.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        MouseAdapter drag = new MouseAdapter() {
            public void mouseDragged(MouseEvent e) {
                // e.getX() is relative to the divider, so adding the divider's x gives the
                // position in this bar that becomes the new divider location.
                setDividerLocation(divider.getX() + e.getX());
            }
        };
        divider.addMouseMotionListener(drag);
        tabs.addMouseListener(new MouseAdapter() {
            // Both press and release are checked because the popup trigger arrives on press on
            // some platforms and on release on others.
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
    }

    public AxxTabScrollBar(String[] names) {
        this();
        tabs.setPages(names);
    }

    /**
     * The tabs and the inner scroll bar paint themselves.
     */
    public void updateUI() {
        setUI(new ScrollBarUI() {});
    }

    public void setModel(BoundedRangeModel model) {
        super.setModel(model);
        // bar is still null when the JScrollBar constructor sets the first model, so the
        // constructor hands that model to the inner bar instead.
        if (bar != null) {
            bar.setModel(model);
        }
    }

    /**
     * The tabs must show even when the view fits, so the scroll pane always shows this bar.
     */
    public void addNotify() {
        super.addNotify();
        if (getParent() instanceof JScrollPane) {
            ((JScrollPane) getParent()).setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        }
    }

    /**
     * An arrow button that scrolls the tabs as scrollTabs(which); the first and last ones draw a
     * bar at the arrow's tip.
     */
    private JButton arrow(final int direction, final boolean end, final int which) {
        JButton button = new BasicArrowButton(direction) {
            public void paint(Graphics g) {
                super.paint(g);
                if (end) { // sized and placed as BasicArrowButton paints its arrow
                    // For a 16 by 16 button, size is 4, x is 4 for WEST (11 for EAST) and y is 7,
                    // so the line runs from y 4 to y 10.
                    int size = Math.max(Math.min((getHeight() - 4) / 3, (getWidth() - 4) / 3), 2);
                    int x = (getWidth() - size) / 2 + (direction == WEST ? -2 : size + 1);
                    int y = (getHeight() - size) / 2 + size / 2 - 1;
                    g.setColor(UIManager.getColor("controlDkShadow"));
                    g.drawLine(x, y - size + 1, x, y + size - 1);
                }
            }
        };
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                scrollTabs(which);
            }
        });
        return button;
    }

    /**
     * Makes the first (0), previous (1), next (2) or last (3) tab the first one shown. The tabs
     * lay out their rects when painted, so they are painted first for getFirstPage to see the
     * last scroll even when clicks come faster than the repaint.
     */
    private void scrollTabs(int which) {
        int count = tabs.getPageCount();
        if (count > 0) {
            tabs.paintImmediately(0, 0, tabs.getWidth(), tabs.getHeight());
            int first = tabs.getFirstPage();
            // With 10 tabs and tab 0 first, previous stays 0 and next gives 1; with tab 9 first,
            // next stays 9. The last tab is passed as TabPages.LAST for TabPages to resolve.
            int[] to = {0, Math.max(first - 1, 0), Math.min(first + 1, count - 1), TabPages.LAST};
            tabs.setFirstPage(to[which]);
        }
    }

    private void showPopup(MouseEvent e) {
        // isPopupTrigger filters out ordinary presses, so they do not open the popup.
        if (popup != null && e.isPopupTrigger()) {
            popup.show(tabs, e.getX(), e.getY());
        }
    }

    private class TabLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            // The width comes from the inner bar alone; the height is the larger of the bar's and
            // the tabs' heights.
            Dimension d = bar.getPreferredSize();
            d.height = Math.max(d.height, tabs.getPreferredSize().height);
            return d;
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            Insets insets = parent.getInsets();
            int h = parent.getHeight() - insets.top - insets.bottom;
            int w = parent.getWidth() - insets.left - insets.right;
            // Arrows are square and h wide each. The divider stays right of the arrows and
            // DIVIDER_WIDTH short of the right edge, and the arrows win when the bar is too
            // narrow. With h 16, w 500 and location 200, x is max(64, min(200, 495)) = 200: the
            // tabs are 136 wide at 64, the divider sits at 200, and the bar is 295 wide at 205.
            int x = Math.max(arrows.length * h, Math.min(dividerLocation, w - DIVIDER_WIDTH));
            for (int i = 0; i < arrows.length; i++) {
                arrows[i].setBounds(insets.left + i * h, insets.top, h, h);
            }
            tabs.setBounds(insets.left + arrows.length * h, insets.top, x - arrows.length * h, h);
            divider.setBounds(insets.left + x, insets.top, DIVIDER_WIDTH, h);
            bar.setBounds(insets.left + x + DIVIDER_WIDTH, insets.top, w - x - DIVIDER_WIDTH, h);
        }
    }

    public int getDividerLocation() {
        return dividerLocation;
    }

    public void setDividerLocation(int location) {
        // Negative values become 0; the upper bound is applied only at layout time, so the stored
        // value may be larger than the one shown.
        dividerLocation = Math.max(0, location);
        revalidate();
        repaint();
    }

    public void setPopupMenu(AxxPopupMenu popup) {
        this.popup = popup;
    }

    public void addActionListener(ActionListener l) {
        tabs.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
        tabs.removeActionListener(l);
    }

    public void addPage(String name) {
        tabs.addPage(new AxxSimpleTabPage(name));
    }

    public void addPage(AxxSimpleTabPage page) {
        tabs.addPage(page);
    }

    public void remove(AxxSimpleTabPage page) {
        tabs.remove(page);
    }

    public void removeAllPages() {
        tabs.removeAllPages();
    }

    public int getPageCount() {
        return tabs.getPageCount();
    }

    public String[] getPageNames() {
        String[] names = new String[tabs.pages.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((AxxSimpleTabPage) tabs.pages.get(i)).getName();
        }
        return names;
    }

    public AxxSimpleTabPage getTab(String name) {
        return tabs.getTab(name);
    }

    public boolean isTabExisting(String name) {
        return tabs.getTab(name) != null;
    }

    public AxxSimpleTabPage getSelectedTab() {
        return tabs.getCurrent();
    }

    public String getSelectedName() {
        return tabs.getSelectedName();
    }

    public void setSelectedName(String name) {
        tabs.setSelectedName(name);
    }

    public int getSelectedIndex() {
        return tabs.getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        tabs.setSelectedIndex(index);
    }

    /**
     * Makes the named tab blink until it is selected.
     */
    public void blinkPage(String name) {
        AxxSimpleTabPage page = tabs.getTab(name);
        // The tab already selected never blinks; any other named tab gets a blink count of 1 and
        // the strip's blinking is started.
        if (page != null && page != tabs.getCurrent()) {
            page.setBlinkCount(1);
            tabs.startBlinking();
        }
    }

    public void recalculateTabs() {
        tabs.recalculateTabs();
    }
}
