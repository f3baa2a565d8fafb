package no.dravivio.client.gui.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxStringEnum;

/**
 * The <code>AxxEnumRenderer</code> class displays an object in a combo box or list cell.
 * AxxEnum values are shown by their label, other values by their string form.
 * 
 * The insets can be turned on and off by the setUseInsets() method.
 */
public class AxxEnumRenderer extends JLabel implements ListCellRenderer
{
   private static final Color BACKGROUND = UIManager.getColor("List.background");
   private static final Color FOREGROUND = UIManager.getColor("List.foreground");
   private static final Color SELECTION_BACKGROUND = UIManager.getColor("List.selectionBackground");
   private static final Color SELECTION_FOREGROUND = UIManager.getColor("List.selectionForeground");
   /**
    * Five pixels of left padding when insets are on.
    */
   private static final Insets INSETS = new Insets(0, 5, 0, 0);   // Default renderer insets
   
   /** If withInsets is true, this cell will be rendered with border */
   public AxxEnumRenderer(boolean withInsets)
   {
      // Must be opaque, or the selection background set per cell would not show.
      setOpaque(true);
      setUseInsets(withInsets);
   }
   
   public AxxEnumRenderer()
   {
      this(true);
   }
   
   /**
    * Sets whether this component should be drawn with insets(l=5,t=0,b=0,r=0).
    *
    * @param useInsets turn insets on or off
    */
   public void setUseInsets(boolean useInsets)
   {
      // Turning insets off removes the border entirely.
      if (useInsets)
         setBorder(new EmptyBorder(INSETS));
      else
         setBorder(null);
   }
   
   public Component getListCellRendererComponent(JList list, Object value, int index,
                                                 boolean isSelected, boolean cellHasFocus)
   {
      setBackground(isSelected ? SELECTION_BACKGROUND : BACKGROUND);
      setForeground(isSelected ? SELECTION_FOREGROUND : FOREGROUND);

      // AxxEnum shows its label; a null value shows an empty string.
      if (value instanceof AxxEnum)
         setText(((AxxEnum) value).getLabel());
      else if (value instanceof AxxStringEnum)
         setText(value.toString());
      else
         setText(value != null ? value.toString() : "");
      
      return this;
   }
}
