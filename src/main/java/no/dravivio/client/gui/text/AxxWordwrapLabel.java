package no.dravivio.client.gui.text;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * AxxWordwrapLabel is like a JLabel, but it does multiline word wrapped text.
 * The basic actions are <code>setText</code> and <code>setIcon</code>. If the text starts with <code>&lt;html&gt;</code>,
 * the text is treated as HTML. Be sure to include <code>&lt;/html&gt;</code> at the end.
 */
public class AxxWordwrapLabel extends JTextPane {

    /**
     * Style names that are registered in the document on every call to setText.
     */
    protected final static String NORMAL = "normal";
    protected final static String DISABLED = "disabled";
    protected final static String HTML_START = "<html>";
    protected final static String HTML_END = "</html>";
    protected final static String HTML_CONTENT = "text/html";
    protected final static String TEXT_CONTENT = "text/text";
    protected final static int ICON_GAP = 5;
    private Icon icon;
    private boolean antialiased;

    public AxxWordwrapLabel() {
        this(null, SwingConstants.LEFT);
    }

    public AxxWordwrapLabel(String text) {
        this(text, null);
    }

    public AxxWordwrapLabel(String text, int horizontalAlignment) {
        this(text, null);

        String alignment = null;
        if (horizontalAlignment == SwingConstants.CENTER) {
            alignment = "center";
        } else if (horizontalAlignment == SwingConstants.RIGHT) {
            alignment = "right";
        }
        if (alignment != null) {
            if (text != null && text.startsWith(HTML_START)) {
                // Removes the surrounding tags so the body wrapper is not nested inside a second
                // html element.
                text = text.substring(HTML_START.length(), text.length() - HTML_END.length());
            }
            // With no text, the string "null" is placed in the body.
            text = HTML_START + "<body align=\"" + alignment + "\">" + text + "</body>" + HTML_END;
            setText(text);
        }
    }

    public AxxWordwrapLabel(String text, Icon icon) {
        setEditable(false);
        setSelectionColor(getBackground());
        setMargin(new Insets(0, 0, 0, 0));
        setOpaque(false);
        setText(text);
        setIcon(icon);
    }

    /**
     * The icon is not a child component; it is painted inside a left inset made wide enough for
     * the icon width plus ICON_GAP.
     */
    public void setBorder(Border border) {
        if (border == null) {
            if (icon != null) {
                border = new EmptyBorder(0, icon.getIconWidth() + ICON_GAP, 0, 0);
            }
        } else {
            // Unwraps a compound border left by an earlier call, so that changing the icon
            // repeatedly does not stack padding.
            if (border instanceof CompoundBorder) {
                border = ((CompoundBorder) border).getInsideBorder();
            }
            int left = 0;
            Insets insets = border.getBorderInsets(this);
            left = insets.left;

            // For a 16-pixel icon and a left inset of 2, the outer padding is 2 + 16 + 5 = 23.
            if (icon != null) {
                left = insets.left + icon.getIconWidth() + ICON_GAP;
                border = new CompoundBorder(new EmptyBorder(insets.top, left, insets.bottom, insets.right), border);
            }
        }
        super.setBorder(border);
    }

