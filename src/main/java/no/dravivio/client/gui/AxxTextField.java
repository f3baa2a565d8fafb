package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Text field that can mark its content as invalid and show a hint text while it is empty.
 */
public class AxxTextField extends JTextField {

    private static final Color INVALID = new Color(255, 200, 200);

    private boolean contentValid = true;
    private String emptyText;

    public AxxTextField() {
        super();
    }

    public AxxTextField(String text) {
        super(text);
    }

    public AxxTextField(int columns) {
        super(columns);
    }

    /**
     * Tells the action listeners, as pressing Enter does.
     */
    public void fireActionPerformed() {
        // Widened to public; the JTextField method is protected.
        super.fireActionPerformed();
    }

    /**
     * Invalid content is shown on a red background.
     */
    public void setContentValid(boolean valid) {
        // The background changes only when validity changes, so a colour set elsewhere stays while
        // validity is unchanged.
        if (contentValid != valid) {
            contentValid = valid;
            // Valid content goes back to the look-and-feel's field background, not to any colour
            // set before.
            setBackground(valid ? UIManager.getColor("TextField.background") : INVALID);
        }
    }

    public boolean isContentValid() {
        return contentValid;
    }

    /**
     * Text shown grayed while the field is empty and has no focus.
     */
    public void setEmptyText(Object text) {
        emptyText = text != null ? text.toString() : null;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Painted after the field itself so the hint lies over the empty content; a focused field
        // shows no hint.
        if (emptyText != null && getText().length() == 0 && !hasFocus()) {
            Insets insets = getInsets();
            g.setColor(UIManager.getColor("textInactiveText"));
            g.setFont(getFont());
            // The baseline is the top inset plus the font ascent, so the hint sits inside the
            // border.
            g.drawString(emptyText, insets.left, insets.top + g.getFontMetrics().getAscent());
        }
    }
}
