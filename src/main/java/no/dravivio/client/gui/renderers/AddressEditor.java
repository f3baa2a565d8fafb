/*
 * Reuses the address list-cell renderer as a combo box editor. The label itself is the editor
 * component, setItem shows the value in unselected colours, and the listener, selection and
 * getItem methods do nothing.
 */
package no.dravivio.client.gui.renderers;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;

public class AddressEditor extends AddressRenderer implements ComboBoxEditor
{
   public void addActionListener(ActionListener l)
   {
   }
   public Component getEditorComponent()
   {
      return this;
   }
   public Object getItem()
   {
      return null;
   }
   public void removeActionListener(ActionListener l)
   {
   }
   public void selectAll()
   {
   }
   public void setItem(Object value)
   {
      setValue(value, false);
   }
}
