package no.dravivio.client.gui.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import no.dravivio.client.gui.AxxEnumComboBoxModel;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.table.AxxBaseRendererLabel;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;

/**
 * The AxxEnumStateRenderer class displays the values of an enum combo box model
 * in a list cell, marking invalid values and showing a warning icon for values
 * the enum constraint flags as warnings.
 */
public class AxxEnumStateRenderer extends AxxBaseRendererLabel implements ListCellRenderer
{
   /**
    * Instance fields, so each renderer reads the look-and-feel colors when it is created.
    */
   public final Color BACKGROUND = UIManager.getColor("List.background");
   public final Color FOREGROUND = UIManager.getColor("List.foreground");
   public final Color SELECTION_BACKGROUND = UIManager.getColor("List.selectionBackground");
   public final Color SELECTION_FOREGROUND = UIManager.getColor("List.selectionForeground");

   /**
    * isValid and isWarning are reset for each cell and default to valid without a constraint.
    */
   private boolean isValid = true;
   private boolean isWarning = false;
   private AxxEnumComboBoxModel model = null;

   public AxxEnumStateRenderer(AxxEnumComboBoxModel model)
   {
      setBorder(GUIConstants.NO_CELL_BORDER);
      setOpaque(true);
      setHorizontalTextPosition(SwingConstants.LEFT);
      this.model = model;
   }

   /**
    * Renders a list cell with the value's text, and sets the valid and
    * warning state from the constraint of the model's enum.
    *
    * @param list the <code>JList</code> we're painting
    * @param value the value returned by list.getModel().getElementAt(index).
    * @param index of the cell
    * @param isSelected is true if the cell is selected
    * @param cellHasFocus is true if the list has the focus
    * @return A component whose paint() method will render the specified value
    * @see    javax.swing.JList
    * @see    javax.swing.ListSelectionModel
    * @see    javax.swing.ListModel
    */
   public Component getListCellRendererComponent(JList list, Object value, int index,
                                                 boolean isSelected, boolean cellHasFocus)
   {
      // A null value returns the component unchanged, with the previous cell's text, colors and
      // state.
      if (value != null)
      {
         setBackground(isSelected ? SELECTION_BACKGROUND : BACKGROUND);
         setForeground(isSelected ? SELECTION_FOREGROUND : FOREGROUND);
         // Text is set for every cell; without a constraint the cell is valid with no warning.
         setText(value.toString());
         isValid = true;
         isWarning = false;
   
         AxxEnum aEnum = model.getEnum();
         if (aEnum != null)
         {
            if (aEnum instanceof AxxEnum)
            {
               // The constraint must be an AxxEnumConstraint, or this throws ClassCastException.
               AxxEnumConstraint c = (AxxEnumConstraint) aEnum.getConstraint();
               if (c != null)
               {
                  // Can only test the enum value, not the string value
                  int enumValue = c.getValue(value.toString());
                  
                  isValid = c.isValid(enumValue);
                  isWarning = c.isWarning(enumValue);
               }
            }
         }
         setState();
      }
      return this;
   }

   private void setState()
   {
      // Warning cells get a small warning icon; others have the icon cleared.
      if (isWarning)
         setIcon(ResourceService.getInstance().getImage("tiny/Warning10x10.gif"));
      else
         setIcon(null);
      setValid(isValid);
   }
}
