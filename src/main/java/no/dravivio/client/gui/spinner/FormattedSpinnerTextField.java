/*
 * Copies another JFormattedTextField, taking over its listeners, UI, colours, border, enabled
 * state and value. It paints a red zigzag under the text while its valid flag is false. The flag
 * is set from outside through setValid and read back through isValid, which here returns that flag
 * instead of AWT's layout state.
 */
package no.dravivio.client.gui.spinner;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.EventListener;

import javax.swing.JFormattedTextField;
import javax.swing.SwingConstants;

public class FormattedSpinnerTextField extends JFormattedTextField
{
    /**
     * Square-capped zero-length dashes draw one dot every 4 pixels; underline2 draws one every 2.
     */
    private static final Stroke underline1 = new BasicStroke(1, BasicStroke.CAP_SQUARE,
                                                             BasicStroke.JOIN_BEVEL, 0, new float[]{0, 4}, 0);
    private static final Stroke underline2 = new BasicStroke(1, BasicStroke.CAP_SQUARE,
                                                             BasicStroke.JOIN_BEVEL, 0, new float[]{0, 2}, 0);
    private boolean valid = true;

    public FormattedSpinnerTextField(JFormattedTextField old)
    {
        setLocation(old.getLocation());
        setSize(old.getSize());

        // Copying the listeners keeps the editor wiring of the replaced field working on this one.
        EventListener[] l = old.getActionListeners();
        for(int i = 0; i < l.length; i++)
        {
            addActionListener((ActionListener) l[i]);
        }
        l = old.getPropertyChangeListeners();
        for(int i = 0; i < l.length; i++)
        {
            addPropertyChangeListener((PropertyChangeListener) l[i]);
        }
        l = old.getKeyListeners();
        for(int i = 0; i < l.length; i++)
        {
            addKeyListener((KeyListener) l[i]);
        }
        l = old.getVetoableChangeListeners();
        for(int i = 0; i < l.length; i++)
        {
            addVetoableChangeListener((VetoableChangeListener) l[i]);
        }
        
        setUI(old.getUI());
        setBackground(old.getBackground());
        setForeground(old.getForeground());
        setEnabled(old.isEnabled());
        setBorder(old.getBorder());
        setValue(old.getValue());
    }

    @Override
    public boolean isValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    // draws a red zigzag underline under the text when the value is invalid
    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if(!valid)
        {
            Graphics2D g2 = (Graphics2D) g;
            Stroke org = g2.getStroke();
            FontMetrics fm = g2.getFontMetrics();
            // The underline spans the text width. Right alignment places it 2 pixels in from the
            // right edge; any other alignment starts at x 0.
            int width = fm.stringWidth(getText()) - 1;
            int align = getHorizontalAlignment();
            g2.setColor(Color.red);
            int h = getHeight() - 1;
            int x = (align == SwingConstants.RIGHT ? getWidth() - width - 2 : 0);
            g2.setStroke(underline1);
            // Example, height 20: rows at y 17, 18 and 19. The top dots sit at x, x+4, the bottom
            // ones at x+2, x+6, and the middle row joins them into a zigzag.
            g2.drawLine(x, h - 2, x + width - 1, h - 2);
            g2.drawLine(x + 2, h, x + 2 + width, h);
            g2.setStroke(underline2);
            g2.drawLine(x + 1, h - 1, x + width, h - 1);
            // The stroke is restored, so later painting with this Graphics is unaffected.
            g2.setStroke(org);
        }
    }
}
