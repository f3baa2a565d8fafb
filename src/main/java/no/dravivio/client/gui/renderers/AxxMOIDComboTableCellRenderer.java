/*
 * Renders AxxMOIDEnum values in table cells and in forms as an icon and text, and builds the
 * edited value from the combo box selection. prepareRenderer, used by both the table and form
 * paths, remembers the enum in aEnum and sets the icon and text from its label. A MOID label uses
 * the constraint's flags to decide whether to show the MOID icon and MOID label, with any
 * description appended. getCellEditorValue compares the combo selection with the remembered enum's
 * label and returns a clone with the new label selected when they differ.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.AxxTableRenderer;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.common.val.AxxMOIDEnum;
import no.dravivio.common.val.AxxMOIDEnumConstraint;
import no.dravivio.mgt.MOID;

/**
 * Editor/renderer for Enum order columns in a AxxTable.
 */
public class AxxMOIDComboTableCellRenderer extends AxxTableRenderer
{
   protected JComboBox combo = new JComboBox();
   private AxxMOIDEnum aEnum;
   
   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
             boolean hasFocus, int row, int column)
   {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      prepareRenderer(value);

      return this;
   }
   
   public Object getCellEditorValue()
   {
      Object value = combo.getSelectedItem();
      // A null selection, or one equal to the current label, returns the remembered enum itself.
      if (value != null && !value.equals(aEnum.getLabel()))
      {
         // aEnum holds the enum last prepared by prepareRenderer.
         AxxMOIDEnum newEnum = (AxxMOIDEnum) aEnum.clone();
         newEnum.selectLabel(value);
         return newEnum;
      }
      return aEnum;
   }

   public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value)
   {
      prepareRenderer(value);
      return this;
   }

   private void prepareRenderer(Object value)
   {
      if (value instanceof AxxMOIDEnum)
      {
         AxxMOIDEnum enumItem = (AxxMOIDEnum) value;
         aEnum = enumItem;
         Object item = enumItem.getLabel();
         String desc = enumItem.getDescription();
         if (item instanceof MOID)
         {
            boolean doRenderMoidIcon = ((AxxMOIDEnumConstraint) enumItem.getConstraint()).doRenderMoidIcon();
            boolean doRenderMoidOid = ((AxxMOIDEnumConstraint) enumItem.getConstraint()).doRenderMoidOid();
            GUIMOID guiMoid = GUIMOID.getInstance((MOID) item);
            setIcon(doRenderMoidIcon ? guiMoid.getIcon() : null);
            String text = null;
            if (doRenderMoidOid)
               text = guiMoid.getLabel();
            // Text is composed from the flags. For example, MOID label "P1" with description "up"
            // gives "P1 - up", and with the MOID label off gives "up". With both missing the text
            // is "<no text>".
            if (desc != null && !desc.equals(""))
            {
               if (text == null)
                  text = desc;
               else
                  text = text + " - " + desc;
             }
            setText(text != null ? text : "<no text>");
         }
         else
         {
            setIcon(null);
            setText(item.toString());
         }
      }
      else
      {
         // A value that is not an AxxMOIDEnum leaves aEnum and the icon from the previous value
         // and only replaces the text.
         setText("<unmapped aEnum>");
      }
   }
}
