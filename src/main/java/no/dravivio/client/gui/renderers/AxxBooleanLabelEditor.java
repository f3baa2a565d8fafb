/*
 * Table cell renderer and editor that shows a BooleanLabel as a check box next to a text component
 * in one shared panel. Rendering and editing both push the value's check state, label and enabled
 * flag into the components. getCellEditorValue reads them back into a new BooleanLabel. The text
 * component is chosen once in the constructor: an editable text field when renaming is allowed,
 * otherwise a plain label. The private setText and getText dispatch on that type. Both paths cast
 * the table to AxxTable to get its row colours.
 */
package no.dravivio.client.gui.renderers;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.table.AxxBooleanRendererEditor;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.IAxxTableCellEditor;

/**
 * The AxxBooleanLabelEditor class show checkboxes and some text
 */
public class AxxBooleanLabelEditor extends AbstractCellEditor
   implements TableCellRenderer, TableCellEditor, IAxxTableCellEditor
{
   private JPanel panel = new JPanel();
   private AxxBooleanRendererEditor check = new AxxBooleanRendererEditor();
   private JComponent label;

   /**
    * Value holder for one cell. equals compares only the check state and the label text, so two
    * values that differ only in enabled compare equal.
    */
   public static final class BooleanLabel
   {
      public Boolean check;
      public String label;
      public boolean enabled = true;

      public BooleanLabel(Boolean check, String label)
      {
         this.check = check;
         this.label = label;
      }

      public BooleanLabel(Boolean check, String label, boolean enabled)
      {
         this(check, label);
         this.enabled = enabled;
      }
      
      public boolean equals(Object object)
      {
         if (object instanceof BooleanLabel)
            return check.equals(((BooleanLabel) object).check) &&
                   label.equals(((BooleanLabel) object).label);
         return false;
      }
   }

   public AxxBooleanLabelEditor(boolean allowRename)
   {
      panel.setLayout(new BorderLayout());
      panel.add(check.getComponent(), BorderLayout.WEST);
      if (allowRename)
         label = new AxxTextField();
      else
         label = new JLabel();
      label.setBorder(null);
      panel.add(label, BorderLayout.CENTER);
      // Opaque so that the colours from setRendererColors actually paint behind the text.
      label.setOpaque(true);
   }

   /**
    * Is called by the cell renderer when table cells are drawn
    */
   public Component getTableCellRendererComponent(JTable table, Object v, boolean isSelected,
                                                  boolean hasFocus, int row, int column)
   {
      BooleanLabel value = (BooleanLabel) v;
      // Delegating to the check box renderer sets its selected state and colours for this row.
      check.getTableCellRendererComponent(table, value.check, isSelected, hasFocus, row, column);
      ((AxxTable) table).setRendererColors(label, row, isSelected);
      setText(value.label);
      check.getComponent().setEnabled(value.enabled);
      return panel;
   }
   
   /**
    * Is called by the cell renderer when a table cell is edited
    */
   public Component getTableCellEditorComponent(JTable table, Object v, boolean isSelected,
                                                int row, int column)
   {
      BooleanLabel value = (BooleanLabel) v;
      // The editor reuses the renderer path with hasFocus false, so a cell looks the same while it
      // is edited as when it is drawn.
      check.getTableCellRendererComponent(table, value.check, isSelected, false, row, column);
      ((AxxTable) table).setRendererColors(label, row, isSelected);
      setText(value.label);
      check.getComponent().setEnabled(value.enabled);
      return panel;
   }
   
   /**
    * Builds the value from the current state of the components in the panel.
    */
   public Object getCellEditorValue()
   {
      // The enabled flag is read back from the check box, so it keeps whatever the last render or
      // edit call set from the value.
      return new BooleanLabel(new Boolean(check.getComponent().isSelected()),
                                            getText(), check.getComponent().isEnabled());
   }
   
   /**
    * Is called when an editing cell is activated
    */
   public int getClickCountToStart()
   {
      return 0;
   }
   
   private void setText(String text)
   {
      // The label type is fixed at construction, so anything that is not a JLabel is the
      // AxxTextField created for renaming.
      if (label instanceof JLabel)
         ((JLabel) label).setText(text);
      else
         ((AxxTextField) label).setText(text);
   }
   
   private String getText()
   {
      if (label instanceof JLabel)
         return ((JLabel) label).getText();
      else
         return ((AxxTextField) label).getText();
   }
}
