/*
 * Lays out a Header button at NORTH and the wrapped component at CENTER in a BorderLayout.
 * Clicking the header calls toggleExpansion, which flips the header's flag and icon and shows or
 * hides the component. addImpl is overridden so that children added to the group go into
 * getCenter(), the wrapped component, instead of the group itself. The header and the component
 * are therefore added through super.addImpl, which bypasses that redirection.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Panel with a title header above a component; clicking the header shows or hides the
 * component.
 */
public class AxxCollapsibleGroup extends JPanel {

    protected Header header = new Header();
    private JComponent component;

    /**
     * The title button of a group; it shows whether the group is expanded.
     */
    public static class Header extends JButton {
        /**
         * Starts true, matching the expanded icon and the component being visible when the group
         * is built.
         */
        private boolean expanded = true;

        Header() {
            setHorizontalAlignment(SwingConstants.LEFT);
            setBorderPainted(false);
            setContentAreaFilled(false);
            setFocusable(false);
            setFont(getFont().deriveFont(Font.BOLD));
            setIcon(UIManager.getIcon("Tree.expandedIcon"));
        }

        public boolean isExpanded() {
            return expanded;
        }

        /**
         * Package-private, so state changes go through the group's setExpanded, which keeps this
         * flag in step with the component's visibility.
         */
        void setExpanded(boolean expanded) {
            this.expanded = expanded;
            setIcon(UIManager.getIcon(expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon"));
        }
    }

    public AxxCollapsibleGroup(JComponent component) {
        super(new BorderLayout());
        this.component = component;
        // Calling add here would reach the overridden addImpl and put the header inside the
        // wrapped component.
        super.addImpl(header, BorderLayout.NORTH, -1);
        super.addImpl(component, BorderLayout.CENTER, -1);
        header.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleExpansion();
            }
        });
    }

    /**
     * The component shown under the header.
     */
    public Component getComponent() {
        return component;
    }

    /**
     * The container that children added to the group go into.
     */
    public Container getCenter() {
        return component;
    }

    /**
     * Constraints are passed through unchanged, so they must suit the wrapped component's layout,
     * not BorderLayout.
     */
    protected void addImpl(Component comp, Object constraints, int index) {
        getCenter().add(comp, constraints, index);
    }

    public boolean isExpanded() {
        return header.isExpanded();
    }

    public void setExpanded(boolean expanded) {
        header.setExpanded(expanded);
        // A hidden CENTER component lets the group shrink to the header's height once revalidate
        // recomputes the layout.
        component.setVisible(expanded);
        revalidate();
        repaint();
    }

    public void setExpanded(Boolean expanded) {
        // Unboxing a null Boolean throws NullPointerException.
        setExpanded(expanded.booleanValue());
    }

    protected void toggleExpansion() {
        setExpanded(!isExpanded());
    }
}
