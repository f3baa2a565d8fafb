package no.dravivio.client.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.border.LineBorder;

import no.dravivio.common.resource.ResourceService;

public class AxxSeverityRenderer
extends AxxTableRendererEditor
{
   /**
    * Static map from severity name to icon, shared by all instances and filled once in the static
    * block.
    */
   private static HashMap icons = new HashMap();
   private static Icon defaultIcon;
   /**
    * items[0] is the placeholder that stands for an empty value in the editor.
    */
   private static Object[] items = { "<none>", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };
   static
   {
      ResourceService svc = ResourceService.getInstance();
      icons.put("DEBUG", svc.getImage("tiny/Debug.png"));
      icons.put("INFO", svc.getImage("tiny/Info.png"));
      icons.put("WARN", svc.getImage("tiny/Warning.png"));
      icons.put("ERROR", svc.getImage("tiny/Error.png"));
      icons.put("FATAL", svc.getImage("tiny/Fatal.png"));
      defaultIcon = svc.getImage("tiny/Blank_16x16.gif");
   }
   private JComboBox comboEditor;
   private JLabel comboLabel = new JLabel();

   /**
    * A single label is reconfigured for every combo list entry, using the table's selection
    * colours.
    */
   private ListCellRenderer comboRenderer = new ListCellRenderer()
   { 
	   public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
	   { 
	      comboLabel.setOpaque(true);
	      // Null or empty entries show no text and no icon.
	      if (value != null && value.toString().length() > 0)
	      {
	         comboLabel.setBackground(isSelected ? AxxTable.SELECTION_BACKGROUND : AxxTable.BACKGROUND);
	         comboLabel.setForeground(isSelected ? AxxTable.SELECTION_FOREGROUND : AxxTable.FOREGROUND);
	         comboLabel.setText(value.toString());
	         comboLabel.setIcon(getIcon(value.toString()));
	      }
	      else
	      {
	         comboLabel.setText("");
	         comboLabel.setIcon(null);
	      }
		  return comboLabel; 
	   } 
   }; 

   public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
   {
      // An empty value gets no icon. An unknown non-empty name, such as "TRACE", gets the blank
      // default icon from getIcon.
      if (value != null && value.toString().length() > 0)
      {
         label.setIcon(getIcon(value.toString()));
      }
      else
      {
         label.setIcon(null);
      }
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
   }
   public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
   {
      // The combo is built on first edit and reused afterwards.
      if (comboEditor == null)
      {
         comboEditor = new JComboBox<>(items);
         comboEditor.setRenderer(comboRenderer);
         comboEditor.setBorder(new LineBorder(Color.black));
      }
      comboEditor.setSelectedItem(items[0]);
      if (value != null && value.toString().length() > 0)
         comboEditor.setSelectedItem(value.toString());
      return comboEditor;
   }
   public Object getCellEditorValue()
   {
      String val = comboEditor.getSelectedItem().toString();
      // The placeholder is turned back into an empty string, matching what the renderer treats as
      // empty.
      if (items[0].equals(val))
        return "";
      return val;
   }
   public void setUseDefaultIcon( boolean useDefault )
   {
   }
   /**
    * Example: "WARN" returns the warning icon, while "" or an unknown name returns defaultIcon
    * rather than null.
    */
   public static Icon getIcon( String value )
   {
      Icon icon = (Icon) icons.get(value);
      if (icon != null) return icon;
      return defaultIcon;
   }
}
