/*
 * Turns the title of a paragraph into a link. The title shows a hand cursor and blue text, is
 * underlined while the mouse is over it, and sends ENTERED, EXITED and ACTIVATED hyperlink events
 * to listeners kept in the component's listener list. The events carry a null URL and this
 * paragraph as their source, not the title label, so listeners tell links apart by the source.
 */
package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.Collections;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Paragraph whose title is a link: pointing at it and clicking it are told to the hyperlink
 * listeners (ENTERED, EXITED, ACTIVATED).
 */
public class AxxParagraphHyperlink extends AxxParagraph {

    public AxxParagraphHyperlink() {
        super();
        title.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        title.setForeground(Color.blue);
        title.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                setUnderline(true);
                fireHyperlinkUpdate(new HyperlinkEvent(AxxParagraphHyperlink.this, HyperlinkEvent.EventType.ENTERED, null));
            }

            public void mouseExited(MouseEvent e) {
                setUnderline(false);
                fireHyperlinkUpdate(new HyperlinkEvent(AxxParagraphHyperlink.this, HyperlinkEvent.EventType.EXITED, null));
            }

            public void mouseClicked(MouseEvent e) {
                // Only a left click on an enabled paragraph activates the link; entering and
                // leaving still underline the title and report while it is disabled.
                if (SwingUtilities.isLeftMouseButton(e) && isEnabled()) {
                    fireHyperlinkUpdate(new HyperlinkEvent(AxxParagraphHyperlink.this, HyperlinkEvent.EventType.ACTIVATED, null));
                }
            }
        });
    }

    private void setUnderline(boolean on) {
        Font f = title.getFont();
        // The new font is derived from the current one, so size and style are kept; -1 turns off
        // the underline that entering added.
        title.setFont(f.deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE,
                                                            on ? TextAttribute.UNDERLINE_ON : Integer.valueOf(-1))));
    }

    public void setTitleAntialiased(boolean antialiased) {
        title.setAntialiased(antialiased);
    }

    public void addHyperlinkListener(HyperlinkListener l) {
        listenerList.add(HyperlinkListener.class, l);
    }

    public void removeHyperlinkListener(HyperlinkListener l) {
        listenerList.remove(HyperlinkListener.class, l);
    }

    public void fireHyperlinkUpdate(HyperlinkEvent e) {
        // getListeners returns a new array, so a listener may add or remove listeners while the
        // event is being delivered.
        HyperlinkListener[] list = listenerList.getListeners(HyperlinkListener.class);
        for (int i = 0; i < list.length; i++) {
            list[i].hyperlinkUpdate(e);
        }
    }
}
