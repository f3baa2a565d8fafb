/*
 * Makes a JLabel act as a link: the text is translated and painted in the normal color, and with
 * mouse tracking, hovering switches to the highlight color with an underline while a left click on
 * an enabled label fires action events. JLabel has no action listeners, so they are kept in the
 * inherited listenerList and called by fireActionPerformed with the label text as the command.
 * Without mouse tracking no mouse listener is installed, and nothing in this class fires the
 * listeners.
 */
package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Label looking like a hyperlink. With mouse tracking it shows the highlight color and an
 * underline while pointed at, and a click tells the action listeners.
 */
public class AxxHyperlink extends JLabel {

    private Color normalColor = Color.blue;
    private Color highlightColor = Color.red;
    /**
     * Kept so setUnderlineOn derives a new font only when the state really changes.
     */
    private boolean underlineOn;

    public AxxHyperlink(String text, Icon icon) {
        this(text, icon, true);
    }

    public AxxHyperlink(String text, Icon icon, boolean mouseTracking) {
        super(AxxMenuItem.translate(text), icon, LEFT);
        setForeground(normalColor);
        if (mouseTracking) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    setForeground(highlightColor);
                    setUnderlineOn(true);
                }

                public void mouseExited(MouseEvent e) {
                    setForeground(normalColor);
                    setUnderlineOn(false);
                }

                public void mouseClicked(MouseEvent e) {
                    // Right clicks and clicks on a disabled link are ignored, though the hover
                    // colors still change while disabled.
                    if (SwingUtilities.isLeftMouseButton(e) && isEnabled()) {
                        fireActionPerformed();
                    }
                }
            });
        }
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    protected void fireActionPerformed() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText());
        // Every listener gets the same event, in the order getListeners returns them.
        ActionListener[] list = listenerList.getListeners(ActionListener.class);
        for (int i = 0; i < list.length; i++) {
            list[i].actionPerformed(e);
        }
    }

    public Color getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(Color color) {
        // Takes effect on the next mouse entry; the current foreground is left as is.
        highlightColor = color;
    }

    public void setNormalColor(Color color) {
        normalColor = color;
        // Unlike setHighlightColor, this applies at once, even while the link is hovered.
        setForeground(color);
    }

    public boolean isUnderlineOn() {
        return underlineOn;
    }

    public void setUnderlineOn(boolean on) {
        if (underlineOn != on) {
            underlineOn = on;
            Font f = getFont();
            // UNDERLINE_ON is 0 and -1 means no underline; deriving with only this attribute keeps
            // the font's other attributes.
            setFont(f.deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE,
                                                          on ? TextAttribute.UNDERLINE_ON : Integer.valueOf(-1))));
        }
    }
}
