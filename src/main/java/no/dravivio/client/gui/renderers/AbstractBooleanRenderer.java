/*
 * Renders a boolean value as a check box beside a label component in one transparent panel. The
 * check box sits in grid column 0 at a fixed size, and the label component fills column 1 and the
 * remaining space. The panel and check box are transparent and the label component is opaque, so
 * the label's background colours the cell. The static colours come from the tree look-and-feel
 * keys for subclasses to apply.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

import no.dravivio.client.gui.AxxFlatCheckbox;

/**
 * This cell renderer class displays a boolean object like a check box
 * and paints the other data normal. Subclasses must set the value 
 * (and status with setForeground()) using the protected data members.
 */
public class AbstractBooleanRenderer extends JPanel
{
   protected static final Color BG = UIManager.getColor("Tree.textBackground"); 
   protected static final Color SELBG = UIManager.getColor("Tree.selectionBackground"); 
   protected static final Color FG = UIManager.getColor("Tree.text");
   protected static final Color SELFG = UIManager.getColor("Tree.selectionForeground");

   
   protected AxxFlatCheckbox check = new AxxFlatCheckbox();
   protected JComponent comp;
   protected JComponent lastComp = null;

   
   public AbstractBooleanRenderer(JComponent comp)
   {
      super(new GridBagLayout());
      this.comp = comp;
      
      // The same 13x13 size is used as preferred, minimum and maximum, so with zero weight and
      // fill NONE the grid layout never stretches the box.
      Dimension dim = new Dimension(13, 13);
      check.setPreferredSize(dim);
      check.setMaximumSize(dim);
      check.setMinimumSize(dim);

      add((JComponent) check, new GridBagConstraints(0,0, 1,1, 0.0,0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0,0,0,0), 0, 0));
      setOpaque(false);
      check.setOpaque(false);
      comp.setOpaque(true);
      
      // On construction lastComp is still null, so nothing is removed before the first label
      // component is added.
      setLabelComponent(comp);
   }
   
   public void setLabelComponent(JComponent comp)
   {
      // Removing the previous component keeps one label component in column 1. The comp field is
      // not updated here, so getComponent keeps returning the component given to the constructor.
      if (lastComp != null) remove(lastComp);
      // Weight 1.0 with fill BOTH lets the label take all extra space, and the 2-pixel left inset
      // separates it from the check box.
      add(comp, new GridBagConstraints(1,0, 1,1, 1.0,1.0,
            GridBagConstraints.WEST, GridBagConstraints.BOTH,
            new Insets(0,2,0,0), 0, 0));
      lastComp = comp;
   }

   public JComponent getComponent()
   {
      return comp;
   }

}
