/*
 * Lays out a title bar (title label, control components, close button) above an optional content
 * component. A press on the close button is turned into an event from the pane itself, which goes
 * to the listeners registered on the pane. setFocus switches the title bar between the caption
 * colours and the control colours, and the constructor starts it unfocused.
 */
package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import no.dravivio.client.gui.border.ClosePaneBorder;

/**
 * A pane with a title bar above its content; the title bar holds the title, control components
 * and a close button. Pressing the close button tells the action listeners, which decide what
 * closing means.
 */
public class ClosePane extends JPanel {

    private JPanel titleBar = new JPanel(new BorderLayout());
    private JPanel controls = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 0));
    private JLabel title = new JLabel();
    /**
     * The close button is the first and, until addControlComponent runs, only child of controls,
     * and it stays last.
     */
    private JButton closeButton = new JButton("\u00d7");
    private DesktopWindow owner;

    public ClosePane(String text, JComponent content) {
        this(text, content, null, null);
    }

    public ClosePane(String text, JComponent content, Icon icon, DesktopWindow owner) {
        super(new BorderLayout());
        this.owner = owner;
        title.setText(AxxMenuItem.translate(text));
        title.setIcon(icon);
        title.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
        closeButton.setMargin(new Insets(0, 3, 0, 3));
        // Not focusable, so clicking close leaves keyboard focus where it was.
        closeButton.setFocusable(false);
        closeButton.setBorderPainted(false);
        closeButton.setContentAreaFilled(false);
        closeButton.setActionCommand("close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The button's own event is not passed on; listeners get a new one whose source is
                // this pane.
                fireActionPerformed();
            }
        });
        controls.setOpaque(false);
        controls.add(closeButton);
        titleBar.setBorder(new ClosePaneBorder());
        titleBar.add(title, BorderLayout.CENTER);
        titleBar.add(controls, BorderLayout.EAST);
        add(titleBar, BorderLayout.NORTH);
        if (content != null) {
            add(content, BorderLayout.CENTER);
        }
        setFocus(false);
    }

    public void addActionListener(ActionListener l) {
        // Kept in JComponent's listenerList, which the pane shares with the other listener types
        // it holds.
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    private void fireActionPerformed() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "close");
        // getListeners returns an array copy, so a listener that removes itself while being told
        // does not upset the loop.
        ActionListener[] list = listenerList.getListeners(ActionListener.class);
        for (int i = 0; i < list.length; i++) {
            list[i].actionPerformed(e);
        }
    }

    /**
     * Adds a component to the title bar, before the close button.
     */
    public void addControlComponent(Component comp) {
        // Inserting at count - 1 puts the component just before the close button: with only the
        // button present the index is 0, and with one control already added it is 1.
        controls.add(comp, controls.getComponentCount() - 1);
        controls.revalidate();
    }

    public JButton getCloseButton() {
        return closeButton;
    }

    public void setText(String text) {
        title.setText(AxxMenuItem.translate(text));
    }

    public String getText() {
        return title.getText();
    }

    public DesktopWindow getOwner() {
        return owner;
    }

    public void setOwner(DesktopWindow owner) {
        this.owner = owner;
    }

    /**
     * Shows the title bar as that of the focused pane or not.
     */
    public void setFocus(boolean focus) {
        // Without opaque the background colour set next would not be painted.
        titleBar.setOpaque(true);
        titleBar.setBackground(UIManager.getColor(focus ? "activeCaption" : "control"));
        title.setForeground(UIManager.getColor(focus ? "activeCaptionText" : "controlText"));
        title.setFont(title.getFont().deriveFont(focus ? Font.BOLD : Font.PLAIN));
    }
}
