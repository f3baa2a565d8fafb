package no.dravivio.client.gui.table;

import java.awt.Component;

import javax.swing.JTable;

import no.dravivio.client.gui.AxxStringEnumComboBoxModel;
import no.dravivio.common.val.AxxStringEnum;

public class AxxStringComboTableCell
   extends AxxComboTableCell
{
   private AxxStringEnum aEnum;
   /**
    * false is passed to the combo model constructor.
    */
   private AxxStringEnumComboBoxModel model = new AxxStringEnumComboBoxModel(false);
   
   public AxxStringComboTableCell()
   {
      combo.setModel(model);
      combo.setMaximumRowCount(25);
   }
   public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
   {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      if (value instanceof AxxStringEnum)
      {
         String item = ((AxxStringEnum) value).toString();
         label.setText(item);
      }
      else
      {
         label.setText("<unmapped aEnum>");
      }
      return label;
   }
   public Object getCellEditorValue()
   {
      String value = (String) combo.getSelectedItem();
      // Returns a clone with the new label so the enum held by setValue is left untouched; if the
      // label is unchanged, that same enum is returned.
      if (value != null && !value.equals(aEnum.getLabel()))
      {
         AxxStringEnum newEnum = (AxxStringEnum) aEnum.clone();
         newEnum.selectLabel(value);
         return newEnum;
      }
      return aEnum;
   }
   protected void setValue( Object value )
   {
      // userAction is cleared while the model is reloaded, so the change is not taken as user
      // input. A null value empties the model, so nothing of the previous cell is shown or
      // returned.
      userAction = false;
      model.setEnum(aEnum = (AxxStringEnum) value);
      userAction = true;
   }
   protected boolean isValid( Object value )
   {
      return true;
   }
}