    /**
     * Returns <code>true</code> if the parent is at least as wide as this component.
     *
     * @return <code>true</code> if the parent is at least as wide, <code>false</code> otherwise.
     * @see JTextComponent#getScrollableTracksViewportWidth
     */
    public boolean getScrollableTracksViewportWidth() {
        Container parent = getParent();
        if (parent != null) {
            int pWidth = parent.getWidth();
            int width = getWidth();
            // The component fills the viewport width while the parent is at least as wide, so the
            // text wraps to the viewport.
            if (pWidth >= width) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns <code>true</code>.
     *
     * @return always <code>true</code>.
     * @see JTextComponent#getScrollableTracksViewportHeight
     */
    public boolean getScrollableTracksViewportHeight() {
        return true;
    }

    public void setText(String text) {
        if (text != null && text.startsWith(HTML_START)) {
            setContentType(HTML_CONTENT);
            try {
                // Body text is set 2 units smaller than the component font, so for a 12-point font
                // the HTML text is 10px.
                text = "<html><head><style>body {font-size: " + (getFont().getSize() - 2) + "px;}</style></head>" +
                        text.substring(HTML_START.length());
            } catch (Throwable t) {
                setContentType(TEXT_CONTENT);
            }
        } else {
            setContentType(TEXT_CONTENT);
        }
        super.setText(text);
        // Replacing the text replaces the document, so the styles must be registered again and
        // applied to the new content.
        addStyles();
        // A fully transparent selection colour hides any selection, so the label looks like a
        // plain label.
        setSelectionColor(new Color(0, 0, 0, 0));
        setSelectedTextColor(SystemColor.textText);
    }

    protected void addStyles() {
        StyledDocument doc = getStyledDocument();

        // Create a style for normal text
        Style style = doc.addStyle(NORMAL, null);
        StyleConstants.setFontFamily(style, getFont().getName());

        // Create a style for disabled text
        style = doc.addStyle(DISABLED, null);
        StyleConstants.setFontFamily(style, getFont().getName());
        StyleConstants.setUnderline(style, false);
        StyleConstants.setForeground(style, SystemColor.textInactiveText);

        // Check if current state is enabled
        if (isEnabled()) {
            doc.setCharacterAttributes(0, doc.getLength(), doc.getStyle(NORMAL), false);
        } else {
            doc.setCharacterAttributes(0, doc.getLength(), doc.getStyle(DISABLED), false);
        }
    }

    /**
     * Set component enabled/disabled state. If a component is disabled inactive
     * color is shown, as well as eventually underlined text shall be moved from
     * the visual representation.
     *
     * @param enabled <code>true</code> if active, <code>false</code> if inactive.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        StyledDocument doc = getStyledDocument();
        // The document can still be null while the superclass constructor runs.
        if (doc != null) {
            if (enabled) {
                doc.setCharacterAttributes(0, doc.getLength(), doc.getStyle(NORMAL), false);
            } else {
                doc.setCharacterAttributes(0, doc.getLength(), doc.getStyle(DISABLED), false);
            }
        }
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        setBorder(getBorder());
    }

    /**
     * Returns the preferred size. This will be the preferred size required
     * by the text-component plus the icon if one is specified.
     *
     * @return preferred Dimension for the label.
     */
    public Dimension getPreferredSize() {
        return addIconSize(super.getPreferredSize());
    }

    /**
     * Returns the minimum size, which is the minimum size of the text-component
     * plus the icon if one is specified or at least a width of 5.
     *
     * @return minimum Dimension for the label.
     */
    public Dimension getMinimumSize() {
        return addIconSize(super.getMinimumSize());
    }

    private Dimension addIconSize(Dimension size) {
        if (icon != null) {
            Border b = getBorder();
            Insets insets = b != null ? b.getBorderInsets(this) : null;
            // The height has to fit both the icon and the vertical border insets.
            size.width += icon.getIconWidth() + ICON_GAP;
            size.height = Math.max(size.height, icon.getIconHeight() +
                    (insets != null ? insets.top + insets.bottom : 0));
        } else {
            // Without an icon the width is never less than 5 pixels.
            size.width = Math.max(size.width, 5);
        }
        return size;
    }

    /**
     * Paints the text, optionally antialiased, and renders the icon if it is an ImageIcon.
     *
     * @see JComponent#paintComponent
     */
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        Object oldHint = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        if (antialiased) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        super.paintComponent(g);
        if (icon instanceof ImageIcon) {
            Border b = getBorder();
            Insets insets = b != null ? b.getBorderInsets(this) : getMargin();
            // The icon is drawn inside the left inset, ICON_GAP pixels before the start of the
            // text.
            g.drawImage(((ImageIcon) icon).getImage(), insets.left - icon.getIconWidth() - ICON_GAP, insets.top, null);
        }
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
    }

    /**
     * Sets the foreground color.
     *
     * @param fg new color.
     */
    public void setForeground(Color fg) {
        super.setForeground(fg);
        StyledDocument doc = getStyledDocument();
        if (doc != null) {
            Style style = doc.getStyle(NORMAL);
            if (style != null) {
                StyleConstants.setForeground(style, getForeground());
            }
        }
    }

    /*
     * Configuration flag that paint enables text antialiasing.
     */
    public void setAntialiased(boolean enable) {
        antialiased = enable;
        repaint();
    }

    /**
     * Returns the largest x of any character offset, starting from the view position of offset 1.
     * If that position cannot be mapped, the component width is used.
     */
    protected int getWidestLine() throws BadLocationException {
        TextUI ui = getUI();
        Rectangle bounds = ui.modelToView(this, 1, Position.Bias.Forward);
        int offset = 0;
        int x = getWidth();
        if (bounds != null) {
            int len = getDocument().getLength();
            x = bounds.x;
            while (offset < len) {
                offset++;
                int tmp = ui.modelToView(this, offset, Position.Bias.Forward).x;
                if (tmp > x) {
                    x = tmp;
                }
            }
        }
        return x;
    }

    public Rectangle getTextBounds() {
        Rectangle rect = new Rectangle(getWidth(), getHeight());
        try {
            rect.width = getWidestLine();
        } catch (BadLocationException t) {
        }
        return rect;
    }
}
