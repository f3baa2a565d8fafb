package no.dravivio.client.gui.text;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import no.dravivio.client.gui.GUIConstants;
import no.dravivio.common.lang.TranslationManager;

/**
 * A word wrapped label that behaves like a hyperlink: the text is highlighted
 * when the mouse is over it and hyperlink events are fired on enter, exit and activation.
 */
public class AxxWordwrapHyperlink extends AxxWordwrapLabel {

    protected final static String HYPERLINK = "hyperlink";
    private final static Color HIGHLIGHT_COLOR = Color.black;
    private JPopupMenu popup;

    private boolean active = false;
    private boolean focusPainted = true;
    private String command;
    private boolean track = true;
    private boolean underlineAlwaysOn = false;

    private Dimension focusBounds = new Dimension();
    private boolean recalc = true;
    private boolean isOver = false;  // true when mouse is over label
    boolean inside = false;

    private MouseInputAdapter mouseListener = new MouseInputAdapter() {

        public void mouseMoved(MouseEvent e) {
            if (isEnabled()) {
                boolean prevActive = active;
                int x = e.getX();
                int y = e.getY();
                Icon icon = getIcon();
                // With an icon, anything more than 5 pixels right of the icon's width counts as
                // text; nearer to the left edge, only the icon's height decides.
                if (icon == null || (x > icon.getIconWidth() + 5)) {
                    // Without tracking, being inside simply follows the enter/exit flag instead of
                    // the text geometry.
                    inside = track ? isMouseOverText(x, y) : isOver;
                } else {
                    inside = y <= icon.getIconHeight();
                }
                if (track) {
                    setActive(inside);
                }
                // Check if "enter/exit" event has occured.
                if (inside && !prevActive) {
                    fireHyperlinkUpdate(new HyperlinkEvent(
                            AxxWordwrapHyperlink.this, HyperlinkEvent.EventType.ENTERED, null));
                } else if (!inside && prevActive) {
                    fireHyperlinkUpdate(new HyperlinkEvent(
                            AxxWordwrapHyperlink.this, HyperlinkEvent.EventType.EXITED, null));
                }
            }
        }

        public void mouseEntered(MouseEvent e) {
            isOver = true;
        }

        public void mouseExited(MouseEvent e) {
            // Only an active link reacts; the exit event fires only if the last known point was
            // over the text, and the link is deactivated either way.
            if (active && isEnabled()) {
                if (isMouseOverText(e.getX(), e.getY())) {
                    fireHyperlinkUpdate(new HyperlinkEvent(
                            AxxWordwrapHyperlink.this, HyperlinkEvent.EventType.EXITED, null));
                    isOver = false;
                    inside = false;
                }
                setActive(false);
            }
        }

        public void mouseReleased(MouseEvent e) {
            // A release counts only if the link is active and the pointer is still over the text,
            // so dragging off the text cancels the click.
            if (active && isEnabled() && isMouseOverText(e.getX(), e.getY())) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    fireHyperlinkUpdate(new HyperlinkEvent(
                            AxxWordwrapHyperlink.this, HyperlinkEvent.EventType.ACTIVATED, null));
                } else if (e.getButton() == MouseEvent.BUTTON3) {
                    // The popup menu is built once and reused for every later right click.
                    if (popup == null) {
                        popup = getPopupMenu();
                    }
                    popup.show(AxxWordwrapHyperlink.this, e.getX(), e.getY());
                }
            }
        }
    };

    private FocusListener focusListener = new FocusListener() {

        public void focusGained(FocusEvent e) {
            repaint();
        }

        public void focusLost(FocusEvent e) {
            repaint();
        }
    };

    public AxxWordwrapHyperlink() {
        this(null, null);
    }

    public AxxWordwrapHyperlink(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
        addMouseMotionListener(mouseListener);
        addMouseListener(mouseListener);
        addFocusListener(focusListener);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Space or Enter without any modifier key activates the link, matching a left
                // click.
                if (isEnabled() && e.getModifiers() == 0 && (e.getKeyCode() == KeyEvent.VK_SPACE ||
                        e.getKeyCode() == KeyEvent.VK_ENTER)) {
                    fireHyperlinkUpdate(new HyperlinkEvent(
                            AxxWordwrapHyperlink.this, HyperlinkEvent.EventType.ACTIVATED, null));
                }
            }
        });
    }

    public AxxWordwrapHyperlink(String text, Icon icon) {
        // Alignment is LEFT, so no HTML body wrapper is added before the icon is set.
        this(text, SwingConstants.LEFT);
        setIcon(icon);
    }

    /**
     * Checks if the mouse cursor (given its position) is over the text.
     *
     * @param x the mouse cursor [x] position (relative to the component's 0,0 ref).
     * @param y the mouse cursor [y] position (relative to the component's 0,0 ref).
     * @return <code>true</code> if the mouse position is over the label text,
     *         <code>false</code> otherwise.
     */
    public boolean isMouseOverText(int x, int y) {
        StyledDocument doc = (StyledDocument) getDocument();
        Position.Bias[] bias = new Position.Bias[1];
        int pos = getUI().viewToModel(this, new Point(x, y), bias);
        // A backward bias means the point lies after the returned offset, so the preceding
        // character is tested instead; offset 0 is left unchanged.
        if (bias[0] == javax.swing.text.Position.Bias.Backward && pos > 0) {
            --pos;
        }
        // A negative offset means the point maps to no text, which counts as outside.
        if (pos >= 0) {
            return insideElement(doc.getCharacterElement(pos), pos, x, y);
        }
        return false;
    }

    /**
     * Tests the point against the line holding offset, from the left inset (which covers any icon
     * gap) to the right end of that line.
     */
    private boolean insideElement(Element e, int offset, int x, int y) {
        try {
            TextUI ui = getUI();
            Rectangle bounds = ui.modelToView(this, offset, Position.Bias.Forward);
            Border b = getBorder();
            Insets insets = new Insets(0, 0, 0, 0);
            if (b != null) {
                insets = b.getBorderInsets(this);
            }
            int end = getLineEnd(ui, e, offset);
            bounds.x = insets.left;
            bounds.width = end - bounds.x;
            return bounds.contains(x, y);
        } catch (BadLocationException t) {
            return false;
        }
    }

    /**
     * Walks forward one character at a time until x drops, which marks a wrap onto the next line,
     * and returns the rightmost x reached. The cost is linear in the text after offset.
     */
    private int getLineEnd(TextUI ui, Element e, int offset) throws BadLocationException {
        Rectangle bounds = ui.modelToView(this, offset, Position.Bias.Forward);
        int x = bounds.x;
        int len = getDocument().getLength();
        while (offset < len) {
            offset++;
            int tmp = ui.modelToView(this, offset, Position.Bias.Forward).x;
            if (tmp < x) {
                return x;
            } else {
                x = tmp;
            }
        }
        return x;
    }

    /**
     * The hyperlink style is black and underlined. Unless the underline is always on, NORMAL is
     * reset to the current foreground without an underline.
     */
    protected void addStyles() {
        super.addStyles();
        StyledDocument doc = getStyledDocument();

        Style style = doc.addStyle(HYPERLINK, null);
        StyleConstants.setForeground(style, HIGHLIGHT_COLOR);
        StyleConstants.setUnderline(style, true);
        StyleConstants.setFontFamily(style, getFont().getName());

        // Forwarding to the setter also recolours NORMAL and the text, and makes the hyperlink
        // colour blue.
        if (underlineAlwaysOn) {
            setUnderlineAlwaysOn(true);
        } else {
            style = doc.getStyle(NORMAL);
            Color c = getForeground();
            StyleConstants.setForeground(style, c);
            StyleConstants.setFontFamily(style, getFont().getName());
            StyleConstants.setUnderline(style, false);
        }
    }

    /**
     * Set to <code>true</code> if the hyperlink is active.
     *
     * @param active active state.
     */
    public void setActive(boolean active) {
        StyledDocument doc = getStyledDocument();
        int len = doc.getLength();

        this.active = active;
        if (active) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // Attributes are merged over the whole document rather than replaced, so other
            // character attributes stay in place.
            doc.setCharacterAttributes(0, len, doc.getStyle(HYPERLINK), false);
            // The selected text colour follows the style, because the selection colour is
            // transparent and selected text would otherwise show in another colour.
            setSelectedTextColor(StyleConstants.getForeground(doc.getStyle(HYPERLINK)));
        } else {
            setCursor(null);
            doc.setCharacterAttributes(0, len, doc.getStyle(NORMAL), false);
            setSelectedTextColor(StyleConstants.getForeground(doc.getStyle(NORMAL)));
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Sets the command as a string.
     *
     * @param command command as a string.
     */
    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * Returns the command as a string.
     *
     * @return command as a string.
     */
    public String getCommand() {
        return command;
    }

    /**
     * Set to <code>true</code> if the focus bounds shall be drawn.
     *
     * @param enabled <code>true</code> if the focus bounds shall be drawn,
     *                <code>false</code> otherwise.
     */
    public void setFocusPainted(boolean enabled) {
        // The listener is always removed first, so repeated calls never register it twice.
        removeFocusListener(focusListener);
        focusPainted = enabled;
        if (focusPainted) {
            addFocusListener(focusListener);
        }
    }

    /**
     * Enable mouse tracking.
     *
     * @see #setActive
     */
    public void setEnableMouseTracking(boolean enable) {
        // With tracking off, mouse moves no longer change the active state and enter/exit follows
        // only the mouse enter flag.
        track = enable;
    }

    /**
     * If <code>true</code> the underline will always be shown.
     *
     * @param enabled <code>true</code> if the underline shall be always shown,
     *                <code>false</code> otherwise
     */
    public void setUnderlineAlwaysOn(boolean enabled) {
        underlineAlwaysOn = enabled;
        StyledDocument doc = getStyledDocument();
        Style style = doc.getStyle(NORMAL);
        int len = doc.getLength();
        StyleConstants.setUnderline(style, enabled);
        StyleConstants.setForeground(style, enabled ? HIGHLIGHT_COLOR : getForeground());
        doc.setCharacterAttributes(0, len, style, false);
        // From here on the hover style is blue, so it stays distinguishable from the black,
        // always-underlined normal text.
        StyleConstants.setForeground(doc.getStyle(HYPERLINK), Color.blue);
        repaint();
    }

    /**
     * Returns a menu with exploration options.
     */
    public JPopupMenu getPopupMenu() {
        if (popup == null) {
            popup = new JPopupMenu();
            JMenuItem explore = new JMenuItem(TranslationManager.getInstance().getString("$EXPLORE"));
            JMenuItem browse = new JMenuItem(TranslationManager.getInstance().getString("$OPEN_IN_NEW_WINDOW"));
            popup.add(explore);
            popup.add(browse);
            explore.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    explore();
                }
            });
            browse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    exploreInNewWindow();
                }
            });
        }
        return popup;
    }

    /**
     * Empty hooks for subclasses, called from the popup menu items.
     */
    protected void explore() {
    }

    protected void exploreInNewWindow() {
    }

    /**
     * Marks the focus bounds for recalculation when the label is resized.
     *
     * @param x      a value specifying the new <b>x</b> location.
     * @param y      a value specifying the new <b>y</b> location.
     * @param width  a value specifying the new <b>width</b> attribute.
     * @param height a value specifying the new <b>height</b> attribute.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // The cached focus rectangle depends on the size, so it is remeasured on the next paint.
        recalc = true;
    }

    /**
     * Paints the focus bounds.
     *
     * @see JComponent#paintComponent
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (hasFocus() && focusPainted) {
            Stroke oldStroke = ((Graphics2D) g).getStroke();

            // The text width is computed character by character, so it is cached until the bounds
            // change.
            if (recalc) {
                // Two extra pixels leave room for the stroke around the widest line.
                focusBounds.width = getTextBounds().width + 2;
                focusBounds.height = getHeight() - 1;
                recalc = false;
            }
            g.setColor(Color.lightGray);
            ((Graphics2D) g).setStroke(GUIConstants.EDITBORDER_STROKE);
            g.drawRect(0, 0, focusBounds.width, focusBounds.height);
            ((Graphics2D) g).setStroke(oldStroke);
        }
    }
}
